/*
 * Exposes Wi-Fi provisioning to the uni-app JavaScript layer. Each pairing entry point stores its
 * JS callback in the static aCallback, then does one of three things: forwards the SSID and
 * password to MainActivity, starts an EsptouchTask on a background AsyncTask, or starts a
 * multicast or sniffer smart linker. Results from both pairing paths are posted to the shared
 * handler and sent back through aCallback as a JSON object whose "code" is "3" on success and "2"
 * on failure or timeout. Other methods read the app version and the current SSID, request storage
 * permissions, and stop an AP bind through MainActivity's static socket state.
 */
package jmg.comcom.yuanda.yuanda;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jmg.comcom.yuanda.MainActivity;

public class AppModule extends UniModule implements  OnSmartLinkListener,View.OnClickListener, View.OnTouchListener{

    /**
     * Set in the "HF" branch of smartLinkConnect, with this module registered as its listener so
     * onLinked and onTimeOut report results.
     */
    protected ISmartLinker mSmartLinker;
    /**
     * Shared handler that every pairing outcome is posted to before aCallback is invoked.
     */
    protected static Handler mViewHandler = new Handler();
    public Context mContext;
    /**
     * Static so the listener callbacks and the static nested task can reach it; each entry point
     * that assigns it replaces the earlier caller, so only the latest caller receives pairing
     * results.
     */
    public static UniJSCallback aCallback;
    /**
     * Within this class it is only ever set, to true, by connectWifiWithNameAndPass.
     */
    public static Boolean firstConnect = false;
    /**
     * Holds the Esptouch task while it runs; onPostExecute sets it back to null.
     */
    private EsptouchAsyncTask4 mTask;

    /**
     * Does nothing without a callback. Otherwise it keeps the callback for later reporting and
     * passes the "wifiName" and "passWord" options to MainActivity.connectWiFiFun.
     */
    @UniJSMethod(uiThread = true)
    public void connectWifiWithNameAndPass(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            aCallback = callback;
            // The cast on the next line requires MainActivity.mContext to be the MainActivity
            // instance.
            mContext = MainActivity.mContext;
            firstConnect = true;
            ((MainActivity)mContext).connectWiFiFun(options.getString("wifiName"),options.getString("passWord"));
       }
     
    }

    /**
     * A "type" option other than "HF" selects the Esptouch path on a background task; "HF" selects
     * a smart linker whose listener is this module.
     */
    @UniJSMethod(uiThread = true)
    public void smartLinkConnect(JSONObject options, UniJSCallback callback)  throws Exception {
        if (callback != null) {
            aCallback = callback;
            mContext = MainActivity.mContext;
            if(!options.getString("type").equals("HF")){
                WifiManager wifi = (WifiManager) ReflectUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                // The phone's current access point BSSID is parsed into bytes for the
                // EsptouchTask.
                String BSSID = info.getBSSID();

                byte[] ssid = ByteUtil.getBytesByString(options.getString("wifiName"));
                byte[] password = ByteUtil.getBytesByString(options.getString("passWord"));
                byte[] bssid = TouchNetUtil.parseBssid2bytes(BSSID);
                // Both arrays are parsed in doInBackground: "1" becomes a result count of 1, and
                // {1} turns broadcast packets on. The argument order here must match params[0] to
                // params[4] there.
                byte[] deviceCount = "1".getBytes();
                byte[] broadcast = {1};

                // The task holds only a weak reference to this module.
                mTask = new EsptouchAsyncTask4 (AppModule.this);
                mTask.execute(ssid, bssid, password, deviceCount, broadcast);
            }else{
                // 根据 modelT 选择不同的智控方式
                if(options.getString("modelT").equals("0")){
                    // A "modelT" of "0" uses the multicast linker; any other value uses the
                    // sniffer linker.
                    mSmartLinker = MulticastSmartLinker.getInstance();
                }else{
                    mSmartLinker = SnifferSmartLinker.getInstance();
                }
                mSmartLinker.setOnSmartLinkListener(this);
                mSmartLinker.setOthers("");
                // start takes the password before the SSID, so the options are passed in that
                // order.
                mSmartLinker.start(ReflectUtils.getApplicationContext(), options.getString("passWord"),options.getString("wifiName"));
            }


        }
    }
    /**
     * Uses invokeAndKeepAlive so the same JS callback can be invoked again, whereas the pairing
     * results use invoke. It requires aCallback to have been set by an entry point first.
     */
    public void jsCallBackFun(JSONObject object) {
        aCallback.invokeAndKeepAlive(object);
    }

    /**
     * Formats versionName followed by versionCode in full-width parentheses, e.g. version "1.2.0"
     * with code 12 gives "1.2.0（12）". If the package lookup throws NameNotFoundException, the
     * callback is never invoked.
     */
    @UniJSMethod(uiThread = true)
    public void asyncGetVersion(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            try {
            Context context = MainActivity.mContext;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            String version = packInfo.versionName;
            int  versionCode = packInfo.versionCode;
            String resultTemp = version+"（"+versionCode+"）";
            callback.invokeAndKeepAlive(resultTemp);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void sendWifiInfoWithConnect(JSONObject options, UniJSCallback callback) {
        // Stores the callback and hands the work to MainActivity.sendWifiInfoWithConnect.
        if (callback != null) {
            aCallback = callback;
            mContext = MainActivity.mContext;
            ((MainActivity)mContext).sendWifiInfoWithConnect();
        }
    }


    /**
     * Answers the callback immediately with a stop message, resets MainActivity's connectFlag and
     * reconnectTimes, then closes deviceSocket through the mContext stored by an earlier entry
     * point.
     */
    @UniJSMethod(uiThread = true)
    public void stopAPBind(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            callback.invoke("停止配网");
            MainActivity.connectFlag = true;
            MainActivity.reconnectTimes = 0;
            ((MainActivity)mContext).closeChannel(MainActivity.deviceSocket);
        }
    }
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private List<String> permissionList = new ArrayList<>();
    private static final int RequestCode = 100;
    /**
     * Runs off the UI thread. On API 23 and above it requests, with code 100, only the storage
     * permissions not yet granted. The callback gets an empty string without waiting for the
     * user's answer.
     */
    @UniJSMethod(uiThread = false)
    public void PluginWith_ASPersonPrivacy(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.checkSelfPermission(MainActivity.activityT, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
                if (permissionList.size() > 0) {
                    ActivityCompat.requestPermissions(MainActivity.activityT, permissionList.toArray(new String[permissionList.size()]), RequestCode);
                }
            }
            callback.invoke("");
        }
    }
    @UniJSMethod(uiThread = true)
    public void asyncGetWifiName(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            String ssid = null;
            WifiManager wifiManager = (WifiManager) ReflectUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Android returns a UTF-8 SSID wrapped in double quotes, so "\"Home\"" becomes Home;
            // an unquoted value is used as is.
            if (wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")) {
                ssid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
            } else {
                ssid = wifiInfo.getSSID();
            }

            String productWiFi = MainActivity.activityT.productWiFi;
            // Falls back to MainActivity's stored wifiName in three cases: the SSID is empty, is
            // the "<unknown ssid>" placeholder, or equals productWiFi. For example, when the phone
            // is joined to the productWiFi network, the stored name is returned instead.
            if(ssid.length() <1||ssid.equals("<unknown ssid>")||ssid.equals(productWiFi)) {
                ssid = MainActivity.activityT.wifiName;
            }
            callback.invoke(ssid);
        }
    }

    /**
     * Only logs; no JS callback is involved.
     */
    @Override
    public void onClick(View v) {
       System.out.println("点击了呀呀呀呀呀");
    }


    /********
     *
     * HF smartlink 配网成功回调
     *
     * ********
     */

    @Override
    public void onLinked(final SmartLinkedModule m) {

        // Success from the smart linker reports code "3", the device MAC, an empty type and catory
        // "FB".
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("配网成功："+m.getMac());
                JSONObject object = new JSONObject();
                object.put("code", "3");
                object.put("msg", "配网成功");
                object.put("mac", m.getMac());
                object.put("type", "");
                object.put("catory", "FB");
                aCallback.invoke(object);
            }
        });
    }

    @Override
    public void onCompleted() {
        // Only logs, so JS hears nothing beyond onLinked or onTimeOut.
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("配网完成");
            }
        });
    }

    @Override
    public void onTimeOut() {
        // A timeout is reported with the same code "2" that the Esptouch path uses for failure.
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("配网超时");
                JSONObject object = new JSONObject();
                object.put("code", "2");
                object.put("msg", "配网超时");
                object.put("mac", "");
                object.put("type", "");
                object.put("catory", "");
                aCallback.invoke(object);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }


    /**
     * Runs one Esptouch pairing. It takes five byte arrays as parameters, publishes each device
     * result as progress, and returns the full result list to onPostExecute on the UI thread.
     */
    private static class EsptouchAsyncTask4 extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {
        private final WeakReference<AppModule> mModule;

        // guards creation of the EsptouchTask
        private final Object mLock = new Object();

        private AlertDialog mResultDialog;
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask4(AppModule module) {
            mModule = new WeakReference<>(module);
        }

        /**
         * cancel(true) interrupts the background thread, and interrupting mEsptouchTask stops the
         * running EsptouchTask.
         */
        void cancelEsptouch() {
            cancel(true);
            AppModule module = mModule.get();
            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
            AppModule module = mModule.get();
        }

        @Override
        protected void onProgressUpdate(IEsptouchResult... values) {
            // Receives each result that the listener in doInBackground publishes while the task is
            // still running.
            AppModule module = mModule.get();
            if (module != null) {
                IEsptouchResult result = values[0];
                result.getBssid();
            }
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            AppModule module = mModule.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count array yields -1; otherwise the text is parsed, so "1" gives 1,
                // and a non-numeric value would throw NumberFormatException.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                // module comes from a weak reference and can be null here if the module has been
                // released.
                Context context = module.mContext;
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,context);
                // Only a first byte of 1 enables broadcast; any other value passes false.
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                mEsptouchTask.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(IEsptouchResult result) {
                        publishProgress(result);
                    }
                });
            }
            // Runs outside the lock and blocks this background thread until executeForResults
            // returns.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            AppModule module = mModule.get();
            // Clearing mTask marks that no pairing task is running. The module may have been
            // released by now; the result still goes to the static callback.
            if (module != null) {
                module.mTask = null;
            }
            if (result == null) {
                return;
            }

            // Only the first result decides the outcome reported to JS.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (firstResult.isCancelled()) {
                return;
            }
            // A failed pairing is reported as code "2" with empty mac, type and catory.
            if (!firstResult.isSuc()) {
                System.out.println("结果失败");
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("配网失败");
                        JSONObject object = new JSONObject();
                        object.put("code", "2");
                        object.put("msg", "配网失败");
                        object.put("mac", "");
                        object.put("type", "");
                        object.put("catory", "");
                        aCallback.invoke(object);

                    }
                });
                return;
            }else{
                // On success the device BSSID is reported as the mac, with the fixed type
                // "FF100-Pro" and catory "FB".
                final IEsptouchResult touchResult = result.get(0);
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("配网成功："+touchResult.getBssid());
                        JSONObject object = new JSONObject();
                        object.put("code", "3");
                        object.put("msg", "配网成功");
                        object.put("mac", touchResult.getBssid());
                        object.put("type", "FF100-Pro");
                        object.put("catory", "FB");
                        aCallback.invoke(object);
                    }
                });
            }

        }
    }

}
