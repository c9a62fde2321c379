/*
 * Shows the logged-in user's account and lets them edit and save a four-part address: province,
 * city, district and street. On creation, and whenever the fragment is shown again, it requests
 * the account data through MyHttpTask. The one dataHandler receives both load and save replies,
 * and the isSetAccountMess flag, set just before each request, tells it which reply arrived.
 * Province and city come either from drop-down popups backed by a local city database or from a
 * one-shot AMap location fix started by the checkbox. The flags isChooseProvince, isChooseCity and
 * isLocation, set by those paths and by the loaded address, decide whether Save may send.
 */
package jmg.comcom.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.adapter.CityAdapter;
import jmg.comcom.adapter.ProvinceAdapter;
import jmg.comcom.bean.CityModel;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.bean.ProvinceModel;
import jmg.comcom.db.CityDataHelper;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.ScreenUtil;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.AccountMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.simpleData;
import jmg.comcom.yuanda.yuanda.R;

import org.json.JSONException;
import org.json.JSONObject;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener for the province row, city row, save button and back icon, and as
 * the checked-change listener for the auto-location box.
 */
public class AccountManageFragment extends BaseMineFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout llProvince,llCity;
    private EditText edCounty,edStreet;
    private TextView tvProvince,tvCity,tvPhone,tvTitle;
    private Button btnSave;
    private CheckBox autoCheck;
    private View view;
    private ImageView ivBack;
    private ListView provinceListview,cityListview;
    private PopupWindow provinceWindow,cityWindow;
    private ProvinceAdapter provinceAdapter;
    private List<ProvinceModel> provinceList  = new ArrayList<>();
    private SharedPreferences preferences;
    /**
     * Both become true when a loaded address has at least one non-empty part, or when the user
     * picks from the popups. Picking a province sets isChooseCity back to false, so a city from
     * the new province must be picked again.
     */
    private boolean isChooseProvince,isChooseCity;
    /**
     * Filled from the views when Save passes its check; the popups also set finalProvince and
     * finalCity directly.
     */
    private String finalQu,finalStreet;
    private String finalProvince,finalCity;
    /**
     * Stays null until a province is picked in the popup, so until then the city row only shows a
     * prompt.
     */
    private List<CityModel> cityList;
    private CityAdapter cityAdapter;
    private boolean isLocation = false;
    private CityDataHelper dataHelper;
    private SQLiteDatabase db;
    private ProgressDialog dialog;
    private ReloginTipDialog dialogLogin;
    /**
     * Boxed flag read by dataHandler: false means the reply is account data to display, true means
     * it answers a save.
     */
    private Boolean isSetAccountMess;
    private SharedPreferences.Editor editor;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private int popupWidth;
    /**
     * Every message dismisses the shared progress dialog first. Only SUCCESS and TOKEN_DEAC get
     * further handling; any other code just closes the dialog.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            switch (msg.what) {
                case HttpConst.SUCCESS:
                    if(!isSetAccountMess){
                        //显示到页面中
                        Log.d("reponseData", "handleMessage: " + simpleData.getInstance().responseStr);
                        // The reply body is read from the simpleData singleton, not from the
                        // message.
                        String responseStr = simpleData.getInstance().responseStr;

                        try {
                            JSONObject responseObject = new JSONObject(responseStr);
                            Log.d("reponseData", "handleMessage: "+responseObject.getString("user_id"));
                            tvPhone.setText(responseObject.getString("user_id"));
                            String address = responseObject.getString("address");
                            // split drops trailing empty strings, so a saved
                            // "Guangdong,Shenzhen,," comes back as 2 parts and fills only province
                            // and city. An empty address gives one empty part and fills nothing.
                            // More than four parts matches no branch.
                            String [] addressParts= address.split(",");
                            // With one non-empty part only the province is shown, yet both flags
                            // are set, so Save goes ahead with whatever tvCity currently shows.
                            if(addressParts.length==1 && addressParts[0].length()>0){
                                tvProvince.setText(addressParts[0]);
                                isChooseProvince = true;
                                isChooseCity = true;

                            }
                            if(addressParts.length==2){
                                tvProvince.setText(addressParts[0]);
                                tvCity.setText(addressParts[1]);
                                isChooseProvince = true;
                                isChooseCity = true;

                            }
                            if(addressParts.length==3){
                                tvProvince.setText(addressParts[0]);
                                tvCity.setText(addressParts[1]);
                                edCounty.setText(addressParts[2]);
                                isChooseProvince = true;
                                isChooseCity = true;
                            }
                            if(addressParts.length==4){
                                tvProvince.setText(addressParts[0]);
                                tvCity.setText(addressParts[1]);
                                edCounty.setText(addressParts[2]);
                                edStreet.setText(addressParts[3]);
                                isChooseProvince = true;
                                isChooseCity = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "数据获取失败，稍后请重试", Toast.LENGTH_SHORT).show();
                        }
                    }else{

                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();


                    }

                    break;
                case HttpConst.TOKEN_DEAC:
                    showReloginDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Sets isAutoLogin to false with a synchronous commit before opening LaunchActivity and
     * finishing activity, so the launch screen waits for a fresh login.
     */
    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.putBoolean("isAutoLogin",false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initListener and initData use its views. initData
        // creates preferences and the progress dialog, which getAccountData needs. The flag is
        // cleared before the request so its reply is treated as a load.
        view = inflater.inflate(R.layout.frgment_account_manage, null);
        initView(view);
        initListener();
        initData();
        isSetAccountMess = false;
        getAccountData();

        return view;
    }

    /**
     * Shows the stored userID until the server reply replaces it, opens the city database and
     * loads the province list once. The one ProgressDialog created here serves loading, saving and
     * locating, and each caller sets its own message first.
     */
    private void initData() {
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        tvPhone.setText(preferences.getString("userID",""));
        dataHelper = CityDataHelper.getInstance(getActivity());
        db = dataHelper.openDataBase();
        provinceList = dataHelper.getProvice(db);
        provinceAdapter = new ProvinceAdapter(provinceList, getActivity());
        // The change listener is already attached, but unchecking never starts a location request.
        autoCheck.setChecked(false);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("账号管理");
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("定位中，请稍候...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Reloads from the server each time the fragment is shown again after being hidden, clearing
     * the save flag first.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){

            isSetAccountMess = false;
            getAccountData();


        }
    }

    /**
     * Releases the location client only if the checkbox ever created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    private void initListener(){

        llProvince.setOnClickListener(this);
        llCity.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        autoCheck.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);

    }
    private void initView(View view) {

        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        llProvince = (LinearLayout) view.findViewById(R.id.llProvince);
        llCity = (LinearLayout) view.findViewById(R.id.llCity);
        edCounty = (EditText) view.findViewById(R.id.ed_county);
        edStreet = (EditText) view.findViewById(R.id.et_street);
        tvProvince = (TextView) view.findViewById(R.id.tvProvince);
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        autoCheck = (CheckBox) view.findViewById(R.id.cbAutocheck);

    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {

        // Unchecking does nothing, so a result already shown and the isLocation flag stay as they
        // are.
        if(isChecked){

            initLocation();

        }

    }

    /**
     * 从服务器获取数据
     */
    public void getAccountData(){
        // Builds the three lists MyHttpTask takes: method name and tag, the token header, and the
        // user_id body. Missing preferences are sent as empty strings. The reply arrives later on
        // dataHandler.
        dialog.setMessage("加载中...");
        dialog.show();
        //1.设置method
        List<NameValuePair> listTag = new ArrayList<NameValuePair>();
        listTag.add(new BasicNameValuePair("method", HttpConst.USER_MESSAGE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        //2.设置token
        List<NameValuePair> listHead = new ArrayList<NameValuePair>();
        listHead.add(new BasicNameValuePair("token",preferences.getString("token","")));
        //3.设置真实的键值对值
        List<NameValuePair> lisValue = new ArrayList<NameValuePair>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID","")));

        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    /**
     * Same request shape as getAccountData, plus the address. The caller must set isSetAccountMess
     * to true first so that dataHandler shows the saved message rather than parsing the reply.
     */
    public void saveAccountMessage(String addressStr){
        dialog.setMessage("保存中...");
        dialog.show();
        //1.设置method
        List<NameValuePair> listTag = new ArrayList<NameValuePair>();
        listTag.add(new BasicNameValuePair("method", HttpConst.USER_MESSAGE_SAVE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        //2.设置token
        List<NameValuePair> listHead = new ArrayList<NameValuePair>();
        listHead.add(new BasicNameValuePair("token",preferences.getString("token","")));
        //3.设置真实的键值对值
        List<NameValuePair> lisValue = new ArrayList<NameValuePair>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID","")));
        lisValue.add(new BasicNameValuePair("address",addressStr));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }


    /**
     * The dialog is created once, on the first expired-token reply, and reused after that.
     */
    private void showReloginDialog() {
        if (dialogLogin == null) {
            dialogLogin = new ReloginTipDialog(activity, listener);
        }
        dialogLogin.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llProvince:
                showProvinceWindow();
                break;
            case R.id.llCity:
                if(cityList != null){
                    showCityWindow();
                }else{
                    Toast.makeText(getActivity(), "请先选择省份", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnSave:
                 // After a successful location, or once a province and a city are chosen (picked
                 // or loaded), all four parts are read from the views. Otherwise the missing
                 // choice is asked for.
                 if(isLocation || (isChooseProvince && isChooseCity)){
                     finalCity = tvCity.getText().toString();
                     finalProvince = tvProvince.getText().toString();
                     finalQu = edCounty.getText().toString();
                     finalStreet = edStreet.getText().toString();
                 }else{
                     if(!isChooseProvince){
                         Toast.makeText(getActivity(), "请选择自动定位或者手动选择您所在的省份", Toast.LENGTH_SHORT).show();
                         // This break leaves the switch, so nothing is sent.
                         break;
                     }
                     if(!isChooseCity){
                         Toast.makeText(getActivity(), "请选择自动定位或者手动选择您所在的城市", Toast.LENGTH_SHORT).show();
                         break;
                     }
                 }

                // For example, province "Guangdong", city "Shenzhen" and empty district and street
                // give "Guangdong,Shenzhen,,". Both finalQu and finalStreet are read from the
                // views only when the check passed; with the else branch they could only be
                // reached once both flags hold.
                String addressStr = finalProvince+","+finalCity+","+finalQu+","+finalStreet;
                isSetAccountMess = true;
                saveAccountMessage(addressStr);

                break;
            case R.id.iv_back:

                // activity switches the host back to the MINE fragment.
                activity.setFragment(AccountMainActivity.FragmentMenu.MINE);

                break;
        }
    }
    /**
     * A new popup, list and click listener are built on every open. The row's arrow image is
     * swapped while the popup shows, and the dismiss listener swaps it back.
     */
    private void showProvinceWindow() {
        llProvince.setBackgroundResource(R.mipmap.usr_city_up);

        View parentView = getActivity().getLayoutInflater().inflate(
                R.layout.province, null);
        provinceListview = (ListView) parentView.findViewById(R.id.lvProvince);
        provinceListview.setDivider(new ColorDrawable(Color.WHITE));
        provinceListview.setDividerHeight(1);
        provinceListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A manual pick overrides an earlier location fix and forces a fresh city choice.
                // The province CODE selects the cities loaded from the database.
                isLocation = false;
                isChooseCity = false;
                isChooseProvince = true;
                provinceWindow.dismiss();
                tvProvince.setText(provinceList.get(position).NAME);
                finalProvince =provinceList.get(position).NAME;
                Log.e("TAG","getCode():"+provinceList.get(position).CODE);
                cityList = dataHelper.getCityByParentId(db,provinceList.get(position).CODE);
            }
        });
        provinceListview.setAdapter(provinceAdapter);
       // Measuring with unspecified specs gives the row's natural width, so the popup matches it;
       // its height is a third of the screen.
       llProvince.measure(0,0);
        popupWidth = llProvince.getMeasuredWidth();

        provinceWindow = new PopupWindow(parentView, popupWidth,
                ScreenUtil.getScreenHeight(getActivity())/3, false);

        provinceWindow.setFocusable(true);
        // A background drawable is set together with outside-touchable, so tapping outside closes
        // the popup.
        provinceWindow.setBackgroundDrawable(new BitmapDrawable());
        provinceWindow.setOutsideTouchable(true);
        provinceWindow.showAsDropDown(llProvince);
        provinceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                llProvince.setBackgroundResource(R.mipmap.usr_city_down);
            }
        });
    }

    /**
     * The adapter is rebuilt from the current cityList on each open, so it always lists the cities
     * of the last picked province.
     */
    private void showCityWindow() {
        llCity.setBackgroundResource(R.mipmap.usr_city_up);
        cityAdapter = new CityAdapter(cityList, getContext());
        View parentView = getActivity().getLayoutInflater().inflate(
                R.layout.city, null);
        cityListview = (ListView) parentView.findViewById(R.id.lvCity);
        cityListview.setDivider(new ColorDrawable(Color.WHITE));
        cityListview.setDividerHeight(1);
        cityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Does not touch isChooseProvince; a city can only be reached after a province
                // pick, which already set it.
                isLocation = false;
                isChooseCity = true;
                cityWindow.dismiss();
                tvCity.setText(cityList.get(position).NAME);
                finalCity = cityList.get(position).NAME;

            }
        });
        cityListview.setAdapter(cityAdapter);
        llCity.measure(0, 0);
        popupWidth = llCity.getMeasuredWidth();

        cityWindow = new PopupWindow(parentView, popupWidth,
                ScreenUtil.getScreenHeight(getActivity()) / 3, false);

        cityWindow.setFocusable(true);
        cityWindow.setBackgroundDrawable(new BitmapDrawable());
        cityWindow.setOutsideTouchable(true);
        cityWindow.showAsDropDown(llCity);
        cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                llCity.setBackgroundResource(R.mipmap.usr_city_down);
            }
        });
    }
    /**
     * Changes the shared dialog's message before showing it, because the dialog also serves
     * loading and saving. mListener dismisses it when the fix arrives.
     */
    private void initLocation() {
        dialog.setMessage("定位中，请稍候...");
        dialog.show();
        // Each time the box is checked, the previous client is destroyed, a new one is created and
        // a single high-accuracy fix is requested.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getActivity());

        //设置定位回调监听
        mLocationClient.setLocationListener(mListener);

        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);

        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // Interval, timeout and disabled cache are passed to the client together with the
        // one-shot, high-accuracy and address options.
        mLocationOption.setInterval(1000);
        //设置联网超时时间
        mLocationOption.setHttpTimeOut(20000);
        //关闭定位缓存
        mLocationOption.setLocationCacheEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // The result comes back asynchronously through mListener.
        mLocationClient.startLocation();
    }
    /**
     * A successful fix fills all four views and sets isLocation, which lets Save read the view
     * texts without manual picks. A failure or null result clears isLocation and shows a toast; a
     * failure's toast includes the error code. The progress dialog is dismissed in every case.
     */
    AMapLocationListener mListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // The pick flags are left unchanged, so a later manual province pick is still
                    // needed to load cityList for the city popup.
                    isLocation = true;
                    tvProvince.setText(aMapLocation.getProvince());
                    tvCity.setText(aMapLocation.getCity());
                    edCounty.setText(aMapLocation.getDistrict());
                    edStreet.setText(aMapLocation.getStreet());

                } else {

                    isLocation = false;
                    Toast.makeText(getActivity(), "定位失败" + "location Error, ErrCode:" + aMapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();

                }
            } else {
                isLocation = false;
                Toast.makeText(getActivity(), "定位失败" + "location Error", Toast.LENGTH_SHORT).show();

            }
            dialog.dismiss();

        }
    };

}
