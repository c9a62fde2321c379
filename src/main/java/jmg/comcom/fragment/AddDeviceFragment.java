/*
 * Sets up a new device: the user picks a province, city and district from a local database or
 * fills them from a one-shot location fix, then enters the Wi-Fi password. Pressing save sends the
 * current SSID and password through a SmartLink linker. Each module that reports itself linked has
 * its MAC posted to the server together with the address, and the result comes back through
 * handler. mIsConncting and bindDialog span that whole round trip: the flag blocks a second start,
 * and the dialog stays up until a linker callback or the HTTP result dismisses it. onCreateView
 * must run initView, initData and initHandler in that order, because each step uses views or data
 * set by the one before.
 */
package jmg.comcom.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.MyApplication;
import jmg.comcom.adapter.CityAdapter;
import jmg.comcom.adapter.DistrictAdapter;
import jmg.comcom.adapter.ProvinceAdapter;
import jmg.comcom.bean.CityModel;
import jmg.comcom.bean.DistrictModel;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.bean.ProvinceModel;
import jmg.comcom.db.CityDataHelper;
import jmg.comcom.utils.Helper;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.ScreenUtil;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the SmartLink listener for its own linker, and each linker callback posts its body to
 * mViewHandler so dialogs, toasts and requests run on that handler's looper.
 */
public class AddDeviceFragment extends BaseDeviceFragment implements OnSmartLinkListener {
    /**
     * Intent extra read in initData: 7, or no extra at all, selects the multicast linker, and any
     * other value selects the sniffer linker.
     */
    public static final String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
    //UI
    private TextView tvProvince, tvCity, tvXian;
    /**
     * Each popup is built anew every time its row is tapped, and the field keeps only the latest
     * one so the item click listener can dismiss it.
     */
    private PopupWindow provinceWindow, cityWindow, districtWindow;
    /**
     * Loaded once in initData and reused by the single province adapter for every popup.
     */
    private List<ProvinceModel> provinceList = new ArrayList<>();
    /**
     * Stays null until a province is picked; the llCity guard keeps the city popup from opening
     * before then.
     */
    private List<CityModel> cityList;
    /**
     * Filled when a city is picked, by a query on that city's code.
     */
    private List<DistrictModel> districtList;
    private ListView provinceListview, cityListview, districtListview;
    private LinearLayout llProvince, llCity, llXian;
    private CheckBox cbAutocheck;
    private EditText etInputAddress;
    private TextView tvSsid;
    private EditText etInputpwd;
    private ImageView ivBack;
    private TextView tvTitle;
    //Data
    private CityDataHelper dataHelper;
    /**
     * Gating flags: isChooseProvince unlocks the city row and isChooseCity unlocks the district
     * row. Picking a province clears isChooseCity and picking a city clears isChooseDistrict, so
     * the lower level must be picked again after a higher one changes.
     */
    private boolean isChooseDistrict, isChooseCity, isChooseProvince;
    private boolean isProvince, isCity, isXian;
    /**
     * Scratch value that holds the measured width of whichever row was tapped last, reused as the
     * width of its popup.
     */
    private int popupWidth;
    private CityAdapter cityAdapter;
    private DistrictAdapter districtAdapter;
    /**
     * Opened once in initData and shared by the city and district queries.
     */
    private SQLiteDatabase db;
    private ProvinceAdapter provinceAdapter;
    private View view;
    /**
     * wifiName comes from initWifi; wifiPwd is read only when save is tapped.
     */
    private String wifiName, wifiPwd;
    private Button btnSave;
    /**
     * Filled only by a location fix whose error code is 0.
     */
    private String locateProvince, locateCity, locateDistrict, locateStreet;
    private ProgressDialog locaDialog;
    private boolean isLocation;
    private String finalProvince, finalCity;
    private static final String TAG = "AddDeviceFragment";
    private ReloginTipDialog dialog;
    //SharedPreferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Created on every save tap, and dismissed by onCompleted, onTimeOut or each result code that
     * handler acts on.
     */
    private ProgressDialog bindDialog;
    //SmartLink
    protected ISmartLinker mSmartLinker;
    private BroadcastReceiver mWifiChangedReceiver;
    protected Handler mViewHandler = new Handler();
    /**
     * Set true only after start returns without throwing, and cleared by onCompleted or onTimeOut;
     * while it is true, save taps start nothing.
     */
    private boolean mIsConncting = false;
    //Location
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        view = inflater.inflate(R.layout.fragment_add_device, null);
        initView();
        initData();
        initHandler();
        return view;
    }


    private void initView() {
        llProvince = (LinearLayout) view.findViewById(R.id.llProvince);
        llCity = (LinearLayout) view.findViewById(R.id.llCity);
        llXian = (LinearLayout) view.findViewById(R.id.llXian);
        tvProvince = (TextView) view.findViewById(R.id.tvProvince);
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        tvXian = (TextView) view.findViewById(R.id.tvXian);
        tvSsid = (TextView) view.findViewById(R.id.tvSsid);
        etInputAddress = (EditText) view.findViewById(R.id.etInputAddress);
        etInputpwd = (EditText) view.findViewById(R.id.etInputPwd);
        cbAutocheck = (CheckBox) view.findViewById(R.id.cbAutocheck);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

    }

    private void initData() {
        // The same preferences later supply token and userID to addDevice and store isAutoLogin in
        // the relogin listener.
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("添加设备");
        // If the extra is missing, the default 7 selects the multicast linker.
        int smartLinkVersion = getActivity().getIntent().getIntExtra(EXTRA_SMARTLINK_VERSION, 7);
        if (smartLinkVersion == 7) {
            mSmartLinker = MulticastSmartLinker.getInstance();
        } else {
            mSmartLinker = SnifferSmartLinker.getInstance();
        }
        dataHelper = CityDataHelper.getInstance(getActivity());
        // The handle stays open for the fragment's life, because the province, city and district
        // queries all need it.
        db = dataHelper.openDataBase();
        provinceList = dataHelper.getProvice(db);
        provinceAdapter = new ProvinceAdapter(provinceList, getActivity());
        // Starts unchecked, so a location request runs only when the user ticks the box.
        cbAutocheck.setChecked(false);
        // Fills the SSID label at once; the receiver registered in initHandler keeps it current
        // after that.
        initWifi();


    }


    private void initHandler() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity comes from the base fragment; the back arrow returns to the MENU
                // fragment without unregistering anything here.
                activity.setFragment(DeviceMainActivity.FragmentMenu.MENU);
            }
        });
        cbAutocheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking starts a fix, and unticking leaves the filled fields as they are.
                // The dialog must exist before initLocation, because that method shows it and the
                // listener dismisses it.
                if (isChecked) {
                    locaDialog = new ProgressDialog(getActivity());
                    locaDialog.setMessage("定位中，请稍候...");
                    locaDialog.setCancelable(false);
                    locaDialog.setCanceledOnTouchOutside(false);
                    initLocation();
                }

            }
        });
        llProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceWindow();
            }
        });
        llCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChooseProvince) {
                    Toast.makeText(getActivity(), "请先选择省份", Toast.LENGTH_SHORT).show();
                } else {
                    showCityWindow();
                }

            }
        });
        llXian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChooseCity) {
                    Toast.makeText(getActivity(), "请先选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    showDistrictWindow();
                }

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built even when a link is already running, but it is shown
                // only after start succeeds.
                bindDialog = new ProgressDialog(activity);
                bindDialog.setMessage("配置中,请稍等......");
                bindDialog.setCancelable(false);
                bindDialog.setCanceledOnTouchOutside(false);
                // Leading and trailing spaces are trimmed, so a password that really begins or
                // ends with spaces is sent without them.
                wifiPwd = etInputpwd.getText().toString().trim();
                if (!mIsConncting) {
                    try {
                        // The listener is attached on each start and cleared in onDestroy.
                        mSmartLinker.setOnSmartLinkListener(AddDeviceFragment.this);
                        mSmartLinker.setOthers("");
                        if (mSmartLinker instanceof MulticastSmartLinker) {
                            ((MulticastSmartLinker) mSmartLinker).setMixType(2);
                        }
                        // Password comes first and SSID second. If Wi-Fi was never connected since
                        // the view was built, wifiName is still null here.
                        mSmartLinker.start(getContext(), wifiPwd, wifiName);
                        // On an exception the flag stays false, so the user can tap save again
                        // right away.
                        mIsConncting = true;
                        bindDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No dialog was shown on this path, so only the toast reports the failure.
                        Toast.makeText(getActivity(), "配网失败，稍后请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mWifiChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initWifi();
            }
        };
        // The receiver refreshes the SSID whenever the active network changes, so the value sent by
        // start follows the current network.
        getActivity().registerReceiver(mWifiChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    //获取当前wifi名称
    public void initWifi() {
        // This runs at startup and on every network change broadcast. When not on Wi-Fi, it only
        // shows a toast, so wifiName and the SSID label keep their previous values.
        if (isWifiConnected(getActivity())) {
            wifiName = Helper.getSsidByNetworkid(getActivity());
            tvSsid.setText(wifiName);
        } else {
            Toast.makeText(getActivity(), "请确保手机已连接WIFI", Toast.LENGTH_LONG).show();
        }
    }

    //判断是否连接wifi
    private static boolean isWifiConnected(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network, for example in airplane mode, and also
        // when the active network is mobile data.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //初始化定位
    private void initLocation() {
        // The dialog is shown before the client starts and is dismissed in every branch of the
        // listener.
        locaDialog.show();
        if (mLocationClient != null) {
            // Destroying the previous client keeps repeated ticks from leaving older clients
            // running.
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(mLocationListener);
//        设置定位参数
        mLocationOption = new AMapLocationClientOption();
//       单次定位
        mLocationOption.setOnceLocation(true);
//       高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//       设置定位间隔(毫秒)
        mLocationOption.setInterval(1000);
//       返回地址信息
        mLocationOption.setNeedAddress(true);
//        设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
//       禁止启动缓存机制
        mLocationOption.setLocationCacheEnable(false);
        // Settings take effect only through this call, so it must come before startLocation.
        mLocationClient.setLocationOption(mLocationOption);
//       启动定位，响应mLocationListener
        mLocationClient.startLocation();
    }

    //    定位监听
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 means a valid fix whose address parts fill the three labels and the
            // street box. This fills only the labels: it does not set isChooseProvince, cityList
            // or districtList, so the city row still asks for a province after a fix.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    locateProvince = aMapLocation.getProvince();
                    locateCity = aMapLocation.getCity();
                    locateDistrict = aMapLocation.getDistrict();
                    locateStreet = aMapLocation.getStreet();
                    tvProvince.setText(locateProvince);
                    tvCity.setText(locateCity);
                    tvXian.setText(locateDistrict);
                    etInputAddress.setText(locateStreet);
                    isLocation = true;
                } else {
                    isLocation = false;
                    // The toast shows the numeric error code, for example ErrCode:12, after a
                    // fixed prefix.
                    Toast.makeText(getActivity(), "定位失败" + "location Error, ErrCode:"
                            + aMapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
                }
            } else {
                isLocation = false;
                Toast.makeText(getActivity(), "定位失败" + "location Error", Toast.LENGTH_SHORT).show();
            }
            // Reached on success, on an error code and on a null result alike, so the blocking
            // dialog cannot stay open.
            locaDialog.dismiss();
        }
    };


    //    地区弹窗
    private void showDistrictWindow() {
        // The row switches to its up-arrow background while open, and the dismiss listener
        // switches it back.
        llXian.setBackgroundResource(R.mipmap.pub_pop_up);
        // districtList was loaded when the city was picked, and a fresh adapter is built on every
        // open.
        districtAdapter = new DistrictAdapter(districtList, getActivity());
        View parentView = getActivity().getLayoutInflater().inflate(R.layout.distric, null);
        districtListview = (ListView) parentView.findViewById(R.id.lvDistric);
        // An opaque white divider one pixel high.
        districtListview.setDivider(new ColorDrawable(Color.WHITE));
        districtListview.setDividerHeight(1);
        districtListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only updates the label; the district name reaches the server later through
                // tvXian's text in addDevice.
                isChooseDistrict = true;
                districtWindow.dismiss();
                tvXian.setText(districtList.get(position).NAME);
            }
        });
        districtListview.setAdapter(districtAdapter);
        // Measuring with 0, 0 uses unspecified specs, and the resulting width makes the popup as
        // wide as its row.
        llXian.measure(0, 0);
        popupWidth = llXian.getMeasuredWidth();
        // The popup is one third of the screen height; focusable is turned on just below so list
        // taps and outside taps behave as on a focused popup.
        districtWindow = new PopupWindow(parentView, popupWidth, ScreenUtil.getScreenHeight(getActivity()) / 3, false);
        districtWindow.setFocusable(true);
        districtWindow.setBackgroundDrawable(new BitmapDrawable());// 触摸外面消失
        districtWindow.setOutsideTouchable(true);
        // The popup drops down directly under the row it belongs to.
        districtWindow.showAsDropDown(llXian);
        districtWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llXian.setBackgroundResource(R.mipmap.pub_pop_down);
            }
        });
    }

    //    城市弹窗
    private void showCityWindow() {
        llCity.setBackgroundResource(R.mipmap.pub_pop_up);
        cityAdapter = new CityAdapter(cityList, getContext());
        View parentView = getActivity().getLayoutInflater().inflate(R.layout.city, null);
        cityListview = (ListView) parentView.findViewById(R.id.lvCity);
        cityListview.setDivider(new ColorDrawable(Color.WHITE));
        cityListview.setDividerHeight(1);
        cityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new city makes any earlier district choice void, so the district has to be
                // picked again.
                isChooseDistrict = false;
                isChooseCity = true;
                cityWindow.dismiss();
                tvCity.setText(cityList.get(position).NAME);
                finalCity = cityList.get(position).NAME;
                // Districts are looked up by the picked city's code, not by its name.
                districtList = dataHelper.getDistrictById(db, cityList.get(position).CODE);
            }
        });
        cityListview.setAdapter(cityAdapter);
        // Same sizing rule as the district popup: the row's own measured width and a third of the
        // screen height.
        llCity.measure(0, 0);
        popupWidth = llCity.getMeasuredWidth();
        cityWindow = new PopupWindow(parentView, popupWidth, ScreenUtil.getScreenHeight(getActivity()) / 3, false);
        cityWindow.setFocusable(true);
        cityWindow.setBackgroundDrawable(new BitmapDrawable());// 触摸外面消失
        cityWindow.setOutsideTouchable(true);
        cityWindow.showAsDropDown(llCity);
        cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llCity.setBackgroundResource(R.mipmap.pub_pop_down);
            }
        });
    }

    //    省份弹窗
    private void showProvinceWindow() {
        llProvince.setBackgroundResource(R.mipmap.pub_pop_up);
        View parentView = getActivity().getLayoutInflater().inflate(R.layout.province, null);
        provinceListview = (ListView) parentView.findViewById(R.id.lvProvince);
        provinceListview.setDivider(new ColorDrawable(Color.WHITE));
        provinceListview.setDividerHeight(1);
        provinceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a province by hand also clears isLocation and forces the city to be
                // picked again.
                isChooseCity = false;
                isLocation = false;
                isChooseProvince = true;
                provinceWindow.dismiss();
                tvProvince.setText(provinceList.get(position).NAME);
                finalProvince = provinceList.get(position).NAME;
                // Cities are looked up by the province's code; the district list is left as it was
                // until a new city is picked.
                cityList = dataHelper.getCityByParentId(db, provinceList.get(position).CODE);
            }
        });
        // Unlike the city and district popups, this one reuses the adapter built once in initData.
        provinceListview.setAdapter(provinceAdapter);
        llProvince.measure(0, 0);
        popupWidth = llProvince.getMeasuredWidth();
        provinceWindow = new PopupWindow(parentView, popupWidth, ScreenUtil.getScreenHeight(getActivity()) / 3, false);
        provinceWindow.setFocusable(true);
        provinceWindow.setBackgroundDrawable(new BitmapDrawable());// 触摸外面消失
        provinceWindow.setOutsideTouchable(true);
        provinceWindow.showAsDropDown(llProvince);
        provinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                llProvince.setBackgroundResource(R.mipmap.pub_pop_down);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initHandler, which runs on every onCreateView, so registrations
        // never pile up across view rebuilds.
        getActivity().unregisterReceiver(mWifiChangedReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps later linker callbacks from reaching a destroyed fragment.
        mSmartLinker.setOnSmartLinkListener(null);
        // The client exists only if location was requested at least once.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onLinked(final SmartLinkedModule module) {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each module that reports a link triggers its own add request with that module's
                // MAC.
                addDevice(module.getMac());
            }
        });
    }

    @Override
    public void onCompleted() {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers callbacks that arrive before any save tap has built the
                // dialog.
                if (bindDialog != null) {
                    bindDialog.dismiss();
                }
                // Clearing the flag lets the next save tap start a new link.
                mIsConncting = false;
            }
        });
    }

    @Override
    public void onTimeOut() {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                // Besides the toast, this does the same reset as onCompleted.
                Toast.makeText(getActivity(), "配网超时，稍后请重试", Toast.LENGTH_LONG).show();
                if (bindDialog != null) {
                    bindDialog.dismiss();
                }
                mIsConncting = false;
            }
        });
    }

    private void addDevice(String deviceMac) {
        // MyHttpTask receives three lists: the method name and tag, a token header, and the form
        // fields.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_ADD_DEVICE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        // Missing preferences fall back to empty strings rather than stopping the request.
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
        // The value is the trimmed label texts and street joined by commas, for example province
        // A, city B, district C and street D give A,B,C,D. It uses whatever the labels show,
        // whether picked by hand or filled by location.
        lisValue.add(new BasicNameValuePair("area_code", tvProvince.getText().toString().trim() + "," + tvCity.getText().toString().trim() + "," + tvXian.getText().toString().trim() + "," + etInputAddress.getText().toString().trim()));
        lisValue.add(new BasicNameValuePair("eq_address", deviceMac));
        lisValue.add(new BasicNameValuePair("eq_type", MyApplication.getApplication().getAddCurDeviceType()));
        // Latitude and longitude are sent as empty strings.
        lisValue.add(new BasicNameValuePair("latitude", ""));
        lisValue.add(new BasicNameValuePair("longitude", ""));
        Log.d("deviceType", "list:eq_typeK:" + lisValue);
        // The task reports back through handler, whose result codes close the flow.
        MyHttpTask myHttpTask = new MyHttpTask(handler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every listed code dismisses bindDialog, but only success leaves the screen. An
            // expired token opens the relogin dialog, and unknown codes are ignored.
            switch (msg.what) {
                case HttpConst.DEVICE_ADD_SUCCESS:
                    bindDialog.dismiss();
                    Toast.makeText(activity, "绑定设备成功", Toast.LENGTH_LONG).show();
                    activity.setFragment(DeviceMainActivity.FragmentMenu.MENU);
                    break;
                case HttpConst.DEVICE_ADD_FAIL:
                    bindDialog.dismiss();
                    Toast.makeText(activity, "添加设备失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.TOKEN_DEAC:
                    bindDialog.dismiss();
                    showReloginDialog();
                    break;
                case HttpConst.FAIL:
                    bindDialog.dismiss();
                    Toast.makeText(activity, "添加设备失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showReloginDialog() {
        // Built lazily once and reused on later token failures.
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
        }
        dialog.show();
    }

    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            // commit writes synchronously, so the flag is saved before both activities finish.
            // LaunchActivity is then started and both this activity and MainActivity.instances are
            // closed.
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
            MainActivity.instances.finish();
        }
    };
}
