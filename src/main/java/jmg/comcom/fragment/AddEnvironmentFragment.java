/*
 * Lets the user type an address code and binds a device under it through the server, inside
 * DeviceMainActivity. onCreateView runs initView, initData and initHandler in that order, because
 * the last two use the widgets that initView looks up. A bind click with non-empty text shows a
 * blocking progress dialog and calls addDevice, which hands the method, token header and body
 * fields to MyHttpTask. The reply comes back as a Message to handler. The handler dismisses that
 * dialog and then shows a toast, returns to the menu or offers re-login.
 */
package jmg.comcom.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.simpleData;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * 添加新环境检测仪
 */
public class AddEnvironmentFragment extends BaseDeviceFragment {
    private View view;
    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnBind;
    private EditText edMac;
    /**
     * Created anew on each bind click; every reply code that handler knows dismisses it.
     */
    private ProgressDialog bindDialog;
    /**
     * Built on the first expired-token reply and reused after that.
     */
    private ReloginTipDialog dialog;
    private SharedPreferences preferences;
    /**
     * Taken from preferences in initData; only the re-login listener writes through it.
     */
    private SharedPreferences.Editor editor;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_envir, null);

        initView();
        initData();
        initHandler();
        return view;
    }

    private void initView() {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        btnBind = (Button) view.findViewById(R.id.btn_bind);
        edMac = (EditText) view.findViewById(R.id.ed_mac);
    }

    private void initData() {
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);

        tvTitle.setText("添加设备");
    }

    //插入环境检测仪
    private void initHandler() {
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that input of only spaces, e.g. "  ", becomes "" and is rejected
                // without a request.
                String mac = edMac.getText().toString().trim();
                if (TextUtils.isEmpty(mac)) {
                    Toast.makeText(activity, "地址码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    bindDialog = new ProgressDialog(activity);
                    bindDialog.setMessage("绑定设备中,请稍等......");
                    // Not cancelable, so the user cannot dismiss it or start a second bind until a
                    // reply dismisses it.
                    bindDialog.setCancelable(false);
                    bindDialog.setCanceledOnTouchOutside(false);
                    bindDialog.show();
                    addDevice(mac);
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setFragment(DeviceMainActivity.FragmentMenu.MENU);
            }
        });
    }

    //添加设备
    private void addDevice(String deviceMac) {
        //参数
        List<NameValuePair> listTag = new ArrayList<>();
        // The three lists go to MyHttpTask in this order: method tag, then header, then body.
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_ADD_DEVICE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));

        //头部
        List<NameValuePair> listHead = new ArrayList<>();
        // A missing token or user id is sent as an empty string.
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));

        //内容
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
        // Area code, latitude and longitude are always sent empty.
        lisValue.add(new BasicNameValuePair("area_code", ""));
        lisValue.add(new BasicNameValuePair("eq_address", deviceMac));
        // The type chosen earlier in DeviceSelectFragment, which stores it in MyApplication before
        // switching to this page.
        lisValue.add(new BasicNameValuePair("eq_type", MyApplication.getApplication().getAddCurDeviceType()));
        lisValue.add(new BasicNameValuePair("latitude", ""));
        lisValue.add(new BasicNameValuePair("longitude", ""));

        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConst.FAIL:
                    bindDialog.dismiss();
                    // The failure text is not in the Message; it is read from the shared
                    // simpleData instance at this moment.
                    Toast.makeText(activity, simpleData.getInstance().msgStr, Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.TOKEN_DEAC:
                    bindDialog.dismiss();
                    showReloginDialog();
                    break;
                case HttpConst.DEVICE_ADD_SUCCESS:
                    bindDialog.dismiss();
                    Toast.makeText(activity, "绑定设备成功", Toast.LENGTH_LONG).show();
                    // On success it goes back to the device menu, as the back icon does.
                    activity.setFragment(DeviceMainActivity.FragmentMenu.MENU);
                    break;
                case HttpConst.DEVICE_ADD_FAIL:
                    bindDialog.dismiss();
                    Toast.makeText(activity, "添加设备失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showReloginDialog() {
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
        }
        dialog.show();
    }

    /**
     * Stores isAutoLogin as false with commit, which writes synchronously, so the flag is saved
     * before the launch screen opens and the screens below are closed.
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();

            // Also closes the activity held in MainActivity's static instances field, so it does
            // not stay below the launch screen.
            MainActivity.instances.finish();

        }
    };
}
