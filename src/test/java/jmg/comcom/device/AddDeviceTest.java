/*
 * Drives the device tab's add-device flows under Robolectric against the API server that AppTest
 * starts, by clicking real views and waiting on toasts, list rows and the tab's CLICK_TYEP. The
 * helpers below open the bind screen with a Wi-Fi connection already set in the shadow managers,
 * pick areas from popup lists, answer the location listener directly, and push QR images into the
 * scanner's camera as preview frames. The pairing tests set the device.port and device.mac
 * properties before DeviceStandIn starts. Several checks read static lists on MainActivity, so
 * each one comes only after a wait on the rows.
 */
package jmg.comcom.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import devicestub.DeviceStandIn;
import jmg.comcom.fragment.AddDeviceFragment;
import jmg.comcom.fragment.AddEnvironmentFragment;
import jmg.comcom.fragment.DeviceListFragment;
import jmg.comcom.fragment.ScanDeviceQRFragment;
import jmg.comcom.utils.QRCodeUtil;
import jmg.comcom.utils.core.QRCodeView;
import jmg.comcom.view.UnBindDialog;
import jmg.comcom.yuanda.DeviceMainActivity.FragmentMenu;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/** Binding by address, Wi-Fi pairing with the area pickers, and scanning a shared device. */
public class AddDeviceTest extends DeviceAppTest {

    /**
     * Runs after every test, including those that never called DeviceStandIn.start, so a unit
     * started by one pairing test is not left running into the next.
     */
    @After
    public void stopDevice() {
        DeviceStandIn.stop();
    }

    /**
     * Three clicks on the same bind button cover three cases. An empty address gives the first
     * toast, and "10001" gives the add-failed toast. " 20001 " succeeds, and the new row is then
     * found by "20001", so the surrounding spaces do not reach the stored address.
     */
    @Test
    public void bindsAnEnvironmentMonitorByItsAddress() throws Exception {
        openDevices();
        chooseModel(R.id.tv_pop_add_envir, "FG1");
        View bind = in(AddEnvironmentFragment.class, R.id.btn_bind);
        bind.performClick();
        waitToast("地址码不能为空");
        ((EditText) in(AddEnvironmentFragment.class, R.id.ed_mac)).setText("10001");
        bind.performClick();
        waitToast("添加设备失败，稍后请重试");
        ((EditText) in(AddEnvironmentFragment.class, R.id.ed_mac)).setText(" 20001 ");
        bind.performClick();
        waitToast("绑定设备成功");
        // A successful bind returns the tab to the menu. The environment list then holds 3 rows,
        // one more than the 2 it holds in the other tests.
        assertEquals(FragmentMenu.MENU, dev.CLICK_TYEP);
        openList(R.id.btn_environment, 3);
        assertEquals("FG1", MainActivity.deviceList.get(row("20001")).getDeviceType());
    }

    /**
     * The city row refuses to open until a province is chosen, and the district row refuses until
     * a city is chosen. A full choice then shows the three names joined.
     */
    @Test
    public void areaPickersKeepTheirOrderOrTakeTheLocation() throws Exception {
        openBindScreen();
        assertEquals("Home-WiFi", text(R.id.tvSsid));
        in(AddDeviceFragment.class, R.id.llCity).performClick();
        waitToast("请先选择省份");
        pick(R.id.llProvince, R.id.lvProvince, "湖南省");
        in(AddDeviceFragment.class, R.id.llXian).performClick();
        waitToast("请先选择城市");
        pick(R.id.llCity, R.id.lvCity, "长沙市");
        pick(R.id.llXian, R.id.lvDistric, "岳麓区");
        assertEquals("湖南省长沙市岳麓区", text(R.id.tvProvince) + text(R.id.tvCity) + text(R.id.tvXian));
        // A second province after a full choice makes the district row refuse again, so changing
        // the province drops the city chosen before it.
        pick(R.id.llProvince, R.id.lvProvince, "广东省");
        in(AddDeviceFragment.class, R.id.llXian).performClick();
        waitToast("请先选择城市");

        // A nonzero error code ends in a toast that carries the code. With code 0, the province,
        // city, district and street of the location fill the three pickers and the address field.
        locate(12);
        waitToast("定位失败location Error, ErrCode:12");
        locate(0);
        assertEquals("北京市北京市朝阳区建国路", text(R.id.tvProvince) + text(R.id.tvCity) + text(R.id.tvXian)
                + text(R.id.etInputAddress));
    }

    /**
     * The first save finds no unit listening on device.port and ends in the timeout toast. After
     * DeviceStandIn starts and the area is filled by locate(0), the second save binds. The unit
     * saw the SSID and password typed here, and the signal list then holds 6 rows with the new MAC
     * typed FE6.
     */
    @Test
    public void pairsAUnitOverWifiAndBindsTheMacItAnswers() throws Exception {
        // Both properties are set before the bind screen opens and before DeviceStandIn starts.
        System.setProperty("device.port", String.valueOf(freePort()));
        System.setProperty("device.mac", "ACCF2300ABCD");
        openBindScreen();
        ((EditText) in(AddDeviceFragment.class, R.id.etInputPwd)).setText("secret88");
        View save = in(AddDeviceFragment.class, R.id.btnSave);
        save.performClick();
        waitToast("配网超时，稍后请重试");

        DeviceStandIn.start();
        locate(0);
        save.performClick();
        waitToast("绑定设备成功");
        assertEquals("Home-WiFi\tsecret88", DeviceStandIn.lastSsid() + "\t" + DeviceStandIn.lastPassword());
        openList(R.id.btn_signal, 6);
        assertEquals("FE6", MainActivity.deviceList.get(row("ACCF2300ABCD")).getDeviceType());
    }

    /**
     * The owner shares EQ1001, and the QR image from the share dialog is kept as a bitmap. A
     * second account is then signed in, and its environment list starts empty. Scanning the kept
     * image adds the device with bind type "share". A QR that is not a share code gives a refusal
     * toast and returns the tab to ENVIRONMENT.
     */
    @Test
    public void scanningASharedDevicesCodeAddsItAndOtherCodesAreRefused() throws Exception {
        openDevices();
        ListView lv = openList(R.id.btn_environment, 2);
        android.graphics.Bitmap shared = QrFrames.bitmap(shareByPopup(lv, "EQ1001"));
        signInAs("13900000002");
        // Going back to the menu makes the next openList load the list again under the new
        // account's session.
        in(DeviceListFragment.class, R.id.iv_back).performClick();
        openList(R.id.btn_environment, 0);
        QRCodeView scanner = openScanner();
        showFrame(scanner, shared);
        waitRows(1);
        assertEquals("share", MainActivity.deviceList.get(0).getBindType());
        assertEquals("EQ1001", MainActivity.deviceList.get(0).getDeviceId());

        in(DeviceListFragment.class, R.id.iv_add).performClick();
        // The scanner view object is reused, so the test waits for the tab to reach the scan
        // screen again before it feeds the next frame.
        waitUntil(() -> dev.CLICK_TYEP == FragmentMenu.ADD_SHARE_DEVICE);
        showFrame(scanner, QRCodeUtil.createQRCode("https://example.com/a", 300));
        waitToast("非设备分享二维码，请确认后重试");
        assertEquals(FragmentMenu.ENVIRONMENT, dev.CLICK_TYEP);

        // a device shared with this user offers only unbinding, which drops the share
        View pop = longPress(waitRows(1), "EQ1001");
        assertEquals(View.GONE, pop.findViewById(R.id.tv_rename).getVisibility());
        pop.findViewById(R.id.tv_unbind).performClick();
        shown(UnBindDialog.class).findViewById(R.id.btn_sure).performClick();
        waitRows(0);
    }

    /**
     * Leaving the scan screen sets the scanner's camera field to null, and opening the scan screen
     * again brings the camera back. "EQ1001!" has the separator but nothing after it, and the
     * add-share request then fails with a toast.
     */
    @Test
    public void scannerClosesTheCameraWhenLeftAndSendsACodeWithNothingAfterTheSeparator() throws Exception {
        openDevices();
        openList(R.id.btn_environment, 2);
        final QRCodeView scanner = openScanner();
        assertNotNull(camera(scanner));
        in(ScanDeviceQRFragment.class, R.id.iv_QR_Code_Back).performClick();
        waitUntil(() -> screen(ScanDeviceQRFragment.class).isHidden());
        assertNull(camera(scanner));
        in(DeviceListFragment.class, R.id.iv_add).performClick();
        waitUntil(() -> camera(scanner) != null);
        showFrame(scanner, QRCodeUtil.createQRCode("EQ1001!", 300));
        waitToast("添加分享设备失败，稍后请重试");
    }

    /**
     * The tab's intent carries SmartLink version 3 instead of the default 7. Pairing still ends in
     * the same success toast.
     */
    @Test
    public void pairsThroughTheSnifferLinkerWhenTheScreenAsksForIt() throws Exception {
        System.setProperty("device.port", String.valueOf(freePort()));
        System.setProperty("device.mac", "ACCF2300BEEF");
        DeviceStandIn.start();
        openBindScreen(3);
        ((EditText) in(AddDeviceFragment.class, R.id.etInputPwd)).setText("secret88");
        in(AddDeviceFragment.class, R.id.btnSave).performClick();
        waitToast("绑定设备成功");
    }

    /**
     * A connectivity broadcast after the shadow Wi-Fi info changes updates the shown SSID. Once
     * the home activity is destroyed, no receiver still registered for that action has
     * AddDeviceFragment as its enclosing class.
     */
    @Test
    public void theShownWifiFollowsANetworkChangeUntilTheScreenGoes() throws Exception {
        openBindScreen();
        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("Office-WiFi");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(office);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> text(R.id.tvSsid).equals("Office-WiFi"));

        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(MainActivity.instances);
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            assertNotEquals(AddDeviceFragment.class, r.getClass().getEnclosingClass());
        }
    }

    /** The list's scan button; the scanner's surface comes up as on a phone. */
    private QRCodeView openScanner() throws Exception {
        in(DeviceListFragment.class, R.id.iv_add).performClick();
        // The scan screen is shown asynchronously, so its view can be null until the looper has
        // run.
        waitUntil(() -> in(ScanDeviceQRFragment.class, R.id.zbarview) != null);
        QRCodeView scanner = (QRCodeView) in(ScanDeviceQRFragment.class, R.id.zbarview);
        SurfaceView surface = (SurfaceView) scanner.getChildAt(0);
        // The test calls surfaceCreated on each callback recorded by the shadow holder. This is
        // what brings the scanner's camera up here, and the camera field is non-null afterwards.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        return scanner;
    }

    /**
     * Reads QRCodeView's private mCamera field through reflection. It is null while the camera is
     * closed.
     */
    private static Camera camera(QRCodeView scanner) throws Exception {
        Field f = QRCodeView.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(scanner);
    }

    /** The camera's part: one preview frame holding the image. */
    private static void showFrame(QRCodeView scanner, android.graphics.Bitmap qr) throws Exception {
        Camera camera = camera(scanner);
        Camera.Parameters p = camera.getParameters();
        // The same 640 x 480 is given to nv21 below, so the frame's layout agrees with the preview
        // size that the camera parameters report.
        p.setPreviewSize(640, 480);
        camera.setParameters(p);
        shadowOf(camera).invokePreviewCallback(QrFrames.nv21(qr, 640, 480));
    }

    private void openBindScreen() throws Exception {
        // Version 7 is used for every bind screen except the one opened by the sniffer-linker
        // test.
        openBindScreen(7);
    }

    /**
     * Wi-Fi "Home-WiFi" connected, then the menu's add button and a single-room model, on a device
     * tab started with that SmartLink version.
     */
    private void openBindScreen(int smartLinkVersion) throws Exception {
        // A connected Wi-Fi network with SSID "Home-WiFi" is set up before the tab opens, and the
        // bind screen's SSID field reads this value back.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home-WiFi");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        openDevices();
        // The extra is put on the tab's existing intent before chooseModel opens the bind screen.
        dev.getIntent().putExtra(AddDeviceFragment.EXTRA_SMARTLINK_VERSION, smartLinkVersion);
        chooseModel(R.id.tv_pop_add_signal, "FE6");
        waitUntil(() -> in(AddDeviceFragment.class, R.id.tvSsid) != null);
    }

    private void pick(int row, int list, String name) throws Exception {
        in(AddDeviceFragment.class, row).performClick();
        ListView lv = (ListView) popup().getContentView().findViewById(list);
        // Each adapter item is matched by reading its public NAME field through reflection. After
        // the click, the nested conditional picks the text view that belongs to the clicked row:
        // province, city, or else district. If no item has that name, the helper throws an
        // AssertionError.
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (name.equals(item.getClass().getField("NAME").get(item))) {
                lv.performItemClick(null, i, 0);
                assertTrue(text(row == R.id.llProvince ? R.id.tvProvince : row == R.id.llCity ? R.id.tvCity : R.id.tvXian)
                        .equals(name));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Checks auto-locate and answers it as AMap would. */
    private void locate(int error) throws Exception {
        android.widget.CheckBox auto = (android.widget.CheckBox) in(AddDeviceFragment.class, R.id.cbAutocheck);
        // setChecked only notifies listeners on a change, so the box is cleared first. This makes
        // the check fire even if it was already checked.
        auto.setChecked(false);
        auto.setChecked(true);
        AMapLocation loc = new AMapLocation("");
        loc.setErrorCode(error);
        loc.setProvince("北京市");
        loc.setCity("北京市");
        loc.setDistrict("朝阳区");
        loc.setStreet("建国路");
        // The fragment's listener is called directly with this location, instead of waiting for a
        // real fix. Error code 0 is the case the tests treat as success.
        screen(AddDeviceFragment.class).mLocationListener.onLocationChanged(loc);
    }

    private String text(int id) {
        return ((TextView) in(AddDeviceFragment.class, id)).getText().toString();
    }


    private static int freePort() throws Exception {
        // Port 0 makes the system choose a free port. The socket is closed before the port is
        // used, so another process could take the port in between.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
