/*
 * Runs a multi-step sign-up screen in which one layout panel is shown at a time: an account panel
 * with a verification code (phone or email), then password, then password confirmation, then name,
 * sex and birthday. backFlag records the current step so the back arrow can walk backward through
 * the panels. phoneOrEmail chooses the verification request and which code label the countdown
 * updates. Code and registration requests go out through MyHttpTask, whose result codes come back
 * to the handler, which shows a toast and closes the screen on success. A Timer-driven countdown
 * blocks repeated code requests until it ends or is cancelled.
 */
package jmg.comcom.yuanda;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jmg.comcom.bean.HttpConst;
import jmg.comcom.utils.Helper;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.CustomSexDialog;
import jmg.comcom.view.datepicker.CustomDatePicker;
import jmg.comcom.view.datepicker.DateFormatUtils;
import jmg.comcom.view.wheelview.OnWheelScrollListener;
import jmg.comcom.view.wheelview.WheelView;
import jmg.comcom.view.wheelview.adapter.ArrayWheelAdapter;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class RegiserActivity extends Activity {
	private View view;
	private RelativeLayout rlRegisterPhone, rlRegisterEmail, rlRegisterPwd, rlRegisterConfirmPwd, rlRegisterUserInfo;
	private LinearLayout llRegisterPhoneXieyi, llRegisterEmailXieyi;
	private ImageView ivBack, ivRegisterPhoneXieyi, ivRegisterEmailXieyi, ivRegisterPwd,
	ivRegisterConfirmPwd;
	private TextView tvTitle, tvRegisterPhoneCode,
	tvRegisterEmailCode, tvRegisterPhoneXiyi, tvRegisterEmailXiyi,
	tvRegisterToPhone, tvRegisterToEmail,
	tvRegisterUserSex, tvRegisterUserBothday,tvRegisterUserSexSelec,
	tvRegisterUserBothdaySelec;
	private EditText etRegisterPhone, etRegisterEmail, etRegisterPhoneCode, etRegisterEmailCode,
	etRegisterPwd, etRegisterConfirmPwd, etRegisterUserName;
	private Button btnRegisterPhoneNext, btnRegisterEmailNext, btnRegisterPwdNext, btnRegisterConfirmPwdNext, btnRegisterOk;

	private CustomDatePicker mDatePicker;
	
	/**
	 * Index of the visible panel: 0 is account entry, 1 is password, 2 is confirm password and 3
	 * is user info. Each Next button raises it and the back arrow lowers it.
	 */
	private int backFlag = 0;
	/**
	 * 0 for phone, 1 for email. The switch links set it, and it is read when building the code
	 * request, restoring label text and ticking the countdown.
	 */
	private int phoneOrEmail = 0;
	// 获取验证码程序
	private Timer getCodetimer;
	/**
	 * Only the latest task is kept, so a new request can cancel the old countdown before
	 * scheduling another.
	 */
	private GetCodeTimerTask getCodeTimerTask;
	/**
	 * Seconds left on the countdown. Each tick subtracts one, and cancelGetCodeTimer puts it back
	 * to 120.
	 */
	private int codeTime = 120;

	/**
	 * Index order matters: the wheel position in showSetSexDialog indexes this array, and
	 * sendRegister maps the first entry to sex "1" and anything else to "0".
	 */
	private String[] sexItem = { "男性", "女性" };// 选择项
	/**
	 * When isPwdLock or isConfirmLock is true, the matching field shows plain text. isPXieyi and
	 * isEXieyi gate the phone and email Next buttons.
	 */
	private Boolean isPXieyi = false, isEXieyi = false, isPwdLock = false, isConfirmLock = false;
	private String userAccount, userName, userPwd, userConfirmPwd, userSex, userBothday;
	private String codeAccount;//验证码发送到的账号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regiser);

		// initView must run before initData and initListener, since both dereference the views it
		// looks up.
		initView();
		initData();
		initListener();
	}

	private void initData() {
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("注册");
		
		//初始化时间选择控件
		initDatePicker();		
	}

	/**
	 * Created as a field on the main thread, so results that MyHttpTask posts here are handled on
	 * the UI thread and may touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConst.ACCOUN_HAS_REGSTER:				
					// When this code arrives, the verification request is sent again for the
					// current userAccount and phoneOrEmail.
					getCheckCode();				
					break;
				case HttpConst.SUCCESS:				
					Toast.makeText(RegiserActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();				
					break;
				case HttpConst.ACCOUN_NO_REGSTER:				
					Toast.makeText(RegiserActivity.this, "该账号未注册，请确认后重试", Toast.LENGTH_LONG).show();				
					break;
				case HttpConst.ACCOUN_REGSTER_SUCCESS://注册成功				
					Toast.makeText(RegiserActivity.this, "注册成功", Toast.LENGTH_LONG).show();
					// Closing the activity ends the flow, and onDestroy then stops any running
					// countdown.
					finish();				
					break;
				case HttpConst.ACCOUN_REGSTER_FAIL://注册失败				
					Toast.makeText(RegiserActivity.this, "账号注册失败，稍后请重试", Toast.LENGTH_LONG).show();				
					break;
				case HttpConst.ACCOUN_RESETPWD_SUCCESS:				
					Toast.makeText(RegiserActivity.this, "密码修改成功，请用新密码登录", Toast.LENGTH_LONG).show();
					finish();				
					break;
				case HttpConst.ACCOUN_RESETPWD_FAIL:				
					Toast.makeText(RegiserActivity.this, "密码修改失败，稍后请重试", Toast.LENGTH_LONG).show();				
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void initView() {
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRegisterPhoneCode = (TextView) findViewById(R.id.tv_register_phone_code);
		tvRegisterEmailCode = (TextView) findViewById(R.id.tv_register_email_code);
		tvRegisterPhoneXiyi = (TextView) findViewById(R.id.tv_register_phone_xieyi);
		tvRegisterEmailXiyi = (TextView) findViewById(R.id.tv_register_email_xieyi);
		tvRegisterToPhone = (TextView) findViewById(R.id.tv_register_to_phone);
		tvRegisterToEmail = (TextView) findViewById(R.id.tv_register_to_email);
		tvRegisterUserSex = (TextView) findViewById(R.id.tv_register_user_info_sex_show);
		tvRegisterUserBothday = (TextView) findViewById(R.id.tv_register_user_info_bothday_show);
		tvRegisterUserSexSelec = (TextView) findViewById(R.id.tv_register_user_info_sex);
		tvRegisterUserBothdaySelec = (TextView) findViewById(R.id.tv_register_user_info_bothday);
		
		rlRegisterPhone = (RelativeLayout) findViewById(R.id.rl_register_phone);
		rlRegisterPhone = (RelativeLayout) findViewById(R.id.rl_register_phone);
		rlRegisterEmail = (RelativeLayout) findViewById(R.id.rl_register_email);
		rlRegisterPwd = (RelativeLayout) findViewById(R.id.rl_register_pwd);
		rlRegisterConfirmPwd = (RelativeLayout) findViewById(R.id.rl_register_confirm_pwd);
		rlRegisterUserInfo = (RelativeLayout) findViewById(R.id.rl_register_user_info);
		
		etRegisterPhone = (EditText) findViewById(R.id.et_register_phone);
		etRegisterEmail = (EditText) findViewById(R.id.et_register_email);
		etRegisterPhoneCode = (EditText) findViewById(R.id.et_register_phone_code);
		etRegisterEmailCode = (EditText) findViewById(R.id.et_register_email_code);
		etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);
		etRegisterConfirmPwd = (EditText) findViewById(R.id.et_register_confirm_pwd);
		etRegisterUserName = (EditText) findViewById(R.id.et_register_user_info_name);
		
		btnRegisterPhoneNext = (Button) findViewById(R.id.btn_register_phone_next);
		btnRegisterEmailNext = (Button) findViewById(R.id.btn_register_email_next);
		btnRegisterPwdNext = (Button) findViewById(R.id.btn_register_pwd_next);
		btnRegisterConfirmPwdNext = (Button) findViewById(R.id.btn_register_confirm_pwd_next);		
		btnRegisterOk = (Button) findViewById(R.id.btn_register_ok);
		
		llRegisterPhoneXieyi = (LinearLayout) findViewById(R.id.ll_register_phone_xieyi_tag);
		llRegisterEmailXieyi = (LinearLayout) findViewById(R.id.ll_register_email_xieyi_tag);
		
		ivRegisterPhoneXieyi = (ImageView) findViewById(R.id.iv_register_phone_xieyi);
		ivRegisterEmailXieyi = (ImageView) findViewById(R.id.iv_register_email_xieyi);
		ivRegisterPwd = (ImageView) findViewById(R.id.iv_register_pwd_lock);
		ivRegisterConfirmPwd = (ImageView) findViewById(R.id.iv_register_confirm_pwd_lock);

	}

	private void initListener() {
		ivBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Each branch hides the current panel, shows the previous one and lowers backFlag
				// by one. At step 0 the screen closes instead.
				if(backFlag == 3){
					backFlag--;
					rlRegisterUserInfo.setVisibility(View.GONE);
					rlRegisterConfirmPwd.setVisibility(View.VISIBLE);
				}else if(backFlag == 2){
					backFlag--;
					rlRegisterConfirmPwd.setVisibility(View.GONE);
					rlRegisterPwd.setVisibility(View.VISIBLE);
				}else if(backFlag == 1){
					backFlag--;
					rlRegisterPwd.setVisibility(View.GONE);
					// The password panel is shared by both routes, so step 1 returns to whichever
					// account panel was last chosen.
					if(phoneOrEmail == 0){
						rlRegisterPhone.setVisibility(View.VISIBLE);
					}else{
						rlRegisterEmail.setVisibility(View.VISIBLE);
					}
					
				}else{
					finish();
				}				
			}
		});
		
		//密码是否明文显示
		ivRegisterPwd.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(isPwdLock){
					isPwdLock = false;
					ivRegisterPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
					// The masked variation hides the characters, while the VISIBLE_PASSWORD
					// variation below shows them as plain text.
					etRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  
				}else{
					isPwdLock = true;
					ivRegisterPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
					etRegisterPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   
				}
			}
		});
		//确认密码是否明文显示
		ivRegisterConfirmPwd.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(isConfirmLock){
					isConfirmLock = false;
					ivRegisterConfirmPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
					etRegisterConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  
				}else{
					isConfirmLock = true;
					ivRegisterConfirmPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
					etRegisterConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);   
				}
			}
		});
		
		//切换发送验证码方式
		tvRegisterToEmail.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// cancelGetCodeTimer runs after phoneOrEmail is changed, so it restores the send
				// text on the newly shown route's label and re-enables both labels.
				phoneOrEmail = 1;
				rlRegisterPhone.setVisibility(View.GONE);
				rlRegisterEmail.setVisibility(View.VISIBLE);
				cancelGetCodeTimer();
			}
		});
		tvRegisterToPhone.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				phoneOrEmail = 0;
				rlRegisterEmail.setVisibility(View.GONE);
				rlRegisterPhone.setVisibility(View.VISIBLE);
				cancelGetCodeTimer();
			}
		});
		
		//获取短信验证码
		tvRegisterPhoneCode.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checks run in order: empty input first, then format through
				// Helper.checkMobileNumber. Only a passing number starts the countdown and sends
				// the request.
				if(!etRegisterPhone.getText().toString().trim().equals("")){
					if(Helper.checkMobileNumber(etRegisterPhone.getText().toString().trim())){
						userAccount = etRegisterPhone.getText().toString().trim();
						// The countdown starts before the request, so both code labels are
						// disabled at once and a second tap is blocked.
						startGetCodeTimer();
						getCheckCode();
					}else{
						Toast.makeText(RegiserActivity.this, "手机号码格式错误，请输入正确的手机号码", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RegiserActivity.this, "请先输入手机号码", Toast.LENGTH_LONG).show();
				}			
				
			}
		});
		
		//获取邮箱验证码
		tvRegisterEmailCode.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!etRegisterEmail.getText().toString().trim().equals("")){
					// Same sequence as the phone route, but validated by Helper.checkEmail2 and
					// sent as an email request.
					if(Helper.checkEmail2(etRegisterEmail.getText().toString().trim())){
						userAccount = etRegisterEmail.getText().toString().trim();
						startGetCodeTimer();
						getCheckCode();
					}else{
						Toast.makeText(RegiserActivity.this, "邮箱格式错误，请输入正确的邮箱", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RegiserActivity.this, "请先输入邮箱", Toast.LENGTH_LONG).show();
				}				
			}
		});
		
		//手机注册同意协议
		llRegisterPhoneXieyi.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggles agreement and swaps its checkbox image. The phone Next button refuses to
				// advance until this is true.
				if(isPXieyi){
					isPXieyi = false;
					ivRegisterPhoneXieyi.setImageDrawable(getResources().getDrawable(R.mipmap.xuan_no));
				}else{
					isPXieyi = true;
					ivRegisterPhoneXieyi.setImageDrawable(getResources().getDrawable(R.mipmap.xuan));
				}				
			}
		});
		//邮箱注册同意协议
		llRegisterEmailXieyi.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isEXieyi){
					isEXieyi = false;
					ivRegisterEmailXieyi.setImageDrawable(getResources().getDrawable(R.mipmap.xuan_no));
				}else{
					isEXieyi = true;
					ivRegisterEmailXieyi.setImageDrawable(getResources().getDrawable(R.mipmap.xuan));
				}				
			}
		});
		
		btnRegisterPhoneNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				userAccount = etRegisterPhone.getText().toString().trim();
				if(!userAccount.equals("")){
					// Passes only when the account still equals codeAccount, the account the code
					// was requested for, and the typed code equals the code held in
					// MyHttpTask.userInfo. Example: a code is requested for one number and the
					// field is then edited to another, so the first comparison fails and the
					// wrong-code toast shows.
					if(userAccount.equals(codeAccount) && etRegisterPhoneCode.getText().toString().trim().equals(MyHttpTask.userInfo.getCheckCode())){
						if(isPXieyi){
							backFlag = 1;
							rlRegisterPhone.setVisibility(View.GONE);
							rlRegisterPwd.setVisibility(View.VISIBLE);
							// Leaving the account step stops the countdown and re-enables the code
							// labels.
							cancelGetCodeTimer();
						}else{
							Toast.makeText(RegiserActivity.this, "请先阅读服务声明并同意", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(RegiserActivity.this, "验证码不正确，请确认后重试", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RegiserActivity.this, "请先输入手机号码", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		btnRegisterEmailNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				userAccount = etRegisterEmail.getText().toString().trim();
				if(!userAccount.equals("")){
					// Same two comparisons as the phone route, applied to the email field and the
					// email code field.
					if(userAccount.equals(codeAccount) && etRegisterEmailCode.getText().toString().trim().equals(MyHttpTask.userInfo.getCheckCode())){
						if(isEXieyi){
							backFlag = 1;
							rlRegisterEmail.setVisibility(View.GONE);
							rlRegisterPwd.setVisibility(View.VISIBLE);
							cancelGetCodeTimer();
						}else{
							Toast.makeText(RegiserActivity.this, "请先阅读服务声明并同意", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(RegiserActivity.this, "验证码不正确，请确认后重试", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RegiserActivity.this, "请先输入邮箱", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//注册密码填写完毕并确认
		btnRegisterPwdNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!etRegisterPwd.getText().toString().trim().equals("")){
					// Length is measured after trim, so the accepted range is 6 to 20 characters
					// inclusive. Helper.checkUserPwd then checks the content.
					if((etRegisterPwd.getText().toString().trim().length()>=6) & (etRegisterPwd.getText().toString().trim().length()<=20)){
						if(Helper.checkUserPwd(etRegisterPwd.getText().toString().trim())){
							backFlag = 2;
							// Stored here so the confirmation step can compare against it.
							userPwd = etRegisterPwd.getText().toString().trim();
							rlRegisterPwd.setVisibility(View.GONE);
							rlRegisterConfirmPwd.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(RegiserActivity.this, "密码只能包含数字和字母，请确认后重试", Toast.LENGTH_LONG).show();
						}					
					}else{
						Toast.makeText(RegiserActivity.this, "密码长度不符合，请确认后重试", Toast.LENGTH_LONG).show();
					}					
				}else{
					Toast.makeText(RegiserActivity.this, "请先输入密码", Toast.LENGTH_LONG).show();
				}
				
			}
		});
				
		//确认密码填写完毕并确认
		btnRegisterConfirmPwdNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!etRegisterConfirmPwd.getText().toString().trim().equals("")){
					if((etRegisterConfirmPwd.getText().toString().trim().length()>=6) & (etRegisterConfirmPwd.getText().toString().trim().length()<=20)){
						// The comparison uses the stored userPwd rather than the password field,
						// so it must match the value accepted at step 1.
						if(etRegisterConfirmPwd.getText().toString().trim().equals(userPwd)){
							backFlag = 3;
							userConfirmPwd = etRegisterConfirmPwd.getText().toString().trim();
							rlRegisterConfirmPwd.setVisibility(View.GONE);
							rlRegisterUserInfo.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(RegiserActivity.this, "密码与确认密码不一致，请确认后重试", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(RegiserActivity.this, "确认密码长度不符合，请确认后重试", Toast.LENGTH_LONG).show();
					}					
				}else{
					Toast.makeText(RegiserActivity.this, "请先输入确认密码", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		//选择性别
		tvRegisterUserSexSelec.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSetSexDialog();
			}
		});
		
		//日期选择
		tvRegisterUserBothdaySelec.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passes the birthday label's current text to the picker.
				mDatePicker.show(tvRegisterUserBothday.getText().toString());
			}
		});
		
		btnRegisterOk.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sex and birthday are read from the labels that the sex dialog and the date
				// picker fill, not from the dialogs themselves.
				userName = etRegisterUserName.getText().toString().trim();
				userSex = tvRegisterUserSex.getText().toString();
				userBothday = tvRegisterUserBothday.getText().toString();
				
				// The non-short-circuit & evaluates all three checks. If any value is empty,
				// nothing happens and no message is shown.
				if(!userName.equals("") & !userSex.equals("") & !userBothday.equals("")){
					sendRegister();
				}
			}
		});
	}
	
	private void initDatePicker() {
		// The selectable range runs from this fixed start date to the moment the picker is built.
		long beginTimestamp = DateFormatUtils.str2Long("1970-5-1", false);
		//获取当前时间
        long endTimestamp = System.currentTimeMillis();
        
		mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
            	// The chosen timestamp is turned back into text and kept only in the label, where
            	// btnRegisterOk reads it.
            	tvRegisterUserBothday.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        
		// 不允许点击外部取消
		mDatePicker.setCancelable(false);
		// 不显示时和分
		mDatePicker.setCanShowPreciseTime(false);
		// 不允许循环滚动
		mDatePicker.setScrollLoop(false);
		// 不允许滚动动画
		mDatePicker.setCanShowAnim(false);
	}

	// 选择性别操作对话框
	private void showSetSexDialog() {
		 final RelativeLayout views = (RelativeLayout) getLayoutInflater().inflate(
                 R.layout.dialog_select_sex, null);
		 final WheelView wvSex = (WheelView) views.findViewById(R.id.wv_dialog_sex);
		 // Defaults to the first entry, so confirming without scrolling still gives a value that
		 // matches the wheel's initial position.
		 userSex = "男性";
		 ArrayWheelAdapter wvSetAdapter = new ArrayWheelAdapter<String>(
				 RegiserActivity.this, sexItem);
		 wvSex.setViewAdapter(wvSetAdapter);
         wvSex.setCurrentItem(0);  // 初始化时显示的数据
         wvSetAdapter.setTextSize(16);
         wvSex.setCyclic(false);
         wvSex.setVisibleItems(3);

         wvSex.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Updated only when scrolling finishes, so the value reflects where the wheel
				// settled.
				int item = wvSex.getCurrentItem();
				userSex = sexItem[item];
			}
		});
        
		final CustomSexDialog sDialog = new CustomSexDialog(this);
		sDialog.builder().setTitle("请选择性别").setView(views).setCancelable(false)
		.setPositiveButton("确定", new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only the confirm button copies the choice into the label. The wheel has already
				// changed userSex itself.
				tvRegisterUserSex.setText(userSex);
				sDialog.dismiss();
			}
		}).setNegativeButton("取消", new OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		sDialog.show();
	}
	
	//发送验证码
	private void getCheckCode(){
		List<NameValuePair> listTag = new ArrayList<NameValuePair>();
		List<NameValuePair> listHead = new ArrayList<NameValuePair>();
		List<NameValuePair> lisValue = new ArrayList<NameValuePair>();		
		// phoneOrEmail picks the method and the parameter names. Both routes send an empty token
		// header and the NO_TAG method tag.
		if(phoneOrEmail == 0){
			listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_TEL_CODE));
			listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
			listHead.add(new BasicNameValuePair("token", ""));
			lisValue.add(new BasicNameValuePair("tel", userAccount));
		}else{
			listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_EMAIL_CODE));
			listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
			listHead.add(new BasicNameValuePair("token", ""));
			lisValue.add(new BasicNameValuePair("title", "发送邮箱"));
			lisValue.add(new BasicNameValuePair("email", userAccount));		
		}
		// Records which account the code was sent to. The Next buttons require the account field
		// to still equal this value.
		codeAccount = userAccount;
		// Clearing the held code first means a code from an earlier request cannot satisfy the
		// Next check.
		MyHttpTask.userInfo.setCheckCode(null);
		// A new task is built for each request, with handler passed in to receive the result code.
		MyHttpTask myHttpTask = new MyHttpTask(handler);
		myHttpTask.execute(listTag, listHead, lisValue);
	}
	
	//注册接口
		private void sendRegister(){
			List<NameValuePair> listTag = new ArrayList<NameValuePair>();
			listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_REGIST));
			listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
			List<NameValuePair> listHead = new ArrayList<NameValuePair>();
			listHead.add(new BasicNameValuePair("token", ""));
			List<NameValuePair> lisValue = new ArrayList<NameValuePair>();
			// The phone number or email entered in the first step serves as the user id.
			lisValue.add(new BasicNameValuePair("user_id", userAccount));
			lisValue.add(new BasicNameValuePair("userName", userName));
			lisValue.add(new BasicNameValuePair("pass_word", userPwd));
			// Maps the first sexItem entry to "1" and every other value to "0".
			if(userSex.equals("男性")){
				lisValue.add(new BasicNameValuePair("sex", "1"));
			}else{
				lisValue.add(new BasicNameValuePair("sex", "0"));
			}			
			lisValue.add(new BasicNameValuePair("birthday", userBothday));
			
			MyHttpTask myHttpTask = new MyHttpTask(handler);
			myHttpTask.execute(listTag, listHead, lisValue);	
		}
	// 开启Timer
	public void startGetCodeTimer() {
		// Both labels are disabled whatever the route, so neither can start another request while
		// the countdown runs.
		tvRegisterPhoneCode.setClickable(false);
		tvRegisterEmailCode.setClickable(false);
		if (getCodetimer == null) {
			getCodetimer = new Timer();
		}

		// Only the previous task is cancelled and the Timer is kept, so a restart does not leave
		// two tasks ticking.
		if (getCodetimer != null && getCodeTimerTask != null) {
			getCodeTimerTask.cancel();
		}

		getCodeTimerTask = new GetCodeTimerTask();
		// The first tick comes after one second and then every second after it. Starting from 120,
		// the label shows 119秒, then 118秒, and so on.
		getCodetimer.schedule(getCodeTimerTask, 1000, 1 * 1000);
	}

	// 结束Timer
	public void cancelGetCodeTimer() {
		// Resetting here makes the next countdown start again from 120.
		codeTime = 120;
		// Cancelling the Timer stops its scheduling thread. Both references are set to null, so
		// startGetCodeTimer builds a new Timer next time.
		if (getCodetimer != null) {
			getCodeTimerTask.cancel();
			getCodetimer.cancel();
			getCodeTimerTask = null;
			getCodetimer = null;
		}
		if(phoneOrEmail == 0){
			tvRegisterPhoneCode.setText("发送到手机");
		}else{
			tvRegisterEmailCode.setText("发送到邮箱");
		}		
		tvRegisterPhoneCode.setClickable(true);
		tvRegisterEmailCode.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer before teardown so no more ticks are posted to this activity.
		cancelGetCodeTimer();
		super.onDestroy();
	}

	private class GetCodeTimerTask extends TimerTask {
		@Override
		public void run() {
			// The TimerTask runs on the Timer's background thread, so every change to state and
			// views is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					codeTime--;
					// Example: at codeTime 1 the tick brings it to 0 and takes the else branch.
					// cancelGetCodeTimer then resets codeTime to 120, re-enables the labels and
					// restores the send text.
					if (codeTime > 0) {
						if(phoneOrEmail == 0){
							tvRegisterPhoneCode.setText(codeTime + "秒");
						}else{
							tvRegisterEmailCode.setText(codeTime + "秒");
						}
					} else {
						cancelGetCodeTimer();
						if(phoneOrEmail == 0){
							tvRegisterPhoneCode.setText("发送到手机");
						}else{
							tvRegisterEmailCode.setText("发送到邮箱");
						}
					}
				}
			});
		}
	}
}
