/*
 * Keeps a local AirRank table of per-city air quality and refreshes it from a web service at most
 * once every 10 hours. getAirRankInfo fetches a ranking list asynchronously and hands it to
 * parseCity, which requests each city's current reading on its own thread and upserts it through
 * insertData. getAirData reads the rows back sorted by pm ascending. All of this goes through one
 * shared instance and database handle, so getInstance must be called first.
 */
package jmg.comcom.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jmg.comcom.bean.CityParse;
import jmg.comcom.bean.GsonParse;
import jmg.comcom.bean.LocationParse;
import jmg.comcom.utils.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCityRankDataBaseUtils {
    private String links="https://api.seniverse.com/v3/air/ranking.json?key=YOUR_SENIVERSE_KEY&language=zh-Hans";

    /**
     * Created lazily by the first getInstance call; that call's Context is kept for the life of
     * the instance, and Contexts passed later are ignored.
     */
    private  static  AirCityRankDataBaseUtils myUtil;
    private Context context;
    private SQLiteDatabase db;

    //单例模式
    private AirCityRankDataBaseUtils(Context context){
        this.context=context;
        AirCityDataHelper dataHelper=new AirCityDataHelper(context,"airrank.db",null,1);
        // insertData, including calls from the parse thread, writes through this same handle.
        db=dataHelper.getReadableDatabase();
    }

    public static  AirCityRankDataBaseUtils getInstance(Context context) {
        if (myUtil == null) {
            myUtil = new AirCityRankDataBaseUtils(context);
        }
        return myUtil;
    }

    /**
     * 插入数据，如果有的话就更新
     * @param city
     * @param pm
     * @param temp
     * @param quality
     */
    public void insertData(String city,String pm,String temp,String quality){
        // Looks up rows with the same city to choose between insert and update: the first call for
        // a city inserts a row, and a later call for that city overwrites pm, temp and quality on
        // every row matching the name.
        Cursor cursor=db.query(AirCityDataHelper.TABLE,new String[]{"city"},"city = ?",new String[]{city},null,null,null);
        ContentValues values=new ContentValues();
        if(cursor.getCount()==0){
            Log.e("cjh","插入数据   "+city);
            values.put("city",city);
            values.put("pm",pm);
            values.put("temp",temp);
            values.put("quality",quality);
            db.insert(AirCityDataHelper.TABLE,null,values);
        }else{
            Log.e("cjh","更新数据   "+city);
            values.put("pm",pm);
            values.put("temp",temp);
            values.put("quality",quality);
            db.update(AirCityDataHelper.TABLE,values,"city = ?",new String[]{city});
        }
        // Closed after either branch, so the cursor does not outlive the upsert.
        cursor.close();
    }

    /**
     * 取得所有的数据，按pm值排序
     * @return
     */
    public List<CityBean> getAirData(){
        List<CityBean> list=new ArrayList<>();
        // Reads every row and column; an empty table skips the loop and returns an empty list.
        Cursor cursor=db.query(AirCityDataHelper.TABLE,null,null,null,null,null,null);
        if(cursor.moveToFirst()){
            do{
                String city=cursor.getString(cursor.getColumnIndex("city"));
                String pm=cursor.getString(cursor.getColumnIndex("pm"));
                String temp=cursor.getString(cursor.getColumnIndex("temp"));
                String quality=cursor.getString(cursor.getColumnIndex("quality"));
                CityBean bean=new CityBean(city,pm,temp,quality);
                list.add(bean);
            }while (cursor.moveToNext());
            // ComparatorCity parses pm as an int, so a pm of "35" sorts ahead of "80".
            Collections.sort(list,new ComparatorCity());

        }
        cursor.close();
        return list;
    }


    /**
     * 取得空气排名信息，如果间隔在10个小时以内，就直接采用已有的数据即可
     */
    public void getAirRankInfo(){
        long time=System.currentTimeMillis();
        // The default of 0L on first run makes dif roughly the whole current epoch time, so a
        // first refresh always happens.
        long saveTime= (long) SPUtils.get(context,"refreshairtime",0L);


        long dif=time-saveTime;
        Log.e("cjh","当前时间间隔"+dif);
        // 10*60*60*1000 is 36,000,000 ms; a dif of 35,999,999 skips the fetch entirely and leaves
        // the stored rows as they are.
        if(dif>=10*60*60*1000){
            SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd  HH:mm");
            String date    =    sDateFormat.format(new    Date());
            SPUtils.put(context,"updata_time",date);

            // The timestamp is saved before the request is sent, so the next refresh waits 10
            // hours whether or not this one succeeds.
            SPUtils.put(context,"refreshairtime",time);

            OkHttpClient client=new OkHttpClient();
            Request request=new Request.Builder().url(links).build();
            // enqueue returns at once and runs the callback on an OkHttp thread; onFailure does
            // nothing, so a failed call adds no rows until the next window.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String info=response.body().string();
                    Gson gson=new Gson();
                    Log.e("cjh"," 回复 :"+ info);
                    GsonParse parse=gson.fromJson(info,GsonParse.class);
                    // Only a parsed response with a results list moves on to the per-city lookups.
                    if(parse!=null&&parse.getResults()!=null){
                        Log.e("cjh","数据的长度是 ="+parse.getResults().size());

                        parseCity(parse);
                    }
                }
            });
        }



    }

    /**
     * 解析城市信息
     * @param parse
     */
    private void parseCity(final GsonParse parse) {
        // A separate thread is used because each per-city request below uses the blocking
        // execute().
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("cjh"," 开始解析");
                OkHttpClient client=new OkHttpClient();
                ArrayList<CityParse> list=parse.getResults();
                // Cities are queried one after another in the ranking's order, one request each.
                for(int i=0;i<list.size();i++){
                    CityParse city=list.get(i);
                    LocationParse locationParse=city.getLocation();
                    String cityName=locationParse.getName();
                    String query="https://api.seniverse.com/v3/air/now.json?key=YOUR_SENIVERSE_KEY&location="+cityName+"&language=zh-Hans&scope=city";
                    Request requset=new Request.Builder().url(query).build();
                    try {
                        JSONObject object;
                        JSONArray array;
                        JSONObject zeroObject;
                        JSONObject air;
                        JSONObject cObject;
                        Response response=client.newCall(requset).execute();
                        String res=response.body().string();
                        object=new JSONObject(res);
                        array=object.getJSONArray("results");
                        // Only the first entry of results is read, and its air.city object
                        // supplies pm25 and quality.
                        zeroObject=array.getJSONObject(0);
                        air=zeroObject.getJSONObject("air");
                        cObject=air.getJSONObject("city");
                        String pm=cObject.getString("pm25");
                        String quality=cObject.getString("quality");
                        //插入数据库
                        insertData(cityName,pm,"temp",quality);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                Log.e("cjh"," 结束解析");
            }
        }).start();

    }
}
