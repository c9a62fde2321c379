/*
 * Shows and edits the settings of an FE6 device: seven numeric values, each opening an input
 * dialog, and three on/off switches, all first filled from MainActivity.singleDeviceModel by
 * initData. Every change goes through deviceControl, which shows the loading dialog and starts a
 * MyHttpTask with the device ID, a command code (sjx) and a value (cs); the reply comes back to
 * handler. setTag and setValue carry a pending numeric edit from showSetDialog to handler, so a
 * text field changes only after a success reply. deviceUpdate keeps the switch listener silent
 * while initData sets the radio buttons.
 */
package jmg.comcom.fragment.single;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.BaseDeviceFragment;
import jmg.comcom.fragment.SyLoadView;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.CustomDialog;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * FE6 设置页：粗效/超级过滤器周期、人离关机、粉尘与CO2调节，数值来自 MainActivity.singleDeviceModel。
 */
public class SingleWindSetFE6Fragment extends BaseDeviceFragment {
    //设置项顺序：粗效周期、超级过滤器周期、粉尘调节值、粉尘报警值、CO2调节值、CO2报警值、人离关机时间
    private static final String[] SET_TIPS = {"粗效清洗周期设置范围为168~2160小时", "超级过滤器周期设置范围为2000~10000小时",
            "粉尘调节值设置范围为5~100μg/m³", "粉尘报警值设置范围为50~500μg/m³", "CO2调节值设置范围为800~4800ppm",
            "CO2报警值设置范围为1000~2000ppm", "人离关机时间设置范围为2~24小时"};
    /**
     * SET_MIN, SET_MAX and SET_SJX use the same index as SET_TIPS and tvSets. Index i gives the
     * inclusive range that showSetDialog checks and the sjx code sent for the value shown in
     * tvSets[i]; for example, index 2 accepts 5 to 100 and sends sjx 13.
     */
    private static final int[] SET_MIN = {168, 2000, 5, 50, 800, 1000, 2};
    private static final int[] SET_MAX = {2160, 10000, 100, 500, 4800, 2000, 24};
    private static final String[] SET_SJX = {"7", "6", "13", "14", "15", "16", "12"};

    private View view;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * One TextView per numeric setting, in SET_TIPS order. Adding a setting means extending the
     * ids array in initView together with the four static arrays.
     */
    private TextView[] tvSets = new TextView[7];
    private RadioButton rbRenliWu, rbRenliYou, rbDustWu, rbDustYou, rbCo2Wu, rbCo2You;
    private RadioGroup rgRenli, rgDust, rgCo2;
    private RelativeLayout rlDust, rlDustSet, rlDustAlrm, rlCo2, rlCo2Set, rlCo2Alrm;
    private SyLoadView dialogLoad;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ReloginTipDialog dialog;
    private String deviceID;
    /**
     * Current switch states, each "1" or "0". Every switch command sends all three, so each must
     * hold its latest value even when only one group changed.
     */
    private String isRenli, isDust, isCo2;
    /**
     * Value of the last accepted numeric edit; handler writes it into tvSets[setTag] when the
     * device confirms.
     */
    private String setValue;
    /**
     * Index of the pending numeric setting; handler updates a field only when it is 0 or more.
     */
    private int setTag = -1;//-1 为开关命令
    /**
     * True only while initData runs.
     */
    private boolean deviceUpdate;//按数据刷新开关时不发命令

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_setfe6, null);
        // The loading dialog ignores the back key and outside touches, so it stays up until
        // handler receives a reply while the fragment is added.
        dialogLoad = new SyLoadView(getActivity());
        dialogLoad.setCancelable(false);
        dialogLoad.setCanceledOnTouchOutside(false);
        // initView must run before initData, which writes into the views that initView looks up.
        initView();
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs both when the page is hidden and when it is shown, reloading from
        // MainActivity.singleDeviceModel each time with the switch listener muted.
        initData();
    }

    private void initView() {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        int[] ids = {R.id.tv_single_cu_time_set_fe6, R.id.tv_single_gao_time_set_fe6, R.id.tv_single_dust_set_fe6,
                R.id.tv_single_dust_alrm_fe6, R.id.tv_single_co2_set_fe6, R.id.tv_single_co2_alrm_fe6, R.id.tv_single_renli_set_fe6};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int tag = i;
            tvSets[i] = (TextView) view.findViewById(ids[i]);
            tvSets[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSetDialog(tag);
                }
            });
        }
        rlDust = (RelativeLayout) view.findViewById(R.id.rl_single_dust_set_fe6);
        rlDustSet = (RelativeLayout) view.findViewById(R.id.rl_single_dust_set_data_fe6);
        rlDustAlrm = (RelativeLayout) view.findViewById(R.id.rl_single_dust_alrm_data_fe6);
        rlCo2 = (RelativeLayout) view.findViewById(R.id.rl_single_co2_set_fe6);
        rlCo2Set = (RelativeLayout) view.findViewById(R.id.rl_single_co2_set_data_fe6);
        rlCo2Alrm = (RelativeLayout) view.findViewById(R.id.rl_single_co2_alrm_data_fe6);
        rgRenli = (RadioGroup) view.findViewById(R.id.rg_single_renli_set_fe6);
        rgDust = (RadioGroup) view.findViewById(R.id.rg_single_dust_set_fe6);
        rgCo2 = (RadioGroup) view.findViewById(R.id.rg_single_co2_set_fe6);
        rbRenliYou = (RadioButton) view.findViewById(R.id.rb_single_renli_set_on_fe6);
        rbRenliWu = (RadioButton) view.findViewById(R.id.rb_single_renli_set_off_fe6);
        rbDustYou = (RadioButton) view.findViewById(R.id.rb_single_dust_set_on_fe6);
        rbDustWu = (RadioButton) view.findViewById(R.id.rb_single_dust_set_off_fe6);
        rbCo2You = (RadioButton) view.findViewById(R.id.rb_single_co2_set_on_fe6);
        rbCo2Wu = (RadioButton) view.findViewById(R.id.rb_single_co2_set_off_fe6);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the FE6 device detail page.
                activity.setFragment(DeviceMainActivity.FragmentMenu.DETAIL_SIGNALFE6);
            }
        });
        // Shared by all three groups. It updates only the changed group's flag, resets setTag to
        // -1 so that the reply does not overwrite a numeric field, and sends sjx 11 with the three
        // flags joined by |. For example, turning dust off while the other two are on sends 1|0|1.
        RadioGroup.OnCheckedChangeListener switchListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (deviceUpdate) {
                    return;
                }
                if (group == rgRenli) {
                    isRenli = checkedId == R.id.rb_single_renli_set_on_fe6 ? "1" : "0";
                } else if (group == rgDust) {
                    isDust = checkedId == R.id.rb_single_dust_set_on_fe6 ? "1" : "0";
                } else {
                    isCo2 = checkedId == R.id.rb_single_co2_set_on_fe6 ? "1" : "0";
                }
                setTag = -1;
                deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
            }
        };
        rgRenli.setOnCheckedChangeListener(switchListener);
        rgDust.setOnCheckedChangeListener(switchListener);
        rgCo2.setOnCheckedChangeListener(switchListener);
    }

    /*
     * 初始化数据
     */
    public void initData() {
        // Raised before the setChecked calls below so they do not send control commands through
        // the listener, and lowered on the method's last line.
        deviceUpdate = true;
        preferences = getActivity().getSharedPreferences("log_info", getActivity().MODE_PRIVATE);
        editor = preferences.edit();
        // Read again on every initData, so MyApplication must hold a current device before this
        // page is shown.
        deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("新风肺保" + MainActivity.curDeviceType);
        tvSets[0].setText(MainActivity.singleDeviceModel.getCuCleanCycle());
        tvSets[1].setText(MainActivity.singleDeviceModel.getGaoUseCycle());
        tvSets[2].setText(MainActivity.singleDeviceModel.getDustSetData());
        tvSets[3].setText(MainActivity.singleDeviceModel.getDustAlarmData());
        tvSets[4].setText(MainActivity.singleDeviceModel.getCo2SetData());
        tvSets[5].setText(MainActivity.singleDeviceModel.getCo2AlarmData());
        tvSets[6].setText(MainActivity.singleDeviceModel.getLeaveCloseTime());
        // Each flag is compared with "1", and any other value selects the off button; a null flag
        // would throw here.
        isRenli = MainActivity.singleDeviceModel.getLeaveClose();
        isDust = MainActivity.singleDeviceModel.getDustDang();
        isCo2 = MainActivity.singleDeviceModel.getCo2Dang();
        (isRenli.equals("1") ? rbRenliYou : rbRenliWu).setChecked(true);
        (isDust.equals("1") ? rbDustYou : rbDustWu).setChecked(true);
        (isCo2.equals("1") ? rbCo2You : rbCo2Wu).setChecked(true);
        // The dust header, set-value row and alarm row are shown only when the dust module flag is
        // "1"; otherwise they are GONE and take no space. The CO2 rows below follow the same rule.
        int dustVisibility = MainActivity.singleDeviceModel.getDustModle().equals("1") ? View.VISIBLE : View.GONE;
        rlDust.setVisibility(dustVisibility);
        rlDustSet.setVisibility(dustVisibility);
        rlDustAlrm.setVisibility(dustVisibility);
        int co2Visibility = MainActivity.singleDeviceModel.getCo2Modle().equals("1") ? View.VISIBLE : View.GONE;
        rlCo2.setVisibility(co2Visibility);
        rlCo2Set.setVisibility(co2Visibility);
        rlCo2Alrm.setVisibility(co2Visibility);
        deviceUpdate = false;
    }

    /**
     * 输入框弹窗，超出范围或不是整数时不发送且不关闭
     */
    private void showSetDialog(final int tag) {
        RelativeLayout inflate = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_single_set, null);
        final EditText etSet = (EditText) inflate.findViewById(R.id.et_dialog_single_set);
        TextView tvTag = (TextView) inflate.findViewById(R.id.tv_dialog_single_set);
        tvTag.setTextSize(14);
        // The tip shown above the input is the range text for this index.
        tvTag.setText(SET_TIPS[tag]);
        final CustomDialog sDialog = new CustomDialog(activity);
        sDialog.builder()
                .setTitle("")
                .setView(inflate)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Spaces are removed first, so "1 68" is read as 168.
                        String value = etSet.getText().toString().replaceAll(" ", "");
                        if (TextUtils.isEmpty(value)) {
                            Toast.makeText(activity, "输入框不能为空", Toast.LENGTH_LONG).show();
                        } else if (value.matches("\\d{1,9}") && Integer.valueOf(value) >= SET_MIN[tag] && Integer.valueOf(value) <= SET_MAX[tag]) {
                            // Recorded before the command is sent so handler can update the right
                            // field on success.
                            setTag = tag;
                            setValue = value;
                            deviceControl(SET_SJX[tag], value);
                            sDialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        sDialog.show();
    }

    /*设备控制
     * */
    private void deviceControl(String tag, String value) {
        dialogLoad.setMessage("控制中...");
        dialogLoad.show();
        // MyHttpTask receives three lists in this order: the method names, a header with the
        // stored login token, and the body with the device ID (eq_guid), the command code (sjx)
        // and the value (cs).
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_CONTROL));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", tag));
        lisValue.add(new BasicNameValuePair("cs", value));
        // A new task for each command; its outcome reaches handler.
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped, because the Toasts
            // and views below need an attached fragment.
            if (!isAdded()) {
                return;
            }
            dialogLoad.dismiss();
            switch (msg.what) {
                case HttpConst.DEVICE_CONTROL_SINGLE_SUCCESS:
                    // Only numeric edits update a text field, since switch commands already show
                    // their state in the radio buttons.
                    if (setTag >= 0) {
                        tvSets[setTag].setText(setValue);
                    }
                    Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_CONTROL_SINGLE_FAIL:
                    Toast.makeText(getActivity(), "控制失败，请确认后重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.TOKEN_DEAC:
                    // The relogin dialog is created once and reused for later token-expiry
                    // replies.
                    if (dialog == null) {
                        dialog = new ReloginTipDialog(activity, listener);
                    }
                    dialog.show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            // Auto-login is switched off so the user must sign in again, and both this activity
            // and MainActivity are finished so that neither stays on the back stack.
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
            MainActivity.instances.finish();
        }
    };
}
