/*
 * Shows and controls one fresh-air unit: it loads the unit's state over HTTP, draws power, fan
 * level, airflow and two filter usage bars, and sends power, level and filter-reset commands.
 * Every request goes through a MyHttpTask built with the same handler. That handler redraws from
 * the shared MainActivity.singleDeviceModel, shows a re-login dialog on an expired token, or
 * restarts polling. Polling runs on a java.util.Timer whose task only posts a message, so the
 * status query itself is issued from queryHandler. onCreateView must run before any click or
 * reply, since initData fills preferences and deviceID, which every request reads.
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
import android.util.Log;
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

public class SingleWindFragment extends BaseDeviceFragment implements View.OnClickListener {
    /**
     * Gaps in milliseconds used by showTimes to drop a level command that follows the previous one
     * in the same direction too closely; POWER_DELAY_TIME is the same kind of gap for the power
     * button.
     */
    public static final int CLICK_DELAY_TIME_ADD = 1000;
    public static final int CLICK_DELAY_TIME_CUT = 1000;
    public static final int POWER_DELAY_TIME = 1000;

    private Button btnWindAdd, btnWindSub;
    private TextView tvNewAir, tvLevel, tvCuTime, tvGaoTime, tvCuReset, tvGaoReset;
    private TextView tvToggle,tvTitle;
    private ImageView ivBack;
    private View v;
    /**
     * True means the unit is shown as off. Clicks flip it at once, and updateUI later overwrites
     * it from the server's power value.
     */
    private boolean isShut = true;//开关
    /**
     * Fan level. The buttons keep it between 1 and 6, while updateUI takes whatever number the
     * server sends.
     */
    private int grand = 1;
    private NoDragSeekBar seekGao, seekCu;
    private String deviceID;//设备id
    CountDownTimer showTime;
    /**
     * Countdown length in seconds for showTimes; the level buttons always set it to 1.
     */
    private int num;//定时器值
    /**
     * True when the last level press was add; showTimes reads it to pick which timestamp to check.
     */
    private boolean clickStop;//是否为+
    /**
     * Time of the last power press, read by the debounce in onClick.
     */
    private long currentCloseTime;
    private long currentCutTime;
    private long currentAddTime;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ReloginTipDialog dialog;

    /**
     * Created lazily in startTimerQuery and set back to null in cancelTimerQuery, because a
     * cancelled Timer cannot take new tasks.
     */
    private Timer queryTimer;
    private TimerTask queryTask;
    /**
     * Half the polling period in milliseconds; the same value also serves as the message code that
     * QueryTask sends to queryHandler.
     */
    private static final int TIME_SCHEDULE = 5000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_single, null);
        // initView must run first, because initData writes to the views it finds.
        initView();
        initData();
        return v;
    }

    private void initView() {
        tvNewAir = (TextView) v.findViewById(R.id.tv_single_wind_show);
        tvLevel = (TextView) v.findViewById(R.id.tv_level);
        tvCuTime = (TextView) v.findViewById(R.id.tv_cu_time);
        tvGaoTime = (TextView) v.findViewById(R.id.tv_gao_time);
        tvCuReset = (TextView) v.findViewById(R.id.tv_cu_reset);
        tvGaoReset = (TextView) v.findViewById(R.id.tv_gao_reset);
        tvToggle = (TextView) v.findViewById(R.id.iv_toggle);
        btnWindSub = (Button) v.findViewById(R.id.btn_sing_wind_sub);
        btnWindAdd = (Button) v.findViewById(R.id.btn_sing_wind_add);
        seekGao = (NoDragSeekBar) v.findViewById(R.id.seek_gao);
        seekCu = (NoDragSeekBar) v.findViewById(R.id.seek_cu);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvToggle.setOnClickListener(this);
        btnWindSub.setOnClickListener(this);
        btnWindAdd.setOnClickListener(this);
        tvCuReset.setOnClickListener(this);
        tvGaoReset.setOnClickListener(this);
    }

    private void initData() {
        // The bars are capped so that progress equals the hours shown by updateUI; for example, a
        // raw use time of 3000 gives 500 and fills the coarse bar.
        seekCu.setMax(500);
        seekGao.setMax(3000);
        setTitle(activity.CLICK_TYEP);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        // Holds the login token that every request sends as a header, plus the auto-login flag
        // that is cleared on re-login.
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();
        deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
        // Its reply reaches handler, which draws the screen and starts polling.
        getDeviceData();
    }

    /**
     * Clicks change the screen at once and send commands afterwards. A control reply does not
     * redraw, so the shown state stays local until a status reply redraws it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toggle:
                // A press within one second of the previous one is ignored, but its time still
                // replaces the stored one, so steady rapid tapping keeps being ignored.
                if ((System.currentTimeMillis() - currentCloseTime) < POWER_DELAY_TIME) {
                    currentCloseTime = System.currentTimeMillis();
                    break;
                } else {
                    currentCloseTime = System.currentTimeMillis();
                }
                // When off, mode "3" is sent with the on picture; when on, mode "2" is sent and
                // level and airflow read 0. isShut is then flipped without waiting for the reply.
                if (isShut) {
                    tvToggle.setBackground(getResources().getDrawable(R.mipmap.fb_power_on));
                    deviceControl("3", "");
                } else {
                    tvToggle.setBackground(getResources().getDrawable(R.mipmap.fb_power_on_pressed));
                    tvLevel.setText("0");
                    tvNewAir.setText("0");
                    deviceControl("2", "");
                }
                isShut = isShut ? false : true;
                break;
            case R.id.btn_sing_wind_sub:
                // Lowering stops at level 1 and does nothing while off. Each press redraws at
                // once, then restarts a one-second countdown, so a burst of presses sends only the
                // last level. For example, going from 3 to 1 in two quick presses sends one mode
                // "4" command with "1".
                if (!isShut && grand > 1) {
                    grand--;
                    setWindData(grand);
                    tvLevel.setText("" + grand);
                    if (showTime != null) showTime.cancel();
                    clickStop = false;
                    num = 1;
                    showTimes();
                }
                break;
            case R.id.btn_sing_wind_add:
                // Raising stops at level 6 and otherwise starts the same countdown as lowering,
                // with clickStop set to true.
                if (!isShut && grand < 6) {
                    grand++;
                    setWindData(grand);
                    tvLevel.setText("" + grand);
                    if (showTime != null) showTime.cancel();
                    num = 1;
                    clickStop = true;
                    showTimes();
                }

                break;
            case R.id.tv_cu_reset:
                // After confirmation, mode "9" with "1" is sent for the coarse filter; cancel does
                // nothing.
                new AlertDialog.Builder(getActivity()).setMessage("粗效已清洗").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deviceControl("9", "1");
                    }
                }).create().show();

                break;
            case R.id.tv_gao_reset:
                // After confirmation, mode "8" with "1" is sent for the filter; cancel does
                // nothing.
                new AlertDialog.Builder(getActivity()).setMessage("过滤器已更换").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deviceControl("8", "1");
                    }
                }).create().show();

                break;
            case R.id.iv_back:
                // Returns the host activity to its signal page.
                activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
                break;
        }
    }


    /**
     * Types not listed leave the title from the layout unchanged.
     */
    private void setTitle(DeviceMainActivity.FragmentMenu type) {
        switch (type) {
            case ENVIRONMENT:
                tvTitle.setText(getResources().getString(R.string.environment));
                break;
            case WIND:
                tvTitle.setText(getResources().getString(R.string.new_wind));
                break;
            case SIGNAL:
            case DETAIL_SIGNAL:
                tvTitle.setText(getResources().getString(R.string.signal_wind));
                break;
        }
    }


    private void updateUI() {
        // A power value of "1" means on; any other value counts as off.
        if (MainActivity.singleDeviceModel.getPower().equals("1")) {
            isShut = false;
        } else {
            isShut = true;
        }
        // Integer.valueOf throws NumberFormatException if the server's level is not a plain
        // integer; the same holds for both use times below.
        grand = Integer.valueOf(MainActivity.singleDeviceModel.getDangWei());
        tvLevel.setText(String.valueOf(grand));
        setWindData(grand);
        // Off replaces the level and airflow just drawn with 0, while grand keeps the server's
        // level, so raising or lowering after power-on starts from that level.
        if (isShut) {
            tvToggle.setBackground(getResources().getDrawable(R.mipmap.fb_power_on_pressed));
            tvLevel.setText("0");
            tvNewAir.setText("0");
        } else {
            tvToggle.setBackground(getResources().getDrawable(R.mipmap.fb_power_on));
        }
        // Use time is turned into hours as the value times 10 divided by 60, using integer
        // division; for example, 90 gives 900 / 60 = 15, and 5 gives 0.
        seekGao.setProgress((Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime()) * 10 / 60));
        seekCu.setProgress((Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime()) * 10 / 60));
        tvCuTime.setText((Integer.valueOf(MainActivity.singleDeviceModel.getCuUseTime()) * 10 / 60) + "小时");
        tvGaoTime.setText((Integer.valueOf(MainActivity.singleDeviceModel.getGaoUseTime()) * 10 / 60) + "小时");
    }

    /**
     * Maps a level to the airflow figure shown; levels outside 0 to 6 leave the text unchanged.
     */
    private void setWindData(int grand) {
        switch (grand) {
            case 0:
                tvNewAir.setText("0");
                break;
            case 1:
                tvNewAir.setText("50");
                break;
            case 2:
                tvNewAir.setText("70");
                break;
            case 3:
                tvNewAir.setText("80");
                break;
            case 4:
                tvNewAir.setText("90");
                break;
            case 5:
                tvNewAir.setText("110");
                break;
            case 6:
                tvNewAir.setText("130");
                break;
        }

    }

    /**
     * Waits num seconds, then sends the current level as mode "4", unless the unit is off, in
     * which case a toast says so; onTick only counts num down. The send is also skipped, with the
     * timestamp renewed, if the previous send in the same direction was under a second ago. The
     * add path keeps its time in currentCutTime and the sub path in currentAddTime.
     */
    public void showTimes() {
        showTime = new CountDownTimer(num * 1000, 1000) {
            @Override
            public void onTick(long l) {
                num--;
            }

            @Override
            public void onFinish() {
                if (clickStop) {
                    if (isShut) {
                        Toast.makeText(getActivity(), "当前设备属关机状态", Toast.LENGTH_SHORT).show();
                    } else {
                        if (((System.currentTimeMillis() - currentCutTime) < CLICK_DELAY_TIME_CUT)) {
                            //点击太快
                            currentCutTime = System.currentTimeMillis();
                        } else {
                            currentCutTime = System.currentTimeMillis();
                            deviceControl("4", String.valueOf(grand));
                        }

                    }
                } else {
                    if (isShut) {
                        Toast.makeText(getActivity(), "当前设备属关机状态", Toast.LENGTH_SHORT).show();
                    } else {
                        if (((System.currentTimeMillis() - currentAddTime) < CLICK_DELAY_TIME_ADD)) {
                            //点击太快
                            currentAddTime = System.currentTimeMillis();
                        } else {
                            currentAddTime = System.currentTimeMillis();
                            deviceControl("4", String.valueOf(grand));
                        }

                    }

                }
            }
        };
        showTime.start();
    }

    /**
     * 查询设备数据
     */
    private void getDeviceData() {
        // The reply comes back through handler, where 10027 or 10039 redraws the screen.
        List<NameValuePair> listTag = new ArrayList<>();
        // Fetches the unit's full status with no tag. The token is read on every call, so an empty
        // string is sent if none is stored.
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_FRESHLUNG_STATUS));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        //头数据
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Sends one command, with mode going as sjx and its argument as cs; for example, ("4", "3")
     * sets level 3 and ("2", "") switches power with no argument.
     */
    private void deviceControl(String mode, String data) {
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_CONTROL));
        //头数据
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", mode));
        lisValue.add(new BasicNameValuePair("cs", data));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);

    }

    /**
     * Built when the fragment is created, so replies are handled on that thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives once the fragment is detached is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case HttpConst.TOKEN_DEAC:
                    showReloginDialog();
                    break;
                // A status reply both redraws and restarts polling, so the next poll comes ten
                // seconds after it.
                case HttpConst.DEVICE_GETDATA_SINGLE_SUCCESS:
                    startTimerQuery();
                    updateUI();
                    break;
                case HttpConst.DEVICE_GETDATA_SINGLE_FAIL:
                    Toast.makeText(getActivity(), "数据查询失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                // Both control outcomes restart polling, which pushes the next status query ten
                // seconds out.
                case HttpConst.DEVICE_CONTROL_SINGLE_SUCCESS:
                    startTimerQuery();
                    break;
                case HttpConst.DEVICE_CONTROL_SINGLE_FAIL:
                    startTimerQuery();
                    Toast.makeText(getActivity(), "控制失败，请确认后重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_RET_STATUS_SINGLE_SUCCESS:
                    updateUI();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 重新登录dialog
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        // Clears auto-login with a synchronous commit before the launch screen starts, then closes
        // this activity and MainActivity.instances.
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

    private void showReloginDialog() {
        // One dialog is kept and shown again, so repeated expired-token replies do not stack
        // dialogs.
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
        }
        dialog.show();
    }

    /**
     * Polling query that uses the control method with the query tag and sjx "1"; it is called only
     * from queryHandler.
     */
    private void deviceRTQuery() {
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHLUNG_CONTROL));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_QUERY));
        //头数据
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
        lisValue.add(new BasicNameValuePair("sjx", "1"));
        lisValue.add(new BasicNameValuePair("cs", ""));
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }


    public void startTimerQuery() {
        if (queryTimer == null) {
            queryTimer = new Timer();
        }
        // Only one polling task is kept: the old one is cancelled before the new one is scheduled,
        // so each call restarts the ten-second wait.
        if (queryTimer != null && queryTask != null) {
            queryTask.cancel(); //将原任务从队列中移除
        }
        queryTask = new QueryTask();          //新建一个任务
        // The first run and the period are both 2 × 5000 = 10000 ms.
        queryTimer.schedule(queryTask, TIME_SCHEDULE * 2, TIME_SCHEDULE * 2);
    }

    /**
     * Stops polling and drops the Timer. queryTask is always set whenever queryTimer is, because
     * startTimerQuery sets both together.
     */
    public void cancelTimerQuery() {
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
            // A hidden fragment stops polling, so no queries run while another page is shown.
            cancelTimerQuery();
        }
    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving the request to queryHandler
     * on the fragment's thread.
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
     * Turns each timer tick into one status query.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case TIME_SCHEDULE:
                    deviceRTQuery();
                    Log.d("MyHttpTask_whb", "&&&&&&&&&&&&");

                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops polling when the view goes, since the Timer thread would otherwise keep posting
        // queries after the views are gone.
        cancelTimerQuery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
