/*
 * Drives a multi-step password-reset screen: the user picks phone or email, requests a
 * verification code, enters it, types a new password, confirms it, and the reset is sent to the
 * server. The listeners hide one panel and show the next, and backFlag records how deep the user
 * is so the back arrow can step back through the panels. All three network requests go through
 * MyHttpTask with the shared handler, whose result codes chain the steps: an account-registered
 * reply triggers the code request, and a reset-success reply closes the screen. A Timer-driven
 * countdown keeps both code buttons disabled while a code is pending, and cancelGetCodeTimer is
 * the single place that resets it.
 */
package jmg.comcom.yuanda;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class FindPwdActivity extends Activity {

    private ImageView ivBack;  // 返回键
    private TextView tvTitle;

    private TextView tvFindPwdToPhone;  // 使用手机号找回
    private TextView tvFindPwdToEmail;  // 使用邮箱找回

    private TextView tvFindPwdPhoneCode;  // 获取手机验证码
    private TextView tvFindPwdEmailCode;  // 获取邮箱验证码

    private EditText etFindPwdPhone;  // 手机号码输入框
    private EditText etFindPwdEmail;  // 邮箱输入框

    private EditText etFindPwdPhoneCode;  // 手机验证码
    private EditText etFindPwdEmailCode;  // 邮箱验证码

    private EditText etFindPwdPwd;  // 密码输入框
    private EditText etFindPwdConfirmPwd;  // 确认密码输入框

    private Button btnFindPwdPhoneNext;  // 手机找回的下一步
    private Button btnFindPwdEmailNext;  // 邮箱找回的下一步
    private Button btnFindPwdPwdNext;  // 输入新密码的下一步
    private Button btnFindPwdOk;  // 确认密码

    private RelativeLayout rlFindPwdPhone;

    private RelativeLayout rlFindPwdEmail;

    private RelativeLayout rlFindPwdPwd;

    private RelativeLayout rlFindPwdConfirmPwd;

    private ImageView ivFindPwdPwd;  // 密码锁
    private ImageView ivFindPwdConfirmPwd; // 确认密码锁

    /**
     * Raised to 1 by either Next button after a correct code and to 2 by the password Next button;
     * the back arrow lowers it one step per tap and only calls finish() once it reaches 0.
     */
    private int backFlag = 0;  // 用于判断返回键点击执行的操作，0：返回上一页，1：定位到输入新密码，2：定位到确认新密码
    /**
     * Decides which request getCheckCode builds, which panel back returns to, and which code
     * button label the countdown and cancelGetCodeTimer update.
     */
    private int phoneOrEmail = 0;  // 判断用户提取的方式是手机或邮箱,0：手机，1：邮箱

    /**
     * Created lazily by startGetCodeTimer and set to null again by cancelGetCodeTimer, so a
     * non-null value means a countdown is running.
     */
    private Timer getCodetimer;    // 获取验证码的定时器

    private GetCodeTimerTask getCodeTimerTask;

    /**
     * Counted down once per timer tick and put back to 120 only inside cancelGetCodeTimer, so each
     * new countdown starts from 120.
     */
    private int codeTime = 120;  // 重新获取验证码的倒计时（秒）

    /**
     * Overwritten from the input field on every code request and every Next tap, and later sent as
     * user_id in the account check and the reset request.
     */
    private String userAccount;  // 用户账号

    /**
     * Set only when a code request is actually sent, so the Next buttons can reject a code if the
     * account field was edited afterwards, e.g. a code sent to account A does not unlock the form
     * once the field says B.
     */
    private String codeAccount;  // 验证码发送到的账号

    /**
     * Filled only after the password passes the Next checks; the confirm step compares against it
     * and sendResetPwd sends it.
     */
    private String userPwd;  // 用户密码

    /**
     * 点击密码锁之后，眼睛是睁开状态还是关闭状态
     */
    private Boolean isPwdLock = false;

    /**
     * 点击确认密码锁之后，眼睛是睁开状态还是关闭状态
     */
    private Boolean isConfirmLock = false;

    /**
     * initView must run first because initData and initListener dereference the view fields it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initView();

        initData();

        initListener();

    }

    private void initData() {
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("忘记密码");
    }


    /**
     * Binds every view field from activity_find_pwd; any id missing from that layout leaves its
     * field null and the later setup calls fail.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvFindPwdPhoneCode = (TextView) findViewById(R.id.tv_find_pwd_phone_code);

        tvFindPwdEmailCode = (TextView) findViewById(R.id.tv_find_pwd_email_code);

        tvFindPwdToPhone = (TextView) findViewById(R.id.tv_find_pwd_to_phone);

        tvFindPwdToEmail = (TextView) findViewById(R.id.tv_find_pwd_to_email);

        rlFindPwdPhone = (RelativeLayout)findViewById(R.id.rl_find_pwd_phone);

        rlFindPwdPhone = (RelativeLayout)findViewById(R.id.rl_find_pwd_phone);

        rlFindPwdEmail = (RelativeLayout)findViewById(R.id.rl_find_pwd_email);

        rlFindPwdPwd = (RelativeLayout)findViewById(R.id.rl_find_pwd_pwd);

        rlFindPwdConfirmPwd = (RelativeLayout)findViewById(R.id.rl_find_pwd_confirm_pwd);

        etFindPwdPhone = (EditText) findViewById(R.id.et_find_pwd_phone);

        etFindPwdEmail = (EditText) findViewById(R.id.et_find_pwd_email);

        etFindPwdPhoneCode = (EditText) findViewById(R.id.et_find_pwd_phone_code);

        etFindPwdEmailCode = (EditText) findViewById(R.id.et_find_pwd_email_code);

        etFindPwdPwd = (EditText) findViewById(R.id.et_find_pwd_pwd);

        etFindPwdConfirmPwd = (EditText) findViewById(R.id.et_find_pwd_confirm_pwd);

        btnFindPwdPhoneNext = (Button) findViewById(R.id.btn_find_pwd_phone_next);

        btnFindPwdEmailNext = (Button) findViewById(R.id.btn_find_pwd_email_next);

        btnFindPwdPwdNext = (Button)findViewById(R.id.btn_find_pwd_pwd_next);

        btnFindPwdOk = (Button) findViewById(R.id.btn_find_pwd_ok);

        ivFindPwdPwd = (ImageView) findViewById(R.id.iv_find_pwd_pwd_lock);

        ivFindPwdConfirmPwd = (ImageView) findViewById(R.id.iv_find_pwd_confirm_pwd_lock);

    }

    /**
     * Wires all click handling; each handler validates input in order (empty, then format, then
     * match) and shows a toast for the first check that fails.
     */
    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the confirm panel, back returns to the new-password panel without clearing
                // userPwd, so Next must be tapped again to overwrite it.
                if (backFlag == 2) {
                    backFlag--;
                    rlFindPwdConfirmPwd.setVisibility(View.GONE);
                    rlFindPwdPwd.setVisibility(View.VISIBLE);
                } else if (backFlag == 1) {
                    backFlag--;
                    rlFindPwdPwd.setVisibility(View.GONE);
                    // From the new-password panel, back reopens whichever recovery panel the user
                    // came from.
                    if (phoneOrEmail == 0) {
                        rlFindPwdPhone.setVisibility(View.VISIBLE);
                    } else {
                        rlFindPwdEmail.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
        });

        ivFindPwdPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPwdLock true means the password is currently shown as plain text; each tap
                // flips it and swaps the eye icon and the input type together.
                if (isPwdLock) {
                    isPwdLock = false;
                    ivFindPwdPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
                    // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD makes the field
                    // mask its characters again.
                    etFindPwdPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isPwdLock = true;
                    ivFindPwdPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                    // 输入内容以明文显示
                    etFindPwdPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        ivFindPwdConfirmPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the password field, tracked separately by isConfirmLock so each
                // field keeps its own visibility.
                if (isConfirmLock) {
                    isConfirmLock = false;
                    ivFindPwdConfirmPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
                    etFindPwdConfirmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isConfirmLock = true;
                    ivFindPwdConfirmPwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
                    // 输入内容以明文显示
                    etFindPwdConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        tvFindPwdToEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phoneOrEmail is changed before cancelGetCodeTimer runs, so the label that call
                // resets is the email button's, not the phone button's.
                phoneOrEmail = 1;
                rlFindPwdPhone.setVisibility(View.GONE);
                rlFindPwdEmail.setVisibility(View.VISIBLE);
                cancelGetCodeTimer();
            }
        });

        tvFindPwdToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As above, the mode switches first, so the phone code label is the one restored.
                phoneOrEmail = 0;
                rlFindPwdEmail.setVisibility(View.GONE);
                rlFindPwdPhone.setVisibility(View.VISIBLE);
                cancelGetCodeTimer();
            }
        });

        tvFindPwdPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input first, then Helper.checkMobileNumber; only a
                // number passing both is stored and used.
                if (!etFindPwdPhone.getText().toString().trim().equals("")) {
                    if (Helper.checkMobileNumber(etFindPwdPhone.getText().toString().trim())) {
                        userAccount = etFindPwdPhone.getText().toString().trim();
                        // The countdown starts before the account check, so the buttons are
                        // already disabled while the check is pending; an unregistered reply
                        // cancels it in the handler.
                        startGetCodeTimer();  // 获取验证码定时器
                        sendCheckAccount();  // 检查账号是否已注册，成功后再发送验证码
                    } else {
                        Toast.makeText(FindPwdActivity.this, "手机号码格式错误，请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FindPwdActivity.this, "请先输入手机号码", Toast.LENGTH_LONG).show();
                }


            }
        });

        tvFindPwdEmailCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etFindPwdEmail.getText().toString().trim().equals("")) {
                    // Same flow as the phone button, with Helper.checkEmail2 validating the
                    // address.
                    if (Helper.checkEmail2(etFindPwdEmail.getText().toString().trim())) {
                        userAccount = etFindPwdEmail.getText().toString().trim();
                        startGetCodeTimer();  // 获取验证码定时器
                        sendCheckAccount();     // 检查账号是否已注册，成功后再发送验证码
                    } else {
                        Toast.makeText(FindPwdActivity.this, "邮箱格式错误，请输入正确的邮箱", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FindPwdActivity.this, "请先输入邮箱", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnFindPwdPhoneNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is re-read here rather than reused, so an edit made after the code
                // was requested fails the comparison with codeAccount.
                userAccount = etFindPwdPhone.getText().toString().trim();
                if (!userAccount.equals("")) {
                    // The code is compared with the check code held in MyHttpTask.userInfo;
                    // getCheckCode sets it to null before each request, and a non-null string
                    // never equals null, so tapping Next before a code value is stored shows the
                    // error toast.
                    if (userAccount.equals(codeAccount) && etFindPwdPhoneCode.getText().toString().trim().equals(MyHttpTask.userInfo.getCheckCode())) {
                        backFlag = 1;
                        rlFindPwdPhone.setVisibility(View.GONE);
                        rlFindPwdPwd.setVisibility(View.VISIBLE);
                        cancelGetCodeTimer();
                    } else {
                        Toast.makeText(FindPwdActivity.this, "验证码不正确，请确认后重试", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FindPwdActivity.this, "请先输入手机号码", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnFindPwdEmailNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userAccount = etFindPwdEmail.getText().toString().trim();
                if (!userAccount.equals("")) {
                    // Same check as the phone path, using the email code field.
                    if (userAccount.equals(codeAccount) && etFindPwdEmailCode.getText().toString().trim().equals(MyHttpTask.userInfo.getCheckCode())) {
                        backFlag = 1;
                        rlFindPwdEmail.setVisibility(View.GONE);
                        rlFindPwdPwd.setVisibility(View.VISIBLE);
                        cancelGetCodeTimer();
                    } else {
                        Toast.makeText(FindPwdActivity.this, "验证码不正确，请确认后重试", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FindPwdActivity.this, "请先输入邮箱", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnFindPwdPwdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etFindPwdPwd.getText().toString().trim().equals("")) {
                    // The trimmed length must lie in 6..20 inclusive, e.g. a 5-character password
                    // fails here and a 6-character one passes on to Helper.checkUserPwd.
                    if (etFindPwdPwd.getText().toString().trim().length() >= 6 & etFindPwdPwd.getText().toString().trim().length() <= 20) {
                        if (Helper.checkUserPwd(etFindPwdPwd.getText().toString().trim())) {
                            backFlag = 2;
                            userPwd = etFindPwdPwd.getText().toString().trim();
                            rlFindPwdPwd.setVisibility(View.GONE);
                            rlFindPwdConfirmPwd.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(FindPwdActivity.this, "密码只能包含数字和字母，请确认后重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FindPwdActivity.this, "密码长度不符合，请确认后重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FindPwdActivity.this, "请先输入密码", Toast.LENGTH_LONG).show();
                }

            }
        });

        btnFindPwdOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etFindPwdConfirmPwd.getText().toString().trim().equals("")) {
                    if (etFindPwdConfirmPwd.getText().toString().trim().length() >= 6 & etFindPwdConfirmPwd.getText().toString().trim().length() <= 20) {
                        // Only after length passes is the confirmation compared with the userPwd
                        // saved by the previous step; on a match the reset request is sent.
                        if (etFindPwdConfirmPwd.getText().toString().trim().equals(userPwd)) {
                            sendResetPwd();
                        } else {
                            Toast.makeText(FindPwdActivity.this, "密码与确认密码不一致，请确认后重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FindPwdActivity.this, "确认密码长度不符合，请确认后重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FindPwdActivity.this, "请先输入确认密码", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        // Builds the three lists MyHttpTask takes: the method name and tag, the header with an
        // empty token, and the request values.
        List<NameValuePair> listTag = new ArrayList<NameValuePair>();
        List<NameValuePair> listHead = new ArrayList<NameValuePair>();
        List<NameValuePair> lisValue = new ArrayList<NameValuePair>();

        if (phoneOrEmail == 0) {
            listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_TEL_CODE));
            listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));

            listHead.add(new BasicNameValuePair("token", ""));

            lisValue.add(new BasicNameValuePair("tel", userAccount));// 发送的手机号
        } else {
            listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_EMAIL_CODE));
            listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));

            listHead.add(new BasicNameValuePair("token", ""));

            lisValue.add(new BasicNameValuePair("title", "发送邮箱"));// 邮箱标题写成：发送邮箱
            lisValue.add(new BasicNameValuePair("email", userAccount));// 发送的邮箱地址
        }
        // Records the exact account the code went to, for the comparison in the Next buttons.
        codeAccount = userAccount;
        // Cleared before sending so a code from an earlier request cannot be accepted for this
        // one.
        MyHttpTask.userInfo.setCheckCode(null);
        MyHttpTask myHttpTask = new MyHttpTask(handler);

        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * 向后台检查账号是否已注册
     */
    private void sendCheckAccount() {
        // Only this request is sent directly from the code buttons; getCheckCode runs later, from
        // the handler, when the server replies that the account is registered.
        List<NameValuePair> listTag = new ArrayList<NameValuePair>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_CHECK_USER));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));

        List<NameValuePair> listHead = new ArrayList<NameValuePair>();
        listHead.add(new BasicNameValuePair("token", ""));

        List<NameValuePair> lisValue = new ArrayList<NameValuePair>();
        lisValue.add(new BasicNameValuePair("user_id", userAccount));
        MyHttpTask myHttpTask = new MyHttpTask(handler);

        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * 向后台发送重置密码的请求
     */
    private void sendResetPwd() {
        // Sends userAccount and the userPwd saved at the password step; the handler finishes the
        // activity on success and keeps it open on failure so the user can retry.
        List<NameValuePair> listTag = new ArrayList<NameValuePair>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_CHANGE_PWD));// 请求的方法名
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));

        List<NameValuePair> listHead = new ArrayList<NameValuePair>();
        listHead.add(new BasicNameValuePair("token", ""));

        List<NameValuePair> lisValue = new ArrayList<NameValuePair>();

        lisValue.add(new BasicNameValuePair("user_id", userAccount));
        lisValue.add(new BasicNameValuePair("pass_word", ""));
        lisValue.add(new BasicNameValuePair("new_password", userPwd));
        MyHttpTask myHttpTask = new MyHttpTask(handler);

        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Created during construction on the main thread, so its no-argument constructor binds it to
     * the main looper and handleMessage can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached after the code request, so its toast tells the user the code has been
                // sent.
                case HttpConst.SUCCESS:
                    Toast.makeText(FindPwdActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
                    break;

                // 账号已注册，发送验证码
                case HttpConst.ACCOUN_HAS_REGSTER:
                    // Second half of the chain started by the code buttons: only a registered
                    // account gets a code sent to it.
                    getCheckCode();
                    break;
                case HttpConst.ACCOUN_NO_REGSTER:
                    Toast.makeText(FindPwdActivity.this, "该账号未注册，请确认后重试", Toast.LENGTH_LONG).show();
                    // Re-enables the code buttons and restores their label, since no code will
                    // come.
                    cancelGetCodeTimer();
                    break;


                case HttpConst.ACCOUN_RESETPWD_SUCCESS:
                    Toast.makeText(FindPwdActivity.this, "密码修改成功，请用新密码登录", Toast.LENGTH_LONG).show();
                    // Closing the screen ends the flow; onDestroy then stops any countdown still
                    // running.
                    finish();
                    break;
                case HttpConst.ACCOUN_RESETPWD_FAIL:
                    Toast.makeText(FindPwdActivity.this, "密码修改失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fires on the Timer's background thread, so every read and write of codeTime and the views is
     * posted to the UI thread.
     */
    private class GetCodeTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Decrements before checking: 120 becomes 119 on the first tick a second after
                    // start, the label shows 119 down to 1, and on the 120th tick codeTime hits 0
                    // and the timer is cancelled.
                    codeTime--;
                    if (codeTime > 0) {
                        if (phoneOrEmail == 0) {
                            tvFindPwdPhoneCode.setText(codeTime + "秒");
                        } else {
                            tvFindPwdEmailCode.setText(codeTime + "秒");
                        }
                    } else {
                        // cancelGetCodeTimer resets codeTime to 120 and re-enables both buttons,
                        // so the label lines below only restore the text of the active mode.
                        cancelGetCodeTimer();
                        if (phoneOrEmail == 0) {
                            tvFindPwdPhoneCode.setText("发送到手机");
                        } else {
                            tvFindPwdEmailCode.setText("发送到邮箱");
                        }
                    }
                }
            });
        }
    }

    /**
     * Disables both code buttons for the length of the countdown; a Timer is reused if one exists,
     * and any earlier task is cancelled so two countdowns never tick at once.
     */
    public void startGetCodeTimer() {
        tvFindPwdPhoneCode.setClickable(false);
        tvFindPwdEmailCode.setClickable(false);
        if (getCodetimer == null) {
            getCodetimer = new Timer();
        }

        if (getCodetimer != null && getCodeTimerTask != null) {
            getCodeTimerTask.cancel();
        }

        getCodeTimerTask = new GetCodeTimerTask();

        // First tick one second after scheduling, then one per second.
        getCodetimer.schedule(getCodeTimerTask,
                1000, 1000);
    }

    /**
     * Sole reset point of the countdown: restores codeTime to 120, drops the Timer and task so the
     * next start builds new ones, resets one label and makes both buttons clickable again.
     */
    public void cancelGetCodeTimer() {
        codeTime = 120;
        if (getCodetimer != null) {
            getCodeTimerTask.cancel();
            getCodetimer.cancel();
            getCodeTimerTask = null;
            getCodetimer = null;
        }
        // Only the label for the current phoneOrEmail mode is reset.
        if (phoneOrEmail == 0) {
            tvFindPwdPhoneCode.setText("发送到手机");
        } else {
            tvFindPwdEmailCode.setText("发送到邮箱");
        }
        tvFindPwdPhoneCode.setClickable(true);
        tvFindPwdEmailCode.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the Timer here; otherwise it would keep posting label updates to the destroyed
        // activity.
        cancelGetCodeTimer();
        super.onDestroy();
    }

}
