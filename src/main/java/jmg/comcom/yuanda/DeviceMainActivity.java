/*
 * Hosts the device screens in one container and keeps them all alive, switching between them by
 * hiding every screen that exists and then adding or showing the one requested. Which screen opens
 * first depends on HttpConst.deviceMenu. Each time the menu screen is shown, update_app rebuilds
 * the update handler and progress dialog through initData2 and sends a version request that
 * replies to that handler. A reply naming a higher version opens the update dialog; a later
 * message 22 downloads the package from the stored URL, checks that its signature matches this
 * app, and opens the system installer.
 */
package jmg.comcom.yuanda;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.AddDeviceFragment;
import jmg.comcom.fragment.AddEnvironmentFragment;
import jmg.comcom.fragment.DeviceListFragment;
import jmg.comcom.fragment.DeviceSelectFragment;
import jmg.comcom.fragment.ScanDeviceQRFragment;
import jmg.comcom.fragment.envir.EnvironmentControlFragment;
import jmg.comcom.fragment.newair.NewAirSetFragment;
import jmg.comcom.fragment.single.SingleWindFE6Fragment;
import jmg.comcom.fragment.single.SingleWindFF110Fragment;
import jmg.comcom.fragment.single.SingleWindFragment;
import jmg.comcom.fragment.single.SingleWindSetFE6Fragment;
import jmg.comcom.fragment.single.SingleWindSetFF110Fragment;
import jmg.comcom.utils.DownLoadUtil;
import jmg.comcom.utils.Helper;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.version_dialog;
import jmg.comcom.yuanda.yuanda.R;

import org.json.JSONException;
import org.json.JSONObject;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class DeviceMainActivity extends BaseActivity {
    /**
     * The screen the add flow was entered from; it is written only through setFromToAdd and read
     * by the screens themselves.
     */
    public FragmentMenu FROM_TO_ADD;
    /**
     * Static flag read across screens: setFragment sets it to "0" for DETAIL_SIGNAL_FF110 and to
     * "1" for SINGLE_SET_FF110, and other screens leave it as it was.
     */
    public static String isSendData = "0";
    /**
     * The type last passed to setFragment. Because ENVIRONMENT, WIND and SIGNAL share one list
     * screen, this field is the only record of which of the three was asked for.
     */
    public FragmentMenu CLICK_TYEP;
    /**
     * Assigned in onCreate before the first setFragment call, because hide and every switch case
     * begin transactions on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Each screen field below starts null and is created at most once by setFragment. After that
     * the same instance is only hidden and shown, so it keeps its state across switches.
     */
    private DeviceListFragment deviceListFragment;
    private DeviceSelectFragment deviceMenuFragment;
    private AddDeviceFragment addDeviceFragment;
    private AddEnvironmentFragment addEnvironmentFragment;
    private SingleWindFragment singleWindFragment;
    private SingleWindFE6Fragment singleWindFE6Fragment;
    private SingleWindSetFE6Fragment singleWindSetFE6Fragment;
    private SingleWindFF110Fragment singleWindFF110Fragment;
    private SingleWindSetFF110Fragment singleWindSetFF110Fragment;
    private NewAirSetFragment newAirSetFragment;
    private EnvironmentControlFragment environmentControlFragment;
    private ScanDeviceQRFragment scanDeviceQRFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A marker value whose only use is the log line in onRestoreInstanceState.
        outState.putString("cache", "Cicada");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only when a saved bundle exists, so the bundle is non-null here even
        // though onCreate hands null to its superclass.
        String cache = savedInstanceState.getString("cache");
        Log.d("Recreate", "onRestoreInstanceState: " + cache);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // No fragment is restored from savedInstanceState: setFragment knows only the fragments it
        // added itself, so after a recreation every screen starts afresh from the first one.
        super.onCreate(null);

        // ADJUST_PAN moves the window up for the keyboard instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_device);

        // Runtime permission checks exist only from API 23 onward; older versions grant storage
        // access at install time. With a single entry in the array, at most one request with code
        // 101 is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);

                }
            }
        }

        // Sets up the progress dialog and handler before any screen is shown. onDestroy dismisses
        // this dialog, so it must exist even if no menu screen is ever opened.
        initData2();
        fragmentManager = getSupportFragmentManager();
        // The starting screen follows HttpConst.deviceMenu: 2 opens the fresh-air settings, 3
        // opens environment control, and any other value opens the menu. Only the menu path starts
        // the version check.
        if(HttpConst.deviceMenu == 2){
            setFragment(FragmentMenu.NEW_AIR_WIDN_SET);
        }else if(HttpConst.deviceMenu == 3){
            setFragment(FragmentMenu.ENVIR_CONTROL);
        }else{
            setFragment(FragmentMenu.MENU);
        }
    }

    /**
     * Creates a fresh progress dialog and handler on every call, so the static handler_Version and
     * context always point to the latest instance. Any work still posting to an earlier handler
     * keeps updating the earlier dialog.
     */
    public void initData2() {
        dialog = new ProgressDialog(this);

        dialog.setMessage("更新中...");
        dialog.setCancelable(false);//无法进行取消操作;
        dialog.setCanceledOnTouchOutside(false);

        context = this;

        version_dialog = new version_dialog(this);
        // A Handler created with no Looper argument binds to the thread that calls initData2,
        // which is the main thread here, so handleMessage runs on the UI thread.
        handler_Version = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("down", "msg:" + msg);
                switch (msg.what) {
                    // Starts the download. It runs on a new thread because getAPKFileFromServer
                    // blocks, and it receives this handler so it can report progress as message 6.
                    // An interrupted sleep skips installAPK and only closes the dialog.
                    case 22:
                        dialog.show();
                        new Thread(new Runnable() {
                            File file;

                            @Override
                            public void run() {
                                try {
                                    file = DownLoadUtil.getAPKFileFromServer(urlStr, handler_Version);
                                    // A short pause between getting the file and handing it to the
                                    // installer.
                                    Thread.sleep(100);
                                    installAPK(file);
                                    dialog.dismiss();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                }
                            }
                        }).start();

                        break;
                    // arg1 holds the bytes received so far, and the percentage is taken against
                    // the fixed size in appsize. For example, arg1 = 644321 gives 64432100 /
                    // 3221605 = 20.0, which rounds to 20.0 at three decimals. downProcess then
                    // equals the same value, so the message reads "已完成 20.0 %".
                    case 6:
                        try {
                            Log.d("msg.arg1", "msg.arg1:" + msg.arg1);
                            BigDecimal percentDecimal;
                            int arg1 = msg.arg1;
                            Log.d("msg.arg1", "arg1:" + arg1);

                            int appsize = 3221605;//字节

                            double percent = (arg1 * 100.0) / appsize;

                            percentDecimal = new BigDecimal(percent);

                            double roundedPercent = percentDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                            double downProcess = 100 * roundedPercent / 100.0f;
                            Log.d("downProcess", "progress:" + roundedPercent);
                            Log.d("downProcess", "progress:" + (roundedPercent * 100));
                            Log.d("downProcess", "progress:" + downProcess);
                            jinzuStr = "已完成 " + downProcess + " %";

                            // The handler already runs on the main thread, so this only queues the
                            // dialog update to run after the current message.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setMessage(jinzuStr);
                                }
                            });

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DeviceMainActivity.this, "服务器接口有误！", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                        break;
                    // The version reply arrives as a JSONObject in msg.obj. upload_url is stored
                    // in urlStr so that a later message 22 downloads from it, and version_num is
                    // kept for the dialog text. A missing key is caught below, and the message is
                    // then dropped with nothing shown.
                    case 0:
                        Log.d("version", "data:" + msg.obj);
                        JSONObject ver_object = (JSONObject) msg.obj;
                        try {
                            urlStr = ver_object.getString("upload_url");
                            version_app = ver_object.getString("version_num");

                            // Both versions are compared as decimal numbers. A server value of 2.1
                            // against an installed 2.0 shows the update dialog, while an equal or
                            // smaller value, or one that is no decimal number such as 2.1.3, shows
                            // nothing.
                            double serverVersion = Double.valueOf(version_app);
                            Log.d("wwww", "version:" + serverVersion);
                            String installedVersionName = new Helper().getVersion(DeviceMainActivity.this);
                            Log.d("wwww", "version:" + installedVersionName);
                            double installedVersion = Double.valueOf(installedVersionName);
                            Log.d("wwww", "version:" + installedVersion);

                            if (serverVersion > installedVersion) {
                                try {
                                    version_dialog.changgeTipContent("检测新版本为" + version_app + ",点击确定更新版本！");
                                    version_dialog.show();
                                } catch (Exception e) {
                                    Log.d("1111", "e:" + e);
                                }

                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Log.d("version", "data:" + urlStr);
                        break;
                    // Messages 1 and 2 each show a fixed toast and change no state.
                    case 1:
                        Toast.makeText(DeviceMainActivity.this, "11111-01", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(DeviceMainActivity.this, "11111-02", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("wwww", "ddddd:" + "UUUUU");
    }


    /**
     * Returns true only when the file parses as a package, carries this app's package name, and
     * has a signature array equal in length, order and content to the installed app's. A null
     * file, an archive that cannot be read, a different package name or a package name lookup
     * failure all return false.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares each Signature element by element, so a package signed by a
            // different or additional key does not match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the download thread. A file that fails the signature check is only logged and the
     * installer never opens.
     */
    private void installAPK(File file) {
        if (!isSignedLikeThisApp(file)) {
            Log.d("jieguo", "apk signature mismatch:" + file);
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {      //Android 7.0 行为变更
            try {
                Uri apkUri = FileProvider.getUriForFile(this, "yuanda.updata11", file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces all flags, so the read grant is added after it and not before.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(install);
            } catch (Exception e) {
                Log.d("jieguo", "ee:" + e);
            }
        } else {
            // Below Android 7.0 the plain file path works as a URI. NEW_TASK is needed because the
            // installer is started from a background thread, and a failure here is logged and
            // ignored.
            Intent intent = null;
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Log.d("jieguo", "ee7:" + e);
            }
        }
    }

    public void request_perssion() {
    }

    /**
     * Download URL from the last version reply. It stays null until a message 0 arrives, and
     * message 22 passes it as it stands to the download.
     */
    public String urlStr;
    public String version_app;
    public version_dialog version_dialog2;
    public String jinzuStr;
    public version_dialog version_dialog;
    /**
     * Static, so code outside this activity can post to the update flow. Each initData2 call
     * replaces it together with context.
     */
    public static Handler handler_Version;
    public static Context context;
    private ProgressDialog dialog;

    /**
     * Called every time the menu screen is shown, so each return to the menu repeats the
     * permission prompts and sends a new version request.
     */
    public void update_app() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);

                }
            }
        }
        //请求权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 105);

        // Rebuilds the handler before the request is created, so the reply reaches the dialog that
        // belongs to this call.
        initData2();
        // The three lists are handed to MyHttpTask in order: request tag values, headers, and body
        // values. The token header is sent empty and the body names the Android platform.
        List<NameValuePair> listTag = new ArrayList<NameValuePair>();
        List<NameValuePair> listHead = new ArrayList<NameValuePair>();
        List<NameValuePair> lisValue = new ArrayList<NameValuePair>();

        listTag.add(new BasicNameValuePair("method", HttpConst.USER_VERSION));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        listHead.add(new BasicNameValuePair("token", ""));
        lisValue.add(new BasicNameValuePair("version_type", "Android"));

        MyHttpTask myHttpTask = new MyHttpTask(handler_Version);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * hide commits its own transaction first, and the add or show for the requested screen follows
     * as a second one, so only one screen is visible at a time. Every enum value has a case here,
     * and several values share one screen.
     */
    public void setFragment(FragmentMenu type) {
        hide();
        CLICK_TYEP = type;
        switch (type) {
            case MENU:
                if (deviceMenuFragment == null) {
                    deviceMenuFragment = new DeviceSelectFragment();
                    // commitAllowingStateLoss lets the switch go through even after the state has
                    // been saved, where commit would throw an IllegalStateException; the cost is
                    // that this change may be lost if the activity is recreated.
                    fragmentManager.beginTransaction().add(R.id.device_content, deviceMenuFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(deviceMenuFragment).commitAllowingStateLoss();
                }

                // The version check runs whether the menu screen was just created or only shown
                // again.
                update_app();
                break;
            case ENVIRONMENT:
            // ENVIRONMENT, WIND and SIGNAL reuse one list screen; CLICK_TYEP, set above, is what
            // tells them apart.
            case WIND:
            case SIGNAL:
                if (deviceListFragment == null) {
                    deviceListFragment = new DeviceListFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, deviceListFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(deviceListFragment).commitAllowingStateLoss();
                }
                break;
            case BIND_ENVIRONMENT:
                if (addEnvironmentFragment == null) {
                    addEnvironmentFragment = new AddEnvironmentFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, addEnvironmentFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(addEnvironmentFragment).commitAllowingStateLoss();
                }
                break;
            case BIND_WIND:
            // Binding a wind or signal device shares one add screen, while binding an environment
            // device has its own.
            case BIND_SIGNAL:
                if (addDeviceFragment == null) {
                    addDeviceFragment = new AddDeviceFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, addDeviceFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(addDeviceFragment).commitAllowingStateLoss();
                }
                break;
            case DETAIL_SIGNAL_FF110:
                if (singleWindFF110Fragment == null) {
                    singleWindFF110Fragment = new SingleWindFF110Fragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, singleWindFF110Fragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(singleWindFF110Fragment).commitAllowingStateLoss();
                }
                isSendData = "0";
                break;
            case DETAIL_SIGNAL:
                if (singleWindFragment == null) {
                    singleWindFragment = new SingleWindFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, singleWindFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(singleWindFragment).commitAllowingStateLoss();
                }
                break;
            case DETAIL_SIGNALFE6:
                if (singleWindFE6Fragment == null) {
                    singleWindFE6Fragment = new SingleWindFE6Fragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, singleWindFE6Fragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(singleWindFE6Fragment).commitAllowingStateLoss();
                }
                break;
            case SINGLE_SET_FE6:
                if (singleWindSetFE6Fragment == null) {
                    singleWindSetFE6Fragment = new SingleWindSetFE6Fragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, singleWindSetFE6Fragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(singleWindSetFE6Fragment).commitAllowingStateLoss();
                }
                break;
            case SINGLE_SET_FF110:
                if (singleWindSetFF110Fragment == null) {
                    singleWindSetFF110Fragment = new SingleWindSetFF110Fragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, singleWindSetFF110Fragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(singleWindSetFF110Fragment).commitAllowingStateLoss();
                }
                isSendData = "1";
                break;
            case NEW_AIR_WIDN_SET:
                if (newAirSetFragment == null) {
                    newAirSetFragment = new NewAirSetFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, newAirSetFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(newAirSetFragment).commitAllowingStateLoss();
                }
                break;
            case ENVIR_CONTROL:
                if (environmentControlFragment == null) {
                    environmentControlFragment = new EnvironmentControlFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, environmentControlFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(environmentControlFragment).commitAllowingStateLoss();
                }
                break;
            case ADD_SHARE_DEVICE:
                if (scanDeviceQRFragment == null) {
                    scanDeviceQRFragment = new ScanDeviceQRFragment();
                    fragmentManager.beginTransaction().add(R.id.device_content, scanDeviceQRFragment).commitAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().show(scanDeviceQRFragment).commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * Only records the source screen and does not switch screens, so callers follow it with
     * setFragment.
     */
    public void setFromToAdd(FragmentMenu from) {
        FROM_TO_ADD = from;

    }

    /**
     * Groups every hide into one transaction, skipping screens that were never created, so the
     * hide calls take effect together when the transaction is committed.
     */
    private void hide() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (deviceMenuFragment != null) {
            transaction.hide(deviceMenuFragment);
        }
        if (deviceListFragment != null) {
            transaction.hide(deviceListFragment);
        }
        if (addEnvironmentFragment != null) {
            transaction.hide(addEnvironmentFragment);
        }
        if (addDeviceFragment != null) {
            transaction.hide(addDeviceFragment);
        }
        if (singleWindFragment != null) {
            transaction.hide(singleWindFragment);
        }
        if (singleWindFE6Fragment != null) {
            transaction.hide(singleWindFE6Fragment);
        }
        if (singleWindFF110Fragment != null) {
            transaction.hide(singleWindFF110Fragment);
        }
        if (singleWindSetFE6Fragment != null) {
            transaction.hide(singleWindSetFE6Fragment);
        }
        if (singleWindSetFF110Fragment != null) {
            transaction.hide(singleWindSetFF110Fragment);
        }
        if (newAirSetFragment != null) {
            transaction.hide(newAirSetFragment);
        }
        if (environmentControlFragment != null) {
            transaction.hide(environmentControlFragment);
        }
        if (scanDeviceQRFragment != null) {
            transaction.hide(scanDeviceQRFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The dialog was created in onCreate through initData2, so it is non-null here; dismissing it
     * stops a showing dialog from staying attached to the destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
    }

    /**
     * Each value names a target for setFragment. The fifteen values map onto twelve screens,
     * because the three list kinds share one screen and so do the two device bind kinds.
     */
    public enum FragmentMenu {
        MENU,
        ENVIRONMENT,
        WIND,
        SIGNAL,
        BIND_ENVIRONMENT,
        BIND_WIND,
        BIND_SIGNAL,
        DETAIL_SIGNAL,
        DETAIL_SIGNAL_FF110,
        DETAIL_SIGNALFE6,
        SINGLE_SET_FE6,
        SINGLE_SET_FF110,
        NEW_AIR_WIDN_SET,
        ADD_SHARE_DEVICE,
        ENVIR_CONTROL

    }

}
