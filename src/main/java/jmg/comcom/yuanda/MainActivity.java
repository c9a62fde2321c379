/*
 * Hosts three pages in a pager that cannot be swiped: the device, market and account activities,
 * each started through LocalActivityManager, with their windows' views used as the pages. Bottom
 * tabs switch pages and icons, and the lifecycle calls are passed on to the manager. Static fields
 * hold data that other screens share. For network setup, connectWiFiFun joins a hotspot and stores
 * its name and password. sendWifiInfoWithConnect then sends those to the gateway over TCP on a
 * worker thread, and reports each attempt through AppModule.jsCallBackFun on the UI thread.
 */
package jmg.comcom.yuanda;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.bean.EnvirDeviceModel;
import jmg.comcom.bean.NewAirDeviceModel;
import jmg.comcom.bean.ShareUserInfo;
import jmg.comcom.bean.SingleDeviceModel;
import jmg.comcom.db.CityBean;
import jmg.comcom.utils.Helper;
import jmg.comcom.utils.SPUtils;
import jmg.comcom.view.NoScrollViewPager;
import jmg.comcom.yuanda.yuanda.AppModule;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 登录后的主界面：设备、商城、我的三个页面，各由 LocalActivityManager 启动
 */
public class MainActivity extends BaseActivity {

    /**
     * All three are set to the newest instance in onCreate, giving other classes a static handle
     * on it.
     */
    public static MainActivity instances;
    public static Context mContext;
    public static MainActivity activityT;

    //设备型号列表，当前打开设备的型号
    public static List<String> deviceType = new ArrayList<>();
    public static String curDeviceType = "";
    public static List<DeviceListModel> deviceList = new ArrayList<>();
    //分享码与时间，共享用户列表
    public static ShareUserInfo shareDeviceInfo = new ShareUserInfo();
    public static List<ShareUserInfo> shareUserInfoList = new ArrayList<>();
    //当前城市天气，城市空气排名，当前城市
    public static CityBean curCityWetherInfo = new CityBean();
    public static List<CityBean> cityList = new ArrayList<>();
    /**
     * Starts with a fixed city. onCreate replaces the city with the saved "city" value, when one
     * exists.
     */
    public static CityBean localCity = new CityBean("长沙", "", "", "");
    //设备状态
    public static EnvirDeviceModel envirDeviceModel = new EnvirDeviceModel();
    public static SingleDeviceModel singleDeviceModel = new SingleDeviceModel();
    public static NewAirDeviceModel newAirDeviceModel = new NewAirDeviceModel();

    //配网：手机原来连接的WiFi，产品热点，以及与产品的连接
    public String wifiName = "";
    public String productWiFi = "";
    private String wifiPassword = "";
    /**
     * False while sendWifiInfoWithConnect's thread keeps trying, and true once a reply arrives. It
     * is public and static, so code elsewhere that sets it to true ends the loop after the current
     * attempt.
     */
    public static boolean connectFlag = true;
    /**
     * Counts failed attempts. The loop gives up when it reaches MAX_RECONNECT, that is, after 3
     * failures.
     */
    public static int reconnectTimes = 0;
    /**
     * The socket of the current attempt. Each attempt makes a new one and closes it afterwards.
     */
    public static Socket deviceSocket;
    private static final int MAX_RECONNECT = 3;

    private NoScrollViewPager vpMain;
    private ImageView ivMainDevice, ivMainMarket, ivMainAccount;
    private LocalActivityManager manager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);
        instances = this;
        mContext = this;
        activityT = this;
        localCity.setCity((String) SPUtils.get(this, "city", "长沙"));
        // The manager must exist and have dispatchCreate called before initView starts the pages
        // through it.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        vpMain = (NoScrollViewPager) findViewById(R.id.vp_main);
        ivMainDevice = (ImageView) findViewById(R.id.iv_main_device);
        ivMainMarket = (ImageView) findViewById(R.id.iv_main_market);
        ivMainAccount = (ImageView) findViewById(R.id.iv_main_account);
        ((RelativeLayout) findViewById(R.id.rl_main_device)).setOnClickListener(new MyClick(0));
        ((RelativeLayout) findViewById(R.id.rl_main_market)).setOnClickListener(new MyClick(1));
        ((RelativeLayout) findViewById(R.id.rl_main_account)).setOnClickListener(new MyClick(2));

        final List<View> list = new ArrayList<>();
        // Each startActivity returns the page's window, and its decor view becomes the page. "A",
        // "B" and "C" are the ids the manager knows them by.
        list.add(manager.startActivity("A", new Intent(this, DeviceMainActivity.class)).getDecorView());
        list.add(manager.startActivity("B", new Intent(this, MarketMainActivity.class)).getDecorView());
        list.add(manager.startActivity("C", new Intent(this, AccountMainActivity.class)).getDecorView());
        vpMain.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page views are their own keys, because instantiateItem returns the view
                // itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(list.get(position));
            }
        });
        // A limit of 2 with three pages keeps every page within reach of any position, so all
        // three stay attached.
        vpMain.setOffscreenPageLimit(2);
        vpMain.setCurrentItem(0);
        // Highlights the device tab to match page 0, as MyClick does on a click.
        ivMainDevice.setBackgroundResource(R.mipmap.tabaar_dev_press);
    }

    private class MyClick implements View.OnClickListener {
        private int index;

        MyClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            vpMain.setCurrentItem(index);
            // Each click gives the chosen tab its pressed icon and the other two their normal
            // icons.
            ivMainDevice.setBackgroundResource(index == 0 ? R.mipmap.tabaar_dev_press : R.mipmap.tabaar_dev_normal);
            ivMainMarket.setBackgroundResource(index == 1 ? R.mipmap.tabbar_shop_press : R.mipmap.tabbar_shop_normal);
            ivMainAccount.setBackgroundResource(index == 2 ? R.mipmap.tabbar_my_press : R.mipmap.tabbar_my_normal);
        }
    }

    /**
     * 连接产品热点，记住手机原来连接的WiFi
     */
    public void connectWiFiFun(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String current = Helper.getSsidByNetworkid(this);
        // The old network is remembered only when it is known and differs from the target, so a
        // repeat call made while on the hotspot does not overwrite it.
        if (current != null && !current.equals(ssid) && !current.equals("<unknown ssid>")) {
            wifiName = current;
        }
        productWiFi = ssid;
        wifiPassword = password;
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a plain-text SSID and key wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // A null or empty password makes an open network with no key management.
        if (password == null || password.length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = wifiManager.addNetwork(config);
        wifiManager.disconnect();
        // Passing true disables the other saved networks, so the phone joins this one on
        // reconnect.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    /**
     * 连接WiFi网关处的产品，发送WiFi名与密码，失败时在 reconnectTimes 限度内重连，每次结果回传给 js
     */
    public void sendWifiInfoWithConnect() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final int gateway = wifiManager.getDhcpInfo().gateway;
        final String host = (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
        // The name and password last given to connectWiFiFun, separated by a tab and ending with a
        // newline. Both are empty if that method was never called.
        final String info = productWiFi + "\t" + wifiPassword + "\n";
        connectFlag = false;
        reconnectTimes = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!connectFlag && reconnectTimes < MAX_RECONNECT) {
                    JSONObject object = new JSONObject();
                    try {
                        deviceSocket = new Socket();
                        // The port comes from the system property device.port, with 48899 when it
                        // is unset. Connecting may take 5 s and reading 10 s before the attempt
                        // fails.
                        deviceSocket.connect(new InetSocketAddress(host, Integer.getInteger("device.port", 48899)), 5000);
                        deviceSocket.setSoTimeout(10000);
                        OutputStream out = deviceSocket.getOutputStream();
                        out.write(info.getBytes("UTF-8"));
                        out.flush();
                        // The first reply line is reported as the mac. A connection closed before
                        // any line gives null, which counts as a failure.
                        String mac = new BufferedReader(new InputStreamReader(deviceSocket.getInputStream(), "UTF-8")).readLine();
                        if (mac == null) {
                            throw new IOException("no answer");
                        }
                        // Setting the flag ends the loop once this success has been reported.
                        connectFlag = true;
                        object.put("code", "3");
                        object.put("msg", "配网成功");
                        object.put("mac", mac);
                    } catch (IOException e) {
                        // If connectFlag was set to true elsewhere in the meantime, the thread
                        // ends without reporting.
                        if (connectFlag) {
                            return;
                        }
                        reconnectTimes++;
                        object.put("code", "2");
                        object.put("msg", "连接失败");
                        object.put("mac", "");
                    }
                    // Closed after every attempt, whether it worked or failed.
                    closeChannel(deviceSocket);
                    // Every attempt is reported, so the page sees up to three failures with code
                    // "2", or one success with code "3".
                    report(object);
                }
            }
        }).start();
    }

    private void report(final JSONObject object) {
        // The callback runs on the UI thread, through a new AppModule each time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AppModule().jsCallBackFun(object);
            }
        });
    }

    /**
     * Ignores null, and only logs a failure to close.
     */
    public static void closeChannel(Socket channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        // The pages are destroyed before this activity finishes its own destroy.
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
}
