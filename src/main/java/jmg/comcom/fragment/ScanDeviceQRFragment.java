/*
 * Scans a device-sharing QR code with the camera and sends it to the server to add the shared
 * device for the logged-in user. The ZXingView delegate calls onScanQRCodeSuccess, which splits a
 * code containing "!" into a share code and a time. bindShareDevice posts them, together with the
 * token and userID from the "log_info" preferences, through MyHttpTask. dataHandler then acts on
 * the result code: it returns to the host's device page for activity.FROM_TO_ADD, shows a toast,
 * or asks the user to log in again. The camera runs only while the fragment is started and not
 * hidden.
 */
package jmg.comcom.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.bean.HttpConst;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.core.QRCodeView;
import jmg.comcom.utils.zxing.ZXingView;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * Description:二维码扫描
 */
public class ScanDeviceQRFragment extends BaseDeviceFragment implements QRCodeView.Delegate {
	/**
	 * Camera preview and decoder; setDelegate(this) routes decoded text to onScanQRCodeSuccess and
	 * open failures to onScanQRCodeOpenCameraError.
	 */
	private ZXingView mQRCodeView;
	private View view;
	private TextView tvScanDeviceType;
	private ImageView mIVQRCodeBack;
	/**
	 * The "log_info" store supplies the token and userID for the request; editor is used only on
	 * relogin to clear isAutoLogin.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Created on the first token expiry and reused for later ones.
	 */
	private ReloginTipDialog dialog;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_scan_device,null);
		// initView must run first, because initData and initHandler use the views it looks up.
		initView();
		initData();
		initHandler();
		return view;
	}

	private void initView() {
		tvScanDeviceType = (TextView) view.findViewById(R.id.tv_scan_device_type);
		mIVQRCodeBack = (ImageView) view.findViewById(R.id.iv_QR_Code_Back);
		mQRCodeView = (ZXingView) view.findViewById(R.id.zbarview);
		mQRCodeView.setDelegate(this);
	}

	private void initData() {
		preferences = activity.getSharedPreferences("log_info", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The label names the device type being added; an enum value not listed here keeps the
		// layout's text.
		switch (activity.FROM_TO_ADD){
			case ENVIRONMENT:
				tvScanDeviceType.setText("环境仪");
				break;
			case WIND:
				tvScanDeviceType.setText("洁净新风机");
				break;
			case SIGNAL:
				tvScanDeviceType.setText("新风肺保");
				break;
		}
	}

	private void initHandler() {
		mIVQRCodeBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the page of the device type the user came from; the scan failure
				// and the handler reuse this same mapping.
				switch (activity.FROM_TO_ADD){
					case ENVIRONMENT:
						activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
						break;
					case WIND:
						activity.setFragment(DeviceMainActivity.FragmentMenu.WIND);
						break;
					case SIGNAL:
						activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
						break;
				}
			}
		});
	}

	/**
	 * This fragment is switched by show/hide, which does not run onStart or onStop. The label and
	 * the camera are therefore refreshed here each time it becomes visible, and the camera is
	 * closed each time it is hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			switch (activity.FROM_TO_ADD){
				case ENVIRONMENT:
					tvScanDeviceType.setText("环境仪");
					break;
				case WIND:
					tvScanDeviceType.setText("洁净新风机");
					break;
				case SIGNAL:
					tvScanDeviceType.setText("新风肺保");
					break;
			}
			// Restarts preview and scanning each time the fragment is shown, since hiding it
			// stopped the camera.
			mQRCodeView.startCamera();
			mQRCodeView.startSpotAndShowRect();
		} else {
			mQRCodeView.stopCamera();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
		// 开启摄像头并显示扫描框
		if (!isHidden()) {
			mQRCodeView.startCamera();
			mQRCodeView.startSpotAndShowRect();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the scanner view's resources before the fragment itself is torn down.
		mQRCodeView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// 关闭摄像头
		mQRCodeView.stopCamera();
	}

	/**
	 * 震动
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A 200 ms pulse for every decoded code, valid or not.
		vibrator.vibrate(200);
		Log.i("A", "扫码：05");
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		Log.i("str","----" + result);
		vibrate();
		// Scanning stops before the request, so no second result arrives while it is pending. With
		// limit -1, "abc!123" gives ["abc","123"], and "abc!" still gives ["abc",""], so index 1
		// always exists here.
		if (result.indexOf("!") != -1) {
			mQRCodeView.stopSpotAndHiddenRect();
			mQRCodeView.stopCamera();
			String shareCode[] = result.split("!", -1);
			bindShareDevice(shareCode[0], shareCode[1]);
		} else {
			// Any code without "!" sends no request and returns to the previous device page.
			Toast.makeText(activity, "非设备分享二维码，请确认后重试", Toast.LENGTH_LONG).show();
			switch (activity.FROM_TO_ADD){
				case ENVIRONMENT:
					activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
					break;
				case WIND:
					activity.setFragment(DeviceMainActivity.FragmentMenu.WIND);
					break;
				case SIGNAL:
					activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
					break;
			}
		}
	}

	@Override
	public void onCameraAmbientBrightnessChanged(boolean isDark) {

	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		Toast.makeText(activity, "打开相机出错,设置相机权限", Toast.LENGTH_SHORT).show();
		// Without a camera nothing can be scanned, so the whole host activity closes, not just
		// this page.
		activity.finish();
	}

	private void bindShareDevice(String code, String time) {
		// MyHttpTask gets three lists in order: call tag (method and methodTag), headers (token),
		// then body values. A missing preference is sent as an empty string.
		List<NameValuePair> listTag =new ArrayList<NameValuePair>();
		listTag.add(new BasicNameValuePair("method",HttpConst.METHOD_ADD_SHARE_DEVICE));
		listTag.add(new BasicNameValuePair("methodTag",HttpConst.NO_TAG));

		List<NameValuePair> listHead =new ArrayList<NameValuePair>();
		listHead.add(new BasicNameValuePair("token", preferences.getString("token","")));

		List<NameValuePair> lisValue =new ArrayList<NameValuePair>();
		lisValue.add(new BasicNameValuePair("user_id",preferences.getString("userID","")));
		lisValue.add(new BasicNameValuePair("codeinfo",code));
		lisValue.add(new BasicNameValuePair("time",time));

		MyHttpTask myHttpTask =new MyHttpTask(dataHandler);
		myHttpTask.execute(listTag,listHead,lisValue);
	}

	/**
	 * Success and an expired share code both leave this page. DEVICE_ADD_SHARE_FAIL only shows a
	 * toast, so the fragment stays with its camera stopped until it is hidden and shown again or
	 * restarted.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConst.DEVICE_ADD_SHARE_SUCCESS: // 添加分享设备成功
					switch (activity.FROM_TO_ADD) {
						case ENVIRONMENT:
							activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
							break;
						case WIND:
							activity.setFragment(DeviceMainActivity.FragmentMenu.WIND);
							break;
						case SIGNAL:
							activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
							break;
					}
					break;
				case HttpConst.DEVICE_ADD_SHARE_FAIL: // 添加分享设备失败
					Toast.makeText(activity, "添加分享设备失败，稍后请重试", Toast.LENGTH_LONG).show();
					break;
				case HttpConst.FAIL: // 共享码失效
					Toast.makeText(activity, "共享码失效，请重新生成", Toast.LENGTH_LONG).show();
					switch (activity.FROM_TO_ADD) {
						case ENVIRONMENT:
							activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
							break;
						case WIND:
							activity.setFragment(DeviceMainActivity.FragmentMenu.WIND);
							break;
						case SIGNAL:
							activity.setFragment(DeviceMainActivity.FragmentMenu.SIGNAL);
							break;
					}
					break;

				case HttpConst.TOKEN_DEAC: // 重新登录
					showReloginDialog();
					break;

			}

			super.handleMessage(msg);
		}

	};

	private void showReloginDialog(){
		if(dialog==null){
			dialog = new ReloginTipDialog(activity,listener);
		}

		dialog.show();
	}

	ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
		@Override
		public void reLogIn() {
			// commit writes the flag synchronously before LaunchActivity starts. Both the host and
			// MainActivity.instances are then finished.
			editor.putBoolean("isAutoLogin",false);
			editor.commit();
			Intent intent = new Intent(activity, LaunchActivity.class);
			startActivity(intent);
			activity.finish();
			MainActivity.instances.finish();
		}
	};
}
