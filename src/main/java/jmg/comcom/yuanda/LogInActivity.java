/*
 * Login screen that checks the typed account and password, builds a signed request for MyHttpTask
 * and acts on the reply posted to handler. A login click trims both inputs, stamps the current
 * time in seconds and hashes token, nonce and timestamp into an MD5 hex sign. It then calls
 * sendLogin, which shows a blocking progress dialog. On success the handler stores the user ID,
 * returned token and auto-login flag in the log_info preferences that LaunchActivity reads, then
 * opens MainActivity; otherwise it shows the server message.
 */
package jmg.comcom.yuanda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jmg.comcom.bean.HttpConst;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class LogInActivity extends Activity {

    private EditText etLoginName;
    private EditText etLoginPwd;
    private TextView tvLoginForgetPwd;
    private TextView tvLoginRegister;
    private Button btnLoginOk;
    private TextView tvTitle;
    private ProgressDialog dialog;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Fixed token and nonce, sent with every login and concatenated into the sign; only timeStamp
     * changes between attempts.
     */
    private String token = "YOUR_APP_TOKEN";
    private String nonce = "123456";
    private String userName;
    private String userPwd;
    private String timeStamp;
    private String sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        initView();
        initData();
        initHandler();
    }

    private void initView() {
        etLoginName = (EditText) findViewById(R.id.et_login_user_name);
        etLoginPwd = (EditText) findViewById(R.id.et_login_user_pwd);
        tvLoginForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
        tvLoginRegister = (TextView) findViewById(R.id.tv_login_register);
        btnLoginOk = (Button) findViewById(R.id.btn_login_ok);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Cannot be cancelled by back or by touching outside, so it stays up until handler
        // dismisses it when the request answers.
        dialog = new ProgressDialog(this);
        dialog.setMessage("登录中...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }

    private void initData() {
        preferences = getSharedPreferences("log_info", MODE_PRIVATE);
        editor = preferences.edit();
        tvTitle.setText(getResources().getString(R.string.loginTitle));
        tvTitle.setVisibility(View.VISIBLE);
    }

    private void initHandler() {
        btnLoginOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so leading or trailing spaces in the password are dropped before
                // sending, and a field of only spaces counts as empty below.
                userName = etLoginName.getText().toString().trim();
                userPwd = etLoginPwd.getText().toString().trim();

                if(userName.equals("") || userPwd.equals("")){
                    Toast.makeText(LogInActivity.this, "请输入账号和密码", Toast.LENGTH_LONG).show();
                }else{
                    // timeStamp and sign must be set before sendLogin, which reads both fields;
                    // for example, timestamp 1234 gives a sign that is the MD5 of the token
                    // followed by 1234561234.
                    timeStamp = getTime();
                    sign = encodeByMD5(token + nonce + timeStamp);

                    sendLogin();
                }
            }

        });

        tvLoginForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toFind = new Intent(LogInActivity.this, FindPwdActivity.class);
                startActivity(toFind);
            }
        });
        tvLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toRegister = new Intent(LogInActivity.this, RegiserActivity.class);
                startActivity(toRegister);
            }
        });
    }

    /**
     * 计算MD5摘要，返回十六进制字符串
     */
    private static String encodeByMD5(String originString){
        String newString = "";
        // Empty input returns an empty string without hashing; an exception while hashing also
        // leaves the result empty.
        if(originString.equals("")){
            newString="";
        }else {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                byte[] bytes = md5.digest(originString.getBytes());
                StringBuffer result = new StringBuffer();
                for (byte theByte : bytes) {
                    // Masking with 0xff stops sign extension, so byte -1 becomes ff rather than
                    // ffffffff; a single digit such as a is padded to 0a, giving 32 hex characters
                    // for the 16-byte digest.
                    String temp = Integer.toHexString(theByte&0xff);
                    if (temp.length()==1) {
                        temp = "0"+temp;
                    }
                    result.append(temp);
                }
                newString = result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newString;
    }

    /**
     * 获取当前时间的时间戳（秒）
     */
    private String getTime(){
        // Integer division drops the milliseconds, e.g. 1234567 ms becomes 1234.
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    /**
     * 发送登录请求
     */
    private void sendLogin(){
        dialog.show();
        //列表值与名
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_LOGIN));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        //token列表
        List<NameValuePair> listHead = new ArrayList<>();
        // The header token is empty because no session token exists before login; the app token
        // travels in the body instead.
        listHead.add(new BasicNameValuePair("token", ""));
        //请求数据列表
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", userName));
        lisValue.add(new BasicNameValuePair("pass_word", userPwd));
        lisValue.add(new BasicNameValuePair("token", token));
        lisValue.add(new BasicNameValuePair("nonce", nonce));
        lisValue.add(new BasicNameValuePair("timestamp", timeStamp));
        lisValue.add(new BasicNameValuePair("sign", sign));

        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so the dialog closes on every reply, success or not.
            dialog.dismiss();
            if(msg.what == HttpConst.SUCCESS){
                //同时将登陆信息保存起来
                editor.putString("userID",userName);
                // Removes any saved password, so only the ID, token, timestamp and flag persist.
                editor.remove("userPwd");
                // The token is read from the static userInfo that MyHttpTask fills from the reply.
                editor.putString("token", MyHttpTask.userInfo.getToken());
                editor.putString("timeStamp",getTime());
                editor.putBoolean("isAutoLogin",true);
                // commit writes synchronously, so the saved values are already on disk when
                // MainActivity opens.
                editor.commit();

                HttpConst.deviceMenu = 0;

                Intent intent = new Intent(LogInActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }else {
                // The failure text is read from the simpleData singleton.
                Toast.makeText(LogInActivity.this, simpleData.getInstance().msgStr,Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };

}
