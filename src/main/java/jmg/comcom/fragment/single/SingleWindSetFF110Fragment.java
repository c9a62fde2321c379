/*
 * Shows and edits one device's settings: two cycle times, dust and CO2 set and alarm values, a
 * leave-shutdown time, and three on/off switches. initData copies MainActivity.singleDeviceModel
 * into the views. The radio-group listeners and the input dialog from showSetDialog each send one
 * command through deviceControl, which starts a background request whose result comes back as a
 * message to handler. handler closes the loading dialog and, on success, writes the accepted value
 * into the text picked by setTag. The shared flag SingleWindFF110Fragment.deviceUpdate gates the
 * switch listeners, which send only while it is "0"; initData sets it to "0" as its last step.
 */
package jmg.comcom.fragment.single;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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

public class SingleWindSetFF110Fragment extends BaseDeviceFragment {
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * The "You" buttons stand for the "1" state and the "Wu" buttons for any other value, both
     * when initData reads the model and when a listener builds a command.
     */
    private RadioButton rbRenliWu, rbRenliYou, rbDustWu, rbDustYou, rbCo2Wu, rbCo2You;
    private TextView tvSingleCuSetTimeFF110, tvSingleGaoSetTimeFF110, tvSingleDustSetFF110, tvSingleDustAlrmFF110,
            tvSingleCo2SetFF110, tvSingleCo2AlrmFF110, tvSingleRenliTimeFF110;
    private RadioGroup rgSingleRenliSetFF110, rgSingleDustSetFF110, rgSingleCo2SetFF110;
    /**
     * Root view inflated in onCreateView; initView looks up every child from it, so it must be set
     * first.
     */
    private View view;
    private SyLoadView dialogLoad;
    /**
     * The "log_info" preferences hold the request token read by deviceControl and the isAutoLogin
     * flag cleared on relogin; initData reloads both this and the editor on each refresh.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Taken from MyApplication's current model on each initData and sent as eq_guid with every
     * command.
     */
    private String deviceID;
    /**
     * Spaces are stripped from it on each confirm press; a later success message writes it into
     * the field that setTag picks.
     */
    private String setValue;
    private RelativeLayout rlSingleCo2FF110, rlSingleDustFF110, rlSingleDustSetFF110, rlSingleDustAlrmFF110, rlSingleCo2SetFF110, rlSingleCo2AlrmFF110;
    /**
     * Last known switch states as "1" or other. Each switch command sends all three, so a change
     * to one switch resends the other two unchanged.
     */
    private String isRenli, isDust, isCo2;
    /**
     * Index of the field last confirmed through the input dialog. The success branch of the
     * response handler uses it to choose which text to update, and it starts at 0. A switch
     * command sets it to -1, so its success updates no text.
     */
    private int setTag = 0;

    /**
     * Static, so code outside this fragment can post to it and make the screen reload from
     * MainActivity.singleDeviceModel. It is cleared when the view is destroyed.
     */
    public static Handler handlerTZ;

    /**
     * The order matters: views must exist before initData fills them, and listeners are attached
     * only after initData, so its setChecked calls at creation send no commands.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_setff110, null);
        initView();
        initData();
        initHandler();
        // Any message posted here reloads every field from the model, whatever its what value is.
        handlerTZ = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initData();
                super.handleMessage(msg);
            }
        };
        // The loading dialog is built after initData and initHandler; only deviceControl shows it,
        // and that runs from user input after this method returns.
        dialogLoad = new SyLoadView(getActivity());
        dialogLoad.setMessage("加载中...");
        dialogLoad.setCancelable(false);
        dialogLoad.setCanceledOnTouchOutside(false);
        // Sets SingleWindFF110Fragment's isSSQuery flag to true each time the view is created.
        SingleWindFF110Fragment.isSSQuery =true;
        Log.d("TTTT", "RRRRR:加载中" );
        return view;
    }



    /**
     * Runs on both hide and show, so the screen reloads from the model in either case.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("YYYY","RRRRR:UUUUU");
        // Setting deviceUpdate to "1" first stops the switch listeners from sending commands while
        // initData's setChecked calls fire them; initData sets it back to "0" at its end.
        SingleWindFF110Fragment.deviceUpdate="1";
        initData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here until the next onCreateView, handlerTZ is null.
        handlerTZ = null;
    }

    /**
     * Every deviceControl call shows this dialog and handler dismisses it. No other code shown
     * dismisses it, so a request with no reply leaves it open, and it cannot be cancelled.
     */
    private void showLoadView() {
        dialogLoad.show();
    }

    private void dimissLoadView() {
        dialogLoad.dismiss();
    }

    private void initView() {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvSingleCuSetTimeFF110 = (TextView) view.findViewById(R.id.tv_single_cu_time_set_ff110);
        tvSingleGaoSetTimeFF110 = (TextView) view.findViewById(R.id.tv_single_gao_time_set_ff110);
        tvSingleDustSetFF110 = (TextView) view.findViewById(R.id.tv_single_dust_set_ff110);
        tvSingleDustAlrmFF110 = (TextView) view.findViewById(R.id.tv_single_dust_alrm_ff110);
        tvSingleCo2SetFF110 = (TextView) view.findViewById(R.id.tv_single_co2_set_ff110);
        tvSingleCo2AlrmFF110 = (TextView) view.findViewById(R.id.tv_single_co2_alrm_ff110);
        tvSingleRenliTimeFF110 = (TextView) view.findViewById(R.id.tv_single_renli_set_ff110);
        rlSingleDustSetFF110 = (RelativeLayout) view.findViewById(R.id.rl_single_dust_set_data_ff110);
        rlSingleDustAlrmFF110 = (RelativeLayout) view.findViewById(R.id.rl_single_dust_alrm_data_ff110);
        rlSingleCo2SetFF110 = (RelativeLayout) view.findViewById(R.id.rl_single_co2_set_data_ff110);
        rlSingleCo2AlrmFF110 = (RelativeLayout) view.findViewById(R.id.rl_single_co2_alrm_data_ff110);
        rlSingleDustFF110 = (RelativeLayout) view.findViewById(R.id.rl_single_dust_set_ff110);
        rlSingleCo2FF110 = (RelativeLayout) view.findViewById(R.id.rl_single_co2_set_ff110);
        rgSingleRenliSetFF110 = (RadioGroup) view.findViewById(R.id.rg_single_renli_set_ff110);
        rgSingleDustSetFF110 = (RadioGroup) view.findViewById(R.id.rg_single_dust_set_ff110);
        rgSingleCo2SetFF110 = (RadioGroup) view.findViewById(R.id.rg_single_co2_set_ff110);
        rbRenliYou = (RadioButton) view.findViewById(R.id.rb_single_renli_set_on_ff110);
        rbRenliWu = (RadioButton) view.findViewById(R.id.rb_single_renli_set_off_ff110);
        rbDustYou = (RadioButton) view.findViewById(R.id.rb_single_dust_set_on_ff110);
        rbDustWu = (RadioButton) view.findViewById(R.id.rb_single_dust_set_off_ff110);
        rbCo2You = (RadioButton) view.findViewById(R.id.rb_single_co2_set_on_ff110);
        rbCo2Wu = (RadioButton) view.findViewById(R.id.rb_single_co2_set_off_ff110);

    }

    /*
* 初始化数据
*
* */
    public void initData() {
        // Preferences and editor are fetched again on each refresh, not only at creation.
        preferences = getActivity().getSharedPreferences("log_info", getActivity().MODE_PRIVATE);
        editor = preferences.edit();
        deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        String deviceType = MainActivity.curDeviceType;
        // The title is the fixed prefix followed by MainActivity.curDeviceType.
        deviceType = "新风肺保" + deviceType;
        tvTitle.setText(deviceType);
        // The seven values are shown as the model's strings, unchanged; the dialog checks ranges
        // only on new input.
        tvSingleCuSetTimeFF110.setText(MainActivity.singleDeviceModel.getCuCleanCycle());
        tvSingleGaoSetTimeFF110.setText(MainActivity.singleDeviceModel.getGaoUseCycle());
        tvSingleDustSetFF110.setText(MainActivity.singleDeviceModel.getDustSetData());
        tvSingleDustAlrmFF110.setText(MainActivity.singleDeviceModel.getDustAlarmData());
        tvSingleCo2SetFF110.setText(MainActivity.singleDeviceModel.getCo2SetData());
        tvSingleCo2AlrmFF110.setText(MainActivity.singleDeviceModel.getCo2AlarmData());
        tvSingleRenliTimeFF110.setText(MainActivity.singleDeviceModel.getLeaveCloseTime());
        // Copying the three flags here keeps a later switch command consistent with the model
        // instead of with stale earlier choices.
        isRenli = MainActivity.singleDeviceModel.getLeaveClose();
        isDust = MainActivity.singleDeviceModel.getDustDang();
        isCo2 = MainActivity.singleDeviceModel.getCo2Dang();
        //开关
        if (MainActivity.singleDeviceModel.getLeaveClose().equals("1")) {
            rbRenliYou.setChecked(true);
        } else {
            rbRenliWu.setChecked(true);
        }
        if (MainActivity.singleDeviceModel.getDustDang().equals("1")) {
            rbDustYou.setChecked(true);
        } else {
            rbDustWu.setChecked(true);
        }
        if (MainActivity.singleDeviceModel.getCo2Dang().equals("1")) {
            rbCo2You.setChecked(true);
        } else {
            rbCo2Wu.setChecked(true);
        }
        // When the model's dust mode is not "1", the dust switch row and both dust value rows are
        // hidden together, so no dust command can be started from the screen; the CO2 block below
        // works the same way with getCo2Modle.
        if (MainActivity.singleDeviceModel.getDustModle().equals("1")) {
            rlSingleDustSetFF110.setVisibility(View.VISIBLE);
            rlSingleDustAlrmFF110.setVisibility(View.VISIBLE);
            rlSingleDustFF110.setVisibility(View.VISIBLE);

        } else {
            rlSingleDustSetFF110.setVisibility(View.GONE);
            rlSingleDustAlrmFF110.setVisibility(View.GONE);
            rlSingleDustFF110.setVisibility(View.GONE);
        }
        if (MainActivity.singleDeviceModel.getCo2Modle().equals("1")) {
            rlSingleCo2SetFF110.setVisibility(View.VISIBLE);
            rlSingleCo2AlrmFF110.setVisibility(View.VISIBLE);
            rlSingleCo2FF110.setVisibility(View.VISIBLE);

        } else {
            rlSingleCo2SetFF110.setVisibility(View.GONE);
            rlSingleCo2AlrmFF110.setVisibility(View.GONE);
            rlSingleCo2FF110.setVisibility(View.GONE);
        }
        // Sets the gate to "0" so the next user tap on a switch sends a command.
        SingleWindFF110Fragment.deviceUpdate = "0";
    }

    public void initHandler() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks the hosting activity to switch to the DETAIL_SIGNAL_FF110 screen, not
                // to pop the back stack.
                activity.setFragment(DeviceMainActivity.FragmentMenu.DETAIL_SIGNAL_FF110);
            }
        });
        rgSingleRenliSetFF110.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A change that arrives while deviceUpdate is not "0", such as during a refresh,
                // only moves the radio button and sends nothing.
                if (SingleWindFF110Fragment.deviceUpdate.equals("0")) {
                    // Set to -1 before sending, so a success for this command does not overwrite
                    // any number field with an earlier dialog value.
                    setTag = -1;
                    switch (checkedId) {
                        case R.id.rb_single_renli_set_on_ff110:
                            isRenli = "1";
                            // Command "11" carries all three flags in the fixed order
                            // leave-shutdown|dust|CO2. Example: with isDust "1" and isCo2 "0",
                            // turning the leave-shutdown switch on sends "1|1|0".
                            deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
                            break;
                        case R.id.rb_single_renli_set_off_ff110:
                            isRenli = "0";
                            deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
                            break;
                    }
                }
            }
        });
        rgSingleDustSetFF110.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (SingleWindFF110Fragment.deviceUpdate.equals("0")) {
                    setTag = -1;
                    switch (checkedId) {
                        case R.id.rb_single_dust_set_on_ff110:
                            isDust = "1";
                            deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
                            break;
                        case R.id.rb_single_dust_set_off_ff110:
                            isDust = "0";
                            deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
                            break;
                    }
                }
            }
        });
        rgSingleCo2SetFF110.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (SingleWindFF110Fragment.deviceUpdate.equals("0")) {
                    setTag = -1;
                    switch (checkedId) {
                        case R.id.rb_single_co2_set_on_ff110:
                            isCo2 = "1";
                            deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
                            break;
                        case R.id.rb_single_co2_set_off_ff110:
                            isCo2 = "0";
                            deviceControl("11", isRenli + "|" + isDust + "|" + isCo2);
                            break;
                    }
                }
            }
        });
        // Each value text opens the input dialog with its own index, 0 to 6; the index picks the
        // hint, the allowed range, the command code and the field updated on success.
        tvSingleCuSetTimeFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(0);
            }
        });
        tvSingleGaoSetTimeFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(1);
            }
        });
        tvSingleDustSetFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(2);
            }
        });
        tvSingleDustAlrmFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(3);
            }
        });
        tvSingleCo2SetFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(4);
            }
        });
        tvSingleCo2AlrmFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(5);
            }
        });
        tvSingleRenliTimeFF110.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetDialog(6);
            }
        });
    }

    /**
     * Only shows the dialog; the value is checked and sent when the positive button is pressed,
     * and the dialog stays open while the input is rejected.
     */
    private void showSetDialog(final int tag) {
        RelativeLayout inflate = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_single_set, null);
        final EditText etSet = (EditText) inflate.findViewById(R.id.et_dialog_single_set);
        final TextView tvTag = (TextView) inflate.findViewById(R.id.tv_dialog_single_set);
        tvTag.setTextSize(14);
        // The hints state the ranges enforced below; change both together when a limit changes.
        switch (tag) {
            case 0:
                tvTag.setText("粗效清洗周期设置范围为168~2160小时");
                break;
            case 1:
                tvTag.setText("超级过滤器周期设置范围为2000~10000小时");
                break;
            case 2:
                tvTag.setText("粉尘调节值设置范围为5~100μg/m³");
                break;
            case 3:
                tvTag.setText("粉尘报警值设置范围为50~500μg/m³");
                break;
            case 4:
                tvTag.setText("CO2调节值设置范围为800~4800ppm");
                break;
            case 5:
                tvTag.setText("CO2报警值设置范围为1000~2000ppm");
                break;
            case 6:
                tvTag.setText("人离关机时间设置范围为2~24小时");
                break;
        }
        final CustomDialog sDialog = new CustomDialog(activity);
        sDialog.builder()
                .setTitle("")
                .setView(inflate)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing spaces lets " 2 4 " count as "24"; any other non-digit
                        // character fails the digit check below.
                        setValue = etSet.getText().toString().replaceAll(" ", "");
                        if (!TextUtils.isEmpty(setValue)) {
                            // If the value is out of range, or not a number that fits an int, the
                            // dialog stays open and nothing is sent. Only an empty input shows a
                            // message.
                            if (!setValue.matches("\\d{1,9}")) {
                                return;
                            }
                            // Index to command code and inclusive range: 0 is "7" with 168 to
                            // 2160, 1 is "6" with 2000 to 10000, 2 is "13" with 5 to 100, 3 is
                            // "14" with 50 to 500, 4 is "15" with 800 to 4800, 5 is "16" with 1000
                            // to 2000, 6 is "12" with 2 to 24.
                            switch (tag) {
                                case 0:
                                    // Example: 168 and 2160 are accepted because both bounds are
                                    // inclusive, while 167 leaves the dialog open with no message.
                                    if (Integer.valueOf(setValue) >= 168 && Integer.valueOf(setValue) <= 2160) {
                                        setTag = 0;
                                        // setTag is set before the request is sent, so the success
                                        // branch of handler knows which text to replace with
                                        // setValue.
                                        deviceControl("7", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                                case 1:
                                    if (Integer.valueOf(setValue) >= 2000 && Integer.valueOf(setValue) <= 10000) {
                                        setTag = 1;
                                        deviceControl("6", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                                case 2:
                                    if (Integer.valueOf(setValue) >= 5 && Integer.valueOf(setValue) <= 100) {
                                        setTag = 2;
                                        deviceControl("13", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                                case 3:
                                    if (Integer.valueOf(setValue) >= 50 && Integer.valueOf(setValue) <= 500) {
                                        setTag = 3;
                                        deviceControl("14", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                                case 4:
                                    if (Integer.valueOf(setValue) >= 800 && Integer.valueOf(setValue) <= 4800) {
                                        setTag = 4;
                                        deviceControl("15", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                                case 5:
                                    if (Integer.valueOf(setValue) >= 1000 && Integer.valueOf(setValue) <= 2000) {
                                        setTag = 5;
                                        deviceControl("16", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                                case 6:
                                    if (Integer.valueOf(setValue) >= 2 && Integer.valueOf(setValue) <= 24) {
                                        setTag = 6;
                                        deviceControl("12", setValue);
                                        sDialog.dismiss();
                                    }
                                    break;
                            }

                        } else {
                            // Shown for an empty input, including one made only of spaces, since
                            // spaces are stripped first.
                            Toast.makeText(activity, "输入框不能为空", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    // The cancel listener runs no code of its own; whether the dialog closes is up
                    // to CustomDialog.
                    @Override
                    public void onClick(View v) {

                    }
                });
        // The dialog is built anew on each call, so nothing typed earlier carries over.
        sDialog.show();

    }

    /*设备控制
* */
    private void deviceControl(String tag, String value) {
        // The loading dialog's text is changed here, so it reads the control message for every
        // request after the first.
        dialogLoad.setMessage("控制中...");
        showLoadView();
        // The request is split into three name-value lists passed in order to MyHttpTask: routing
        // tags, a header with the token, and the body.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_CONTROL));

        List<NameValuePair> listHead = new ArrayList<>();
        // With no stored token an empty string is sent; a rejected token comes back as TOKEN_DEAC
        // and opens the relogin dialog.
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));

        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        // sjx carries the command code picked by the caller and cs its value, either a number or
        // the three switch flags.
        lisValue.add(new BasicNameValuePair("sjx", tag));
        lisValue.add(new BasicNameValuePair("cs", value));

        // The task gets handler, so the reply comes back as a message on handler and not as a
        // return value.
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Receives every reply from deviceControl, and it is the only code that closes the loading
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the fragment is no longer attached, the message is dropped before any view or
            // Toast is touched; the loading dialog is then also left as it is.
            if (!isAdded()) {
                return;
            }
            // Closed for every reply, so a result code not listed below still ends the loading
            // state, but without a message.
            dimissLoadView();
            switch (msg.what) {
                case HttpConst.DEVICE_CONTROL_SINGLE_SUCCESS:
                    // setTag selects the field of the last accepted dialog value; it is -1 after a
                    // switch command, which updates no field.
                    switch (setTag) {
                        case 0:
                            tvSingleCuSetTimeFF110.setText(setValue);
                            break;
                        case 1:
                            tvSingleGaoSetTimeFF110.setText(setValue);
                            break;
                        case 2:
                            tvSingleDustSetFF110.setText(setValue);
                            break;
                        case 3:
                            tvSingleDustAlrmFF110.setText(setValue);
                            break;
                        case 4:
                            tvSingleCo2SetFF110.setText(setValue);
                            break;
                        case 5:
                            tvSingleCo2AlrmFF110.setText(setValue);
                            break;
                        case 6:
                            tvSingleRenliTimeFF110.setText(setValue);
                            break;
                    }
                    // Shown after both value commands and switch commands, since both report the
                    // same success code.
                    Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_LONG).show();
                    break;
                // On failure the texts are left as they were; a switch that was moved stays moved,
                // because only initData sets the radio buttons from the model.
                case HttpConst.DEVICE_CONTROL_SINGLE_FAIL:
                    Toast.makeText(getActivity(), "控制失败，请确认后重试", Toast.LENGTH_LONG).show();
                    break;
                // An invalid token opens the relogin dialog instead of showing a result message.
                case HttpConst.TOKEN_DEAC:
                    showReloginDialog();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Created on first use and reused, so repeated token failures show the same dialog instead of
     * stacking new ones.
     */
    private ReloginTipDialog dialog;

    private void showReloginDialog() {
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
        }
        dialog.show();
    }

    /**
     * Runs when the user confirms the relogin dialog and leaves the device screens for the launch
     * screen.
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            // commit writes synchronously, so the cleared isAutoLogin flag is saved before the
            // activities below are finished.
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
            // Also finishes the MainActivity instance held in MainActivity.instances, so going
            // back from the launch screen does not return to it.
            MainActivity.instances.finish();
        }
    };
}
