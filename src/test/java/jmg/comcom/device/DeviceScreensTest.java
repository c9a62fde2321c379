/*
 * Exercises the device tab's menu, lists, add button, long-press popup and update check against
 * the API server's seeded data. Each test opens the tab with openDevices, which waits for the
 * version dialog. It then clicks through and checks the tab's CLICK_TYEP, the latest toast, the
 * shown dialogs and the static lists on MainActivity. In the seeded data the environment list
 * holds 2 devices, the wind list 3 and the signal list 5. Some tests hold back a reply, by taking
 * over ShadowPausedAsyncTask's executor or by holding the api object's monitor, so they can check
 * the screen in between.
 */
package jmg.comcom.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jmg.comcom.MyApplication;
import jmg.comcom.fragment.DeviceListFragment;
import jmg.comcom.fragment.DeviceSelectFragment;
import jmg.comcom.fragment.newair.NewAirActivity;
import jmg.comcom.fragment.newair.NewAirSetFragment;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.CancleShareDialog;
import jmg.comcom.view.RenameDialog;
import jmg.comcom.view.UnBindDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.DeviceMainActivity.FragmentMenu;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;
import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/** The device menu, lists, the add button, the long-press popup and the update check. */
public class DeviceScreensTest extends DeviceAppTest {

    /**
     * EQ1002 is offline and gives a toast without leaving the list. EQ1001 opens ENVIR_CONTROL and
     * becomes the application's current model. A wind device starts NewAirActivity instead of
     * switching fragments.
     */
    @Test
    public void menuOpensEachKindsListAndOnlineDevicesByModel() throws Exception {
        openDevices();
        ListView lv = openList(R.id.btn_environment, 2);
        assertEquals("环境检测仪", ((TextView) listView(R.id.tv_title)).getText().toString());
        lv.performItemClick(null, row("EQ1002"), 0);
        waitToast("设备离线");
        lv.performItemClick(null, row("EQ1001"), 0);
        assertEquals(FragmentMenu.ENVIR_CONTROL, dev.CLICK_TYEP);
        assertEquals("EQ1001", MyApplication.getApplication().getCurModel().getDeviceId());

        dev.setFragment(FragmentMenu.MENU);
        lv = openList(R.id.btn_wind, 3);
        lv.performItemClick(null, row("EQ2001"), 0);
        assertEquals(NewAirActivity.class.getName(), started());

        // Goes back to the menu before the signal button is used.
        listView(R.id.iv_back).performClick();
        lv = openList(R.id.btn_signal, 5);
        String[][] byModel = {{"EQ3001", "DETAIL_SIGNAL_FF110"}, {"EQ3002", "DETAIL_SIGNALFE6"}, {"EQ3003", "DETAIL_SIGNAL"}};
        // Each signal model maps to its own detail menu value. After each one, the tab is set back
        // to SIGNAL and the list is fetched again with waitRows before the next click.
        for (String[] c : byModel) {
            lv.performItemClick(null, row(c[0]), 0);
            assertEquals(FragmentMenu.valueOf(c[1]), dev.CLICK_TYEP);
            dev.setFragment(FragmentMenu.SIGNAL);
            lv = waitRows(5);
        }
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        openDevices();
        openList(R.id.btn_environment, 2);
        // A device is added on the server first, so a successful reload shows 3 rows instead of 2.
        post("Equipment/AddEquipment", "user_id=" + USER + "&eq_address=10077&eq_type=FG1&area_code=");
        View refresh = listView(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // The touch goes down at y 10 and is dragged to y 600, which is far enough for the header
        // to change to its release text.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        assertEquals("松开立即刷新", ((TextView) listView(R.id.tv_refresh)).getText().toString());
        List<Runnable> held = new ArrayList<>();
        // Captures the refresh task's runnable instead of running it, so the server's reply is
        // held until held.get(0).run().
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals("正在刷新数据中...", ((TextView) listView(R.id.tv_refresh)).getText().toString());
        // the reply arrives as the 3 s refresh ends: the header closes (a layout pass) right after it is taken
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The executor is reset before the held task runs, so tasks started later are not
        // captured.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.get(0).run();
        waitRows(3);
        // Idling 3 seconds of looper time lets the pending refresh steps run, and the success
        // toast is shown at the end.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("设备列表刷新成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An environment model opens BIND_ENVIRONMENT. A signal model opens BIND_SIGNAL and also
     * becomes the application's add-device type.
     */
    @Test
    public void addButtonListsTheKindsModelsAndOpensTheirBindScreens() throws Exception {
        openDevices();
        chooseModel(R.id.tv_pop_add_envir, "FG1");
        assertEquals(FragmentMenu.BIND_ENVIRONMENT, dev.CLICK_TYEP);
        dev.setFragment(FragmentMenu.MENU);
        chooseModel(R.id.tv_pop_add_signal, "FE6");
        assertEquals(FragmentMenu.BIND_SIGNAL, dev.CLICK_TYEP);
        assertEquals("FE6", MyApplication.getApplication().getAddCurDeviceType());
    }

    @Test
    public void longPressChangesModelRenamesAndUnbinds() throws Exception {
        openDevices();
        ListView lv = openList(R.id.btn_signal, 5);
        // The popup's type list needs all 3 models loaded. Item 1 is expected to be FE6.
        waitUntil(() -> MainActivity.deviceType.size() == 3);
        View pop = longPress(lv, "EQ3003");
        pop.findViewById(R.id.rl_type).performClick();
        ListView types = (ListView) pop.findViewById(R.id.listview_type);
        types.performItemClick(null, 1, 0);
        waitUntil(() -> MainActivity.deviceList.get(row("EQ3003")).getDeviceType().equals("FE6"));

        longPress(lv, "EQ3003").findViewById(R.id.tv_rename).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.ed_user);
        // An all-space name leaves the dialog open without a request.
        name.setText("   ");
        rename.findViewById(R.id.btn_ok).performClick();
        assertTrue(rename.isShowing());
        // This name is 12 characters long, one over the limit of 11 named in the toast.
        name.setText("一二三四五六七八九十十一");
        rename.findViewById(R.id.btn_ok).performClick();
        waitToast("长度超过11");
        name.setText("儿童房");
        rename.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> MainActivity.deviceList.get(row("EQ3003")).getDeviceName().equals("儿童房"));

        // After unbinding, the signal list drops from 5 rows to 4 and the device's row is gone.
        longPress(lv, "EQ3003").findViewById(R.id.tv_unbind).performClick();
        shown(UnBindDialog.class).findViewById(R.id.btn_sure).performClick();
        waitRows(4);
        assertEquals(-1, row("EQ3003"));
    }

    @Test
    public void longPressSharesByQrAndCancelsSharing() throws Exception {
        openDevices();
        ListView lv = openList(R.id.btn_environment, 2);
        // Cancelling before any share exists gives the not-shared toast.
        longPress(lv, "EQ1001").findViewById(R.id.tv_remove).performClick();
        shown(CancleShareDialog.class).findViewById(R.id.btn_sure).performClick();
        waitToast("该设备未被共享");

        // The decoded QR text is the share code and the share time joined by "!".
        String code = QrFrames.decode(shareByPopup(lv, "EQ1001"));
        assertEquals(MainActivity.shareDeviceInfo.getShareCode() + "!" + MainActivity.shareDeviceInfo.getShareTime(), code);
        String[] parts = code.split("!");
        // The owner's token is kept here because signInAs overwrites the saved session.
        String owner = app().getSharedPreferences("log_info", Context.MODE_PRIVATE).getString("token", "");
        signInAs("13900000001");
        // The second account claims the share with a direct POST, using the two parts of the code.
        assertTrue(post("Equipment/AddShareEq", "user_id=13900000001&codeinfo=" + parts[0] + "&time=" + parts[1]).contains("true"));
        // Restores the owner's session so that the following cancel runs as the owner.
        app().getSharedPreferences("log_info", Context.MODE_PRIVATE).edit().putString("userID", USER).putString("token", owner).commit();

        longPress(lv, "EQ1001").findViewById(R.id.tv_remove).performClick();
        shown(CancleShareDialog.class).findViewById(R.id.btn_sure).performClick();
        waitToast("设备取消共享成功");
        // The server's share list for EQ1001 no longer mentions the second account.
        assertEquals(-1, post("Equipment/GetShareEq", "user_id=" + USER + "&eq_guid=EQ1001").indexOf("13900000001"));
    }

    @Test
    public void sessionExpiredInTheListAsksToSignInAgain() throws Exception {
        openDevices();
        // Any token the server does not know makes the next list request report an expired
        // session.
        app().getSharedPreferences("log_info", Context.MODE_PRIVATE).edit().putString("token", "gone").commit();
        dev.findViewById(R.id.btn_environment).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_relogin_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_relogin_ok).performClick();
        assertEquals(LaunchActivity.class.getName(), started());
        // getBoolean defaults to true here, so this check passes only if false was actually
        // stored.
        assertFalse(app().getSharedPreferences("log_info", Context.MODE_PRIVATE).getBoolean("isAutoLogin", true));
    }

    @Test
    public void newerServerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        openDevices();
        // The dialog names the server's version 2.1, so the update is offered.
        assertEquals("检测新版本为2.1,点击确定更新版本！",
                ((TextView) dev.version_dialog.findViewById(R.id.tv_version_tip)).getText().toString());
        dev.version_dialog.findViewById(R.id.btn_version_sure).performClick();
        final File apk = new File(app().getFilesDir(), "update.apk");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download is complete once update.apk holds 32768 bytes and the progress dialog has
        // closed.
        waitUntil(() -> apk.length() == 32768 && !progress.isShowing());
        assertTrue(shadowOf(progress).getMessage().toString().startsWith("已完成 1.01"));
        // not an archive signed like the app: nothing is installed
        assertNull(started());
    }

    @Test
    public void aListShownAgainIsEmptiedOnScreenUntilItsAnswerComes() throws Exception {
        openDevices();
        ListView lv = openList(R.id.btn_environment, 2);
        listView(R.id.iv_back).performClick();
        // The count is read inside the monitor right after the click and one idle. This shows that
        // the old rows are emptied before waitRows lets the three wind rows arrive.
        synchronized (api) {
            dev.findViewById(R.id.btn_wind).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(0, lv.getCount());
        }
        waitRows(3);
    }

    @Test
    public void aFailedModelListClosesTheLoadingDialog() throws Exception {
        openDevices();
        // With the server stopped, the model-list request fails. The loading dialog is open right
        // after the click and closed once the failure toast appears.
        api.stop();
        in(DeviceSelectFragment.class, R.id.iv_add).performClick();
        popup().getContentView().findViewById(R.id.tv_pop_add_signal).performClick();
        final android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitToast("获取设备机型失败，稍后请重试");
        assertFalse(loading.isShowing());
    }

    @Test
    public void theNewAirSettingsAreHiddenWhenAnotherScreenOpens() throws Exception {
        openDevices();
        ListView list = openList(R.id.btn_wind, 3);
        // Waits until EQ2001 is in MainActivity.deviceList, so row() returns a valid index for the
        // click below.
        waitUntil(() -> row("EQ2001") >= 0);
        list.performItemClick(null, row("EQ2001"), 0);
        // the unit's state, loaded as the new-air screen loads it
        new MyHttpTask(new android.os.Handler()).execute(
                Arrays.asList(new BasicNameValuePair("method", "Equipment/GetFreshAirStatus"), new BasicNameValuePair("methodTag", "no")),
                Arrays.asList(new BasicNameValuePair("token", app().getSharedPreferences("log_info", Context.MODE_PRIVATE).getString("token", ""))),
                Arrays.<NameValuePair>asList(new BasicNameValuePair("eq_guid", "EQ2001")));
        // The settings screen is opened only after this request has filled
        // MainActivity.newAirDeviceModel.
        waitUntil(() -> MainActivity.newAirDeviceModel.getNewAirJingZhou() != null);
        dev.setFragment(FragmentMenu.NEW_AIR_WIDN_SET);
        waitUntil(() -> screen(NewAirSetFragment.class) != null);
        // Switching back to the menu must hide the settings fragment rather than leave it visible.
        dev.setFragment(FragmentMenu.MENU);
        waitUntil(() -> true);
        assertTrue(screen(NewAirSetFragment.class).isHidden());
    }

    @Test
    public void aThreePartInstalledVersionOffersNoUpdate() throws Exception {
        // The installed version name is changed before the tab starts and checks for updates.
        PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        installed.versionName = "1.0.2";
        dev = deviceTab();
        // version_app is set once the server's version is known. The dialog stays closed for a
        // three-part installed version.
        waitUntil(() -> dev.version_app != null);
        assertFalse(dev.version_dialog.isShowing());
    }

    @Test
    public void aRecreatedDeviceTabShowsOneScreen() throws Exception {
        signIn();
        // The tab is built on its own, without MainActivity's LocalActivityManager, so that
        // recreate can be called on it.
        ActivityController<DeviceMainActivity> tab = Robolectric.buildActivity(DeviceMainActivity.class).setup();
        dev = tab.get();
        openList(R.id.btn_environment, 2);
        dev = tab.recreate().get();
        waitUntil(() -> true);
        int shown = 0;
        // Counts the fragments that are not hidden. After recreation exactly one may be visible.
        for (android.support.v4.app.Fragment f : dev.getSupportFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }

    private View listView(int id) {
        // Looks up a view of the device list screen by id.
        return in(DeviceListFragment.class, id);
    }


}
