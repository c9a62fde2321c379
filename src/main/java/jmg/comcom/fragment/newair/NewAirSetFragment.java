/*
 * Shows and sends the settings of the current fresh-air device: filter-cleaning rows, the outdoor
 * city and a two-choice dust option. On creation it finds the views, reads the device id and login
 * token store, fills the screen from the shared model in MainActivity.newAirDeviceModel, and
 * attaches click handlers. Each tap calls deviceControl, which shows a blocking load dialog and
 * sends a control request through MyHttpTask. The handler gets the result: a control success
 * starts a status query, and a query success redraws the screen with updateUI. An expired token
 * opens a relogin dialog that clears auto-login and returns to LaunchActivity.
 */
package jmg.comcom.fragment.newair;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class NewAirSetFragment extends BaseDeviceFragment
{

	private View view;

	private ImageView ivNewAirSetBack;
	private TextView tvNewAirSetTitle;
	
	/**
	 * The three clean texts send the same property "28"; only the position of the 1 in the value
	 * differs.
	 */
	private TextView tvNewAirSetCuClean;//粗效滤网清洗
	private TextView tvNewAirSetJingClean;//静电滤网清洗
	private TextView tvNewAirSetGaoClean;//高效滤网清洗
	
	private TextView tvNewAirSetCity;//设置城市

	private RelativeLayout rlNewAirSetCuQing;
	private RelativeLayout rlNewAirSetJingQing;
	private RelativeLayout rlNewAirSetGaoQing;
	private RelativeLayout rlNewAirSetCity;
	private RelativeLayout rlNewAirSetDust;
	private RelativeLayout rlNewAirSetDustWu;
	private RelativeLayout rlNewAirSetDustYou;
	
	private ImageView ivNewAirSetDustYou;
	private ImageView ivNewAirSetDustWu;
	
	/**
	 * Opened on the "log_info" file; it supplies the token for every request and keeps the
	 * isAutoLogin flag.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Read once in initData, so every request targets the device that was current when the view
	 * was built.
	 */
	private String deviceID;

	private ReloginTipDialog dialog;
	
	private SyLoadView dialogLoad;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// initView must run before initData and initHandler, since both use the views it finds.
		view = inflater.inflate(R.layout.fragment_new_air_set,null);
		initView();
		initData();
		initHandler();
		
		// Built after the handlers are attached but before any tap can reach deviceControl, so it
		// is never null when used there.
		dialogLoad = new SyLoadView(getActivity());
		dialogLoad.setMessage("加载中...");
		dialogLoad.setCancelable(false);
		dialogLoad.setCanceledOnTouchOutside(false);
		return view;
	}
	
	private void showLoadView()
	{
		dialogLoad.show();
	}

	private void dimissLoadView()
	{
		dialogLoad.dismiss();
	}
	
	private void initView()
	{
		ivNewAirSetBack = (ImageView) view.findViewById(R.id.iv_back);
		tvNewAirSetTitle = (TextView) view.findViewById(R.id.tv_title);
		tvNewAirSetCuClean = (TextView) view.findViewById(R.id.tv_new_air_set_cu_clean);
		tvNewAirSetJingClean = (TextView) view.findViewById(R.id.tv_new_air_set_jing_clean);
		tvNewAirSetGaoClean = (TextView) view.findViewById(R.id.tv_new_air_set_gao_clean);
		tvNewAirSetCity = (TextView) view.findViewById(R.id.tv_new_air_set_city_name);

		rlNewAirSetCuQing = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_cu);
		rlNewAirSetJingQing = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_jing);
		rlNewAirSetGaoQing = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_gao);
		rlNewAirSetDust = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_dust);
		rlNewAirSetCity = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_city);
		rlNewAirSetDustWu = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_dust_wu);
		rlNewAirSetDustYou = (RelativeLayout) view.findViewById(R.id.rl_new_air_set_dust_you);
		ivNewAirSetDustYou = (ImageView) view.findViewById(R.id.iv_new_air_set_dust_you);
		ivNewAirSetDustWu = (ImageView) view.findViewById(R.id.iv_new_air_set_dust_wu);
	}

	private void initData()
	{
		preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// If the current device changes later, this fragment keeps sending to the old id.
		deviceID =MyApplication.getApplication().getCurModel().getDeviceId();
		
		ivNewAirSetBack.setVisibility(View.VISIBLE);
		tvNewAirSetTitle.setVisibility(View.VISIBLE);
		tvNewAirSetTitle.setText("洁净新风机" + MyApplication.getApplication().getCurModel().getDeviceType());
		// The fragment is normally attached while onCreateView runs, so the first fill usually
		// happens here, before any network reply.
		if (isAdded())
		{
			updateUI();
		}
	}
	
	private void initHandler()
	{
		ivNewAirSetBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.finish();
			}
		});
		
		tvNewAirSetCuClean.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The value is three pipe-separated flags; the one set to 1 matches the tapped
				// row.
				deviceControl("28", "1|0|0");
			}
		});

		tvNewAirSetJingClean.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deviceControl("28", "0|1|0");
			}
		});

		tvNewAirSetGaoClean.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deviceControl("28", "0|0|1");
			}
		});
		
		rlNewAirSetDustWu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rebuilds the five-field value from the shared model and changes only the third
				// field to "0"; the other four are sent back unchanged.
				deviceControl("20", MainActivity.newAirDeviceModel.getNewAirCO2Speed()
						+ "|" + MainActivity.newAirDeviceModel.getNewAirDustMode()
						+ "|" + "0"
						+ "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst()
						+ "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
				// The radio icons flip at once, before the device replies; a later query redraws
				// them from the model's dust speed.
				ivNewAirSetDustWu.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
				ivNewAirSetDustYou.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
			}
		});
		
		rlNewAirSetDustYou.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same value as the other choice except that the third field is "1".
				deviceControl("20", MainActivity.newAirDeviceModel.getNewAirCO2Speed()
						+ "|" + MainActivity.newAirDeviceModel.getNewAirDustMode()
						+ "|" + "1"
						+ "|" + MainActivity.newAirDeviceModel.getNewAirDustFirst()
						+ "|" + MainActivity.newAirDeviceModel.getNewAirDustSetData());
				ivNewAirSetDustWu.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
				ivNewAirSetDustYou.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
			}
		});
	}
	
	private void updateUI()
	{
		// Only device types whose name contains "SG" can show the Cu row; for every other type it
		// stays hidden.
		if(MyApplication.getApplication().getCurModel().getDeviceType().indexOf("SG") != -1)
		{
			// The row shows when the difference is 168 or less; for example 500 minus 400 gives
			// 100, so it shows. Integer.valueOf throws NumberFormatException if either string is
			// not a whole number, and that stops the rest of the redraw.
			if((Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirCuZhou()) - Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirCuUseTime())) <= 168)
			{
				rlNewAirSetCuQing.setVisibility(View.VISIBLE);
			}
			else
			{
				rlNewAirSetCuQing.setVisibility(View.GONE);
			}
		}
		else
		{
			rlNewAirSetCuQing.setVisibility(View.GONE);
		}
		
		// The Jing row does not depend on the device type and is checked for every model.
		if((Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirJingZhou()) - Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirJingUseTime())) <= 168)
		{
			rlNewAirSetJingQing.setVisibility(View.VISIBLE);
		}
		else
		{
			rlNewAirSetJingQing.setVisibility(View.GONE);
		}
		
		if(MyApplication.getApplication().getCurModel().getDeviceType().indexOf("SG") != -1)
		{
			if((Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirGaoZhou()) - Integer.valueOf(MainActivity.newAirDeviceModel.getNewAirGaoUseTime())) <= 168)
			{
				rlNewAirSetGaoQing.setVisibility(View.VISIBLE);
			}
			else
			{
				rlNewAirSetGaoQing.setVisibility(View.GONE);
			}
		}
		else
		{
			rlNewAirSetGaoQing.setVisibility(View.GONE);
		}
		
		// Dust mode "0" hides both the city and dust rows; any other value shows them.
		if(MainActivity.newAirDeviceModel.getNewAirDustMode().equals("0"))
		{
			rlNewAirSetCity.setVisibility(View.GONE);
			rlNewAirSetDust.setVisibility(View.GONE);
		}
		else
		{
			rlNewAirSetCity.setVisibility(View.VISIBLE);
			rlNewAirSetDust.setVisibility(View.VISIBLE);
		}
		
		tvNewAirSetCity.setText(MainActivity.newAirDeviceModel.getNewAirOutCity());
		
		// A dust speed of "0" marks the Wu choice, the same value the Wu tap sends as the third
		// field.
		if(MainActivity.newAirDeviceModel.getNewAirDustSpeed().equals("0"))
		{
			ivNewAirSetDustWu.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
			ivNewAirSetDustYou.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
		}
		else
		{
			ivNewAirSetDustWu.setImageDrawable(getResources().getDrawable(R.mipmap.rb_normal));
			ivNewAirSetDustYou.setImageDrawable(getResources().getDrawable(R.mipmap.rb_press));
		}
	}
	
	private void deviceControl(String tag, String value)
	{
		// The message is changed to "控制中..." here and is not set back to "加载中...".
		dialogLoad.setMessage("控制中...");
		showLoadView();
		List<NameValuePair> listTag = new ArrayList<>();
		listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHAIR_CONTROL));
		listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_CONTROL));
		List<NameValuePair> listHead = new ArrayList<>();
		// When no token is stored, an empty string is sent and the server decides what happens.
		listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
		List<NameValuePair> lisValue = new ArrayList<>();
		lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
		lisValue.add(new BasicNameValuePair("sjx", tag));
		lisValue.add(new BasicNameValuePair("cs", value));
		// The three lists are tags, header and body, in that order; the reply reaches this
		// fragment only through handler.
		MyHttpTask myHttpTask = new MyHttpTask(handler);
		myHttpTask.execute(listTag,listHead,lisValue);
	}
	
	/**
	 * Sent after every control success, with fixed "1" values, so the screen reflects what the
	 * device reports and not just what was asked.
	 */
	private void deviceRTQuery()
	{
		List<NameValuePair> listTag = new ArrayList<>();
		listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_FRESHAIR_CONTROL));
		listTag.add(new BasicNameValuePair("methodTag", HttpConst.DEVICE_RET_QUERY));
		List<NameValuePair> listHead = new ArrayList<>();
		listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
		List<NameValuePair> lisValue = new ArrayList<>();
		lisValue.add(new BasicNameValuePair("eq_guid", deviceID));
		lisValue.add(new BasicNameValuePair("sjx", "1"));
		lisValue.add(new BasicNameValuePair("cs", "1"));
		MyHttpTask myHttpTask = new MyHttpTask(handler);
		myHttpTask.execute(listTag,listHead,lisValue);
	}
	
	/**
	 * Each reply dismisses the load dialog first, whatever its kind, so no failure path leaves the
	 * screen blocked.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dimissLoadView();
			switch (msg.what)
			{
				case HttpConst.DEVICE_RET_STATUS_AIR_SUCCESS:
					// Replies can arrive after the fragment is detached, so UI work and toasts are
					// skipped in that case.
					if (isAdded())
					{
						updateUI();
					}
					break;

				case HttpConst.DEVICE_GETDATA_AIR_SUCCESS:
					if (isAdded())
					{
						updateUI();
					}
					break;

				case HttpConst.TOKEN_DEAC:
					showReloginDialog();
					break;

				case HttpConst.DEVICE_CONTROL_AIR_FAIL:
					if (isAdded())
					{
						Toast.makeText(getActivity(), "控制失败，请确认后重试", Toast.LENGTH_LONG).show();
					}
					break;

				case HttpConst.DEVICE_CONTROL_AIR_SUCCESS:
					// No redraw here; the screen changes only when the follow-up query succeeds.
					deviceRTQuery();
					break;

				case HttpConst.DEVICE_GETDATA_AIR_FAIL:
					if (isAdded())
					{
						Toast.makeText(getActivity(), "数据查询失败，稍后请重试", Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Created lazily and reused, so repeated expired-token replies show the same dialog.
	 */
	private void showReloginDialog()
	{
		if (dialog == null)
		{
			dialog = new ReloginTipDialog(activity, listener);
		}
		dialog.show();
	}

	ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener()
	{
		@Override
		public void reLogIn()
		{
			// commit writes synchronously, so the flag is stored before LaunchActivity starts and
			// reads it.
			editor.putBoolean("isAutoLogin",false);
			editor.commit();
			Intent intent = new Intent(activity, LaunchActivity.class);
			startActivity(intent);
			// The host activity and then the other open screens are closed, so returning cannot
			// land on a logged-out device page.
			activity.finish();
			// MainActivity's static instance must be non-null here, or this throws.
			if (NewAirActivity.instance != null)
			{
				NewAirActivity.instance.finish();
			}
			MainActivity.instances.finish();
		}
	};
}
