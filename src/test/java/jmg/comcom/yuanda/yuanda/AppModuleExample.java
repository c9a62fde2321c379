/*
 * Drives every AppModule call once, in order, against a running MainActivity, shadowed Wi-Fi and
 * DeviceStandIn, and prints each callback result. A shared counter of callback invocations lets
 * the test block until a given total has arrived. Calls that answer on other threads therefore
 * finish before the next step relies on their effects.
 */
package jmg.comcom.yuanda.yuanda;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import devicestub.DeviceStandIn;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import jmg.comcom.AppTest;
import jmg.comcom.yuanda.MainActivity;

/**
 * The README's example (not part of the suite): plays the uni-app host's part under Robolectric. With the
 * home running, it creates AppModule and calls each @UniJSMethod with a fastjson JSONObject and a callback
 * that prints what it receives. Run: mvn -q -B test -Dtest=AppModuleExample -Dredirect=false
 */
public class AppModuleExample extends AppTest {
    /**
     * Running total of callback results across all calls. It is atomic because results may be
     * delivered on threads other than the test thread.
     */
    private final AtomicInteger received = new AtomicInteger();

    /**
     * Both invoke paths print and count, so kept-alive callbacks are counted the same as one-shot
     * ones.
     */
    private UniJSCallback print(final String call) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(call + " -> " + data);
                received.incrementAndGet();
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * The count is cumulative, not per call. await(4) after the first four calls waits for one
     * result from each of them.
     */
    private void await(final int count) throws Exception {
        waitUntil(() -> received.get() >= count);
    }

    @Test
    public void run() throws Exception {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        System.setProperty("device.port", "0");
        System.setProperty("device.port", String.valueOf(DeviceStandIn.start()));
        // the phone is on the Wi-Fi "Home"
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);

        AppModule module = new AppModule();
        module.asyncGetVersion(new JSONObject(), print("asyncGetVersion"));
        module.PluginWith_ASPersonPrivacy(new JSONObject(), print("PluginWith_ASPersonPrivacy"));
        module.asyncGetWifiName(new JSONObject(), print("asyncGetWifiName"));
        JSONObject home = new JSONObject();
        home.put("wifiName", "Home");
        home.put("passWord", "home1234");
        home.put("type", "HF");
        home.put("modelT", "0");
        module.smartLinkConnect(home, print("smartLinkConnect HF"));
        // asyncGetVersion, PluginWith_ASPersonPrivacy, asyncGetWifiName and smartLinkConnect each
        // give one result, so four in all.
        await(4);
        home.put("type", "ESP");
        module.smartLinkConnect(home, print("smartLinkConnect ESPTouch"));
        // The ESPTouch pairing brings the total to five.
        await(5);

        JSONObject product = new JSONObject();
        product.put("wifiName", "AIR-01");
        product.put("passWord", "12345678");
        module.connectWifiWithNameAndPass(product, print("connectWifiWithNameAndPass"));
        System.out.println("connectWifiWithNameAndPass: the phone is now on " + wifi.getConnectionInfo().getSSID());
        module.asyncGetWifiName(new JSONObject(), print("asyncGetWifiName"));
        // the product's hotspot hands out its own address as the gateway
        byte[] a = InetAddress.getByName(DeviceStandIn.host()).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
        module.sendWifiInfoWithConnect(new JSONObject(), print("sendWifiInfoWithConnect"));
        // connectWifiWithNameAndPass gives no callback result. The second asyncGetWifiName makes
        // six and sendWifiInfoWithConnect makes seven.
        await(7);
        module.stopAPBind(new JSONObject(), print("stopAPBind"));
        DeviceStandIn.stop();
    }
}
