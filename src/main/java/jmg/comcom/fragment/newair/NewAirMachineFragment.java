/*
 * Runs the fresh-air device screen. On creation it binds the views, shows a loading dialog,
 * fetches the device status over HTTP and wires the controls; each control sends a property code
 * and value through deviceControl. Every HTTP reply lands in one handler, which dismisses the
 * loading dialog, restarts a 5-second status query and redraws the screen from the shared
 * MainActivity.newAirDeviceModel through updateUI. Polling is cancelled before each command or
 * query and restarted by the next handled reply, so queries pause while a request is in flight.
 * The frequency field, keyhander and the overlay menBan_view work together: tapping the field
 * opens the keyboard and stops status updates from overwriting it, and tapping the overlay submits
 * the typed value.
 */
package jmg.comcom.fragment.newair;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.SyLoadView;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.SoftKeyBoardListener;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * ①新风首页
 * ②控制响应设备状态、运行模式等
 */

public class NewAirMachineFragment extends BaseWindFragment {

    /**
     * Root of the inflated layout; initView looks up every child view from it, so it must be set
     * before initView runs.
     */
    private View view;
    private ImageView ivNewAirModeNarmol, ivNewAirModeStrong, ivNewAirModeSelence, ivNewAirPower, ivNewAirFreshSmart;
    private SeekBar sbNewAirHz; //20-50hz，进度0-30
    /**
     * Static handler created in initView. Message what 0 shows the keyboard overlay, and what 1
     * hides it, re-enables frequency refresh and drops focus from the frequency field.
     */
    public static Handler keyhander ;
    private TextView tvNewAirNeiPm25, tvNewAirWaiPm25, tvNewAirCo2, tvNewAirWind, tvNewAirIndoorTemp, tvNewAirOutdoorTemp, tvNewAirNewTemp, tvNewAirPaiTemp;
    private RelativeLayout rlNewAirSetCu, rlNewAirSetGao, rlNewAirSetJing, rlNewAirFreshMode, rlNewAirFreshMode1, rlNewAirFreshMode2, rlNewAirFreshMode3, rlNewAirPm25, rlNewAirModeNarmol, rlNewAirModeStrong, rlNewAirModeSelence, rlNewAirFreshSetDialog;
    private RelativeLayout rlNewAirFreshSmartDialog;
    /**
     * menBan_view covers the screen while the keyboard is up, and a tap on it submits the typed
     * frequency.
     */
    public RelativeLayout menBan_view,menBan_view2;
    private LinearLayout llNewWindTemp;
    private Button btnNewAirPm25Check;
    private ImageView XDMode1Img,XDMode2Img,XDMode3Img;
    private TextView tvNewAirFreshShow, tvNewAirCuShow,tvNewAirCuJian, tvNewAirGaoShow, tvNewAirJingShow;
    private View vNewAirWindTempLine;
    private SyLoadView dialogLoad;
    private EditText tvNewAirHz;
    private PopupWindow window;


    /**
     * After any mode handler or updateUI, exactly one of the four mode flags is true. isChecked
     * marks a PM2.5 check whose command reply is still pending.
     */
    private Boolean isModeFresh = false, isModeNarmol = true, isModeStrong = false, isModeSelence = false, isPower = false, btnPmState = true, isChecked = false; //isModeFresh开机时关闭

    /**
     * curProgress holds the seekbar value already shifted into hertz. pm25Timer is the number of
     * seconds shown on the PM2.5 button while its countdown runs.
     */
    private int curProgress = 0, pm25Timer = 36;
    /**
     * Runs 36000 ms with a tick every 1000 ms, decrementing pm25Timer on each tick, so the first
     * tick shows 35. Values below 1 are shown as "0" rather than a negative number.
     */
    private CountDownTimer pm25CDTimer = new CountDownTimer(36000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            pm25Timer--;
            btnNewAirPm25Check.setText(pm25Timer < 1 ? "0" : "" + pm25Timer);
        }

        @Override
        public void onFinish() {
            // Resetting here lets the next check start again from 36 and re-enables the button
            // with its original label.
            isChecked = false;
            pm25Timer = 36;
            btnNewAirPm25Check.setEnabled(true);
            btnNewAirPm25Check.setText("PM2.5\n检测");
        }
    };

    /**
     * The task and timer are created together in startTimerQuery and dropped together in
     * cancelTimerQuery.
     */
    private TimerTask queryTask;
    private Timer queryTimer;
    private static Message falultmsg = new Message();
    /**
     * Static flag that is false while the user is typing a frequency, so updateUI leaves the
     * field's text alone. It is set back to true when the keyboard hides or a command reply
     * arrives.
     */
    private static Boolean isupdateHZ=true;

    /**
     * 5000 ms serves both as the query delay and period and as the message code that queryHandler
     * checks for.
     */
    private final static int TIME_SCHEDULE = 5 * 1000;

    private ReloginTipDialog dialog;
    /**
     * The "log_info" preferences supply the request token and hold the isAutoLogin flag cleared on
     * re-login.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Current device's ID, sent as eq_guid in every request.
     */
    private String deviceID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView binds the views that initData's dialog setup and
        // initHandler's listeners use, and initData starts the first status fetch.
        view = inflater.inflate(R.layout.fragment_newair, null);
        initView();
        initData();
        initHandler();
        return view;
    }

    private void showLoadView() {
        dialogLoad.show();
    }

    private void dimissLoadView() {
        dialogLoad.dismiss();
    }
    /**
     * Cancels any running poll and sends an immediate real-time query; polling restarts only when
     * that query's reply is handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        cancelTimerQuery();
        Log.d("DDDD","GGGGGGG");
        deviceRTQuery();
    }
    /**
     * Stops the query timer so no further queries are scheduled from a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimerQuery();
    }

    private void initView() {
        tvNewAirNeiPm25 = view.findViewById(R.id.tv_new_air_nei_pm25_show);
        tvNewAirWaiPm25 = view.findViewById(R.id.tv_new_air_wai_pm25_show);
        tvNewAirCo2 = view.findViewById(R.id.tv_new_air_co2_show);
        tvNewAirWind = view.findViewById(R.id.tv_new_air_wind_show);
        tvNewAirIndoorTemp = view.findViewById(R.id.tv_new_air_nei_temp_show);
        tvNewAirOutdoorTemp = view.findViewById(R.id.tv_new_air_wai_temp_show);
        tvNewAirNewTemp = view.findViewById(R.id.tv_new_air_new_temp_show);
        tvNewAirPaiTemp = view.findViewById(R.id.tv_new_air_pai_temp_show);
        ivNewAirModeNarmol = view.findViewById(R.id.iv_new_air_mode_namal);
        ivNewAirModeStrong = view.findViewById(R.id.iv_new_air_mode_strong);
        ivNewAirModeSelence = view.findViewById(R.id.iv_new_air_mode_selence);
        ivNewAirPower = view.findViewById(R.id.iv_new_air_power);
        tvNewAirHz = view.findViewById(R.id.tv_new_air_hz_show);//风机频率
        sbNewAirHz = view.findViewById(R.id.sb_new_air_hz);//风机调节
        ivNewAirFreshSmart = view.findViewById(R.id.iv_new_air_fresh_smart);
        rlNewAirFreshSetDialog = view.findViewById(R.id.viewMB);
        rlNewAirModeNarmol = view.findViewById(R.id.rl_new_air_mode_namal);
        rlNewAirModeStrong = view.findViewById(R.id.rl_new_air_mode_strong);
        rlNewAirModeSelence = view.findViewById(R.id.rl_new_air_mode_selence);
        rlNewAirPm25 = view.findViewById(R.id.rl_new_air_pm25);
        rlNewAirFreshSmartDialog = view.findViewById(R.id.rl_new_air_fresh_mode);

        llNewWindTemp = view.findViewById(R.id.ll_new_air_wind_temp);

        rlNewAirSetCu = view.findViewById(R.id.rl_new_air_cu);//滤芯更换提醒
        rlNewAirSetGao = view.findViewById(R.id.rl_new_air_gao);
        rlNewAirSetJing = view.findViewById(R.id.rl_new_air_jing);
        rlNewAirFreshMode = view.findViewById(R.id.rl_new_air_mode_smart);
        rlNewAirFreshMode1 = view.findViewById(R.id.rl_new_air_fresh_mode1);
        rlNewAirFreshMode2 = view.findViewById(R.id.rl_new_air_fresh_mode2);
        rlNewAirFreshMode3 = view.findViewById(R.id.rl_new_air_fresh_mode3);
        btnNewAirPm25Check = view.findViewById(R.id.btn_new_air_pm25_check);//PM2.5检测按钮
        tvNewAirFreshShow = view.findViewById(R.id.tv_new_air_fresh_smart_show);
        tvNewAirCuShow = view.findViewById(R.id.tv_new_air_cu_show);
        tvNewAirCuJian= view.findViewById(R.id.tv_new_air_cu_jian);
        tvNewAirGaoShow = view.findViewById(R.id.tv_new_air_gao_show);
        tvNewAirJingShow = view.findViewById(R.id.tv_new_air_jing_show);
        vNewAirWindTempLine = view.findViewById(R.id.view_new_air_wind_temp_line);
        XDMode1Img = view.findViewById(R.id.rb_new_air_fresh_mode1Img);
        XDMode2Img = view.findViewById(R.id.rb_new_air_fresh_mode2Img);
        XDMode3Img = view.findViewById(R.id.rb_new_air_fresh_mode3Img);

        new SoftKeyBoardListener(view);
        ScrollView scrollView = view.findViewById(R.id.scroll_viewId);
        scrollView.setClickable(true);
        menBan_view=view.findViewById(R.id.mengbanBack);
        menBan_view2=view.findViewById(R.id.mengbanBack2);

        //点击键盘弹出时的蒙版，提交输入的频率
        menBan_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("11111","rrrrrrr");
                // Dropping focus ends editing of the frequency field before its text is read.
                tvNewAirHz.setFocusable(false);
                // Posts what 2 to NewAirActivity.faultHander before submitting.
                Message msg1=new Message();
                msg1.what=2;
                NewAirActivity.faultHander.sendMessage(msg1);
                String valueStr = tvNewAirHz.getText().toString();
                int HZValue;
                // Empty or non-numeric text becomes 0, which fails the range check below and shows
                // the toast instead of sending anything.
                try {
                    HZValue = Integer.parseInt(valueStr);
                } catch (NumberFormatException e) {
                    HZValue = 0;
                }
                // Accepts 20 to 50 inclusive. For "35", the code sends property 4 with "35" and
                // then property 20 with "0|mode|speed|first|setData". The first field 0 matches
                // what the mode buttons send when leaving the smart mode; the smart button sends
                // 1.
                if (HZValue > 19 && HZValue < 51) {
                    deviceControl("4", valueStr);
                    deviceControl("20", "0|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
                } else {
                    Toast.makeText(getActivity(), "请输入设置范围为20-50的频率值", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Keyboard messages drive the overlay. Message 1 also restores isupdateHZ so status
        // replies can write the field again.
        keyhander=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        Log.d("键盘","弹出了");
                        menBan_view.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        Log.d("键盘","消失了");
                        menBan_view.setVisibility(View.INVISIBLE);
                        isupdateHZ=true;
                        tvNewAirHz.setFocusable(false);
                        break;
                }
            }
        };

        // A tap blocks updateUI from overwriting the field, makes the field focusable and focused,
        // and then asks for the keyboard after a short delay.
        tvNewAirHz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isupdateHZ=false;
                Log.d("ed","1111");
                tvNewAirHz.setFocusable(true);
                tvNewAirHz.setFocusableInTouchMode(true);
                tvNewAirHz.requestFocus();
                waitPop();
            }
        });
    }

    /**
     * Performs the same submit steps as the overlay tap, and is public so the submit can be
     * triggered from outside this fragment.
     */
    public void deviceControlHZ(){
        tvNewAirHz.setFocusable(false);
        Message msg1=new Message();
        msg1.what=2;
        NewAirActivity.faultHander.sendMessage(msg1);
        String valueStr = tvNewAirHz.getText().toString();
        int HZValue;
        try {
            HZValue = Integer.parseInt(valueStr);
        } catch (NumberFormatException e) {
            HZValue = 0;
        }
        if (HZValue > 19 && HZValue < 51) {
            deviceControl("4", valueStr);
            deviceControl("20", "0|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
        } else {
            Toast.makeText(getActivity(), "请输入设置范围为20-50的频率值", Toast.LENGTH_LONG).show();
        }
    }

    //延迟0.3s后弹出软键盘
    private void waitPop() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)tvNewAirHz.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(tvNewAirHz,0);
            }
        }, 300);
    }


    /**
     * Converts density-independent pixels to pixels with the display metrics. For example, 10 dp
     * at a density of 2.0 gives 20 px.
     */
    public static float dpToPx(Context context, float valueInDp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Reads the token source and device ID, then shows a loading dialog that the back key and
     * outside taps cannot dismiss. The dialog closes only when the handler receives the reply to
     * getDeviceData.
     */
    private void initData() {
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();
        deviceID = MyApplication.getApplication().getCurModel().getDeviceId();

        dialogLoad = new SyLoadView(getActivity());
        dialogLoad.setMessage("加载中...");
        dialogLoad.setCancelable(false);
        dialogLoad.setCanceledOnTouchOutside(false);
        dialogLoad.show();

        getDeviceData();

    }

    /**
     * Installs the listeners for the frequency seekbar, the four mode rows, the smart threshold
     * choices, the PM2.5 check and the power button.
     */
    private void initHandler() {
        sbNewAirHz.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seekbar progress runs from 0 to 30 and maps to 20 to 50 Hz. For example,
                // progress 15 gives 35.
                curProgress = progress + 20;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Nothing is sent while dragging; only the release sends a command, so one drag
            // produces one command pair.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvNewAirHz.setText("" + curProgress);
                // Only the highlighted image follows the released value (50 shows strong, 20 shows
                // silent, anything else normal), while the isMode flags stay as they were until
                // updateUI resets them from the next status reply.
                if (curProgress == 50) {
                    ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                    ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                } else if (curProgress == 20) {
                    ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                } else {
                    ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                    ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                }
                // Two requests are sent. Each cancels polling and shows the loading dialog, and
                // the frequency command is followed by property 20 with first field 0, which
                // leaves the smart mode.
                deviceControl("4", String.valueOf(curProgress));
                deviceControl("20", "0|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
            }
        });

        // Selecting the smart mode clears the other flags, highlights its row and opens the CO2
        // threshold panel.
        rlNewAirFreshMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isModeFresh = true;
                isModeNarmol = false;
                isModeSelence = false;
                isModeStrong = false;
                ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                rlNewAirFreshSmartDialog.setVisibility(View.VISIBLE);
                if (!(MainActivity.newAirDeviceModel.getNewAirCO2Speed().equals("1"))) {//慧好模式已开启时无需发送该指令
                    deviceControl("20", "1|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
                }
            }
        });
        // The empty listener makes the view clickable, so taps on it are consumed rather than
        // passed to views behind it.
        rlNewAirFreshSetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The three threshold rows pass types "1" to "3" with highlightIndex "0", so controlXD
        // both highlights the row and sends command 23.
        rlNewAirFreshMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlXD("1", "0");
            }
        });
        rlNewAirFreshMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlXD("2", "0");
            }
        });
        rlNewAirFreshMode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlXD("3", "0");
            }
        });
        // Tapping the threshold panel's background hides it again without sending anything.
        rlNewAirFreshSmartDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlNewAirFreshSmartDialog.setVisibility(View.GONE);
            }
        });

        // Acts only when normal mode is not already selected. It leaves the smart mode if CO2Speed
        // is not "0", then sets 35 Hz and moves the seekbar to 15, since 35 - 20 = 15.
        rlNewAirModeNarmol.setOnClickListener(new View.OnClickListener() {//正常模式
            @Override
            public void onClick(View v) {
                if (!isModeNarmol) {
                    isModeFresh = false;
                    isModeNarmol = true;
                    isModeStrong = false;
                    isModeSelence = false;
                    ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                    ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    if (!(MainActivity.newAirDeviceModel.getNewAirCO2Speed().equals("0"))) {
                        deviceControl("20", "0|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
                    }
                    deviceControl("4", "35");
                    tvNewAirHz.setText("35");
                    sbNewAirHz.setProgress(15);
                }
            }
        });
        // Like normal mode but with 50 Hz and seekbar progress 30, the top of the range.
        rlNewAirModeStrong.setOnClickListener(new View.OnClickListener() {//强劲模式
            @Override
            public void onClick(View v) {
                if (!isModeStrong) {
                    isModeFresh = false;
                    isModeNarmol = false;
                    isModeStrong = true;
                    isModeSelence = false;
                    ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                    ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    if (!(MainActivity.newAirDeviceModel.getNewAirCO2Speed().equals("0"))) {
                        deviceControl("20", "0|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
                    }
                    deviceControl("4", "50");
                    tvNewAirHz.setText("50");
                    sbNewAirHz.setProgress(30);
                }
            }
        });
        // Like normal mode but with 20 Hz and seekbar progress 0, the bottom of the range.
        rlNewAirModeSelence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isModeSelence) {
                    isModeFresh = false;
                    isModeNarmol = false;
                    isModeStrong = false;
                    isModeSelence = true;
                    ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
                    ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
                    if (!(MainActivity.newAirDeviceModel.getNewAirCO2Speed().equals("0"))) {
                        deviceControl("20", "0|" + MainActivity.newAirDeviceModel.getNewAirDustMode() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSpeed() + "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst() + "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
                    }
                    deviceControl("4", "20");
                    tvNewAirHz.setText("20");
                    sbNewAirHz.setProgress(0);
                }
            }
        });
        btnNewAirPm25Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled from the tap until the countdown finishes or the check
                // fails, which blocks repeat check commands.
                btnNewAirPm25Check.setEnabled(false);
                // The flag lets the command-success branch of the handler start the countdown, and
                // lets the failure branch re-enable the button.
                isChecked = true;
                // Sends property 18 with value "1" to start the PM2.5 check.
                deviceControl("18", "1");
            }
        });

        // The icon and isPower flip at once, before any reply. Turning the device off sends
        // property 2 and turning it on sends property 3, both with value "1". updateUI later
        // resets both from the device's reported power.
        ivNewAirPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPower) {
                    isPower = false;
                    ivNewAirPower.setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));
                    deviceControl("2", "1");
                } else {
                    isPower = true;
                    ivNewAirPower.setImageDrawable(getResources().getDrawable(R.mipmap.icon_open));
                    deviceControl("3", "1");
                }

            }
        });

    }


    /**
     * Types "1" to "3" select a CO2 threshold, update the display and send command 23. For
     * example, type "2" shows 1100 ppm and sends "1400|1100". updateUI passes "4" with highlightIndex "1"
     * to "3", so only the image is highlighted and nothing is sent.
     */
    public void controlXD(String type, String highlightIndex) {
        // All three images are reset first, so at most one threshold option is highlighted
        // afterwards.
        XDMode1Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_normal));
        XDMode2Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_normal));
        XDMode3Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_normal));
        if (type == "1") {
            XDMode1Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_press));
            tvNewAirFreshShow.setText("800" + " ppm");
            deviceControl("23", "1100|800");
        } else if (type == "2") {
            XDMode2Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_press));
            tvNewAirFreshShow.setText("1100" + " ppm");
            deviceControl("23", "1400|1100");
        } else if (type == "3") {
            XDMode3Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_press));
            tvNewAirFreshShow.setText("1400" + " ppm");
            deviceControl("23", "1800|1400");
        } else if (highlightIndex == "1") {//加载数据、查询时只更新选中状态
            XDMode1Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_press));
        } else if (highlightIndex == "2") {
            XDMode2Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_press));
        } else if (highlightIndex == "3") {
            XDMode3Img.setImageDrawable(getResources().getDrawable(R.mipmap.rb_black_press));
        }
    }

    /**
     * Redraws every reading and control from the shared device model. The handler calls it only
     * while the fragment is added, because it uses getResources and the bound views.
     */
    public void updateUI() {
        tvNewAirWind.setText(MainActivity.newAirDeviceModel.getNewAirWind());
        // A CO2 reading of "0" is shown as "-".
        if (MainActivity.newAirDeviceModel.getNewAirCo2().equals("0")) {
            tvNewAirCo2.setText("-");
        } else {
            tvNewAirCo2.setText(MainActivity.newAirDeviceModel.getNewAirCo2());
        }
        // Temperatures are parsed as floats. A value of 0, or one outside the range above -40 up
        // to 100, shows "-". For example, "25.5" shows "25.5", "-40" shows "-", and "100" shows
        // "100.0".
        float inTemp = Float.valueOf(MainActivity.newAirDeviceModel.getNewAirInTemp());
        float outTemp = Float.valueOf(MainActivity.newAirDeviceModel.getNewAirOutTemp());
        float newTemp = Float.valueOf(MainActivity.newAirDeviceModel.getNewAirNewWindTemp());
        float paiTemp = Float.valueOf(MainActivity.newAirDeviceModel.getNewAirPaiWindTemp());
        if (inTemp == 0) {
            tvNewAirIndoorTemp.setText("-");
        } else {
            tvNewAirIndoorTemp.setText((inTemp > 100) | (inTemp <= -40) ? "-" : inTemp + "");
        }
        if (outTemp == 0) {
            tvNewAirOutdoorTemp.setText("-");
        } else {
            tvNewAirOutdoorTemp.setText((outTemp > 100) | (outTemp <= -40) ? "-" : outTemp + "");
        }
        if (newTemp == 0) {
            tvNewAirNewTemp.setText("-");
        } else {
            tvNewAirNewTemp.setText((newTemp > 100) | (newTemp <= -40) ? "-" : newTemp + "");
        }
        if (paiTemp == 0) {
            tvNewAirPaiTemp.setText("-");
        } else {
            tvNewAirPaiTemp.setText((paiTemp > 100) | (paiTemp <= -40) ? "-" : paiTemp + "");
        }
        // Indoor PM2.5 text comes from the NewAirPm03 field. "0" or an empty string shows "-";
        // otherwise the value goes through Integer.valueOf, so "035" shows "35".
        if (MainActivity.newAirDeviceModel.getNewAirPm03().equals("0") | MainActivity.newAirDeviceModel.getNewAirPm03().equals("")) {
            tvNewAirNeiPm25.setText("-");
        } else {
            tvNewAirNeiPm25.setText(Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirPm03()) + "");
        }
        if (MainActivity.newAirDeviceModel.getNewAirPm25Out().equals("0") | MainActivity.newAirDeviceModel.getNewAirPm25Out().equals("")) {
            tvNewAirWaiPm25.setText("-");
        } else {
            tvNewAirWaiPm25.setText(Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirPm25Out()) + "");
        }

        // The threshold is found by substring search in the order 800, 1100, 1400, so a value
        // containing "800" anywhere matches option 1 first. If none of the three matches, the text
        // and images keep their previous state.
        if (MainActivity.newAirDeviceModel.getNewAirCo2Down().equals("0") || MainActivity.newAirDeviceModel.getNewAirCo2Down().equals("")) {
            tvNewAirFreshShow.setText("-");
        } else {
            if (MainActivity.newAirDeviceModel.getNewAirCo2Down().indexOf("800") != -1) {
                tvNewAirFreshShow.setText("800" + " ppm");
                // Type "4" matches none of the sending branches in controlXD, so only the option
                // image is highlighted and no command goes out.
                controlXD("4", "1");
            }
            else if (MainActivity.newAirDeviceModel.getNewAirCo2Down().indexOf("1100") != -1) {
                tvNewAirFreshShow.setText("1100" + " ppm");
                controlXD("4", "2");
            }else if (MainActivity.newAirDeviceModel.getNewAirCo2Down().indexOf("1400") != -1) {
                tvNewAirFreshShow.setText("1400" + " ppm");
                controlXD("4", "3");
            }
        }

        if (MainActivity.newAirDeviceModel.getNewAirDustMode().equals("0")) {//DustMode为0时隐藏PM检测模块
            rlNewAirPm25.setVisibility(View.GONE);
        } else {
            rlNewAirPm25.setVisibility(View.VISIBLE);
        }
        // While the user is editing, the field text is left alone, but the seekbar below is still
        // moved to the device's reported frequency.
        if(isupdateHZ) {
            tvNewAirHz.setText(MainActivity.newAirDeviceModel.getNewAirHz());
        }
        // Maps hertz back to seekbar progress. For example, "35" gives 15.
        sbNewAirHz.setProgress(Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirHz()) - 20);

        // The smart mode takes precedence. Otherwise the frequency decides: 20 or less is silent,
        // 50 or more is strong, and anything else is normal. For example, CO2Speed "0" with a
        // frequency of 35 selects normal.
        if (MainActivity.newAirDeviceModel.getNewAirCO2Speed().equals("1")) {//慧好模式开启
            isModeFresh = true;
            isModeNarmol = false;
            isModeStrong = false;
            isModeSelence = false;
            ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
            ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
        } else if (Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirHz()) <= 20) {//静音模式
            isModeFresh = false;
            isModeNarmol = false;
            isModeStrong = false;
            isModeSelence = true;
            ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
        } else if (Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirHz()) >= 50) {//强劲模式
            isModeFresh = false;
            isModeNarmol = false;
            isModeStrong = true;
            isModeSelence = false;
            ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
            ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
        } else {//正常模式
            isModeFresh = false;
            isModeNarmol = true;
            isModeStrong = false;
            isModeSelence = false;
            ivNewAirFreshSmart.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeNarmol.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
            ivNewAirModeStrong.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
            ivNewAirModeSelence.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
        }

        // Only "0" counts as off; any other value shows the device as on.
        if (MainActivity.newAirDeviceModel.getNewAirPower().equals("0")) {
            isPower = false;
            ivNewAirPower.setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));
        } else {
            isPower = true;
            ivNewAirPower.setImageDrawable(getResources().getDrawable(R.mipmap.icon_open));
        }
        // The filter section applies only to device types containing "SG". Remaining hours are the
        // cycle minus the used hours, and a reminder shows when that is 168 or less. For example,
        // a cycle of 2000 with 1900 used leaves 100, so the reminder is shown.
        if (MyApplication.getApplication().getCurModel().getDeviceType().indexOf("SG") != -1) {
            tvNewAirCuShow.setText(MainActivity.newAirDeviceModel.getNewAirCuUseTime() + "h");
            tvNewAirCuJian.setText("(建议720h后清洗)");
            tvNewAirGaoShow.setText(MainActivity.newAirDeviceModel.getNewAirGaoUseTime() + "h");
            tvNewAirJingShow.setText(MainActivity.newAirDeviceModel.getNewAirJingUseTime() + "h");

            int cuSheng = Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirCuZhou()) - Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirCuUseTime());
            int gaoSheng = Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirGaoZhou()) - Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirGaoUseTime());
            int jingSheng = Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirJingZhou()) - Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirJingUseTime());

            if (cuSheng <= 168) {//7天
                rlNewAirSetCu.setVisibility(View.VISIBLE);
            } else {
                rlNewAirSetCu.setVisibility(View.GONE);
            }
            if (gaoSheng <= 168) {//7天
                rlNewAirSetGao.setVisibility(View.VISIBLE);
            } else {
                rlNewAirSetGao.setVisibility(View.GONE);
            }
            if (jingSheng <= 168) {//7天
                rlNewAirSetJing.setVisibility(View.VISIBLE);
            } else {
                rlNewAirSetJing.setVisibility(View.GONE);
            }
        } else {
            rlNewAirSetCu.setVisibility(View.GONE);
            rlNewAirSetGao.setVisibility(View.GONE);
            rlNewAirSetJing.setVisibility(View.GONE);
        }
        Log.d("fault", "deviceFault:" + MainActivity.newAirDeviceModel.getNewAirFault());
        // A fault string longer than one character sends what 0 to NewAirActivity.faultHander, and
        // anything shorter sends what 1. For example, "0" sends 1.
        if (MainActivity.newAirDeviceModel.getNewAirFault().length() >1) {//有故障时
            Message faultmsg1 = new Message();
            faultmsg1.what = 0;
            NewAirActivity.faultHander.sendMessage(faultmsg1);
        } else {
            Message faultmsg1 = new Message();
            faultmsg1.what = 1;
            NewAirActivity.faultHander.sendMessage(faultmsg1);
        }
    }

    /**
     * Requests the full status with NO_TAG. The token falls back to an empty string when none is
     * stored, and the reply is delivered to handler.
     */
    private void getDeviceData() {
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_FRESHAIR_STATUS));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        // MyHttpTask receives three lists in order: the method and tag, the headers, and the body
        // fields.
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Sends one control command, with the property code in sjx and its value in cs, behind a
     * loading dialog that reads "控制中...".
     */
    private void deviceControl(String tag, String value) {
        // Polling is stopped before every command so that a query reply cannot redraw the old
        // state over the change. It resumes when a reply arrives as 10031, 10033, 10034, 10035 or
        // 1.
        cancelTimerQuery();
        dialogLoad.setMessage("控制中...");
        showLoadView();
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHAIR_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_CONTROL));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", tag));
        lisValue.add(new BasicNameValuePair("cs", value));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Uses the control method with the query tag and fixed sjx/cs of "1". It shows no loading
     * dialog, so periodic polls do not interrupt the user.
     */
    private void deviceRTQuery() {
        cancelTimerQuery();
        Log.d("querySH", "查询");
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHAIR_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_QUERY));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", "1"));
        lisValue.add(new BasicNameValuePair("cs", "1"));
        Log.d("mac", "str:" + deviceID);
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * The dialog is created once and reused for later token expiries.
     */
    private void showReloginDialog() {
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
        }
        dialog.show();
    }

    /**
     * Clears auto-login with a synchronous commit before launching LaunchActivity, so the flag is
     * stored before the current activity finishes.
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
        }
    };

    /**
     * The loading view is dismissed for every reply, whatever its code. Code 3 opens the re-login
     * dialog, and code 1 restarts polling and re-enables a pending PM2.5 check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dimissLoadView();

            switch (msg.what) {
                // Reply to the initial status fetch. Polling starts here, and the screen is drawn
                // only if the fragment is still added.
                case HttpConst.DEVICE_GETDATA_AIR_SUCCESS:
                    startTimerQuery();
                    if (isAdded()) {
                        updateUI();
                    }
                    break;
                // A successful command re-enables frequency refresh and resumes polling. A pending
                // PM2.5 check starts its 36-second countdown only at this point, not at the tap.
                case HttpConst.DEVICE_CONTROL_AIR_SUCCESS:
                    isupdateHZ=true;
                    dimissLoadView();
                    startTimerQuery();
                    if (isChecked) {
                        isChecked = false;
                        pm25CDTimer.start();
                    }
                    break;

                // Reply to a periodic or onResume query. It restarts polling and redraws the
                // screen from the model.
                case HttpConst.DEVICE_RET_STATUS_AIR_SUCCESS:
                    startTimerQuery();
                    if (isAdded()) {
                        updateUI();

                    }
                    break;

                case HttpConst.DEVICE_CONTROL_AIR_FAIL:
                    isupdateHZ=true;
                    // A failed command then goes on as a failed request.
                case HttpConst.FAIL:
                    //开启定时查询
                    startTimerQuery();
                    // A failed check re-enables the button at once, without a countdown.
                    if (isChecked) {
                        isChecked = false;
                        btnNewAirPm25Check.setEnabled(true);
                    }
                    break;

                case HttpConst.TOKEN_DEAC:
                    //需重新登陆
                    showReloginDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Any earlier task is cancelled first so that only one repeating query exists. The first query
     * fires 5 s after this call and then every 5 s. Once the fragment is detached nothing is
     * scheduled.
     */
    public void startTimerQuery() {
        // Skipping when the fragment is detached keeps a late reply from scheduling queries for a
        // fragment that is gone.
        if (!isAdded()) {
            return;
        }
        // cancelTimerQuery nulls the timer, so a new Timer is built here whenever polling resumes
        // after a cancel.
        if (queryTimer == null) {
            queryTimer = new Timer();
        }
        if (queryTimer != null && queryTask != null) {
            queryTask.cancel();
        }
        queryTask = new QueryTask();
        queryTimer.schedule(queryTask, TIME_SCHEDULE, TIME_SCHEDULE);
    }

    //定时查询
    private class QueryTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = TIME_SCHEDULE;
            queryHandler.sendMessage(message);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the reference is nulled for
     * startTimerQuery to replace. Whenever queryTimer is non-null, queryTask was set in the same
     * startTimerQuery call.
     */
    public void cancelTimerQuery() {
        if (queryTimer != null) {
            queryTask.cancel();
            queryTimer.cancel();
            queryTimer = null;
        }
    }

    /**
     * Only the 5000 code triggers a query. Because deviceRTQuery cancels the timer, each repeating
     * task fires once; polling then waits for the reply to reschedule, giving a 5-second gap after
     * each reply.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_SCHEDULE) {
                deviceRTQuery();
            }
            super.handleMessage(msg);
        }
    };


}
