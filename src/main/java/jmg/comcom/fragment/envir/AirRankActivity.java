/*
 * Shows a PM2.5 ranking of cities, ten rows per screen, with Prev and Next buttons. On create it
 * fills the header from values cached through SPUtils. It then requests up to 100 ranking entries
 * for MainActivity.localCity's city behind a loading dialog that cannot be cancelled. cityHandler
 * receives the result. On success it rebuilds the header from MainActivity.curCityWetherInfo and
 * redraws the list. AirAdapter always reports ten rows and reads them from the static
 * MainActivity.cityList, starting at curIndex, which onClick moves by ten and updataUI resets.
 */
package jmg.comcom.fragment.envir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.bean.HttpConst;
import jmg.comcom.db.CityBean;
import jmg.comcom.fragment.SyLoadView;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.utils.SPUtils;
import jmg.comcom.view.ReloginTipDialog;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.message.BasicNameValuePair;

public class AirRankActivity extends Activity implements View.OnClickListener{
    private TextView tvAbove,tvNext,tvCity,tvPm25,tvTemp,tvUpdata,tvTitle;
    private ImageView ivBack;
    private ListView lv;
    private AirAdapter adapter;
    /**
     * Index in cityList of the first visible row. Next, Prev and updataUI keep it a multiple of 10
     * from 0 to 90.
     */
    private int curIndex=0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ReloginTipDialog dialog;
    /**
     * Used only to post the delayed list-height calculation.
     */
    private Handler handle =new Handler();
    private SyLoadView dialogLoad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        // The dialog cannot be cancelled by back or outside touch. Only cityHandler and onDestroy
        // dismiss it.
        dialogLoad=new SyLoadView(this);
        dialogLoad.setMessage("加载中...");
        dialogLoad.setCancelable(false);
        dialogLoad.setCanceledOnTouchOutside(false);

        initView();
        initData();
    }

    private void showLoadView(){
        dialogLoad.show();
    }

    private void dimissLoadView(){
        dialogLoad.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dimissLoadView();
        super.onDestroy();
    }

    private void initView(){
        lv = (ListView) findViewById(R.id.lv_air);
        tvAbove = (TextView)findViewById(R.id.tv_above);
        tvNext = (TextView)findViewById(R.id.tv_next);
        ivBack = (ImageView)findViewById(R.id.iv_back);
        tvCity = (TextView)findViewById(R.id.tv_city);
        tvPm25 = (TextView)findViewById(R.id.tv_pm25);
        tvTemp = (TextView)findViewById(R.id.tv_temp);
        tvUpdata = (TextView)findViewById(R.id.tv_updata_time);
        tvTitle = (TextView)findViewById(R.id.tv_title);

        tvAbove.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void initData(){
        preferences = this.getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("城市PM2.5排名");

        // SPUtils.get returns the stored value or the given default. The cast assumes these keys
        // are stored as strings.
        tvCity.setText((String)SPUtils.get(AirRankActivity.this,"city","长沙"));
        tvPm25.setText((String)SPUtils.get(AirRankActivity.this,"pm","PM2.5 :  25"));
        tvTemp.setText((String)SPUtils.get(AirRankActivity.this,"temp","室外   温度 25"));

        // curIndex is still 0 here, so Prev starts hidden and Next visible.
        if(curIndex ==0){
            tvAbove.setVisibility(View.INVISIBLE);
            tvNext.setVisibility(View.VISIBLE);
        }

        // The list has to hold an adapter before a row can be built for measuring.
        lv.measure(0, 0);
        adapter = new AirAdapter();
        lv.setAdapter(adapter);
        // 按一页10条的高度设置列表高度
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 350 ms later. It measures row 0 with unspecified specs, adds the divider
                // and multiplies by 10. A 48 px row with a 1 px divider gives 490 px. Only the
                // params object is changed, so the new height applies on the list's next layout
                // pass.
                View listItem = adapter.getView(0, null, lv);
                listItem.measure(0, 0);
                int totalHeight = (listItem.getMeasuredHeight() + lv.getDividerHeight())*10;
                ViewGroup.LayoutParams params = lv.getLayoutParams();
                params.height = totalHeight ;
            }
        },350);

        // Shows the cached update time, or the given default, until a successful response replaces
        // it through updataUI.
        tvUpdata.setText("*数据取自心知天气预报，"+ SPUtils.get(this,"updata_time","2018-01-01 12:00")+"更新");
        // The city is read from MainActivity's static localCity.
        getPM25Data(MainActivity.localCity.getCity());
    }

    /**
     * Called after a successful load. It returns to the first page and rebuilds the header from
     * the static weather data instead of the cached strings.
     */
    private void updataUI(){
        curIndex =0;
        tvNext.setVisibility(View.VISIBLE);
        tvCity.setText(MainActivity.localCity.getCity());
        tvTemp.setText("室外   温度 "+MainActivity.curCityWetherInfo.getTemp());
        tvPm25.setText("PM2.5 :  "+MainActivity.curCityWetherInfo.getPm25());
        tvUpdata.setText("*数据取自"+MainActivity.curCityWetherInfo.getSource()+"，"+MainActivity.curCityWetherInfo.getTime()+"更新");
    }

    /**
     * Always reports 10 rows, built from their position plus curIndex; getItem returns null and
     * getItemId returns 0.
     */
    class AirAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when there is one; otherwise it inflates item_air without a
            // parent.
            if(view==null){
                view = LayoutInflater.from(AirRankActivity.this).inflate(R.layout.item_air,null);
            }

            TextView tvRank = (TextView)view.findViewById(R.id.tv_rank);
            TextView tvCity = (TextView)view.findViewById(R.id.tv_city);
            TextView tvPm = (TextView)view.findViewById(R.id.tv_pm);
            TextView tvLevel = (TextView)view.findViewById(R.id.tv_level);

            // A row is filled only if its entry exists and lies within the first 100. At curIndex
            // 20, row 3 shows entry 23 with rank 24.
            if((curIndex+i)<MainActivity.cityList.size() && (curIndex+i)<100){
                CityBean bean = MainActivity.cityList.get(curIndex+i);
                tvRank.setText(""+(curIndex+i+1));
                tvCity.setText(bean.getCity());
                // The PM value is parsed as a double and truncated, so "35.8" shows as 35.
                double pmValue = Double.valueOf(bean.getPm());
                int pmInt = (int)pmValue;
                tvPm.setText(""+pmInt);
                tvLevel.setText(bean.getQuality());
            }else{
                tvRank.setText("");
                tvCity.setText("");
                tvPm.setText("");
                tvLevel.setText("");
                // Any blank row sets Next to GONE, which removes it from the layout; onClick hides
                // it only with INVISIBLE.
                hideNext();
            }
            return view;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_next:
                // Next only advances when curIndex+10 is below the list size. With 25 entries at
                // curIndex 10, it moves to 20 and shows ranks 21–25 plus blank rows. The next
                // press finds 30 >= 25 and just hides Next, as does a press at 10 with 20 entries.
                if(curIndex+10>=MainActivity.cityList.size()){
                    tvNext.setVisibility(View.INVISIBLE);
                }else{
                    curIndex+=10;
                    tvAbove.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    // At curIndex 90 the page holds ranks 91–100, the last the adapter will show,
                    // so Next is hidden.
                    if(curIndex+10>=100){
                        tvNext.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case R.id.tv_above:
                // Moves back ten rows, never below 0. Going from 10 to 0 hides Prev, and Next is
                // always shown again.
                curIndex = (curIndex-10)<0?0:(curIndex-10);
                adapter.notifyDataSetChanged();
                if(curIndex==0){
                    tvAbove.setVisibility(View.INVISIBLE);
                }
                tvNext.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 获取城市PM2.5排名数据
     */
    private void getPM25Data(String city){
        // The dialog stays up until cityHandler handles any result or the activity is destroyed.
        showLoadView();
        List<NameValuePair> listTag =new ArrayList<NameValuePair>();
        listTag.add(new BasicNameValuePair("method",HttpConst.METHOD_GET_PM25_MAP));
        listTag.add(new BasicNameValuePair("methodTag",HttpConst.NO_TAG));

        List<NameValuePair> listHead =new ArrayList<NameValuePair>();
        listHead.add(new BasicNameValuePair("token", preferences.getString("token","")));

        List<NameValuePair> lisValue =new ArrayList<NameValuePair>();
        lisValue.add(new BasicNameValuePair("city",city));
        // Page 1 with size 100 asks for the whole ranking in one response, which matches the
        // adapter's limit of 100.
        lisValue.add(new BasicNameValuePair("pageIndex","1"));
        lisValue.add(new BasicNameValuePair("pageSize","100"));


        MyHttpTask myHttpTask =new MyHttpTask(cityHandler);
        myHttpTask.execute(listTag,listHead,lisValue);
    }

    /**
     * The loading dialog is dismissed for every result code, including ones not handled below, and
     * at onDestroy. The relogin dialog is only shown while this activity is not destroyed.
     * 10025 refreshes the header from MainActivity's static data and redraws the list. 10026 and 1
     * share the same toast.
     */
    private Handler cityHandler = new Handler(){//城市PM2.5数据请求结果Handler
        @Override
        public void handleMessage(Message msg) {

            // Runs before the switch, so a result code the switch does not list still clears the
            // dialog.
            dimissLoadView();
            switch (msg.what) {
                case HttpConst.DEVICE_GET_PM25_SUCCESS://获取当前城市pm25成功
                    updataUI();
                    adapter.notifyDataSetChanged();
                    break;
                case HttpConst.TOKEN_DEAC://重新登录
                    if(!isDestroyed()){
                        showReloginDialog();
                    }
                    break;
                case HttpConst.DEVICE_GET_PM25_FAIL://获取当前城市pm25失败
                case HttpConst.FAIL:
                    Toast.makeText(AirRankActivity.this,"数据获取失败，稍后请重试",Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void showReloginDialog(){
        // Created on the first token expiry and reused for later ones.
        if(dialog==null){
            dialog = new ReloginTipDialog(this,listener);
        }

        dialog.show();
    }

    ReloginTipDialog.relogInListener listener=new ReloginTipDialog.relogInListener() {
        @Override
        public void reLogIn() {
            // commit writes the flag before LaunchActivity starts. This activity and
            // MainActivity.instances are then finished, so back does not return to them.
            editor.putBoolean("isAutoLogin",false);
            editor.commit();
            Intent intent = new Intent(AirRankActivity.this,LaunchActivity.class);
            startActivity(intent);
            AirRankActivity.this.finish();
            MainActivity.instances.finish();
        }
    };

    private void hideNext(){
        // Only getView calls this, whenever it draws a row that has no entry.
        tvNext.setVisibility(View.GONE);
    }
}
