/*
 * Shows air readings for the current environment device and lets the user start a PM2.5 or CO2
 * detection run. Requests go to MyHttpTask with the fragment's handler, whose result cases update
 * the UI, show a relogin dialog, or restart a five-second polling timer whose task posts to
 * queryHandler, which queries again. A detection click sends a control request, starts a countdown
 * and disables both buttons until that countdown's onFinish clears isDetector. The static deviceId
 * remembers the last device queried, so onHiddenChanged can stop countdowns when a different
 * device is shown.
 */
package jmg.comcom.fragment.envir;

import android.app.Activity;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.BaseDeviceFragment;
import jmg.comcom.fragment.SyLoadView;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.Utils;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class EnvironmentControlFragment extends BaseDeviceFragment {

	//启动查询
	private static final int TIME_SCHEDULE = 5000;

	private String tag = "EnvironmentControlFragment";
	private TextView tvPmPollution,tvTitle;
	private ImageView ivBack,ivPM25Paiming;

	private TextView tvPm25,tvPm10;
	private TextView tvPm03,tvPm2510,tvPmUp;

	private TextView tvCo2,tvCo2Desc;
	private TextView tvElec,tvElecPollution;

	private Button btnPM25, btnCO2;

	//计时器
	private CountDownTimer pm25CDTimer, co2CDTimer;
	private TextView tv_co2_time,tv_pm_time;
	private View view;
	private SeekBar seekPM25, seekCO2, seekElec;
	/**
	 * Static, so it is shared by every instance; getEnvironmentData overwrites it with each device
	 * queried.
	 */
	public static String deviceId = "0";
	private String deviceID;
	/**
	 * Weights used by updateUI to derive the value shown in tvPm10 from the pm25 and pm_3
	 * readings.
	 */
	private final double MATH_PM3 = 0.00015;
	private final double MATH_PM10 = 0.08;
	//数据
	private Handler handler;


	ReloginTipDialog.relogInListener listener;

	//信息保持
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Timer queryTimer;
	private TimerTask queryTask;
	private ReloginTipDialog dialog;
	
	private SyLoadView dialogLoad;
	//检测倒计时控制
	private boolean isDetector = false;
	/**
	 * Remaining seconds shown during a detection; onFinish restores these start values of 36 and
	 * 61.
	 */
	private int pm25Timer = 36;
	private int co2Timer = 61;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is reused if onCreateView runs again, but the views are looked up and
		// listeners set again each time.
		if(view==null)
			view=inflater.inflate(R.layout.fragment_environment_control, null);	
		initView();
		// initData already sends a query; this works because handler is built in the instance
		// initializer before onCreateView, and the response is handled on a later message, after
		// dialogLoad below exists.
		initData();
		initHandler();
		
		dialogLoad=new SyLoadView(getActivity());
		dialogLoad.setMessage("加载中...");
		dialogLoad.setCancelable(false);
		dialogLoad.setCanceledOnTouchOutside(false);
		
		return view;
	}


	//显示加载框
	private void showLoadView(){
		dialogLoad.show();
	}
	//关闭加载框
	private void dimissLoadView(){
		dialogLoad.dismiss();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("PPPP", "GGGGG");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
			tvTitle.setText(MyApplication.getApplication().getCurModel().getDeviceName());
			//切换了设备时结束正在进行的倒计时
			if (!deviceId.equals(deviceID)) {
				// cancel does not call onFinish, so it is called directly afterwards to reset
				// isDetector, the labels, the counters and the buttons.
				co2Timer = 0;
				pm25Timer = 0;
				pm25CDTimer.cancel();
				co2CDTimer.cancel();
				resetBtn();
				pm25CDTimer.onFinish();
				co2CDTimer.onFinish();
			}
			// Being shown refreshes at once and starts polling; being hidden stops it.
			getEnvironmentData();
			startTimerQuery();
		} else {
			cancelTimerQuery();
		}
	}

	//初始化控件
	private void initView(){
		tvTitle=(TextView)view.findViewById(R.id.tv_title);
		ivBack=(ImageView)view.findViewById(R.id.iv_back);

		tvPmPollution=(TextView) view.findViewById(R.id.tv_pollution);
		tvPm25=(TextView)view.findViewById(R.id.tv_pm25);
		tvPm10=(TextView)view.findViewById(R.id.tv_pm10);
		tvPm03=(TextView)view.findViewById(R.id.tv_pm03);
		tvPm2510=(TextView)view.findViewById(R.id.tv_pm2510);
		tvPmUp=(TextView)view.findViewById(R.id.tv_pmup10);

		tvCo2=(TextView)view.findViewById(R.id.tv_co2);
		tvCo2Desc=(TextView)view.findViewById(R.id.tv_co2_desc);


		tvElec=(TextView)view.findViewById(R.id.tv_elec);
		tvElecPollution=(TextView)view.findViewById(R.id.tv_elec_pollution);

		btnPM25 = (Button) view.findViewById(R.id.btn_pm25);
		btnCO2 = (Button) view.findViewById(R.id.btn_co2);

		seekPM25 = (SeekBar) view.findViewById(R.id.seek_pm);
		seekCO2 = (SeekBar) view.findViewById(R.id.seek_co2);
		seekElec = (SeekBar) view.findViewById(R.id.seek_elec);
		tv_co2_time = (TextView) view.findViewById(R.id.tv_con2_time);
		tv_pm_time = (TextView) view.findViewById(R.id.tv_pm_time);

		ivPM25Paiming = (ImageView) view.findViewById(R.id.iv_ranke);

	}
	private void initData(){
		// This preference file supplies the token sent with every request and holds the
		// isAutoLogin flag cleared on relogin.
		preferences=getActivity().getSharedPreferences("log_info", Activity.MODE_PRIVATE);
		editor=preferences.edit();
		tvTitle.setText("环境仪");
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		ivPM25Paiming.setVisibility(View.VISIBLE);
		deviceID = MyApplication.getApplication().getCurModel().getDeviceId();
		tvTitle.setText(MyApplication.getApplication().getCurModel().getDeviceName());
		getEnvironmentData();
	}

	private void initHandler(){
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
			}
		});
		btnPM25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// One flag guards both buttons, so only one detection can run at a time.
				if (isDetector) {
					Utils.showToast(getContext(), "正在检测中");
				} else {
					isDetector = true;
					// The control request stops polling; the handler restarts it when the control
					// result arrives.
					deviceControl(0);
					pm25CDTimer.start();
					banBtn();
				}
			}
		});
		btnCO2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDetector) {
					Utils.showToast(getContext(), "正在检测中");
				} else {
					isDetector = true;
					deviceControl(1);
					co2CDTimer.start();
					banBtn();
				}
			}
		});
		ivPM25Paiming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getContext(),AirRankActivity.class));
			}
		});
	}

	//倒计时停止后重置按钮，设置按钮为可点状态
	private void resetBtn() {
		btnPM25.setVisibility(View.VISIBLE);
		btnCO2.setVisibility(View.VISIBLE);
		btnPM25.setEnabled(true);
		btnCO2.setEnabled(true);
	}

	//点击之后禁止点击 开始倒数时调用此方法
	private void banBtn() {
		btnPM25.setEnabled(false);
		btnCO2.setEnabled(false);
		btnCO2.setVisibility(View.INVISIBLE);
		btnPM25.setVisibility(View.INVISIBLE);
	}

	private void updateUI() {
		// Readings come from the shared MainActivity.envirDeviceModel as strings; the literal text
		// "null" is treated as 0, and any other non-numeric text would make parseInt throw.
		String pm_25L = MainActivity.envirDeviceModel.getPm03L();
		String pm_3 = MainActivity.envirDeviceModel.getPm03();
		String pm25 = MainActivity.envirDeviceModel.getPm25();
		String pm10 = MainActivity.envirDeviceModel.getPm10();
		String co2 = MainActivity.envirDeviceModel.getCo2();
		String elec = MainActivity.envirDeviceModel.getElec();

		if (pm_25L.equals("null"))
			pm_25L = "0";
		if (pm_3.equals("null"))
			pm_3 = "0";
		if (pm25.equals("null"))
			pm25 = "0";
		if (pm10.equals("null"))
			pm10 = "0";
		if (co2.equals("null"))
			co2 = "0";
		if (elec.equals("null"))
			elec = "0";
		// The bar is capped at 241428 so larger counts show as full.
		seekPM25.setProgress(Integer.parseInt(pm_3) > 241428 ? 241428 : Integer.parseInt(pm_3));
		// The cast applies to the rounded weighted sum before multiplying by 1000. Example: pm_3
		// 10000, pm25 50 gives (int)(4 + 1.5 + 0.5) = 6, so (10000 + 5000 + 6000) / 10000 = 2 in
		// integer division, which falls in the first band.
		int pmWu = (Integer.parseInt(pm_3)
				+ Integer.parseInt(pm25) * 100
				+ (int) (Integer.valueOf(pm25) * MATH_PM10 + Integer.valueOf(pm_3)
				* MATH_PM3 + 0.5) * 1000) / 10000;
		// Bands are below 10, 10 to 19, and 20 or more.
		if (pmWu < 10) {
			tvPmPollution.setText("无污染");
		} else if (pmWu >= 10 && pmWu < 20) {
			tvPmPollution.setText("中污染");
		} else if (pmWu >= 20) {
			tvPmPollution.setText("重污染");
		}
		tvPm03.setText(pm_3);
		tvPm2510.setText(pm25);
		tvPmUp.setText(pm10);
		int data_pm25 = Integer.parseInt(pm_25L);
		int data_pm3 = Integer.parseInt(pm_3);
		tvPm25.setText(data_pm25 + "");
		// Shows the same rounded weighted value used inside pmWu, 6 in the example above.
		tvPm10.setText((int) (Integer.valueOf(pm25) * MATH_PM10 + data_pm3
				* MATH_PM3 + 0.5) + "");
		tvCo2.setText(co2+"");
		// Capped at 3600; the text bands are up to 1200, up to 2400, and above.
		seekCO2.setProgress(Integer.parseInt(co2) > 3600 ? 3600 : Integer.parseInt(co2));
		if (Integer.parseInt(co2) <= 1200) {
			tvCo2Desc.setText("不缺氧");
		} else if (Integer.parseInt(co2) <= 2400) {
			tvCo2Desc.setText("微缺氧");
		} else {
			tvCo2Desc.setText("重缺氧");
		}

		tvElec.setText( elec + "");
		// Capped at 230; the text bands are below 50, below 120, and 120 or more.
		seekElec.setProgress(Integer.parseInt(elec) > 230 ? 230 : Integer.parseInt(elec));
		if (Integer.parseInt(elec) < 50) {
			tvElecPollution.setText("无污染");
		} else if (Integer.parseInt(elec) < 120) {
			tvElecPollution.setText("轻污染");
		} else {
			tvElecPollution.setText("重污染");
		}
	}

	//    Equipment/GetAqmInfo
	private void getEnvironmentData() {
		// Each request is three lists in a fixed order, method tags, a token header and body
		// values, handed to MyHttpTask with the fragment's handler.
		List<NameValuePair> listTag = new ArrayList<NameValuePair>();
		listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_AQM_STATUS));
		listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
		List<NameValuePair> listHead = new ArrayList<NameValuePair>();
		listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
		List<NameValuePair> lisValue = new ArrayList<NameValuePair>();
		lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
		// Records the device being queried, the value onHiddenChanged compares the current device
		// against.
		deviceId = deviceID;
		MyHttpTask myHttpTask = new MyHttpTask(handler);
		myHttpTask.execute(listTag, listHead, lisValue);
	}

	private void deviceControl(int sensor) {//0是pm2.5,1是co2
		// Polling stops so no status query overlaps the control request; the handler restarts it
		// for both control outcomes.
		cancelTimerQuery();
		dialogLoad.setMessage("控制中...");
		dialogLoad.show();
		List<NameValuePair> listTag = new ArrayList<NameValuePair>();
		listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_AQM_CONTROL));
		listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_CONTROL));
		List<NameValuePair> listHead = new ArrayList<NameValuePair>();
		listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
		List<NameValuePair> lisValue = new ArrayList<NameValuePair>();
		lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
		// sensor 0 sends sjx "1"; any other sensor sends "5".
		if (sensor == 0)
			lisValue.add(new BasicNameValuePair("sjx", "1"));
		else
			lisValue.add(new BasicNameValuePair("sjx", "5"));
		MyHttpTask myHttpTask = new MyHttpTask(handler);
		myHttpTask.execute(listTag, listHead, lisValue);
	}

	//重新登录
	private void showReloginDialog() {
		// Built once with the relogin listener and reused on later token failures.
		if (dialog == null)
			dialog = new ReloginTipDialog(getContext(), listener);
		dialog.show();
	}

	public void startTimerQuery() {
		// Polling only runs while the fragment is added and shown, so a result that arrives after it
		// was hidden or destroyed starts no timer.
		if (!isAdded() || isHidden()) {
			return;
		}
		// The timer is created on demand because cancelTimerQuery discards it.
		if (queryTimer == null) {
			queryTimer = new Timer();
		}
		// Any earlier task is cancelled before a new one is scheduled, so at most one periodic
		// query runs; the first fires 5 s from now, then every 5 s.
		if (queryTimer != null && queryTask != null) {
			queryTask.cancel();
		}
		queryTask = new QueryTask();
		queryTimer.schedule(queryTask, TIME_SCHEDULE, TIME_SCHEDULE);
	}

	public void cancelTimerQuery() {
		// queryTask is always set right after queryTimer is created, so it is non-null whenever
		// the timer exists.
		if (queryTimer != null) {
			queryTask.cancel();
			queryTimer.cancel();
			queryTimer = null;
		}
		Log.d(tag,"cancelTimerQuery");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This stops polling and the detection countdowns and closes the loading dialog, so no
		// further queries or ticks run after teardown.
		cancelTimerQuery();
		pm25CDTimer.cancel();
		co2CDTimer.cancel();
		dimissLoadView();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelTimerQuery();
	}

	private class QueryTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			// TIME_SCHEDULE doubles as the message code; posting through queryHandler moves the
			// query off the Timer thread onto the looper of the thread that built the fragment.
			message.what = TIME_SCHEDULE;
			queryHandler.sendMessage(message);
		}
	}

	private Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TIME_SCHEDULE) getEnvironmentData();
			super.handleMessage(msg);
		}
	};

	{
		// Ticks every 1000 ms for 38000 ms; the counter starts at 36, so the first tick shows 35,
		// and values below 1 show as "0".
		pm25CDTimer = new CountDownTimer(38000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_pm_time.setVisibility(View.VISIBLE);
				pm25Timer--;
				tv_pm_time
						.setText((pm25Timer < 1 ? "0" : pm25Timer + ""));
			}

			@Override
			public void onFinish() {
				// Also called directly from onHiddenChanged after cancel, so it must fully restore
				// the idle state.
				isDetector = false;
				tv_pm_time.setVisibility(View.INVISIBLE);
				pm25Timer = 36;
				tv_pm_time.setText(pm25Timer + "");
				resetBtn();
			}
		};
		// Same pattern over 62000 ms starting from 61, so the first tick shows 60.
		co2CDTimer = new CountDownTimer(62000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				co2Timer--;
				tv_co2_time.setVisibility(View.VISIBLE);
				tv_co2_time
						.setText((co2Timer < 1 ? "0" : co2Timer + ""));
			}

			@Override
			public void onFinish() {
				isDetector = false;
				tv_co2_time.setVisibility(View.INVISIBLE);
				co2Timer = 61;
				tv_co2_time.setText(co2Timer + "");
				resetBtn();
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every result closes the loading dialog, including the one deviceControl shows.
				dimissLoadView();
				switch (msg.what) {
                    case HttpConst.TOKEN_DEAC://重新登录
                        if (isAdded()) {
                            showReloginDialog();
                        }
                        break;
                    case HttpConst.DEVICE_GETDATA_AQM_SUCCESS://数据查询成功
		                // The fragment may be detached when the result arrives, so the UI is only
		                // touched while it is added. startTimerQuery itself skips a detached or hidden
		                // fragment.
		                if (isAdded()) {
			                updateUI();
		                }
                        // Each response reschedules polling, so the next query fires 5 s after
                        // this one returns.
                        startTimerQuery();
                        break;
                    case HttpConst.DEVICE_GETDATA_AQM_FAIL://数据查询失败
	                    if (isAdded()) {
		                    Toast.makeText(getActivity(),"数据查询失败，稍后请重试",Toast.LENGTH_LONG).show();
	                    }
                        startTimerQuery();
                        break;
                    case HttpConst.DEVICE_CONTROL_AQM_SUCCESS://控制成功
                        startTimerQuery();
                        break;
                    case HttpConst.DEVICE_CONTROL_AQM_FAIL://控制失败
	                    startTimerQuery();
	                    if (isAdded()) {
		                    Toast.makeText(getActivity(),"检测失败，请确认后重试",Toast.LENGTH_LONG).show();
	                    }
                        break;
                    // Only refreshes the display and leaves polling as it is.
                    case HttpConst.DEVICE_RET_STATUS_AQM_SUCCESS://刷新界面
                        if (isAdded()) {
                            updateUI();
                        }
                        break;
                    default:
                        break;
				}
				super.handleMessage(msg);
			}
		};
		listener = new ReloginTipDialog.relogInListener() {
			@Override
			public void reLogIn() {
				// Auto-login is turned off and committed synchronously before LaunchActivity
				// starts, then this activity and MainActivity.instances are finished.
				editor.putBoolean("isAutoLogin",false);
				editor.commit();
				Intent intent=new Intent(getContext(), LaunchActivity.class);
				startActivity(intent);
				getActivity().finish();
				MainActivity.instances.finish();
			}
		};
	}
}
