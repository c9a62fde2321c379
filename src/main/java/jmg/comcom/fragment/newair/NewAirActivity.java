/*
 * Hosts the new-air device screen with three tabs: device, energy and faults. They share one
 * FrameLayout, and setFragment hides every tab, then adds the chosen fragment on its first visit
 * or shows it again later. The activity exposes itself and a Handler through static fields so
 * other code can post to it: message 0 starts a breathing fade on the fault tab icon, 1 lets that
 * fade stop, and 2 hides the soft keyboard. The breathing effect is two AlphaAnimations that
 * restart each other, gated by the static isDoingDH flag. The settings icon sets
 * HttpConst.deviceMenu and opens NewAirSetActivity.
 */
package jmg.comcom.fragment.newair;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jmg.comcom.MyApplication;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.yuanda.yuanda.R;

public class NewAirActivity extends FragmentActivity {
	
	private RelativeLayout rlDevice,rlEnergy,rlFault;
	private ImageView ivDevice,ivEnergy,ivFault,ivBack,ivSet;
	private FrameLayout frameLayout;
	private FragmentManager manager;

	private NewAirMachineFragment windFragment;
	private EnergyFragment energyFragment;
	private FaultFragment faultFragment;
	private TextView title;

	/**
	 * Duration in milliseconds of each half of the breathing effect, so one fade out plus fade in
	 * lasts 1600 ms.
	 */
	private final int BREATH_INTERVAL_TIME = 800;
	private AlphaAnimation animationFadeIn;
	private AlphaAnimation animationFadeOut;

	private boolean isDestroy = false;
    public Dialog dialog;
	/**
	 * Static so that code outside this activity can post fault states to it. Each new instance
	 * replaces it during init, and it is cleared with instance when that activity is destroyed.
	 */
	public static Handler faultHander;
	/**
	 * Static, so it outlives an instance. The fade-in end only starts the next fade-out while this
	 * is true, so clearing it ends the loop once the running fade-in finishes, with the icon at
	 * full alpha.
	 */
	private static Boolean isDoingDH =true;

	/**
	 * Points at the newest created instance; onDestroy clears it only when it still refers to the
	 * activity being destroyed.
	 */
	public static NewAirActivity instance;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newair);
		instance = this;
		init();
	}
	private void init(){	
		// Reset because the static flag may have been left false by an earlier instance.
		isDoingDH = true;
		toast=Toast.makeText(this,"无记录",Toast.LENGTH_SHORT);
		rlDevice=(RelativeLayout) findViewById(R.id.rl_new_air_set_device);
		rlEnergy=(RelativeLayout)findViewById(R.id.rl_energy);
		rlFault=(RelativeLayout)findViewById(R.id.rl_fault);
		ivDevice=(ImageView)findViewById(R.id.iv_new_air_set_device);
		ivEnergy=(ImageView) findViewById(R.id.iv_energy);
		ivFault=(ImageView)findViewById(R.id.iv_fault);
		frameLayout=(FrameLayout)findViewById(R.id.fl_new_air_set_wind);
		title=(TextView)findViewById(R.id.tv_title);
		ivBack=(ImageView)findViewById(R.id.iv_back);
		ivSet=(ImageView)findViewById(R.id.iv_more);
		title.setVisibility(View.VISIBLE);
		ivSet.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		// The manager must exist before setFragment(1) below, which opens the device tab by
		// default.
		manager=getSupportFragmentManager();
		
		rlDevice.setOnClickListener(new Click(1));
		rlEnergy.setOnClickListener(new Click(2));
		rlFault.setOnClickListener(new Click(3));
		// Runs after all views are bound because setFragment changes the tab icons, the settings
		// icon and the title.
		setFragment(1);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				Log.d("PPPPP","TTTTT:YYYYY");
			}
		});

		ivSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpConst.deviceMenu=2;
				Intent intent = new Intent(NewAirActivity.this,NewAirSetActivity.class);
				startActivity(intent);
			}
		});

        // Alpha moves between 0.3 and 1.0, so the icon never fades out completely.
        animationFadeIn = new AlphaAnimation(0.3F,1.0F);
        animationFadeIn.setDuration(BREATH_INTERVAL_TIME);
        animationFadeOut = new AlphaAnimation(1.0F,0.3F);
        animationFadeOut.setDuration(BREATH_INTERVAL_TIME);
        //监听动画
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Only this listener checks the flag; the fade-out listener always starts the
                // fade-in, so the loop always stops here.
                if(isDoingDH) {
                    ivFault.startAnimation(animationFadeOut);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //监听动画
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ivFault.startAnimation(animationFadeIn);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Public so other code can use it; it cannot be dismissed by touching outside it.
        dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);

		// The no-argument Handler binds to the looper of the thread running init, the UI thread,
		// so messages from other threads are handled there.
		faultHander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					case 0://有故障
						// Message 0 starts breathing unless the fault tab is showing, also after
						// message 1 has stopped it.
						if (faultFragment == null || faultFragment.isHidden()){
							isDoingDH = true;
							ivFault.startAnimation(animationFadeOut);
						}
						break;
					case 1://无故障
						isDoingDH = false;
						break;
					case 2://隐藏软以键盘
						// peekDecorView returns null when the window has no decor view yet; in
						// that case nothing is hidden.
						View view = getWindow().peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Hides the keyboard only when the input method is active and some view has focus with a
	 * window token, using HIDE_NOT_ALWAYS.
	 */
	public void hideKeyBoard() {
		//拿到InputMethodManager
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		//如果window上view获取焦点 && view不为空
		if (imm.isActive() && getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
			//拿到view的token 不为空
			//表示软键盘窗口总是隐藏，除非开始时以显示的照样不会被隐藏
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	/**
	 * Converts density-independent pixels to pixels with the display density; for example, 16 dp
	 * at density 2.0 gives 32 px.
	 */
	public static float dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}
	Toast toast;
	/**
	 * Accepts 1 to 3; other values change nothing, not even hiding. Each tab is created lazily and
	 * kept, so its state survives tab switches. commitAllowingStateLoss does not throw when called
	 * after the state has been saved.
	 */
	private void setFragment(int i) {
		switch (i) {
		case 1:
			hide();
			if (windFragment == null) {
				windFragment = new NewAirMachineFragment();
				manager.beginTransaction().add(R.id.fl_new_air_set_wind, windFragment).commitAllowingStateLoss();
			} else {
				manager.beginTransaction().show(windFragment).commitAllowingStateLoss();
			}
						
			ivSet.setVisibility(View.VISIBLE);
			// The title appends the device type of the application's current model.
			title.setText("洁净新风机"+MyApplication.getApplication().getCurModel().getDeviceType());
			ivDevice.setBackgroundResource(R.mipmap.tabaar_dev_press);
			break;
		case 2:
			hide();
			if (energyFragment == null) {
				energyFragment = new EnergyFragment();
				manager.beginTransaction().add(R.id.fl_new_air_set_wind, energyFragment).commitAllowingStateLoss();
			} else {
				manager.beginTransaction().show(energyFragment).commitAllowingStateLoss();
			}
			ivSet.setVisibility(View.GONE);
			ivEnergy.setBackgroundResource(R.mipmap.tabbar_pow_press);
			// A fixed energy title is used when the current device name equals the default name
			// string; otherwise the device name is followed by the energy suffix.
			title.setText(MyApplication.getApplication().getCurModel().getDeviceName().equals("新风机")?"洁净新风机能耗":MyApplication.getApplication().getCurModel().getDeviceName()+"能耗");
			break;
		case 3:
			hide();
			if (faultFragment == null) {
				faultFragment = new FaultFragment();
				manager.beginTransaction().add(R.id.fl_new_air_set_wind, faultFragment).commitAllowingStateLoss();
			} else {
				manager.beginTransaction().show(faultFragment).commitAllowingStateLoss();
			}
			ivSet.setVisibility(View.GONE);
			ivFault.setBackgroundResource(R.mipmap.tabbar_error_press);
			title.setText("异常/故障");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides all created fragments in one transaction, then resets every tab icon, so the caller
	 * only has to set the pressed icon of the chosen tab.
	 */
	private void hide() {
		FragmentTransaction transaction=manager.beginTransaction();
		if (windFragment!=null){
			transaction.hide(windFragment);
		}
		if (energyFragment!=null){
			transaction.hide(energyFragment);
		}
		if (faultFragment!=null){
			transaction.hide(faultFragment);
		}
		transaction.commitAllowingStateLoss();
		resetIcon();
	}

	private void resetIcon() {
		ivDevice.setBackgroundResource(R.mipmap.tabaar_dev_normal);
		ivEnergy.setBackgroundResource(R.mipmap.tabbar_pow_normal);
		ivFault.setBackgroundResource(R.mipmap.tabbar_error_normal);
	}
	
	/**
	 * Setting isDoingDH to true here does not restart the breathing; only handler message 0 starts
	 * it. Opening the fault tab clears the flag so the loop ends.
	 */
	private class Click implements View.OnClickListener{
		private int index;
		public Click(int i) {
			index=i;;
		}
		@Override
		public void onClick(View view) {
			switch (index) {
			case 1:
				setFragment(1);
				isDoingDH = true;
				break;
			case 2:
				setFragment(2);
				isDoingDH = true;
				break;
			case 3:
				setFragment(3);
				isDoingDH = false;
				break;
			default:
				break;
			}
		}
		
	}


	@Override
	protected void onDestroy() {
		Log.e("cjh", "销毁新风界面");
		// Clears the statics only if they still belong to this instance, so destroying an older
		// instance later does not remove a newer one's handler.
		isDestroy = true;
		if (instance == this) {
			instance = null;
			faultHander = null;
		}
		super.onDestroy();
	}
	}
