/*
 * Shows one device's state from MainActivity.singleDeviceModel and sends power, level, sleep and
 * filter-reset commands for it over HTTP. Each request goes through MyHttpTask, whose reply comes
 * back to handler, and most replies call startTimerQuery. Five seconds later its task posts to
 * queryHandler, which sends the next status query, so polling is a chain of request and reply.
 * deviceControl stops polling and the static isDoingControl flag is raised before it is called;
 * the control reply clears the flag and restarts polling. Click handlers edit the shared model and
 * redraw through updateUI before the command goes out, so the screen changes before any reply.
 */
package jmg.comcom.fragment.single;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jmg.comcom.MyApplication;
import jmg.comcom.adapter.simpleAdater;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.BaseDeviceFragment;
import jmg.comcom.fragment.SyLoadView;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.CustomDialog;
import jmg.comcom.view.NoDragSeekBar;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.view.progressBar;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the single click listener for the toolbar and control views wired in initView; the
 * fault icon and its overlay use their own listeners.
 */
public class SingleWindFF110Fragment extends BaseDeviceFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks every child up from it, so it must be set
     * before initView runs.
     */
    private View v;
    /**
     * True while the device is off. It starts true, is flipped by the power button and is set
     * again from the model's power field in updateUI; while it is true the level buttons do
     * nothing and the delayed level command only shows a warning.
     */
    private boolean isShut = true;

    /**
     * Minimum gaps in milliseconds between accepted commands; a click inside a gap refreshes the
     * stored time but sends nothing.
     */
    public static final int CLICK_DELAY_TIME_CUT = 1000;
    public static final int CLICK_DELAY_TIME_ADD = 1000;
    public static final int POWER_DELAY_TIME = 1000;

    private long currentCutTime;//记录当前点击风量加的时间
    private long currentAddTime;//记录当前点击风量减的时间
    private long currentCloseTime;//记录当前点击关闭按钮时间

    private ReloginTipDialog dialog;
    private SyLoadView dialogLoad;
    /**
     * The log_info preferences supply the token placed in every request header; the editor is used
     * only to turn off automatic login on relogin.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ImageView ivSleepModeFF110;
    private TextView tvNewAirFF110;
    private TextView tvWindLevelFF110;
    private TextView tvCuTimeFF110;
    private TextView tvCuTimeTagFF110;
    private TextView tvGaoTimeTagFF110;
    private TextView tvGaoTimeFF110;
    private TextView tvCuTimeZhouFF110;
    private TextView tvGaoTimeZhouFF110;
    private TextView tvToggleFF110;
    private TextView tvCuResetFF110;
    private TextView tvGaoResetFF110;
    private TextView tvTitle;
    private TextView tvCO2Airshow;
    private TextView tvpm25AirFF110;
    private TextView tvshuimian;
    private LinearLayout llDangwei;
    private ImageView ivBack;
    private ImageView ivMore;
    private Button btnWindSubFF110;
    private Button btnWindAddFF110;
    private NoDragSeekBar seekCuFF110;
    private NoDragSeekBar seekGaoFF110;
    private RelativeLayout rlSingleCo2Show;
    private RelativeLayout rlSingleDustShow;
    /**
     * Current level, kept within 0 to 3 by the button guards, with 0 drawn as the sleep label;
     * updateUI overwrites it from the model's DangWei value.
     */
    private int grand = 1;
    private String deviceID;
    /**
     * These statics outlive the fragment and are shared with other classes: handler steps
     * progressvalue1, controlDW takes each level sent, deviceUpdate becomes "1" when a reply is
     * forwarded, and updateCount counts the updateUI runs whose first percentage succeeds.
     */
    public static int progressvalue1 = 0;
    public static int progressvalue2 = 0;
    public static int controlDW = 1;
    public static String deviceType="0";
    public static String deviceValue="0";
    public static String deviceUpdate="0";
    public  static  int updateCount=0;
    /**
     * When true, the next time the fragment is shown it sends the real-time query instead of the
     * full fetch and resets the flag to false.
     */
    public static Boolean isSSQuery=false;
    private  ImageView ivfault;
    private RelativeLayout mengbanFault;
    private RelativeLayout rlFaultContent;
    private ListView lvFault;
    private simpleAdater faultAdater;
    /**
     * Backs faultAdater; updateUI clears and refills this same list so the adapter keeps its
     * reference.
     */
    public List<String > faultList;
    public progressBar progressCX;
    public progressBar progressGX;
    /**
     * Static, so every instance shares it. While it is set, a full-data reply neither redraws the
     * screen nor notifies SingleWindSetFF110Fragment, so the change just drawn by a click is not
     * replaced by older state; only the control reply's success and fail cases clear it.
     */
    private static Boolean isDoingControl=false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. initView has to run before initData, which writes into the
        // views initView finds.
        v = inflater.inflate(R.layout.fragment_single_ff110, null);
        initView();
        initData();
        return v;
    }


    private void initView() {
        tvNewAirFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_wind_show);
        tvWindLevelFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_level_show);
        tvCuTimeFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_cu_show);
        tvCuTimeTagFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_cu_tag);
        tvGaoTimeFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_gao_show);
        tvGaoTimeTagFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_gao_tag);
        tvCuTimeZhouFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_cu_zhou);
        tvGaoTimeZhouFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_gao_zhou);
        tvToggleFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_power);
        tvCuResetFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_cu_reset);
        tvGaoResetFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_gao_reset);
        btnWindSubFF110 = (Button) v.findViewById(R.id.btn_single_ff110_wind_sub);
        btnWindAddFF110 = (Button) v.findViewById(R.id.btn_single_ff110_wind_add);
        seekGaoFF110 = (NoDragSeekBar) v.findViewById(R.id.seek_single_ff110_gao);
        seekCuFF110 = (NoDragSeekBar) v.findViewById(R.id.seek_single_ff110_cu);
        ivSleepModeFF110 = (ImageView) v.findViewById(R.id.iv_single_ff110_sleep_mode);
        rlSingleCo2Show = (RelativeLayout) v.findViewById(R.id.rl_single_ff110_co2_show);
        rlSingleDustShow = (RelativeLayout) v.findViewById(R.id.rl_single_ff110_pm25_show);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivMore = (ImageView) v.findViewById(R.id.iv_more);
        tvshuimian = (TextView)v.findViewById(R.id.shuimian);
        llDangwei = (LinearLayout)v.findViewById(R.id.dangwei);
        ivfault = (ImageView)v.findViewById(R.id.id_fault);
        mengbanFault=(RelativeLayout)v.findViewById(R.id.mengbanFault) ;
        rlFaultContent=(RelativeLayout)v.findViewById(R.id.faultContent) ;
        lvFault = (ListView)v.findViewById(R.id.faultList);
        // The fault icon opens the overlay and the list panel together; tapping either of them
        // hides both.
        ivfault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("qqqq","RRRR");
                mengbanFault.setVisibility(View.VISIBLE);
                rlFaultContent.setVisibility(View.VISIBLE);

            }
        });
        mengbanFault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("qqqq","RRRRRR");
                mengbanFault.setVisibility(View.INVISIBLE);
                rlFaultContent.setVisibility(View.INVISIBLE);
            }
        });
        rlFaultContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mengbanFault.setVisibility(View.INVISIBLE);
                rlFaultContent.setVisibility(View.INVISIBLE);
            }
        });
        // The list starts with six entries, which the first updateUI clears and refills from the
        // device's fault string.
        faultList  =new LinkedList<String>();
        String placeholderFault1="33";
        String placeholderFault2="3333";
        String placeholderFault3="3333";
        faultList.add(placeholderFault1);faultList.add(placeholderFault2);faultList.add(placeholderFault3);
        faultList.add(placeholderFault1);faultList.add(placeholderFault2);faultList.add(placeholderFault3);
        faultAdater = new simpleAdater(faultList, getActivity());
        lvFault.setAdapter(faultAdater);
        progressCX = (progressBar)v.findViewById(R.id.progressbarCX);
        // Both bars count 0 to 100, matching the percentages updateUI computes from use time over
        // cycle.
        progressCX.setMaxCount(100);
        progressGX = (progressBar)v.findViewById(R.id.progressbar);
        progressGX.setMaxCount(100);
        tvCO2Airshow = (TextView) v.findViewById(R.id.tv_single_ff110_co2_show);
        tvpm25AirFF110 = (TextView) v.findViewById(R.id.tv_single_ff110_pm25_show);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivSleepModeFF110.setOnClickListener(this);
        tvToggleFF110.setOnClickListener(this);
        btnWindSubFF110.setOnClickListener(this);
        btnWindAddFF110.setOnClickListener(this);
        tvCuResetFF110.setOnClickListener(this);
        tvGaoResetFF110.setOnClickListener(this);
    }

    private void initData() {
        seekCuFF110.setMax(500);
        seekGaoFF110.setMax(3000);

        // The title is "新风肺保" followed by MainActivity.curDeviceType.
        String deviceType =MainActivity.curDeviceType;
        deviceType="新风肺保"+deviceType;
        tvTitle.setText(deviceType);

        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.VISIBLE);
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The device id is read once here and again each time the fragment is shown; every request
        // sends it as eq_guid.
        deviceID = MyApplication.getApplication().getCurModel().getDeviceId();

        dialogLoad = new SyLoadView(getActivity());
        dialogLoad.setMessage("加载中...");
        dialogLoad.setCancelable(false);
        dialogLoad.setCanceledOnTouchOutside(false);

        // The reply to this first fetch calls startTimerQuery, which begins the polling chain.
        getDeviceData();
    }

    private void showLoadView() {
        dialogLoad.show();
    }

    private void dimissLoadView() {
        dialogLoad.dismiss();
    }

    /**
     * Each control branch edits the screen or the shared model first and sends its command after,
     * so nothing waits for the device's reply.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_single_ff110_power://开关
                // A click less than a second after the previous click is ignored and still moves
                // the timestamp. With clicks at 0, 600, 1400 and 2500 ms, only 0 and 2500 act,
                // because 600 and 1400 each fall within a second of the click before.
                if (System.currentTimeMillis() - currentCloseTime < POWER_DELAY_TIME) {
                    currentCloseTime = System.currentTimeMillis();
                } else {
                    currentCloseTime = System.currentTimeMillis();

                    // isShut still holds the state before the click: when off, command 3 with
                    // value 1 is sent; when on, command 2 with value 0 is sent and both readings
                    // drop to 0. The flag is flipped at once, without waiting for the reply.
                    if (isShut) {
                        isDoingControl = true;
                        tvToggleFF110.setBackground(getResources().getDrawable(R.mipmap.fb_power_on));
                        deviceControl("3", "1", "1");
                    }else {
                        isDoingControl = true;
                        tvToggleFF110.setBackground(getResources().getDrawable(R.mipmap.fb_power_on_pressed));
                        tvWindLevelFF110.setText("0");
                        tvNewAirFF110.setText("0");
                        deviceControl("2", "0", "1");
                    }
                    isShut = !isShut;
                }
                break;
            case R.id.btn_single_ff110_wind_sub://风速递减
                // No command is sent here. Each click cancels the pending countdown and starts a
                // new one-second one, so a burst sends one level command with the final value:
                // with clicks at 0, 400 and 800 ms only the countdown started at 800 ms finishes,
                // near 1800 ms.
                if (!isShut && grand > 0) {
                    grand--;
                    setWindData(grand);
                    tvWindLevelFF110.setText(grand+"");
                    if(grand==0){
                        llDangwei.setVisibility(View.INVISIBLE);
                        tvshuimian.setVisibility(View.VISIBLE);
                    }else {
                        llDangwei.setVisibility(View.VISIBLE);
                        tvshuimian.setVisibility(View.INVISIBLE);
                    }
                    if(showTime!=null){
                        showTime.cancel();
                    }
                    // clickStop picks the branch of onFinish: decrement sets it false, increment
                    // sets it true, and num sets the countdown to one second.
                    clickStop = false;
                    num=1;
                    showTimes();
                }
                break;
            case R.id.btn_single_ff110_wind_add://风速递增
                if (!isShut && grand < 3) {
                    grand ++;
                    setWindData(grand);
                    tvWindLevelFF110.setText(grand+"");
                    if(grand==0){
                        llDangwei.setVisibility(View.INVISIBLE);
                        tvshuimian.setVisibility(View.VISIBLE);
                    }else {
                        llDangwei.setVisibility(View.VISIBLE);
                        tvshuimian.setVisibility(View.INVISIBLE);
                    }
                    if(showTime!=null){
                        showTime.cancel();
                    }
                    num=1;
                    clickStop = true;
                    showTimes();
                }
                break;
            // Both resets only open a confirmation dialog; the command is sent from its confirm
            // button.
            case R.id.tv_single_ff110_cu_reset://复位初效
                showTipsDialog(1);
                break;
            case R.id.tv_single_ff110_gao_reset://复位高效
                showTipsDialog(2);
                break;
            case R.id.iv_back:
                activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
                break;
            case R.id.iv_more:
                activity.setFragment(DeviceMainActivity.FragmentMenu.SINGLE_SET_FF110);
                break;
            case R.id.iv_single_ff110_sleep_mode://睡眠
                    // Turning sleep off sets level 1 in the model and turning it on sets level 0;
                    // updateUI redraws from those values before command 5 goes out with 0 or 1.
                    if (MainActivity.singleDeviceModel.getSleepMode().equals("1"))
                    {
                        ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
                        Log.d("睡眠","睡眠:关闭");
                        isDoingControl = true;
                        MainActivity.singleDeviceModel.setSleepMode("0");
                        MainActivity.singleDeviceModel.setDangWei("1");
                        updateUI();
                        deviceControl("5", "0", "1");
                    }else {
                        ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_on));
                        isDoingControl = true;
                        Log.d("睡眠","睡眠:打开");
                        MainActivity.singleDeviceModel.setSleepMode("1");
                        MainActivity.singleDeviceModel.setDangWei("0");
                        updateUI();
                        deviceControl("5", "1", "1");
                    }
                break;
        }
    }

    /**
     * Every reply from MyHttpTask lands here, and each one first dismisses the loading dialog,
     * whatever its result code; a reply that arrives once the fragment is detached is dropped.
     * progressvalue1 steps by 20 and wraps once it passes 100: 0, 20, 40, 60, 80, 100, then 0
     * again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply for a detached fragment stops here, before any startTimerQuery, so polling
            // ends with it.
            if (!isAdded()) {
                return;
            }
            dimissLoadView();
            progressvalue1 = progressvalue1 + 20;

            if (progressvalue1 > 100) {
                progressvalue1 = 0;
            }
            // Because each query cancels the timer before it is sent, polling continues only
            // through the cases that call startTimerQuery; token expiry, an unmatched code, or a
            // failed fetch while deviceType is not "1" leave it stopped.
            switch (msg.what) {

                // During a command this reply still restarts polling but leaves the screen and
                // SingleWindSetFF110Fragment untouched.
                case HttpConst.DEVICE_GETDATA_SINGLE_SUCCESS://查询
                    startTimerQuery();
                    if (isDoingControl==false ) {
                        updateUI();
                        // When isSendData is "1", message 0 goes to
                        // SingleWindSetFF110Fragment.handlerTZ, which is static, so it works
                        // whether or not that fragment is showing.
                        if(DeviceMainActivity.isSendData.equals("1")){
                            Message message = new Message();
                            message.what = 0;
                            SingleWindSetFF110Fragment.handlerTZ.sendMessage(message);
                            deviceUpdate="1";
                        }
                    }
                    break;
                case HttpConst.DEVICE_RET_STATUS_AIR_FAIL://查询
                    startTimerQuery();
                    break;
                // Unlike the full fetch, this reply redraws the screen even during a command; only
                // the forward to handlerTZ is held back.
                case HttpConst.DEVICE_RET_STATUS_SINGLE_SUCCESS://查询
                    startTimerQuery();
                    updateUI();
                    if(DeviceMainActivity.isSendData.equals("1")){
                        deviceUpdate="1";
                        Message message = new Message();
                        message.what = 0;
                        if(!isDoingControl){
                            SingleWindSetFF110Fragment.handlerTZ.sendMessage(message);
                        }

                    }
                    break;

                // Success does not fetch at once, so the device's new state arrives with the next
                // poll, five seconds after this reply.
                case HttpConst.DEVICE_CONTROL_SINGLE_SUCCESS://控制成功
                {
                    isDoingControl = false;
                    startTimerQuery();
                    break;
                }
                case HttpConst.DEVICE_GETDATA_SINGLE_FAIL://查询失败
                    // This reads the static deviceType field. The local variable in initData
                    // shadows it, so setting the title never changes it. Polling restarts here
                    // only when the field equals "1".
                    if(deviceType.equals("1")){
                        Toast.makeText(getActivity(),"数据查询失败，稍后请重试",Toast.LENGTH_LONG).show();
                        startTimerQuery();
                    }

                    break;
                case HttpConst.DEVICE_CONTROL_SINGLE_FAIL://控制失败
                {
                    isDoingControl = false;
                    startTimerQuery();
                    Toast.makeText(getActivity(),"控制失败，请确认后重试",Toast.LENGTH_LONG).show();
                    break;
                }
                // The relogin dialog is shown and polling is not restarted.
                case HttpConst.TOKEN_DEAC:
                    showReloginDialog();
                    break;
                case HttpConst.FAIL:
                    startTimerQuery();
                    break;

            }
            super.handleMessage(msg);

        }
    };

    /**
     * Rebuilds the whole screen from MainActivity.singleDeviceModel; it runs after status replies
     * and right after click handlers edit the model.
     */
    private void updateUI() {
        if (MainActivity.singleDeviceModel.getCo2Modle().equals("1")) {
            rlSingleCo2Show.setVisibility(View.VISIBLE);
            String co2ModleFault=MainActivity.singleDeviceModel.getCo2ModleFault();
            // A null fault flag makes equals throw here; the catch logs it and leaves the old CO2
            // text in place.
            try {
                if(co2ModleFault.equals("1")){
                   tvCO2Airshow.setText("-");
                }else {
                    tvCO2Airshow.setText(MainActivity.singleDeviceModel.getCo2Data());
                }

            }catch(Exception e){
                Log.d("co2fault","fault:"+e);
            }

        } else {
            rlSingleCo2Show.setVisibility(View.INVISIBLE);
        }

        if (MainActivity.singleDeviceModel.getDustModle().equals("1")) {
            rlSingleDustShow.setVisibility(View.VISIBLE);
            // A PM2.5 value of "65535" is drawn as a dash. The missing CO2 panel is made INVISIBLE
            // and keeps its space, while the missing dust panel uses GONE and frees it.
            if(MainActivity.singleDeviceModel.getPm25Data().equals("65535")){
                tvpm25AirFF110.setText("-");
            }else {
                tvpm25AirFF110.setText(MainActivity.singleDeviceModel.getPm25Data());
            }

        } else {
            rlSingleDustShow.setVisibility(View.GONE);
        }
        if (MainActivity.singleDeviceModel.getPower().equals("1")){
            isShut = false;
        }else {
            isShut = true;
        }
        // This parse sits outside any try, so DangWei must be a numeric string or the exception
        // leaves updateUI.
        grand = Integer.valueOf(MainActivity.singleDeviceModel.getDangWei());
        tvWindLevelFF110.setText(String.valueOf(grand));
        setWindData(grand);
        // When shut, the readings are forced to 0 after setWindData has written the level's value.
        if (isShut) {
            tvToggleFF110.setBackground(getResources().getDrawable(R.mipmap.fb_power_on_pressed));
            ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
            tvWindLevelFF110.setText("0");
            tvNewAirFF110.setText("0");
            tvshuimian.setVisibility(View.VISIBLE);
            llDangwei.setVisibility(View.INVISIBLE);
        } else {

            tvToggleFF110.setBackground(getResources().getDrawable(R.mipmap.fb_power_on));

            if (MainActivity.singleDeviceModel.getSleepMode().equals("1")) {
                ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_on));
                tvshuimian.setVisibility(View.VISIBLE);
                llDangwei.setVisibility(View.INVISIBLE);
            } else {
                ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
                tvshuimian.setVisibility(View.INVISIBLE);
                llDangwei.setVisibility(View.VISIBLE);
            }
        }
        // This runs after the power branch, so the sleep icon follows the model's sleep flag even
        // when shut, replacing the off icon set there.
        if (MainActivity.singleDeviceModel.getSleepMode().equals("1")) {
            ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_on));
        } else {
            ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
        }
        // These maxima replace the 500 and 3000 set in initData with the cycles reported by the
        // device.
        seekCuFF110.setMax(Integer.valueOf(MainActivity.singleDeviceModel.getCuCleanCycle()));
        seekGaoFF110.setMax(Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseCycle()));
        // The maximum is set before the progress so the bar is measured against the device's own
        // cycle.
        seekGaoFF110.setProgress(Integer.parseInt(MainActivity.singleDeviceModel.getGaoUseTime()));
        seekCuFF110.setProgress(Integer.parseInt(MainActivity.singleDeviceModel.getCuUseTime()));
        tvCuTimeZhouFF110.setText(MainActivity.singleDeviceModel.getCuCleanCycle() + "h");
        tvGaoTimeZhouFF110.setText(MainActivity.singleDeviceModel.getGaoUseCycle() + "h");
        try {
            // Integer percentage of the cycle used: 450 hours of a 500 cycle gives 45000 / 500 =
            // 90, drawn red, while 449 gives 89, drawn white. A cycle of 0 throws
            // ArithmeticException; the catch logs it and shows a toast, and the colours and bars
            // after that point are skipped.
            int CXUseTime = Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime());
            int CXSetTime =  Integer.valueOf(MainActivity.singleDeviceModel.getCuCleanCycle());
            int CXProgresss = CXUseTime *100  / CXSetTime;
            updateCount++;
            if(CXProgresss>=90){
                tvCuTimeTagFF110.setTextColor(getResources().getColor(R.color.red));
                tvCuTimeFF110.setTextColor(getResources().getColor(R.color.red));
            }else {
                tvCuTimeTagFF110.setTextColor(getResources().getColor(R.color.white));
                tvCuTimeFF110.setTextColor(getResources().getColor(R.color.white));
            }
            Log.d("RRRR","TTTTT:"+CXProgresss);
            progressCX.setCurrentCount(CXProgresss);
            int GXUseTime = Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime());
            int GXSetTime =  Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseCycle());
            int GXProgresss = GXUseTime *100  / GXSetTime;
            if(GXProgresss>=90){
                tvGaoTimeTagFF110.setTextColor(getResources().getColor(R.color.red));
                tvGaoTimeFF110.setTextColor(getResources().getColor(R.color.red));
            }else {
                tvGaoTimeTagFF110.setTextColor(getResources().getColor(R.color.white));
                tvGaoTimeFF110.setTextColor(getResources().getColor(R.color.white));
            }
            progressGX.setCurrentCount(GXProgresss);
        }catch (Exception e){
            Log.d("tttt","e:"+e);
            Toast.makeText(getActivity(),"111111",Toast.LENGTH_LONG).show();
        }

        // These texts are outside the try, so both use times must be numeric strings.
        tvCuTimeFF110.setText(Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime()) + "小时");
        tvGaoTimeFF110.setText(Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime()) + "小时");
        // Faults arrive comma-separated, so "a,b" becomes two rows. An empty string clears the
        // list and hides the icon; a null string throws in split before the clear, so the old rows
        // stay and the catch only hides the icon.
        String faultStr = MainActivity.singleDeviceModel.getFaultStr2();
        try {
            Log.d("faultStr","faultStr:"+faultStr);
            String[] arrayfault = faultStr.split(",");
            Log.d("faultStr222","faultStr2222:"+faultStr.length());
            faultList.clear();

            if(faultStr.length()>0){
                for(int i = 0;i<arrayfault.length;i++){

                    faultList.add(arrayfault[i]);

                }
                ivfault.setVisibility(View.VISIBLE);
            }else {
                ivfault.setVisibility(View.INVISIBLE);
            }
            faultAdater.notifyDataSetChanged();
        }catch(Exception e){
            Log.d("err","err:"+e);
            ivfault.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Maps levels 0, 1, 2 and 3 to the shown values 40, 60, 80 and 100; any other level leaves the
     * text as it was.
     */
    private void setWindData(int grandNumber) {
        switch (grandNumber) {
            case 0:
                tvNewAirFF110.setText("40");
                break;
            case 1:
                tvNewAirFF110.setText("60");
                break;
            case 2:
                tvNewAirFF110.setText("80");
                break;
            case 3:
                tvNewAirFF110.setText("100");
                break;

        }
    }

    /**
     * num is the countdown length in seconds; the click handlers set it to 1 and onTick lowers it
     * while the countdown runs. showTime is kept so a new click or onDestroy can cancel the
     * pending countdown.
     */
    private int num;
    CountDownTimer showTime;
    private boolean clickStop;



    /**
     * Starts the countdown whose onFinish sends the level command. num and clickStop must be set
     * first, and the caller cancels any earlier countdown so only one is pending.
     */
    public void showTimes(){
        showTime = new CountDownTimer(num * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                num--;

            }

            @Override
            public void onFinish() {
                // The two branches differ only in the timestamp they check and update; a command
                // less than a second after the previous one from the same branch is dropped,
                // though its timestamp still moves.
                if (clickStop) {
                    if (isShut) {
                        Toast.makeText(getActivity(),"当前设备属关机状态",Toast.LENGTH_SHORT).show();
                    } else {
                        if (System.currentTimeMillis() - currentCutTime < CLICK_DELAY_TIME_CUT) {
                            currentCutTime = System.currentTimeMillis();
                        } else {

                            currentCutTime = System.currentTimeMillis();
                            controlDW =  grand;
                            MainActivity.singleDeviceModel.setDangWei(String.valueOf(grand));
                            // Level 0 also turns sleep on in the model and any other level turns
                            // it off, so the level and sleep mode that updateUI draws stay
                            // consistent with the command.
                            if (grand==0){
                                ivSleepModeFF110.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_on));
                                deviceControl("4",String.valueOf(grand),"1");
                                MainActivity.singleDeviceModel.setSleepMode("1");
                                MainActivity.singleDeviceModel.setDangWei("0");
                                updateUI();
                            }else {
                                MainActivity.singleDeviceModel.setSleepMode("0");
                                MainActivity.singleDeviceModel.setDangWei(String.valueOf(grand));
                                updateUI();
                                deviceControl("4",String.valueOf(grand),"1");
                            }
                        }
                    }
                } else {
                    if (isShut) {
                        Toast.makeText(getActivity(),"当前设备属关机状态",Toast.LENGTH_SHORT).show();
                    } else {
                        if (System.currentTimeMillis() - currentAddTime < CLICK_DELAY_TIME_ADD) {
                            currentAddTime = System.currentTimeMillis();
                        } else {
                            currentAddTime = System.currentTimeMillis();
                            controlDW= grand;
                            if (grand==0){
                                MainActivity.singleDeviceModel.setSleepMode("1");
                                MainActivity.singleDeviceModel.setDangWei("0");
                                updateUI();
                                deviceControl("4",String.valueOf(grand),"1");
                            }else {
                                MainActivity.singleDeviceModel.setSleepMode("0");
                                MainActivity.singleDeviceModel.setDangWei(String.valueOf(grand));
                                updateUI();
                                deviceControl("4",String.valueOf(grand),"1");
                            }
                        }
                    }
                }

            }
        };
        showTime.start();
    }
    /**
     * Full status fetch: the method and its tag go in the first list, the stored token as the
     * header and the device id as the only value. Its reply lands in handler, which starts
     * polling.
     */
    private void getDeviceData() {
        dialogLoad.setMessage("加载中...");
        Log.d("f", "eq_guid:" + deviceID);
        showLoadView();
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_FRESHLUNG_STATUS));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Cancels the timer so no further status query is sent while the command is in flight, shows
     * the loading dialog, and sends tag and value as sjx and cs. The reply's success or fail case
     * clears isDoingControl and restarts polling.
     */
    private void deviceControl(String tag, String value,String deviceType) {
        cancelTimerQuery();
        Log.d("control","type:"+tag+":value:"+value);
        dialogLoad.setMessage("控制中...");
        showLoadView();
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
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
     * Sends the same real-time query as deviceRTQuery, with sjx and cs both "1"; onHiddenChanged
     * uses it when isSSQuery is set.
     */
    private void deviceRTQuery2() {
        cancelTimerQuery();
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_QUERY));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", "1"));
        lisValue.add(new BasicNameValuePair("cs", "1"));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * The polling query sent from queryHandler. It cancels the timer first, so the next query is
     * scheduled only when this reply calls startTimerQuery, making the gap between queries five
     * seconds plus the reply time.
     */
    private void deviceRTQuery() {
        cancelTimerQuery();
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_QUERY));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", "1"));
        lisValue.add(new BasicNameValuePair("cs", "1"));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * The dialog is built once and reused on later token failures.
     */
    private void showReloginDialog() {
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
      }
      dialog.show();
    }

    /**
     * Relogin turns off automatic login, opens LaunchActivity and finishes both this activity and
     * MainActivity.instances.
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
      @Override
      public void reLogIn() {
          editor.putBoolean("isAutoLogin", false);
          // commit writes synchronously, so the flag is stored before the activities finish.
          editor.commit();
          Intent intent = new Intent(activity, LaunchActivity.class);
          startActivity(intent);
          activity.finish();
          MainActivity.instances.finish();
      }
    };

    /**
     * 显示复位提示弹窗
     */
    private void showTipsDialog(final int tag) {
        RelativeLayout views = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_single_set, null);
        final EditText etSet = (EditText) views.findViewById(R.id.et_dialog_single_set);
        TextView tvTag= (TextView) views.findViewById(R.id.tv_dialog_single_set);
        // The layout's input field is hidden; this dialog only asks for confirmation.
        etSet.setVisibility(View.GONE);
        if(tag ==1){
            tvTag.setText("粗效已清洗");
        }else {
            tvTag.setText("过滤器已更换");
        }
        final CustomDialog sDialog = new CustomDialog(activity);
        sDialog.builder()
                .setTitle("").setView(views)
                .setPositiveButton("确定", new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tag 1 zeroes CuUseTime and sends command 9; any other tag zeroes
                        // GaoUseTime and sends command 8. The model is zeroed and redrawn first,
                        // and the raised isDoingControl keeps a full fetch from restoring the old
                        // time until the control reply.
                        isDoingControl = true;
                        if (tag ==1){
                            MainActivity.singleDeviceModel.setCuUseTime("0");
                            updateDataProgress();
                            deviceControl("9","1","1");
                            sDialog.dismiss();
                        }else {
                            MainActivity.singleDeviceModel.setGaoUseTime("0");
                            updateDataProgress();
                            deviceControl("8","1","1");
                            sDialog.dismiss();
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    // Cancel does nothing here, and no command is sent.
                    public void onClick(View v) {

                    }
                });
        sDialog.show();
    }
    /**
     * Redraws only the filter bars, colours and hour texts from the model, with the same
     * percentage and 90 threshold as updateUI; after a reset the reset filter's use time is 0, so
     * its bar drops to 0 and its text turns white.
     */
    public void updateDataProgress(){
        try {
            int CXUseTime = Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime());
            int CXSetTime =  Integer.valueOf(MainActivity.singleDeviceModel.getCuCleanCycle());
            int CXProgresss = CXUseTime *100  / CXSetTime;
            if(CXProgresss>=90){
                tvCuTimeTagFF110.setTextColor(getResources().getColor(R.color.red));
                tvCuTimeFF110.setTextColor(getResources().getColor(R.color.red));
            }else {
                tvCuTimeTagFF110.setTextColor(getResources().getColor(R.color.white));
                tvCuTimeFF110.setTextColor(getResources().getColor(R.color.white));
            }
            Log.d("RRRR","TTTTT:"+CXProgresss);
            progressCX.setCurrentCount(CXProgresss);
            int GXUseTime = Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime());
            int GXSetTime =  Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseCycle());
            int GXProgresss = GXUseTime *100  / GXSetTime;
            if(GXProgresss>=90){
                tvGaoTimeTagFF110.setTextColor(getResources().getColor(R.color.red));
                tvGaoTimeFF110.setTextColor(getResources().getColor(R.color.red));
            }else {
                tvGaoTimeTagFF110.setTextColor(getResources().getColor(R.color.white));
                tvGaoTimeFF110.setTextColor(getResources().getColor(R.color.white));
            }
            progressGX.setCurrentCount(GXProgresss);
        }catch (Exception e){
            Log.d("tttt","e:"+e);
            Toast.makeText(getActivity(),"111111",Toast.LENGTH_LONG).show();
        }
        tvCuTimeFF110.setText(Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime()) + "小时");
        tvGaoTimeFF110.setText(Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime()) + "小时");
    }

    /**
     * A java.util.Timer cannot schedule again once cancelled, so cancelTimerQuery drops it and
     * startTimerQuery builds a new one.
     */
    private Timer queryTimer;
    private TimerTask queryTask;
    /**
     * Serves both as the polling delay in milliseconds and as the message code QueryTask posts.
     */
    private static final int TIME_SCHEDULE = 5 * 1000;

    /**
     * Any scheduled task is cancelled before the new one is added, so at most one query task is
     * pending. The first run comes five seconds after the call and then every five seconds, but
     * each query cancels the timer, so in practice it runs once per reply.
     */
    public void startTimerQuery() {
        if (queryTimer == null){
            queryTimer = new Timer();
        }

        if (queryTimer != null && queryTask != null) {
            queryTask.cancel();
        }

        queryTask = new QueryTask();

        queryTimer.schedule(queryTask, TIME_SCHEDULE, TIME_SCHEDULE);

    }

    /**
     * Stops the task and the timer and drops the timer so the next start creates a fresh one.
     */
    public void cancelTimerQuery() {
        if (queryTimer != null) {
            queryTask.cancel();
            queryTimer.cancel();
            queryTimer = null;
        }
    }

    /**
     * This runs on the Timer's background thread. It only posts message TIME_SCHEDULE, so the query
     * itself is started on the thread that owns queryHandler.
     */
    private class QueryTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = TIME_SCHEDULE;
            queryHandler.sendMessage(message);
        }
    }

    /**
     * Only message TIME_SCHEDULE starts a query, and other codes are passed on unchanged. This
     * Handler binds to the Looper of the thread that created the fragment.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_SCHEDULE){
                deviceRTQuery();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Showing the fragment re-reads the device id from the current model and fetches again with
     * the loading dialog. Hiding it stops polling unless isSendData is "1", in which case status
     * replies keep reaching handler and are forwarded to handlerTZ.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            Log.d("DDDD","TTTT:1111");
            deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
            if (!isSSQuery) {
                dialogLoad.setMessage("加载中1...");
                showLoadView();
                getDeviceData();
            } else {
                isSSQuery=false;
                dialogLoad.setMessage("加载中2...");
                showLoadView();
                deviceRTQuery2();
            }
        } else {
            Log.d("DDDD","TTTT:");
            if(!DeviceMainActivity.isSendData.equals("1")){
                cancelTimerQuery();
                Log.d("DDDD","TTTT:QUxiao");
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Back only follows the page's own removal, not the activity's teardown.
        if (isRemoving()) {
            getActivity().onBackPressed();
        }
        // Cancelling the timer and the countdown here keeps them from calling into the fragment
        // after it is destroyed.
        cancelTimerQuery();
        if (showTime != null) {
            showTime.cancel();
        }

    }
}
