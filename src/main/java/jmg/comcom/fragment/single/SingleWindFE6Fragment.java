/*
 * Shows and controls a single device: it loads the device's status over HTTP, draws power, fan
 * grade, sleep mode and two filter usage bars from the shared MainActivity.singleDeviceModel, and
 * sends a control command for each user action. Every request goes through MyHttpTask, and its
 * result codes arrive in handler, where most replies restart a five-second poll. A poll tick or a
 * control command cancels the poll before sending, so the next poll is only scheduled once a reply
 * is handled. Taps set isShut and grand locally, and updateUI overwrites them whenever a status
 * reply lands. Polling stops when the fragment is hidden or its view is destroyed.
 */
package jmg.comcom.fragment.single;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.BaseDeviceFragment;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.NoDragSeekBar;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class SingleWindFE6Fragment extends BaseDeviceFragment implements View.OnClickListener {
    private ImageView ivBack, ivAdd;
    private TextView tvTitle;
    private TextView tvNewAirFE6, tvWindLevelFE6;
    private TextView tvCuTimeFE6, tvGaoTimeFE6, tvCuResetFE6, tvGaoResetFE6, tvToggleFE6;
    private NoDragSeekBar seekGaoFE6, seekCuFE6;
    private Button btnWindSubFE6, btnWindAddFE6;
    private ImageView ivSleepModeFE6;
    private ReloginTipDialog dialog;
    /**
     * Starts true, so the fan grade buttons do nothing until updateUI sees power "1" or the power
     * button is tapped.
     */
    private boolean isShut = true;
    /**
     * The add and sub buttons keep this in 1..6, but updateUI copies whatever integer the model
     * holds.
     */
    private int grand = 1;
    /**
     * Debounce timestamps in milliseconds. They start at 0, so the first tap on each path always
     * passes.
     */
    private long currentCutTime, currentAddTime, currentCloseTime;
    public final static int POWER_DELAY_TIME = 1000;
    /**
     * Set to 1 before each showTimes call, which gives a 1000 ms countdown. onTick decrements it
     * after the timer is built, so the decrement has no effect on that timer.
     */
    private int num;
    public final static int CLICK_DELAY_TIME_ADD = 1000;
    public final static int CLICK_DELAY_TIME_CUT = 1000;
    /**
     * The pending fan grade send. Each grade tap cancels it and replaces it.
     */
    CountDownTimer showTime;
    /**
     * True when the last grade tap was add and false when it was sub. It selects which timestamp
     * onFinish checks.
     */
    private boolean clickStop;
    private String deviceID;
    /**
     * The "log_info" store: its token goes into the header of every request, and relogin clears
     * its isAutoLogin flag.
     */
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;
    private Timer queryTimer;
    private View rootView;
    private TimerTask queryTask;
    /**
     * Serves both as the poll delay and period in milliseconds and as the message code that
     * queryHandler checks.
     */
    private static final int TIME_SCHEDULE = 5 * 1000;
    /**
     * Runs on the thread that created the fragment. The codes come from MyHttpTask. A reply that
     * arrives once the fragment is detached is dropped. Polling restarts after every handled
     * response except 10028, so after a 10028 no further query is scheduled here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // A generic failure only reschedules the poll, and the views keep their last
                // state.
                case HttpConst.FAIL:
                    startTimerQuery();
                    break;
                // No poll is restarted here. The dialog's listener leads back to the launch
                // screen.
                case HttpConst.TOKEN_DEAC:
                    showReloginDialog();
                    break;
                // Only codes 10027 and 10039 refresh the views.
                case HttpConst.DEVICE_GETDATA_SINGLE_SUCCESS:
                    startTimerQuery();
                    updateUI();
                    break;
                case HttpConst.DEVICE_GETDATA_SINGLE_FAIL:
                    Toast.makeText(getActivity(), "数据查询失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_CONTROL_SINGLE_SUCCESS:
                    startTimerQuery();
                    break;
                case HttpConst.DEVICE_CONTROL_SINGLE_FAIL:
                    startTimerQuery();
                    Toast.makeText(getActivity(), "控制失败，请确认后重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_RET_STATUS_SINGLE_SUCCESS:
                    startTimerQuery();
                    updateUI();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Commits isAutoLogin=false synchronously before leaving, then opens LaunchActivity and
     * finishes both the host activity and MainActivity.instances.
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
            MainActivity.instances.finish();
        }
    };
    /**
     * Moves each timer tick from the Timer's background thread onto this handler's thread, where
     * deviceRTQuery builds and starts the request.
     */
    private Handler queryHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TIME_SCHEDULE)
                deviceRTQuery();
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.fragment_single_fe6, null);
        initView();
        // initData uses views bound by initView (tvTitle, the seek bars), so this order is
        // required.
        initData();
        return rootView;
    }

    private void initView() {
        tvNewAirFE6 = (TextView) rootView.findViewById(R.id.tv_single_fe6_wind_show);
        tvWindLevelFE6 = (TextView) rootView.findViewById(R.id.tv_singe_fe6_level_show);
        tvCuTimeFE6 = (TextView) rootView.findViewById(R.id.tv_single_fe6_cu_time_show);
        tvGaoTimeFE6 = (TextView) rootView.findViewById(R.id.tv_single_fe6_gao_time_show);
        tvCuResetFE6 = (TextView) rootView.findViewById(R.id.tv_single_fe6_cu_reset);
        tvGaoResetFE6 = (TextView) rootView.findViewById(R.id.tv_single_fe6_gao_reset);
        tvToggleFE6 = (TextView) rootView.findViewById(R.id.tv_single_fe6_power);
        btnWindSubFE6 = (Button) rootView.findViewById(R.id.btn_single_fe6_wind_sub);
        btnWindAddFE6 = (Button) rootView.findViewById(R.id.btn_single_fe6_wind_add);
        seekGaoFE6 = (NoDragSeekBar) rootView.findViewById(R.id.seek_single_fe6_gao);
        seekCuFE6 = (NoDragSeekBar) rootView.findViewById(R.id.seek_single_fe6_cu);
        ivSleepModeFE6 = (ImageView) rootView.findViewById(R.id.iv_single_fe6_sleep_mode);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        ivAdd = (ImageView)rootView.findViewById(R.id.iv_add);
        ivBack.setOnClickListener(this);
        tvToggleFE6.setOnClickListener(this);
        btnWindSubFE6.setOnClickListener(this);
        btnWindAddFE6.setOnClickListener(this);
        tvCuResetFE6.setOnClickListener(this);
        tvGaoResetFE6.setOnClickListener(this);
        ivSleepModeFE6.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    private void initData() {
        // Progress above these maxima fills the bar. The cu bar is full at 500 and the gao bar at
        // 3000, in the units updateUI computes.
        seekCuFE6.setMax(500);
        seekGaoFE6.setMax(3000);
        setTitle(activity.CLICK_TYEP);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        ivAdd.setVisibility(View.VISIBLE);
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The id is captured once here. Later requests use this value until onHiddenChanged reads
        // it again.
        deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
        // The first load. Its success reply is what starts polling.
        getDeviceData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_single_fe6_power:
                //关电锁延时处理
                if (System.currentTimeMillis() - currentCloseTime < POWER_DELAY_TIME) {
                    currentCloseTime = System.currentTimeMillis();
                    return;
                }
                currentCloseTime = System.currentTimeMillis();
                // While off, this sends "3" and shows the on icon. While on, it sends "2" and
                // zeroes both readouts. isShut is flipped at once without waiting for a reply, and
                // the next updateUI corrects it from the model.
                if (isShut) {
                    tvToggleFE6.setBackground(getResources().getDrawable(R.mipmap.fb_power_on));
                    deviceControl("3", "");
                } else {
                    tvToggleFE6.setBackground(getResources().getDrawable(R.mipmap.fb_power_on_pressed));
                    tvWindLevelFE6.setText("0");
                    tvNewAirFE6.setText("0");
                    deviceControl("2", "");
                }
                isShut = !isShut;
                break;
            case R.id.btn_single_fe6_wind_sub:
                // Only while on. The lower bound of 1 means a tap at grade 1 is ignored.
                if (!isShut) {
                    if (grand > 1) {
                        grand--;
                        setWindData(grand);
                        tvWindLevelFE6.setText("" + grand);
                        // Cancelling the pending countdown collapses rapid taps into one command
                        // carrying the final grade. For example, from grade 3, two quick sub taps
                        // show 2 and then 1, and a single "4" command with "1" goes out about one
                        // second after the last tap.
                        if (showTime != null) {
                            showTime.cancel();
                        }
                        clickStop = false;
                        num = 1;
                        showTimes();
                    }
                }
                break;
            case R.id.iv_single_fe6_sleep_mode:
                // The next state is chosen from the model, not from the icon. Until a reply
                // refreshes the model, a second tap sends the same value again.
                if (MainActivity.singleDeviceModel.getSleepMode().equals("1")) {
                    ivSleepModeFE6.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
                    deviceControl("5", "0");
                } else {
                    ivSleepModeFE6.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_on));
                    deviceControl("5", "1");
                }
                break;
            case R.id.btn_single_fe6_wind_add:
                if (!isShut) {
                    // The upper bound is 6, so a tap at grade 6 is ignored.
                    if (grand < 6) {
                        grand++;
                        setWindData(grand);
                        tvWindLevelFE6.setText("" + grand);
                        if (showTime != null) {
                            showTime.cancel();
                        }
                        num = 1;
                        clickStop = true;
                        showTimes();
                    }
                }
                break;
            case R.id.tv_single_fe6_cu_reset:
                // Cancel does nothing. Only confirming sends "9" with "1".
                new AlertDialog.Builder(getActivity())
                        .setMessage("粗效已清洗").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceControl("9", "1");
                    }
                }).create().show();
                break;
            case R.id.tv_single_fe6_gao_reset:
                // Cancel does nothing. Only confirming sends "8" with "1".
                new AlertDialog.Builder(getActivity())
                        .setMessage("过滤器已更换")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceControl("8", "1");
                    }
                }).create().show();
                break;
            // Both navigation icons hand off to the host activity: back goes to SIGNAL, and add
            // goes to SINGLE_SET_FE6.
            case R.id.iv_back :
                activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
                break;
            case R.id.iv_add:
                activity.setFragment(DeviceMainActivity.FragmentMenu.SINGLE_SET_FE6);
                break;
            default:
                break;
        }
    }

    /**
     * DETAIL_SIGNALFE6, the menu this screen is opened with, shows the single-room title. Menu
     * values not listed leave the title text as it is.
     */
    private void setTitle(DeviceMainActivity.FragmentMenu menu) {
        switch (menu) {
            case ENVIRONMENT:
                tvTitle.setText(getResources().getString(R.string.environment));
                break;
            case WIND:
                tvTitle.setText(getResources().getString(R.string.new_wind));
                break;
            case SIGNAL:
            case DETAIL_SIGNAL:
            case DETAIL_SIGNALFE6:
                tvTitle.setText(getResources().getString(R.string.signal_wind));
                break;
        }
    }

    private void updateUI() {
        // Any power value other than "1", including an empty one, counts as off.
        if (MainActivity.singleDeviceModel.getPower().equals("1")) {
            isShut = false;
        } else {
            isShut = true;
        }
        // Integer.valueOf throws NumberFormatException on a non-numeric grade, as do the use-time
        // conversions below. A grade outside 0..6 leaves tvNewAirFE6 unchanged in setWindData.
        grand = Integer.valueOf(MainActivity.singleDeviceModel.getDangWei());
        tvWindLevelFE6.setText(String.valueOf(grand));
        setWindData(grand);
        // When off, both readouts are forced to "0" after setWindData has written them, while
        // grand keeps the model's grade. The sleep icon always shows off.
        if (isShut) {
            tvToggleFE6.setBackground(getResources().getDrawable(R.mipmap.fb_power_on_pressed));
            ivSleepModeFE6.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
            tvWindLevelFE6.setText("0");
            tvNewAirFE6.setText("0");
        } else {
            tvToggleFE6.setBackground(getResources().getDrawable(R.mipmap.fb_power_on));
            if (MainActivity.singleDeviceModel.getSleepMode().equals("1")) {
                ivSleepModeFE6.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_on));
            } else {
                ivSleepModeFE6.setImageDrawable(getResources().getDrawable(R.mipmap.sleep_mode_off));
            }
        }
        // Integer arithmetic: raw*10/60, truncated. A raw 360 gives 60, shown as "60小时". A raw 5
        // gives 50/60 = 0. The text shows the full number even where the bar is clamped at its
        // max.
        seekGaoFE6.setProgress(Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime())*10/60);
        seekCuFE6.setProgress(Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime())*10/60);
        tvCuTimeFE6.setText((Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime()))*10/60 + "小时");
        tvGaoTimeFE6.setText((Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime()))*10/60 + "小时");
    }

    private void setWindData(int grandNumber) {
        // Each grade shows a fixed readout. For example, grade 4 shows "90". Values outside 0..6
        // match no case and leave the text as it is.
        switch (grandNumber) {
            case 0:
                tvNewAirFE6.setText("0");
                break;
            case 1:
                tvNewAirFE6.setText("50");
                break;
            case 2:
                tvNewAirFE6.setText("70");
                break;
            case 3:
                tvNewAirFE6.setText("80");
                break;
            case 4:
                tvNewAirFE6.setText("90");
                break;
            case 5:
                tvNewAirFE6.setText("110");
                break;
            case 6:
                tvNewAirFE6.setText("130");
                break;
        }
    }

    public void showTimes() {
        // The total length is num*1000 = 1000 ms and the tick interval is 1000 ms, so onFinish
        // runs about one second after the last grade tap.
        showTime = new CountDownTimer(num * 1000, POWER_DELAY_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                num--;
            }

            @Override
            public void onFinish() {
                // The add path (clickStop true) checks currentCutTime, and the sub path checks
                // currentAddTime. Both send "4" with grand as it stands at finish time. isShut is
                // checked again because power may have been toggled during the wait.
                if (clickStop) {
                    if (isShut) {
                        Toast.makeText(getActivity(), "当前设备属关机状态", Toast.LENGTH_SHORT).show();
                    } else {
                        //风机延时处理
                        if (System.currentTimeMillis() - currentCutTime < CLICK_DELAY_TIME_CUT) {
                            currentCutTime = System.currentTimeMillis();
                            return;
                        }
                        currentCutTime = System.currentTimeMillis();
                        deviceControl("4", String.valueOf(grand));
                    }
                } else {
                    if (isShut) {
                        Toast.makeText(getActivity(), "当前设备属关机状态", Toast.LENGTH_SHORT).show();
                    } else {
                        //风机延时处理
                        if (System.currentTimeMillis() - currentAddTime < CLICK_DELAY_TIME_ADD) {
                            currentAddTime = System.currentTimeMillis();
                            return;
                        }
                        currentAddTime = System.currentTimeMillis();
                        deviceControl("4", String.valueOf(grand));
                    }
                }
            }
        };
        showTime.start();
    }

    /**
     * The full status load uses NO_TAG and does not touch the poll timer. A missing token is sent
     * as an empty string.
     */
    private void getDeviceData() {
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

    private void deviceControl(String tag, String value) {
        // Stops polling so that no timer query goes out while this command is pending. Both the
        // success and the failure reply restart it.
        cancelTimerQuery();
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

    private void deviceRTQuery() {
        // The poll is cancelled on its first tick, so the repeating schedule fires once per cycle,
        // and the reply schedules the next one.
        cancelTimerQuery();
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_QUERY));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        // A poll uses the control method with the DEVICE_RET_QUERY tag, sjx "1" and an empty cs.
        lisValue.add(new BasicNameValuePair("sjx", "1"));
        lisValue.add(new BasicNameValuePair("cs", ""));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    private void showReloginDialog() {
        // One dialog instance is created lazily and reused, so repeated token failures show the
        // same dialog again.
        if (dialog == null)
            dialog = new ReloginTipDialog(activity, listener);
        dialog.show();
    }

    private class QueryTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and leaves the request to
            // queryHandler.
            Message message = new Message();
            message.what = TIME_SCHEDULE;
            queryHandler.sendMessage(message);

        }
    }

    public void startTimerQuery() {
        // A fresh Timer is needed after cancelTimerQuery, because a cancelled Timer cannot
        // schedule new tasks.
        if (queryTimer == null) {
            queryTimer = new Timer();
        }
        // Cancelling the earlier task keeps at most one task on this Timer.
        if (queryTimer != null && queryTask != null) {
            queryTask.cancel();
        }
        queryTask = new QueryTask();
        // The first tick comes 5000 ms after scheduling, then one every 5000 ms until cancelled.
        queryTimer.schedule(queryTask, TIME_SCHEDULE, TIME_SCHEDULE);
    }

    public void cancelTimerQuery() {
        // queryTimer is only non-null after startTimerQuery has also set queryTask. Nulling it
        // lets the next startTimerQuery build a new Timer.
        if (queryTimer != null) {
            queryTask.cancel();
            queryTimer.cancel();
            queryTimer = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // The fragment is kept and shown again for the next unit, so the id is read again
            // and that unit's data loaded.
            deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
            getDeviceData();
            startTimerQuery();
        } else {
            // While hidden, the poll is stopped. A reply still in flight can restart it through
            // handler.
            cancelTimerQuery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the Timer ends its background thread, so no further ticks are posted once the
        // view is gone.
        cancelTimerQuery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
