/*
 * Device menu inside DeviceMainActivity: three buttons open the environment, signal and wind
 * pages, and the add icon opens AddDevicePopupWindow. Choosing a category there requests the model
 * list with code "01", "02" or "03" and shows a loading dialog. dataHandler closes the dialog and,
 * on success, opens DeviceTypePopupWindow. Picking a model stores it in MyApplication for
 * AddEnvironmentFragment to send. The app then switches to the bind-environment page for "FG1" and
 * to the bind-signal page for any other model.
 */
package jmg.comcom.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.PxUtils;
import jmg.comcom.view.AddDevicePopupWindow;
import jmg.comcom.view.DeviceTypePopupWindow;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * 选择设备的菜单
 */
public class DeviceSelectFragment extends BaseDeviceFragment {
    private View view;

    private Button btnEnvir, btnSignal, btnWind;
    private ImageView ivAdd;

    private SharedPreferences preferences;

    //添加设备菜单
    private AddDevicePopupWindow addDevicePopupWindow;
    //设备型号菜单
    private DeviceTypePopupWindow deviceTypePopupWindow;
    /**
     * Replaced with a new loading dialog on each category pick; dataHandler cancels whichever one
     * is current.
     */
    private Dialog dialog;

    private ImageView ivSelect;
    /**
     * Pixel sizes from DisplayMetrics; screenWidth and screenHeight hold the same sizes in dp.
     */
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_device_menu, null);

        initView();
        return view;
    }

    private void initView() {
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ivAdd.setVisibility(View.VISIBLE);
        btnEnvir = (Button) view.findViewById(R.id.btn_environment);
        btnSignal = (Button) view.findViewById(R.id.btn_signal);
        btnWind = (Button) view.findViewById(R.id.btn_wind);
        ivSelect = (ImageView) view.findViewById(R.id.iv_select);

        ivAdd.setOnClickListener(click);
        btnWind.setOnClickListener(click);
        btnSignal.setOnClickListener(click);
        btnEnvir.setOnClickListener(click);

        // Read only for the token sent with the model-list request.
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);

        // Both popups are built once per view and reused for every later tap.
        addDevicePopupWindow = new AddDevicePopupWindow(activity, listener);
        deviceTypePopupWindow = new DeviceTypePopupWindow(activity, deviceTypeListener);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        height = dm.heightPixels;
        width = dm.widthPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        // Example: 1080 px at density 3.0 gives 360 dp; the int cast drops any fraction.
        screenWidth = (int) (width / density);// 屏幕宽度(dp)，如：320dp
        screenHeight = (int) (height / density);// 屏幕高度(dp)
    }

    /**
     * Tells the source apart by comparing view identity, not by id.
     */
    public View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (btnEnvir == view) {                //环境检测仪
                activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
            } else if (btnSignal == view) {        //信号灯
                activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
            } else if (btnWind == view) {          //风速仪
                activity.setFragment(DeviceMainActivity.FragmentMenu.WIND);
            } else if (ivAdd == view) {
                // A negative x offset moves the popup left by the icon width plus 48 dp, and the y
                // offset drops it 8 dp. Example: a 96 px icon at density 3.0 gives a shift of 96 +
                // 144 = 240 px left and 24 px down.
                addDevicePopupWindow.showAsDropDown(ivAdd,
                        -(ivAdd.getMeasuredWidth() + PxUtils.dpToPx(48, activity)),
                        PxUtils.dpToPx(8, activity));
            }
        }
    };

    AddDevicePopupWindow.addDeviceListener listener = new AddDevicePopupWindow.addDeviceListener() {
        @Override
        public void envir() {
            // The request starts before the dialog is shown. The reply is queued to dataHandler
            // rather than called directly, so on the main thread the dialog is assigned before the
            // handler cancels it.
            getDeviceType("01");
            dialog = MyApplication.getLoadingDialog(activity);
            dialog.show();
        }

        @Override
        public void wind() {
            getDeviceType("02");
            dialog = MyApplication.getLoadingDialog(activity);
            dialog.show();
        }

        @Override
        public void signal() {
            getDeviceType("03");
            dialog = MyApplication.getLoadingDialog(activity);
            dialog.show();
        }
    };

    //展示设备类型菜单
    DeviceTypePopupWindow.addDeviceTypeListener deviceTypeListener = new DeviceTypePopupWindow.addDeviceTypeListener() {
        @Override
        public void addDeviceType(String type) {
            // Stored before the branch, so both bind pages see the chosen model.
            MyApplication.getApplication().setAddCurDeviceType(type);
            // Exact, case-sensitive match: "FG1" opens the environment bind page, and any other
            // string, including "fg1", opens the signal bind page.
            if (type.equals("FG1")) {
                deviceTypePopupWindow.dismiss();
                activity.setFragment(DeviceMainActivity.FragmentMenu.BIND_ENVIRONMENT);
            } else {
                deviceTypePopupWindow.dismiss();
                activity.setFragment(DeviceMainActivity.FragmentMenu.BIND_SIGNAL);
            }
        }
    };

    //获取设备型号
    private void getDeviceType(String eqType) {
        //参数
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", "Equipment/GetEqModelList"));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));

        //头部
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));

        //内容
        List<NameValuePair> lisValue = new ArrayList<>();
        // The category code from the add menu: "01" environment, "02" wind, "03" signal.
        lisValue.add(new BasicNameValuePair("eqType", eqType));

        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * 10045 closes the loading dialog and the add menu, then fills the type popup from
     * MainActivity.deviceType. 10046, and 1 when the server cannot be reached, close the loading
     * dialog and show a toast.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConst.DEVICE_GET_DEVICE_TYPE_SUCCESS:
                    dialog.cancel();
                    addDevicePopupWindow.dismiss();
                    deviceTypePopupWindow.setTypeData(MainActivity.deviceType);
                    deviceTypePopupWindow.show();
                    break;
                case HttpConst.FAIL:
                case HttpConst.DEVICE_GET_DEVICE_TYPE_FAIL:
                    dialog.cancel();
                    Toast.makeText(getActivity(), "获取设备机型失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
