/*
 * Splash screen that waits three seconds, requests the equipment model list with the stored token,
 * then routes the user onward. initData schedules getDeviceType on a one-shot Timer. MyHttpTask
 * posts its outcome to dataHandler. On success or failure, dataHandler calls login, which picks
 * MainActivity or LogInActivity from the stored isAutoLogin flag; on TOKEN_DEAC it opens
 * LogInActivity directly.
 */
package jmg.comcom.yuanda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jmg.comcom.bean.HttpConst;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * Description：闪屏界面
 */
public class LaunchActivity extends BaseActivity {
    private ReloginTipDialog dialog;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initData();
    }

    private void initData() {
        preferences = getSharedPreferences("log_info", Context.MODE_PRIVATE);

        // One-shot timer: the task runs getDeviceType on the timer's own thread after 3000 ms,
        // then cancels the timer so that thread ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getDeviceType();
                timer.cancel();
            }
        };
        timer.schedule(task, 3000);
    }

    /**
     * 进行登陆判断，判断是否已经登录过
     */
    private void login(){
        // With no stored flag, for example on a first launch, the default true sends the user
        // straight to MainActivity.
        if(preferences.getBoolean("isAutoLogin", true)){
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(LaunchActivity.this, LogInActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取设备总类信息
     */
    private void getDeviceType(){
        //列表值与名
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", "Equipment/GetEqModelList"));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        //token列表
        List<NameValuePair> listHead = new ArrayList<>();
        // Sends the token saved by LogInActivity in the shared log_info file, or an empty string
        // if none was saved.
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        //请求数据列表
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eqType", "01"));

        // The reply arrives as a message to dataHandler, not as a return value.
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the activity, the main thread, where starting activities is allowed.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HttpConst.DEVICE_GET_DEVICE_TYPE_SUCCESS:
                    login();
                    break;
                case HttpConst.TOKEN_DEAC:
                    Intent intent = new Intent(LaunchActivity.this, LogInActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // A failed model-list request still goes through login, so this error does not
                // hold the splash screen; any other message code leaves the splash screen open.
                case HttpConst.DEVICE_GET_DEVICE_TYPE_FAIL:
                    login();
                    break;
            }
            super.handleMessage(msg);
        }
    };


}
