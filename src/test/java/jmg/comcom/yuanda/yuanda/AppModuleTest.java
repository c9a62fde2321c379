/*
 * Covers each AppModule plug-in method with a MainActivity set up per test, Wi-Fi state from
 * Robolectric shadows and DeviceStandIn answering as the device. Setup signs in, starts the home,
 * puts the phone on "Home" and starts DeviceStandIn, and teardown stops it. Calls records every
 * callback payload. Tests whose answers come on other threads poll the size of that list with
 * waitUntil before reading entries by index.
 */
package jmg.comcom.yuanda.yuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devicestub.DeviceStandIn;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import jmg.comcom.AppTest;
import jmg.comcom.yuanda.MainActivity;

/** The plug-in's seven calls, with the home running, the Wi-Fi from ShadowWifiManager and the device stand-in. */
public class AppModuleTest extends AppTest {
    private MainActivity home;
    private WifiManager wifi;
    /**
     * JUnit 4 creates a new test instance per test method, so the module and the recorded calls
     * start fresh in every test.
     */
    private final AppModule module = new AppModule();
    private final Calls calls = new Calls();

    /** A JavaScript callback that keeps what it receives. */
    static class Calls implements UniJSCallback {
        /**
         * A copy-on-write list, because callbacks may add entries from worker threads while the
         * test thread reads its size.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }

        /**
         * Valid only for entries that are JSON objects. Version and Wi-Fi name results are plain
         * strings and would fail the cast.
         */
        JSONObject json(int i) {
            return (JSONObject) got.get(i);
        }
    }

    @Before
    public void startHome() throws Exception {
        signIn();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        onWifi("Home");
        System.setProperty("device.port", "0");
        System.setProperty("device.port", String.valueOf(DeviceStandIn.start()));
    }

    @After
    public void stopDevice() {
        DeviceStandIn.stop();
    }

    private void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Joins the product's Wi-Fi through the plug-in; its DHCP gateway is where the device listens. */
    private void joinProduct() throws Exception {
        // Any callback from joining lands in calls. The tests that use this rely on joining adding
        // none.
        module.connectWifiWithNameAndPass(opts("wifiName", "AIR-01", "passWord", "12345678"), calls);
        byte[] a = InetAddress.getByName(DeviceStandIn.host()).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * Takes alternating keys and values. opts("a", "1", "b", "2") gives {a:"1", b:"2"}, and an odd
     * count throws on the last key.
     */
    static JSONObject opts(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    private JSONObject pair(String type, String modelT, String name) throws Exception {
        // Notes the size before the call and returns the first new entry, so earlier results are
        // not read again. With two entries it waits for a third and returns index 2.
        final int n = calls.got.size();
        module.smartLinkConnect(opts("type", type, "modelT", modelT, "wifiName", name, "passWord", "pw123456"), calls);
        waitUntil(() -> calls.got.size() > n);
        return calls.json(n);
    }

    @Test
    public void connectWifiWithNameAndPass() {
        module.connectWifiWithNameAndPass(opts("wifiName", "AIR-01", "passWord", "12345678"), calls);
        // The home keeps the network the phone was on ("Home") and records the product network
        // separately.
        assertEquals("Home", home.wifiName);
        assertEquals("AIR-01", home.productWiFi);
        // The SSID and the stored key both carry surrounding quotes.
        assertEquals("\"AIR-01\"", wifi.getConnectionInfo().getSSID());
        assertEquals("\"12345678\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        assertTrue(calls.got.isEmpty());
    }

    @Test
    public void smartLinkConnect() throws Exception {
        JSONObject r = pair("HF", "0", "Home");
        // modelT "0" selects the multicast linker and "1" selects the sniffer linker.
        assertTrue(module.mSmartLinker instanceof MulticastSmartLinker);
        assertEquals("3", r.getString("code"));
        assertEquals("ACCF23000001", r.getString("mac"));
        // The device received exactly the name and password given to the plug-in.
        assertEquals("Home\tpw123456", DeviceStandIn.lastSsid() + "\t" + DeviceStandIn.lastPassword());
        pair("HF", "1", "Home");
        assertTrue(module.mSmartLinker instanceof SnifferSmartLinker);
        r = pair("ESP", "", "Home");
        assertEquals("3", r.getString("code"));
        assertEquals("ACCF23000001", r.getString("mac"));
        // no answer (a device can't join a nameless Wi-Fi), then no device at all
        assertEquals("2", pair("ESP", "", "").getString("code"));
        assertEquals("2", pair("HF", "0", "").getString("code"));
        // With the device gone, both pairing types still report code 2 rather than leaving the
        // callback unanswered.
        DeviceStandIn.stop();
        assertEquals("2", pair("ESP", "", "Home").getString("code"));
        assertEquals("2", pair("HF", "1", "Home").getString("code"));
    }

    @Test
    public void espTouchResultAfterTheHostReleasesTheModule() throws Exception {
        // a product that takes the pairing and hangs up; the host drops the module before the result is delivered
        ServerSocket product = new ServerSocket(0, 50, InetAddress.getByName(DeviceStandIn.host()));
        System.setProperty("device.port", String.valueOf(product.getLocalPort()));
        // Only a weak reference holds this module, so it can be collected while its ESPTouch
        // pairing is still running. The test requires the result to reach the callback anyway.
        WeakReference<AppModule> released = new WeakReference<>(new AppModule());
        released.get().smartLinkConnect(opts("type", "ESP", "modelT", "", "wifiName", "Home", "passWord", "pw123456"), calls);
        // The product accepts the pairing connection and closes it at once without answering.
        product.accept().close();
        // Requests garbage collection for up to ten seconds until the module is gone. The
        // assertion below fails if it never is.
        for (long end = System.currentTimeMillis() + 10000; released.get() != null && System.currentTimeMillis() < end; ) {
            System.gc();
            Thread.sleep(20);
        }
        assertTrue(released.get() == null);
        waitUntil(() -> calls.got.size() > 0);
        assertEquals("2", calls.json(0).getString("code"));
        product.close();
    }

    @Test
    public void asyncGetVersion() throws Exception {
        module.asyncGetVersion(new JSONObject(), calls);
        assertEquals(Arrays.asList("1.0（1）"), calls.got);
    }

    @Test
    public void sendWifiInfoWithConnect() throws Exception {
        joinProduct();
        module.sendWifiInfoWithConnect(new JSONObject(), calls);
        waitUntil(() -> calls.got.size() > 0);
        assertEquals("3", calls.json(0).getString("code"));
        assertEquals("ACCF23000001", calls.json(0).getString("mac"));
        assertEquals("AIR-01\t12345678", DeviceStandIn.lastSsid() + "\t" + DeviceStandIn.lastPassword());
        // no device: each of the bounded attempts reports a failure
        DeviceStandIn.stop();
        Thread.sleep(300); // the first call's thread ends
        module.sendWifiInfoWithConnect(new JSONObject(), calls);
        // One success plus three failure reports makes four. The sleep then leaves time for any
        // extra report before the count is checked to be exactly four.
        waitUntil(() -> calls.got.size() >= 4);
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(4, calls.got.size());
        assertEquals("2", calls.json(3).getString("code"));
    }

    @Test
    public void stopAPBind() throws Exception {
        // a product that takes the connection and never answers; the host may stop on another module instance
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName(DeviceStandIn.host()));
        System.setProperty("device.port", String.valueOf(silent.getLocalPort()));
        // Clears the shared socket so the wait below can only succeed on the connection this test
        // opens.
        MainActivity.deviceSocket = null;
        joinProduct();
        module.sendWifiInfoWithConnect(new JSONObject(), calls);
        waitUntil(() -> MainActivity.deviceSocket != null && MainActivity.deviceSocket.isConnected());
        Calls stop = new Calls();
        // Stopping on a separate AppModule instance still closes the socket, because the socket is
        // held statically on MainActivity.
        new AppModule().stopAPBind(new JSONObject(), stop);
        assertEquals(Arrays.asList("停止配网"), stop.got);
        assertTrue(MainActivity.deviceSocket.isClosed());
        Thread.sleep(300);
        waitUntil(() -> true);
        // After the stop, the in-flight send reports nothing and does not count a reconnect
        // attempt.
        assertTrue(calls.got.isEmpty());
        assertEquals(0, MainActivity.reconnectTimes);
        silent.close();
    }

    @Test
    public void PluginWith_ASPersonPrivacy() {
        module.PluginWith_ASPersonPrivacy(new JSONObject(), calls);
        // The privacy call answers with an empty string and has the home request read and write
        // storage permissions.
        assertEquals(Arrays.asList(""), calls.got);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void asyncGetWifiName() {
        module.asyncGetWifiName(new JSONObject(), calls);
        module.connectWifiWithNameAndPass(opts("wifiName", "AIR-01", "passWord", "12345678"), calls);
        module.asyncGetWifiName(new JSONObject(), calls);
        onWifi("<unknown ssid>");
        module.asyncGetWifiName(new JSONObject(), calls);
        // All three report "Home". The call made after joining the product and the call made while
        // the SSID is unknown both give the earlier network name.
        assertEquals(Arrays.asList("Home", "Home", "Home"), calls.got);
    }
}
