/*
 * Shows the current user's bound devices for one category, picked by the host's CLICK_TYEP, in a
 * pull-to-refresh list, and runs per-device actions from a long-press popup. Every server call
 * builds three name-value lists and runs a MyHttpTask whose reply lands in dataHandler, which
 * switches on HttpConst codes. Device rows live in the static MainActivity.deviceList, which the
 * adapter wraps directly. The long-pressed device is stored in MyApplication, so each popup action
 * knows its device id. Successful rename, unbind and model-change replies start a fresh list load,
 * and each successful list load then asks again for the popup's model list.
 */
package jmg.comcom.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.scu.miomin.shswiperefresh.core.SHSwipeRefreshLayout;
import com.scu.miomin.shswiperefresh.view.SHListView;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.MyApplication;
import jmg.comcom.adapter.DeviceListAdapter;
import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.fragment.newair.NewAirActivity;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.CancleShareDialog;
import jmg.comcom.view.DeviceSettingPopupwindow;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.view.RenameDialog;
import jmg.comcom.view.ShareDeviceDialog;
import jmg.comcom.view.UnBindDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

/**
 * Uses the inherited activity field for the category in CLICK_TYEP and for screen switching
 * through setFragment. The preferences must be opened in initData before any request method runs,
 * because each one reads the token from them.
 */
public class DeviceListFragment extends BaseDeviceFragment {

    /**
     * Static, so every instance, and any code reading it, sees the last value getBindDevice chose:
     * "01", "02" or "03". Item clicks branch on it and getDeviceType sends it as eqType. It starts
     * at "01" and keeps its old value if CLICK_TYEP matches none of the three categories.
     */
    public static String MODULE_TYPE = "01";

    private ImageView addImage;
    private ImageView ivAdd;
    private ImageView ivBack;
    /**
     * The arrow, caption and spinner belong to the pull header inflated in initView, not to the
     * fragment layout. onRefreshPulStateChange switches them for each pull state.
     */
    private ImageView ivArrow;
    private TextView tvTitle;
    private TextView tvRefresh;
    private SHSwipeRefreshLayout refreshLayout;
    private SHListView listView;
    private ProgressBar pbLoad;

    /**
     * Opened on the "log_info" file in initData. Requests read token and userID from it, and the
     * editor is used only to turn off isAutoLogin on relogin.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The action popup shown on long press. Its callbacks go to popClickListener, and its model
     * choices are filled from the model-list reply.
     */
    private DeviceSettingPopupwindow deviceSetPop;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Each dialog is built the first time it is needed and then reused for later actions.
     */
    private ShareDeviceDialog shareDeviceDialog;
    private RenameDialog renameDialog;
    private UnBindDialog unBindDialog;
    private CancleShareDialog cancleShareDialog;
    private ReloginTipDialog dialog;

    private int curLongPressPosition = 0;
    /**
     * The message code the refresh handler waits for. It is posted 3000 ms after a pull starts, to
     * close the header.
     */
    private final int FINISH_REFRESH = 102;
    private Handler mHandler = new Handler();

    /**
     * Root of the inflated layout. initView looks up the fragment's widgets in it, and
     * deviceSetPopShow anchors the popup to its main_view.
     */
    private View view;
    /**
     * The pull header, inflated separately and handed to refreshLayout in initData.
     */
    private View refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container's layout params are applied to the root
        // here.
        view = inflater.inflate(R.layout.fragment_device_list, null);
        // The order matters. initData needs the views that initView finds, and it opens the
        // preferences before its getBindDevice call reads the token. Listeners are attached last.
        initView();
        initData();
        initHandler();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the host shows this fragment again without recreating it. The category may
        // have changed since, so the title is set again and the list is reloaded.
        if (!hidden){
            switch (activity.CLICK_TYEP) {
                case ENVIRONMENT:
                    tvTitle.setText(getResources().getString(R.string.environment));
                    break;
                case WIND:
                    tvTitle.setText(getResources().getString(R.string.new_wind));
                    break;
                case SIGNAL:
                    tvTitle.setText(getResources().getString(R.string.signal_wind));
                    break;
            }
            // The adapter was built on this same list object. Clearing it here and refilling it
            // through getBindDevice keeps the adapter and MainActivity.deviceList in step. The
            // emptied list is shown at once, and the reloaded one on reply 10007.
            MainActivity.deviceList.clear();//先清空所有设备列表
            deviceListAdapter.notifyDataSetChanged();
            getBindDevice();
        }
    }

    private void initView() {
        listView = (SHListView) view.findViewById(R.id.listview);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        refreshLayout = (SHSwipeRefreshLayout) view.findViewById(R.id.refresh);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The header's children are looked up in refresh, not in view, because the header is a
        // separate inflated tree.
        refresh = LayoutInflater.from(activity).inflate(R.layout.header_view, null);
        tvRefresh = (TextView) refresh.findViewById(R.id.tv_refresh);
        ivArrow = (ImageView) refresh.findViewById(R.id.iv_arrow);
        pbLoad = (ProgressBar) refresh.findViewById(R.id.pb_header);
    }

    /**
     * Prepares the header, popup, adapter and title, then sends the first list request.
     */
    private void initData(){
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();
        ivBack.setVisibility(View.VISIBLE);
        ivAdd.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivAdd.setBackground(getResources().getDrawable(R.mipmap.saocode));
        // Only pull-down refresh is enabled. getBindDevice asks for a single page.
        refreshLayout.setHeaderView(refresh);
        refreshLayout.setLoadmoreEnable(false);

        deviceSetPop = new DeviceSettingPopupwindow(activity, popClickListener);
        // Built before getBindDevice runs, so the reply handler always has an adapter to notify.
        deviceListAdapter = new DeviceListAdapter(MainActivity.deviceList, activity);
        listView.setAdapter(deviceListAdapter);
        // The title follows the category. A CLICK_TYEP outside the three cases leaves the title
        // unchanged.
        switch (activity.CLICK_TYEP) {
            case ENVIRONMENT:
                tvTitle.setText(getResources().getString(R.string.environment));
                break;
            case WIND:
                tvTitle.setText(getResources().getString(R.string.new_wind));
                break;
            case SIGNAL:
                tvTitle.setText(getResources().getString(R.string.signal_wind));
                break;
        }
        getBindDevice();
    }

    /**
     * Attaches every listener. Both item listeners ignore taps while the header shows a refresh.
     */
    private void initHandler(){
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setFragment(DeviceMainActivity.FragmentMenu.MENU);
            }
        });

        // Records which category the add screen was opened from, then switches to it. With no
        // matching category the previously recorded origin stays.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (activity.CLICK_TYEP) {
                    case ENVIRONMENT:
                        activity.setFromToAdd(DeviceMainActivity.FragmentMenu.ENVIRONMENT);
                        break;
                    case WIND:
                        activity.setFromToAdd(DeviceMainActivity.FragmentMenu.WIND);
                        break;
                    case SIGNAL:
                        activity.setFromToAdd(DeviceMainActivity.FragmentMenu.SIGNAL);
                        break;
                }
                activity.setFragment(DeviceMainActivity.FragmentMenu.ADD_SHARE_DEVICE);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!refreshLayout.isRefreshing()){
                    deviceListAdapter.setSelect(i);
                    curLongPressPosition = i;
                    // The pressed model is stored application-wide. Every popup action, and the
                    // rename dialog, take the device id from it, so it has to be set before the
                    // popup is shown.
                    MyApplication.getApplication().setLongClickModel(MainActivity.deviceList.get(i));
                    // Devices bound through sharing hide every action row but unbind; owned devices show them.
                    if (MyApplication.getApplication().getLongClickModel().getBindType().equals("share")) {
                        deviceSetPop.setPopType(View.GONE);
                        deviceSetPop.tvUnbind.setText(R.string.unbind);
                    }else {
                        deviceSetPop.setPopType(View.VISIBLE);
                        deviceSetPop.tvUnbind.setText(R.string.unbind);
                    }
                    deviceSetPop.setCurPositionType(MyApplication.getApplication().getLongClickModel().getDeviceType());
                    deviceSetPopShow();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!refreshLayout.isRefreshing()) {
                    DeviceListModel device = MainActivity.deviceList.get(i);
                    // A row whose online flag equals "1" only gets an offline toast and opens
                    // nothing. Any other value opens the device.
                    if (device.getOnLine().equals("1")) {
                        Toast.makeText(getActivity(), "设备离线", Toast.LENGTH_LONG).show();
                    } else {
                        deviceListAdapter.setSelect(i);
                        MainActivity.curDeviceType = device.getDeviceType();
                        // The branch follows the category last set in getBindDevice. "01" sets
                        // HttpConst.deviceMenu to 3 and opens ENVIR_CONTROL, "02" starts
                        // NewAirActivity, and any other value picks a signal detail screen by
                        // model.
                        if (MODULE_TYPE.equals("01")) {
                            HttpConst.deviceMenu = 3;
                            // setCurModel runs before every navigation, so the opened screen can
                            // take the device from MyApplication.
                            MyApplication.getApplication().setCurModel(device);
                            activity.setFragment(DeviceMainActivity.FragmentMenu.ENVIR_CONTROL);
                        }else if (MODULE_TYPE.equals("02")) {
                            MyApplication.getApplication().setCurModel(device);
                            Intent intent = new Intent(activity, NewAirActivity.class);
                            activity.startActivity(intent);
                        }else {
                            MyApplication.getApplication().setCurModel(device);
                            // Exact model strings pick the screen: "FF100" goes to
                            // DETAIL_SIGNAL_FF110, "FE6" to DETAIL_SIGNALFE6, and anything else to
                            // DETAIL_SIGNAL.
                            if (device.getDeviceType().equals("FF100")){
                                activity.setFragment(DeviceMainActivity.FragmentMenu.DETAIL_SIGNAL_FF110);
                            }else if (device.getDeviceType().equals("FE6")){
                                activity.setFragment(DeviceMainActivity.FragmentMenu.DETAIL_SIGNALFE6);
                            }else {
                                activity.setFragment(DeviceMainActivity.FragmentMenu.DETAIL_SIGNAL);
                            }
                        }
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SHSwipeRefreshLayout.SHSOnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only schedules closing the header after 3000 ms. The reload itself starts
                // from the refreshing state in onRefreshPulStateChange. A successful list reply
                // never closes the header itself; only a failure reply does.
                handler.sendEmptyMessageDelayed(FINISH_REFRESH, 3000);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onRefreshPulStateChange(float v, int i) {
                // i is the pull state reported by the refresh layout. Values other than 1 to 3
                // leave the header as it is.
                switch (i) {
                    case 1: // pull to refresh
                        tvRefresh.setText("下拉可以刷新");
                        ivArrow.setVisibility(View.VISIBLE);
                        pbLoad.setVisibility(View.INVISIBLE);
                        ivArrow.setBackgroundResource(R.mipmap.arrow_down);
                        break;
                    case 2: // release to refresh
                        tvRefresh.setText("松开立即刷新");
                        ivArrow.setVisibility(View.VISIBLE);
                        pbLoad.setVisibility(View.INVISIBLE);
                        ivArrow.setBackgroundResource(R.mipmap.arrow_up);
                        break;
                    case 3: // refreshing
                        tvRefresh.setText("正在刷新数据中...");
                        ivArrow.setVisibility(View.INVISIBLE);
                        pbLoad.setVisibility(View.VISIBLE);
                        // State 3 is the only pull state that sends a list request.
                        getBindDevice();
                        break;
                }
            }

            @Override
            public void onLoadmorePullStateChange(float v, int i) {

            }
        });
    }

    private void deviceSetPopShow() {
        // main_view only supplies the window. The popup sits at the bottom centre with zero
        // offset.
        deviceSetPop.showAtLocation((View) view.findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sets MODULE_TYPE from the category, then asks for the user's bound devices of that type as
     * page 1 with page size 50. The reply is handled in dataHandler.
     */
    private void getBindDevice(){
        if (activity.CLICK_TYEP == DeviceMainActivity.FragmentMenu.ENVIRONMENT){
            MODULE_TYPE = "01";
        }else if (activity.CLICK_TYEP == DeviceMainActivity.FragmentMenu.WIND){
            MODULE_TYPE = "02";
        }else if (activity.CLICK_TYEP == DeviceMainActivity.FragmentMenu.SIGNAL){
            MODULE_TYPE = "03";
        }
        // MyHttpTask gets three lists in this order: method name and tag, the token header, then
        // the body fields. Every request method here uses the same layout.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_DEVICE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        // If the preferences hold no token or user id, empty strings are sent as they are.
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
        lisValue.add(new BasicNameValuePair("eqType", MODULE_TYPE));
        lisValue.add(new BasicNameValuePair("pageIndex", "1"));
        lisValue.add(new BasicNameValuePair("pageSize", "50"));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    //获取设备类型
    private void getDeviceType(){
        // Asks for the model names of the current MODULE_TYPE. It runs after every successful list
        // load, so the popup's choices follow the latest category.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", "Equipment/GetEqModelList"));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eqType", MODULE_TYPE));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    //更改设备类型
    private void sendResetDeviceType(String type) {
        // Sends the model chosen in the popup for the long-pressed device. Success reloads the
        // list, and failure only shows a toast.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_DEVICE_RESET_TYPE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_model", type));
        lisValue.add(new BasicNameValuePair("eq_guid", MyApplication.getApplication().getLongClickModel().getDeviceId()));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    //获取共享二维码
    private void getShareCode(){
        // Asks for a share code for the long-pressed device. On success, dataHandler closes the
        // popup and shows the code in ShareDeviceDialog.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_SHARE_CODE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
        lisValue.add(new BasicNameValuePair("eq_guid", MyApplication.getApplication().getLongClickModel().getDeviceId()));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    //获取共享用户列表
    private void getShareUser(){
        // First step of cancelling sharing. The user list is fetched so that unBindShare can name
        // every account, and the success reply calls unBindShare.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_GET_SHARE_USER));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
        lisValue.add(new BasicNameValuePair("eq_guid", MyApplication.getApplication().getLongClickModel().getDeviceId()));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    //取消某个设备的共享
    private void unBindShare(){
        // Second step, run from the share-user reply. It cancels sharing for all listed users in
        // one request, or shows a toast that the device is not shared when the list is empty.
        if (MainActivity.shareUserInfoList.size() > 0) {
            String shareUser="";
            for (int i = 0; i < MainActivity.shareUserInfoList.size(); i++) {
                // IDs are joined with "!" and the trailing separator is then cut off. For example,
                // users 12 and 34 give "12!34!", then "12!34". The size check above keeps the cut
                // from running on an empty string, where the end index would be -1.
                shareUser = shareUser + MainActivity.shareUserInfoList.get(i).getUserID() + "!";
            }
            shareUser = shareUser.substring(0, shareUser.length() - 1);
            List<NameValuePair> listTag = new ArrayList<>();
            listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_DEL_SHARE_DEVICE));
            listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
            List<NameValuePair> listHead = new ArrayList<>();
            listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
            List<NameValuePair> lisValue = new ArrayList<>();
            lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
            lisValue.add(new BasicNameValuePair("eq_guid", MyApplication.getApplication().getLongClickModel().getDeviceId()));
            lisValue.add(new BasicNameValuePair("account", shareUser));
            MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
            myHttpTask.execute(listTag, listHead, lisValue);
        }else {
            Toast.makeText(getActivity(), "该设备未被共享", Toast.LENGTH_LONG).show();
        }
    }

    //设备解绑
    private void unbindDevice(){
        // Unbinds the long-pressed device for this user. Success reloads the list, and failure
        // only shows a toast.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_DEL_DEVICE));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("user_id", preferences.getString("userID", "")));
        lisValue.add(new BasicNameValuePair("eq_guid", MyApplication.getApplication().getLongClickModel().getDeviceId()));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    //设备重命名
    private void deviceRename(String name){
        // Renames the long-pressed device. Success reloads the list, so the new name appears from
        // the server's data.
        List<NameValuePair> listTag = new ArrayList<>();
        listTag.add(new BasicNameValuePair("method", HttpConst.METHOD_DEVICE_RESET_NAME));
        listTag.add(new BasicNameValuePair("methodTag", HttpConst.NO_TAG));
        List<NameValuePair> listHead = new ArrayList<>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token", "")));
        List<NameValuePair> lisValue = new ArrayList<>();
        lisValue.add(new BasicNameValuePair("eq_name", name));
        lisValue.add(new BasicNameValuePair("eq_guid", MyApplication.getApplication().getLongClickModel().getDeviceId()));
        MyHttpTask myHttpTask = new MyHttpTask(dataHandler);
        myHttpTask.execute(listTag, listHead, lisValue);
    }

    private void showReloginDialog() {
        // Built once and then reused, so repeated expired-session replies reuse the same dialog
        // instance.
        if (dialog == null) {
            dialog = new ReloginTipDialog(activity, listener);
        }
        dialog.show();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void  onDestroy(){
        super.onDestroy();
    }

    /**
     * Popup callbacks. Model change and share send their requests straight away; the other three
     * close the popup and first ask for confirmation or input.
     */
    DeviceSettingPopupwindow.OnPopClickListener popClickListener = new DeviceSettingPopupwindow.OnPopClickListener() {
        @Override
        public void selectedType(String type) {
            sendResetDeviceType(type);
        }

        @Override
        public void deviceShare() {
            getShareCode();
        }

        @Override
        public void shareUnbind() {
            deviceSetPop.dismiss();
            if (cancleShareDialog == null) {
                cancleShareDialog = new CancleShareDialog(activity, cancelShareListener);
            }
            cancleShareDialog.show();
        }

        @Override
        public void deviceUnbind() {
            deviceSetPop.dismiss();
            if (unBindDialog == null) {
                unBindDialog = new UnBindDialog(activity, unbindListener);
            }
            unBindDialog.show();
        }

        @Override
        public void deviceRename() {
            deviceSetPop.dismiss();
            if (renameDialog == null) {
                renameDialog = new RenameDialog(activity, MyApplication.getApplication().getLongClickModel(), renameListener);
            }
            renameDialog.show();
        }
    };

    /**
     * Sends the rename request and closes the dialog without waiting. The list reloads only once
     * the server confirms.
     */
    RenameDialog.RenameListener renameListener = new RenameDialog.RenameListener() {
        @Override
        public void resetName(String name) {
            deviceRename(name);
            renameDialog.dismiss();
        }
    };

    /**
     * Confirming only starts the share-user lookup. The actual cancel request follows from that
     * reply.
     */
    CancleShareDialog.onCancelShareListener cancelShareListener = new CancleShareDialog.onCancelShareListener() {
        @Override
        public void cancelShare() {
            getShareUser();
            cancleShareDialog.dismiss();
        }
    };

    UnBindDialog.onUnbindListener unbindListener = new UnBindDialog.onUnbindListener() {
        @Override
        public void unBindDevice() {
            // The dialog closes right after the request is sent. The outcome arrives later as a
            // reload or a toast.
            unbindDevice();
            unBindDialog.dismiss();
        }
    };

    int size = 0;
    /**
     * A Handler built without a Looper binds to the looper of the thread that creates it. Both
     * handlers here update views, so the fragment has to be created on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_REFRESH:
                    // Checked so that the success toast appears only if the header is still open
                    // when the 3 s delay ends.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                        Toast.makeText(DeviceMainActivity.context, "设备列表刷新成功", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Receives every MyHttpTask reply from this fragment and dispatches on msg.what. Successes
     * that change the list call getBindDevice, and most failures only show a toast.
     */
    private Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case HttpConst.TOKEN_DEAC: // session expired
                    showReloginDialog();
                    break;
                case HttpConst.DEVICE_GET_LIST_SUCCESS: // device list loaded
                    // The adapter holds MainActivity.deviceList, so the reply's devices replace its
                    // contents here, with the notification, before any layout can count the rows.
                    // The model list for the popup is requested again after each list load.
                    MainActivity.deviceList.clear();
                    MainActivity.deviceList.addAll((List<DeviceListModel>) msg.obj);
                    deviceListAdapter.notifyDataSetChanged();
                    getDeviceType();
                    break;
                case HttpConst.FAIL:
                // A generic FAIL is handled like a list failure: the header closes and the
                // list-failure toast appears, whichever request failed.
                case HttpConst.DEVICE_GET_LIST_FAILE:
                    refreshLayout.finishRefresh();
                    Toast.makeText(getActivity(), "获取设备列表失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_DEL_SUCCESS: // device unbound
                    getBindDevice();
                    break;
                case HttpConst.DEVICE_DEL_FAIL:
                    Toast.makeText(getActivity(), "设备解绑失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_DEL_SHARE_SUCCESS:
                    Toast.makeText(getActivity(), "设备取消共享成功", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_DEL_SHARE_FAIL:
                    Toast.makeText(getActivity(), "设备取消共享失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_RENAME_SUCCESS: // device renamed
                    getBindDevice();
                    break;
                case HttpConst.DEVICE_RENAME_FAIL:
                    Toast.makeText(getActivity(), "设备重命名失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_GET_SHARE_CODE_SUCCESS: // share code received
                    deviceSetPop.dismiss();
                    if (shareDeviceDialog == null){
                        shareDeviceDialog = new ShareDeviceDialog(activity);
                    }
                    // The code and share time are read from MainActivity.shareDeviceInfo, not from
                    // msg.obj, and joined with "!" for the dialog.
                    shareDeviceDialog.setDeviceCode(MainActivity.shareDeviceInfo.getShareCode()+"!"+MainActivity.shareDeviceInfo.getShareTime());
                    shareDeviceDialog.show();
                    break;
                case HttpConst.DEVICE_GET_SHARE_CODE_FAIL:
                    Toast.makeText(getActivity(), "获取共享二维码失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_RESET_TYPE_SUCCESS: // device model changed
                    getBindDevice();
                    break;
                case HttpConst.DEVICE_RESET_TYPE_FAIL:
                    Toast.makeText(getActivity(), "设备更改型号失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_GET_SHARE_USER_SUCCESS: // share users received
                    // Chains into the cancel request, using the users held in
                    // MainActivity.shareUserInfoList.
                    unBindShare();
                    break;
                case HttpConst.DEVICE_GET_SHARE_USER_FAIL:
                    Toast.makeText(getActivity(), "获取共享用户失败，稍后请重试", Toast.LENGTH_LONG).show();
                    break;
                case HttpConst.DEVICE_GET_DEVICE_TYPE_SUCCESS: // device model list received
                    // Copies the static model list into an array for the popup. An empty list
                    // gives an empty array.
                    String[] deviceType = new String[MainActivity.deviceType.size()];
                    for (int i = 0; i < MainActivity.deviceType.size(); i++) {
                        deviceType[i] = MainActivity.deviceType.get(i);
                    }
                    deviceSetPop.setTypes(deviceType);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    ReloginTipDialog.relogInListener listener = new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            // commit writes synchronously, so the cleared flag is stored before LaunchActivity
            // starts and the host activity finishes.
            editor.putBoolean("isAutoLogin", false);
            editor.commit();
            Intent intent = new Intent(activity, LaunchActivity.class);
            startActivity(intent);
            activity.finish();
        }
    };
}
