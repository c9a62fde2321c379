/*
 * Sends one form-encoded POST to a web API on a background thread and turns the JSON reply into a
 * Handler message on the main thread. doInBackground builds the URL from an endpoint path,
 * attaches a token header and the form fields, and reads the whole body into a string.
 * onPostExecute parses that string and checks Head.Code. It then switches on the same endpoint
 * path to write results into shared static models (the static userInfo here, several MainActivity
 * fields and the simpleData singleton) and to choose message.what. The paths that run to
 * completion end by sending that message, so callers learn the outcome only through the Handler
 * and the shared models.
 */
package jmg.comcom.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.bean.HttpConst;
import jmg.comcom.bean.ShareUserInfo;
import jmg.comcom.bean.UserInfoModel;
import jmg.comcom.db.CityBean;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.simpleData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ytx.org.apache.http.HttpEntity;
import ytx.org.apache.http.HttpResponse;
import ytx.org.apache.http.NameValuePair;
import ytx.org.apache.http.client.HttpClient;
import ytx.org.apache.http.client.entity.UrlEncodedFormEntity;
import ytx.org.apache.http.client.methods.HttpPost;
import ytx.org.apache.http.impl.client.DefaultHttpClient;

/**
 * The AsyncTask takes lists of name/value pairs as its varargs parameters and passes the raw
 * response body as its String result. The Integer progress type is declared but never published.
 */
public class MyHttpTask extends AsyncTask<List<NameValuePair>, Integer, String> {
    /**
     * The form fields from the third parameter list. They are kept so onPostExecute can read the
     * first field's value when it picks which device model array to load.
     */
    private List<NameValuePair> list;
    /**
     * Receives the single result message. It must be non-null, because onPostExecute calls
     * obtainMessage on it without a check.
     */
    private Handler handler;
    /**
     * Obtained fresh in onPostExecute, so a branch that sets nothing sends what = 0 and obj =
     * null.
     */
    private Message message;
    /**
     * Holds the parsed reply. It stays null when the body is not valid JSON, and that null routes
     * the message to FAIL.
     */
    private JSONObject jsonObject = null;
    /**
     * Static and shared by every task. Login fills in the profile and token, and the phone and
     * email code endpoints overwrite the check code. Nothing here clears it, so values stay from
     * earlier responses.
     */
    public static UserInfoModel userInfo = new UserInfoModel();
    /**
     * Both are set in doInBackground from the first parameter list and read in onPostExecute.
     * AsyncTask runs these two steps in that order, so the values are in place when the switch
     * runs.
     */
    private String method, methodTag;
    private String url;
    private final static String TAG = "MyHttpTask_whb";

    /**
     * Stores the Handler that will receive the outcome. No request is made until execute is called
     * with the three parameter lists.
     */
    public MyHttpTask(Handler handler) {
        this.handler = handler;
    }

    /**
     * @return 访问URL得到返回值
     */
    private static String showResponseResult(HttpResponse response) {
        // An empty string is returned when response is null, which is what happens when execute
        // threw in doInBackground. onPostExecute treats an empty body as FAIL.
        String str = "";
        if (response != null) {
            HttpEntity httpEntity = response.getEntity();
            try {
                InputStream inputStream = httpEntity.getContent();
                // The InputStreamReader has no charset argument, so the body is decoded with the
                // platform default charset.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String line = "";
                // Lines are appended without separators, so any line breaks in the body are
                // dropped and the result is a single line.
                while ((line = reader.readLine()) != null) {
                    str += line;
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Callers must pass three lists in this order. params[0] holds the endpoint path at entry 0
     * and a tag at entry 1; the tag chooses between control and status handling. params[1] holds
     * the token at entry 0. params[2] holds the form fields. A missing list or entry throws here,
     * on the background thread.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(List<NameValuePair>... params) {

        HttpResponse response = null;
        HttpEntity entity = null;

        // The path is used twice: it is appended to the base URL, and it is matched against the
        // switch labels in onPostExecute. It must therefore equal a HttpConst path, or the literal
        // model-list path, character for character. For example, ["Equipment/GetEqModelList", tag]
        // posts to the base URL plus that path and later fills MainActivity.deviceType.
        method = params[0].get(0).getValue();
        methodTag = params[0].get(1).getValue();
        list = params[2];
        // The base comes from the system property aircontrol.api when it is set, otherwise from
        // the built-in default. The path is concatenated directly, so a custom base must end with
        // a slash.
        url = System.getProperty("aircontrol.api", "https://aircontrol.example/api/") + method;
        HttpPost httpPost = new HttpPost(url);
        // The token goes in a header named "token" and not in the form body.
        httpPost.setHeader("token", params[1].get(0).getValue());
        try {
            // The form fields are encoded as application/x-www-form-urlencoded using UTF-8.
            entity = new UrlEncodedFormEntity(list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(entity);
        HttpClient httpClient = new DefaultHttpClient();

        // Both values are in milliseconds. Connecting and each socket read may take up to 30
        // seconds each, so one request can last longer than 30 seconds in total.
        httpClient.getParams().setParameter(
                "http.connection.timeout", 30000);
        httpClient.getParams().setParameter("http.socket.timeout",
                30000);
        try {
            // Any failure, such as a timeout, no network or a bad host, is printed and leaves
            // response null. The task then continues with an empty body.
            response = httpClient.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body must be read before shutdown, because shutting down the connection manager
        // releases the connection whose stream is being read.
        String result = showResponseResult(response);
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * Runs on the main thread with the body string. As a result, every write this class makes to
     * the MainActivity statics and to userInfo happens on the main thread.
     */
    @Override
    protected void onPostExecute(String result) {
        // the response body may carry tokens and verification codes, so only its length is logged
        Log.i(TAG, "result length=" + result.length());
        // Only the endpoint path and the body length are logged.
        Log.i(TAG, "method=" + method);
        // obtainMessage returns a cleared message already targeted at handler. That is why
        // branches that set nothing still deliver what = 0.
        message = handler.obtainMessage();
        // An empty body means no response or nothing read. Parsing is skipped and the message is
        // FAIL.
        if (!result.equals("") && result.length() != 0 && result != null) {
            try {
                // A body that is not a JSON object is printed and leaves jsonObject null. The
                // later null check turns this into FAIL.
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException from any missing key or wrong type below lands in the catch at the
            // end, which overwrites what with FAIL. Shared models that were partly written before
            // the throw keep those partial values.
            try {
                if (jsonObject != null) {
                    // Head.Code is read first. 200 leads to the per-endpoint switch, 600 leads to
                    // TOKEN_DEAC, and any other code copies Head.Msg into simpleData and sends
                    // FAIL. A reply without Head throws and becomes FAIL.
                    if (jsonObject.getJSONObject("Head").getInt("Code") == 200) {
                        // A switch on a String needs constant case labels, so each HttpConst path
                        // used here is a String constant. A path that matches no label falls to
                        // default and sends what = 0.
                        switch (method) {
                            case HttpConst.METHOD_LOGIN:
                                // Login needs both Code 200 and this exact Head.Msg text. With
                                // Code 200 and any other message, the result is still FAIL.
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("登陆成功")) {

                                    // Body.Data must be an object. The setters run in order, so a
                                    // missing later key such as token leaves the earlier userInfo
                                    // fields already overwritten, and the message becomes FAIL
                                    // through the catch.
                                    JSONObject object = jsonObject.getJSONObject("Body").getJSONObject("Data");
                                    userInfo.setUserName(object.getString("user_name"));
                                    userInfo.setUserID(object.getString("user_id"));
                                    userInfo.setSex(object.getString("sex"));
                                    userInfo.setBirthday(object.getString("birthday"));
                                    userInfo.setToken(object.getString("token"));
                                    message.what = HttpConst.SUCCESS;
                                } else {
                                    message.what = HttpConst.FAIL;
                                }
                                break;
                            case HttpConst.USER_VERSION:
                                // On Android, org.json's getString turns a non-string value into
                                // its JSON text. So Data may be a nested array or a string that
                                // holds array JSON, and either way it is parsed again here.
                                String versionData = jsonObject.getJSONObject("Body").getString("Data");
                                JSONArray versionArray = new JSONArray(versionData);
                                // optJSONObject returns null for an empty array or when the first
                                // entry is not an object. SUCCESS can therefore arrive with obj
                                // null, and the handler has to allow for that.
                                JSONObject versionInfo = versionArray.optJSONObject(0);
                                message.obj = versionInfo;
                                message.what = HttpConst.SUCCESS;
                                break;
                            case HttpConst.METHOD_GET_TEL_CODE:
                                String telCodeData = jsonObject.getJSONObject("Body").getString("Data");
                                JSONObject telCode = new JSONObject(telCodeData);
                                // Data must contain a "code" key. The value replaces any earlier
                                // check code in the shared userInfo.
                                userInfo.setCheckCode(telCode.getString("code"));
                                message.what = HttpConst.SUCCESS;
                                break;
                            case HttpConst.METHOD_GET_EMAIL_CODE:
                                String emailCodeData = jsonObject.getJSONObject("Body").getString("Data");
                                JSONObject emailCode = new JSONObject(emailCodeData);
                                // This writes to the same check-code field as the phone endpoint,
                                // so whichever code request finished last is the one stored.
                                userInfo.setCheckCode(emailCode.getString("code"));
                                message.what = HttpConst.SUCCESS;
                                break;
                            case HttpConst.METHOD_REGIST:
                                // getBoolean accepts true or false, or the strings "true" and
                                // "false". Any other Data value throws and is reported as FAIL,
                                // not as a register failure.
                                if (jsonObject.getJSONObject("Body").getBoolean("Data")) {
                                    message.what = HttpConst.ACCOUN_REGSTER_SUCCESS;
                                } else {
                                    message.what = HttpConst.ACCOUN_REGSTER_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_CHECK_USER:
                                // Only this exact Head.Msg counts as already registered. Any other
                                // text under Code 200 is reported as not registered.
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("已注册")) {
                                    message.what = HttpConst.ACCOUN_HAS_REGSTER;
                                } else {
                                    message.what = HttpConst.ACCOUN_NO_REGSTER;
                                }
                                break;

                            case HttpConst.METHOD_CHANGE_PWD:
                                if (jsonObject.getJSONObject("Body")
                                        .getBoolean("Data")) {
                                    message.what = HttpConst.ACCOUN_RESETPWD_SUCCESS;
                                } else {
                                    message.what = HttpConst.ACCOUN_RESETPWD_FAIL;
                                }
                                break;
                            // This path is matched as a literal string and not through a HttpConst
                            // constant.
                            case "Equipment/GetEqModelList":
                                if (jsonObject.getJSONObject("Head").getString("Msg").equals("获取成功")) {
                                    // The shared list is cleared before parsing. An error partway
                                    // through the loop leaves it partly filled and sends FAIL.
                                    MainActivity.deviceType.clear();
                                    String modelData = jsonObject.getJSONObject("Body").getString("Data");
                                    JSONObject modelLists = new JSONObject(modelData);
                                    JSONArray jsonArray;
                                    // The first form field's value chooses the array: "01" reads
                                    // HJY, "02" reads XFJ, and anything else reads FB. For
                                    // example, a first field of "02" fills deviceType from the XFJ
                                    // array.
                                    if (list.get(0).getValue().equals("01")) {
                                        jsonArray = modelLists.getJSONArray("HJY");
                                    } else if (list.get(0).getValue().equals("02")) {
                                        jsonArray = modelLists.getJSONArray("XFJ");
                                    } else {
                                        jsonArray = modelLists.getJSONArray("FB");
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject theJsonObject = jsonArray.getJSONObject(i);
                                        // Only the product_model string of each entry is kept.
                                        // Entries are added in server order.
                                        MainActivity.deviceType.add(theJsonObject.getString("product_model"));
                                    }
                                    message.what = HttpConst.DEVICE_GET_DEVICE_TYPE_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_GET_DEVICE_TYPE_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_ADD_DEVICE:
                                // Success is judged only by the Head.Msg text. Body is not read.
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("新增成功")) {
                                    message.what = HttpConst.DEVICE_ADD_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_ADD_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_GET_SHARE_CODE:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    // Data must contain codeinfo and time. Both are written into
                                    // the shared MainActivity.shareDeviceInfo before SUCCESS is
                                    // set.
                                    String getcode = jsonObject.getJSONObject("Body").getString("Data");
                                    JSONObject codeObject = new JSONObject(getcode);
                                    MainActivity.shareDeviceInfo.setShareCode(codeObject.getString("codeinfo"));
                                    MainActivity.shareDeviceInfo.setShareTime(codeObject.getString("time"));
                                    message.what = HttpConst.DEVICE_GET_SHARE_CODE_SUCCESS;

                                } else {
                                    message.what = HttpConst.DEVICE_GET_SHARE_CODE_FAIL;
                                }
                                break;
                            // This case and the four that follow map Body.Data as a boolean to a
                            // success or fail code. A Data value that is not a boolean throws and
                            // gives the generic FAIL instead.
                            case HttpConst.METHOD_ADD_SHARE_DEVICE:
                                if (jsonObject.getJSONObject("Body")
                                        .getBoolean("Data")) {
                                    message.what = HttpConst.DEVICE_ADD_SHARE_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_ADD_SHARE_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_DEVICE_RESET_NAME:
                                if (jsonObject.getJSONObject("Body").getBoolean("Data")) {
                                    message.what = HttpConst.DEVICE_RENAME_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_RENAME_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_DEVICE_RESET_TYPE:
                                if (jsonObject.getJSONObject("Body").getBoolean("Data")) {
                                    message.what = HttpConst.DEVICE_RESET_TYPE_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_RESET_TYPE_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_DEL_DEVICE:
                                if (jsonObject.getJSONObject("Body").getBoolean("Data")) {
                                    message.what = HttpConst.DEVICE_DEL_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_DEL_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_DEL_SHARE_DEVICE:
                                if (jsonObject.getJSONObject("Body").getBoolean("Data")) {
                                    message.what = HttpConst.DEVICE_DEL_SHARE_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_DEL_SHARE_FAIL;
                                }
                                break;

                            case HttpConst.METHOD_GET_DEVICE:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    // Data is read as text and parsed again as an array, so either
                                    // an embedded JSON string or a nested array works.
                                    String strArrAy = jsonObject.getJSONObject(
                                            "Body").getString("Data");
                                    JSONArray jsonArray = new JSONArray(strArrAy);
                                    DeviceListModel deviceListModel;
                                    // handed to the list's handler, which swaps it in and redraws in one step
                                    List<DeviceListModel> devices = new ArrayList<>();
                                    // Each entry needs all seven keys read below. One missing key
                                    // throws, the new list is dropped, and the message becomes
                                    // FAIL.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject theJsonObject = jsonArray
                                                .getJSONObject(i);
                                        deviceListModel = new DeviceListModel();
                                        deviceListModel.setDeviceId(theJsonObject.getString("eq_guid"));
                                        deviceListModel.setDeviceMac(theJsonObject.getString("eq_address"));
                                        deviceListModel.setBindType(theJsonObject.getString("type"));
                                        deviceListModel.setDeviceType(theJsonObject.getString("product_model"));
                                        deviceListModel.setDeviceName(theJsonObject.getString("eq_name"));
                                        deviceListModel.setOrgId(theJsonObject.getString("org_id"));
                                        deviceListModel.setOnLine(theJsonObject.getString("online"));
                                        devices.add(deviceListModel);
                                    }
                                    // The list goes out in obj. This branch writes no shared
                                    // static, so earlier device lists are never changed here.
                                    message.obj = devices;
                                    message.what = HttpConst.DEVICE_GET_LIST_SUCCESS;
                                } else
                                    message.what = HttpConst.DEVICE_GET_LIST_FAILE;
                                break;
                            case HttpConst.METHOD_GET_SHARE_USER:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    String strArray = jsonObject
                                            .getJSONObject("Body").getString(
                                                    "Data");
                                    JSONArray jsonArr = new JSONArray(strArray);
                                    ShareUserInfo shareUser;
                                    // The shared list is cleared before the loop. If an entry
                                    // lacks a key, the list keeps only the entries before it, and
                                    // FAIL is sent.
                                    MainActivity.shareUserInfoList.clear();
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject theJObject = jsonArr
                                                .getJSONObject(i);
                                        shareUser = new ShareUserInfo();
                                        shareUser.setUserID(theJObject.getString("user_id"));
                                        shareUser.setDeviceID(theJObject.getString("eq_guid"));
                                        shareUser.setShareTime(theJObject.getString("oper_time"));
                                        shareUser.setDeviceName(theJObject.getString("product_name"));
                                        MainActivity.shareUserInfoList.add(shareUser);
                                    }
                                    message.what = HttpConst.DEVICE_GET_SHARE_USER_SUCCESS;
                                } else
                                    message.what = HttpConst.DEVICE_GET_SHARE_USER_FAIL;
                                break;
                            case HttpConst.METHOD_GET_PM25_MAP:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    // Data must be an object. Its top-level current readings are
                                    // written first, and then its rows array is read.
                                    String mapStr = jsonObject.getJSONObject("Body").getString("Data");
                                    JSONObject jsonObj = new JSONObject(mapStr);
                                    MainActivity.curCityWetherInfo.setTemp(jsonObj.getString("present_temp"));
                                    // "present_pm2.5" is a literal key name that contains a dot.
                                    // org.json does not treat the dot as a path separator.
                                    MainActivity.curCityWetherInfo.setPm25(jsonObj.getString("present_pm2.5"));
                                    MainActivity.curCityWetherInfo.setSource(jsonObj.getString("source"));
                                    MainActivity.curCityWetherInfo.setTime(jsonObj.getString("time"));
                                    // rows is read as text and parsed again, so an embedded string
                                    // and a nested array both work.
                                    JSONArray array = new JSONArray(jsonObj.getString("rows"));
                                    CityBean cityBean;
                                    // cityList is cleared before refilling. With an empty rows
                                    // array it stays empty and SUCCESS is still sent.
                                    MainActivity.cityList.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        cityBean = new CityBean();
                                        cityBean.setCity(object.getString("area_name"));
                                        cityBean.setPm(object.getString("current_value"));
                                        cityBean.setQuality(object.getString("level"));
                                        MainActivity.cityList.add(cityBean);
                                    }

                                    message.what = HttpConst.DEVICE_GET_PM25_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_GET_PM25_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_GET_AQM_STATUS:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    String strJSONArray = jsonObject.getJSONObject(
                                            "Body").getString("Data");
                                    JSONArray jaArray = new JSONArray(strJSONArray);
                                    // Only the first array element is used. An empty array throws
                                    // before any field is written, giving FAIL with
                                    // envirDeviceModel untouched.
                                    JSONObject countObject = jaArray.getJSONObject(0);
                                    MainActivity.envirDeviceModel.setPm03L(countObject.getString("PM03L"));
                                    MainActivity.envirDeviceModel.setPm03(countObject.getString("PM0.3"));
                                    MainActivity.envirDeviceModel.setPm25(countObject.getString("PM2.5"));
                                    MainActivity.envirDeviceModel.setPm10(countObject.getString("PM10"));
                                    // CO2 is optional in this case only. A missing key is caught
                                    // right here and stored as "0", so SUCCESS is still sent.
                                    try {
                                        MainActivity.envirDeviceModel.setCo2(countObject.getString("CO2"));
                                    } catch (Exception e) {
                                        MainActivity.envirDeviceModel.setCo2("0");
                                    }

                                    message.what = HttpConst.DEVICE_GETDATA_AQM_SUCCESS;
                                } else
                                    message.what = HttpConst.DEVICE_GETDATA_AQM_FAIL;
                                break;
                            case HttpConst.METHOD_AQM_CONTROL:
                                // The tag decides how the reply is read. DEVICE_RET_CONTROL means
                                // a command reply, and anything else means the reply is a status
                                // snapshot.
                                if (methodTag.equals(HttpConst.DEVICE_RET_CONTROL)) {
                                    // Only a Data value whose text is "1" counts as success.
                                    // getString also turns a numeric 1 into "1". Any other value
                                    // gives the control fail code.
                                    if (jsonObject.getJSONObject("Body").getString("Data").equals("1")) {
                                        message.what = HttpConst.DEVICE_CONTROL_AQM_SUCCESS;
                                    } else {
                                        message.what = HttpConst.DEVICE_CONTROL_AQM_FAIL;
                                    }
                                } else {
                                    // In this status branch CO2 is required and has no fallback,
                                    // and ZWX is read into elec. PM03L is not touched here.
                                    if (jsonObject.getJSONObject("Head").getString("Msg").equals("获取成功")) {
                                        String strJSONArray = jsonObject.getJSONObject("Body").getString("Data");
                                        JSONArray jaArray = new JSONArray(strJSONArray);
                                        // As in the status case, only the first element of the
                                        // array is read.
                                        JSONObject StatusObj = jaArray.getJSONObject(0);
                                        MainActivity.envirDeviceModel.setPm03(StatusObj.getString("PM0.3"));
                                        MainActivity.envirDeviceModel.setPm25(StatusObj.getString("PM2.5"));
                                        MainActivity.envirDeviceModel.setPm10(StatusObj.getString("PM10"));
                                        MainActivity.envirDeviceModel.setCo2(StatusObj.getString("CO2"));
                                        MainActivity.envirDeviceModel.setElec(StatusObj.getString("ZWX"));
                                        message.what = HttpConst.DEVICE_RET_STATUS_AQM_SUCCESS;
                                    } else {
                                        message.what = HttpConst.DEVICE_RET_STATUS_AQM_FAIL;
                                    }
                                }
                                break;
                            case HttpConst.METHOD_GET_FRESHLUNG_STATUS:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    String lungStatusData = jsonObject.getJSONObject("Body").getString("Data");
                                    JSONObject lungStatus = new JSONObject(lungStatusData);
                                    // Data must be an object that has every key read below. Fields
                                    // are set one at a time, so a missing key late in the list
                                    // leaves singleDeviceModel partly updated and sends FAIL.
                                    MainActivity.singleDeviceModel.setPower(lungStatus.getString("FB_ON"));
                                    MainActivity.singleDeviceModel.setDangWei(lungStatus.getString("GEAR_POSITION"));
                                    MainActivity.singleDeviceModel.setSleepMode(lungStatus.getString("FB_SLEEPMODEL_ON"));
                                    MainActivity.singleDeviceModel.setGaoUseCycle(lungStatus.getString("EFFICIENT_LIFE_CYCLE"));
                                    MainActivity.singleDeviceModel.setCuCleanCycle(lungStatus.getString("PRIMARY_CLEANING_CYCLE"));
                                    // OPENING_FUNCTION is split by position: character 0,
                                    // character 1, then everything from index 2. For example,
                                    // "101" gives leaveClose "1", dustDang "0" and co2Dang "1".
                                    // The value needs at least two characters. A shorter one
                                    // throws StringIndexOutOfBoundsException, which the
                                    // JSONException catch does not handle.
                                    MainActivity.singleDeviceModel.setLeaveClose(lungStatus.getString("OPENING_FUNCTION").substring(0, 1));
                                    MainActivity.singleDeviceModel.setDustDang(lungStatus.getString("OPENING_FUNCTION").substring(1, 2));
                                    MainActivity.singleDeviceModel.setCo2Dang(lungStatus.getString("OPENING_FUNCTION").substring(2));
                                    MainActivity.singleDeviceModel.setLeaveCloseTime(lungStatus.getString("MAN_OFF_TIME"));
                                    MainActivity.singleDeviceModel.setDustSetData(lungStatus.getString("DUST_REGULATION_VALUE"));
                                    MainActivity.singleDeviceModel.setDustAlarmData(lungStatus.getString("DUST_ALARM_VALUE"));
                                    MainActivity.singleDeviceModel.setCo2SetData(lungStatus.getString("CO2_ADJUSTMENT_VALUE"));
                                    MainActivity.singleDeviceModel.setCo2AlarmData(lungStatus.getString("CO2_ALARM_VALUE"));
                                    MainActivity.singleDeviceModel.setWindData(lungStatus.getString("AIR_VOLUME"));
                                    MainActivity.singleDeviceModel.setCo2Data(lungStatus.getString("CO2_CONCENTRATION"));
                                    MainActivity.singleDeviceModel.setPm25Data(lungStatus.getString("PM_2_5_DUST_CONCENTRATION"));
                                    MainActivity.singleDeviceModel.setGaoUseTime(lungStatus.getString("EFFICIENT_USED_TIME"));
                                    MainActivity.singleDeviceModel.setCuUseTime(lungStatus.getString("COARSE_USED_TIME"));
                                    MainActivity.singleDeviceModel.setCo2Modle(lungStatus.getString("CO2_MODULE_ACCESSORIES"));
                                    MainActivity.singleDeviceModel.setDustModle(lungStatus.getString("DUST_MODULE_ACCESSORIES"));
                                    // EXCEPTION_REMINDER is split into four single characters and
                                    // then the rest from index 4. For example, "01001" gives "0",
                                    // "1", "0", "0" and "1". At least four characters are needed,
                                    // otherwise StringIndexOutOfBoundsException is thrown.
                                    MainActivity.singleDeviceModel.setDustGaoAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(0, 1));
                                    MainActivity.singleDeviceModel.setCo2ModleFault(lungStatus.getString("EXCEPTION_REMINDER").substring(1, 2));
                                    MainActivity.singleDeviceModel.setCo2GaoAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(2, 3));
                                    MainActivity.singleDeviceModel.setGaoChangeAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(3, 4));
                                    MainActivity.singleDeviceModel.setCuChangeAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(4));
                                    // ALLFAULT is stored as the whole string, with no splitting.
                                    MainActivity.singleDeviceModel.setFaultStr2(lungStatus.getString("ALLFAULT"));
                                    message.what = HttpConst.DEVICE_GETDATA_SINGLE_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_GETDATA_SINGLE_FAIL;
                                }
                                break;
                            case HttpConst.METHOD_FRESHLUNG_CONTROL:
                                // This uses the same tag split as the air quality control case.
                                // Data "1" means the command was accepted.
                                if (methodTag.equals(HttpConst.DEVICE_RET_CONTROL)) {
                                    if (jsonObject.getJSONObject("Body").getString("Data").equals("1"))
                                        message.what = HttpConst.DEVICE_CONTROL_SINGLE_SUCCESS;
                                    else
                                        message.what = HttpConst.DEVICE_CONTROL_SINGLE_FAIL;
                                } else {
                                    // This branch expects a different Head.Msg text from the
                                    // status case above. Each text must match what the server
                                    // sends, or the status fail code is sent.
                                    if (jsonObject.getJSONObject("Head").getString("Msg").equals("获取数据成功")) {
                                        String lungStatusData = jsonObject.getJSONObject("Body").getString("Data");
                                        JSONObject lungStatus = new JSONObject(lungStatusData);
                                        MainActivity.singleDeviceModel.setPower(lungStatus.getString("FB_ON"));
                                        MainActivity.singleDeviceModel.setDangWei(lungStatus.getString("GEAR_POSITION"));
                                        MainActivity.singleDeviceModel.setSleepMode(lungStatus.getString("FB_SLEEPMODEL_ON"));
                                        MainActivity.singleDeviceModel.setGaoUseCycle(lungStatus.getString("EFFICIENT_LIFE_CYCLE"));
                                        MainActivity.singleDeviceModel.setCuCleanCycle(lungStatus.getString("PRIMARY_CLEANING_CYCLE"));
                                        // These use the same positional splits and length
                                        // requirements as in the status case.
                                        MainActivity.singleDeviceModel.setLeaveClose(lungStatus.getString("OPENING_FUNCTION").substring(0, 1));
                                        MainActivity.singleDeviceModel.setDustDang(lungStatus.getString("OPENING_FUNCTION").substring(1, 2));
                                        MainActivity.singleDeviceModel.setCo2Dang(lungStatus.getString("OPENING_FUNCTION").substring(2));
                                        MainActivity.singleDeviceModel.setLeaveCloseTime(lungStatus.getString("MAN_OFF_TIME"));
                                        MainActivity.singleDeviceModel.setDustSetData(lungStatus.getString("DUST_REGULATION_VALUE"));
                                        MainActivity.singleDeviceModel.setDustAlarmData(lungStatus.getString("DUST_ALARM_VALUE"));
                                        MainActivity.singleDeviceModel.setCo2SetData(lungStatus.getString("CO2_ADJUSTMENT_VALUE"));
                                        MainActivity.singleDeviceModel.setCo2AlarmData(lungStatus.getString("CO2_ALARM_VALUE"));
                                        MainActivity.singleDeviceModel.setWindData(lungStatus.getString("AIR_VOLUME"));
                                        MainActivity.singleDeviceModel.setCo2Data(lungStatus.getString("CO2_CONCENTRATION"));
                                        MainActivity.singleDeviceModel.setPm25Data(lungStatus.getString("PM_2_5_DUST_CONCENTRATION"));
                                        MainActivity.singleDeviceModel.setGaoUseTime(lungStatus.getString("EFFICIENT_USED_TIME"));
                                        MainActivity.singleDeviceModel.setCuUseTime(lungStatus.getString("COARSE_USED_TIME"));
                                        MainActivity.singleDeviceModel.setCo2Modle(lungStatus.getString("CO2_MODULE_ACCESSORIES"));
                                        MainActivity.singleDeviceModel.setDustModle(lungStatus.getString("DUST_MODULE_ACCESSORIES"));
                                        MainActivity.singleDeviceModel.setDustGaoAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(0, 1));
                                        MainActivity.singleDeviceModel.setCo2ModleFault(lungStatus.getString("EXCEPTION_REMINDER").substring(1, 2));
                                        MainActivity.singleDeviceModel.setCo2GaoAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(2, 3));
                                        MainActivity.singleDeviceModel.setGaoChangeAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(3, 4));
                                        MainActivity.singleDeviceModel.setCuChangeAlarm(lungStatus.getString("EXCEPTION_REMINDER").substring(4));
                                        MainActivity.singleDeviceModel.setGaoUseCycle(lungStatus.getString("EFFICIENT_LIFE_CYCLE"));
                                        MainActivity.singleDeviceModel.setFaultStr2(lungStatus.getString("ALLFAULT"));
                                        message.what = HttpConst.DEVICE_RET_STATUS_SINGLE_SUCCESS;
                                    } else {
                                        message.what = HttpConst.DEVICE_RET_STATUS_SINGLE_FAIL;
                                    }
                                }
                                break;

                            case HttpConst.METHOD_GET_FRESHAIR_STATUS:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    String strJobject = jsonObject.getJSONObject("Body").getString("Data");
                                    JSONObject object = new JSONObject(strJobject);
                                    // Data must be an object with every key read below. A missing
                                    // key leaves newAirDeviceModel partly updated and sends FAIL.
                                    MainActivity.newAirDeviceModel.setNewAirPower(object.getString("FAIR_ON"));
                                    MainActivity.newAirDeviceModel.setNewAirWind(object.getString("RT_VOLUME"));
                                    MainActivity.newAirDeviceModel.setNewAirCo2(object.getString("CO2_CONCENTRATION"));
                                    MainActivity.newAirDeviceModel.setNewAirInTemp(object.getString("TEMP_INDOOR1"));
                                    MainActivity.newAirDeviceModel.setNewAirOutTemp(object.getString("TEMP_OUTDOOR"));
                                    MainActivity.newAirDeviceModel.setNewAirNewWindTemp(object.getString("TEMP_FAIR"));
                                    MainActivity.newAirDeviceModel.setNewAirPaiWindTemp(object.getString("TEMP_EXHAUST"));
                                    MainActivity.newAirDeviceModel.setNewAirHz(object.getString("FREQUENCY_RUN"));
                                    MainActivity.newAirDeviceModel.setNewAirRTHot(object.getString("RT_HOT_RECOVERY"));
                                    MainActivity.newAirDeviceModel.setNewAirRTElec(object.getString("POWER_USED_RT"));
                                    MainActivity.newAirDeviceModel.setNewAirRTHotRate(object.getString("HOT_RECOVERY_RATE"));
                                    MainActivity.newAirDeviceModel.setNewAirDayElec(object.getString("POWER_USED_DAY"));
                                    MainActivity.newAirDeviceModel.setNewAirDayHot(object.getString("HOT_RECOVERY_DAY"));
                                    MainActivity.newAirDeviceModel.setNewAirMonthElec(object.getString("POWER_USED_MONTH"));
                                    MainActivity.newAirDeviceModel.setNewAirMonthHot(object.getString("HOT_RECOVERY_MONTH"));
                                    MainActivity.newAirDeviceModel.setNewAirYearElec(object.getString("POWER_USED_YEAR"));
                                    MainActivity.newAirDeviceModel.setNewAirYearHot(object.getString("HOT_RECOVERY_YEAR"));
                                    MainActivity.newAirDeviceModel.setNewAirLastElec(object.getString("POWER_USED_LAST_YEAR"));
                                    MainActivity.newAirDeviceModel.setNewAirLastYearHot(object.getString("HOT_RECOVERY_LAST_YEAR"));
                                    MainActivity.newAirDeviceModel.setNewAirFault(object.getString("FAULT"));

                                    MainActivity.newAirDeviceModel.setNewAirCuZhou(object.getString("PRIMARY_FILT_CYCLE"));
                                    MainActivity.newAirDeviceModel.setNewAirGaoZhou(object.getString("SUPPER_FILT_CYCLE"));
                                    MainActivity.newAirDeviceModel.setNewAirCuUseTime(object.getString("PRIMARY_FILT_TIME"));
                                    MainActivity.newAirDeviceModel.setNewAirGaoUseTime(object.getString("SUPPER_FILT_TIME"));
                                    MainActivity.newAirDeviceModel.setNewAirJingZhou(object.getString("ELECT_PRECIPITATOR_CYCLE"));
                                    MainActivity.newAirDeviceModel.setNewAirJingUseTime(object.getString("ELECT_PRECIPITATOR_TIME"));

                                    MainActivity.newAirDeviceModel.setNewAirPm03(object.getString("PATICLE_CCT_PM03L"));
                                    MainActivity.newAirDeviceModel.setNewAirCo2Down(object.getString("CO2_DOWN"));
                                    MainActivity.newAirDeviceModel.setNewAirCo2UP(object.getString("CO2_UP"));
                                    MainActivity.newAirDeviceModel.setNewAirDustMode(object.getString("DUST_CH_CONFIG"));
                                    MainActivity.newAirDeviceModel.setNewAirPm25In(object.getString("PATICLE_CCT_2_5"));
                                    // Only this status case writes the outdoor PM value and the
                                    // outdoor area name.
                                    MainActivity.newAirDeviceModel.setNewAirPm25Out(object.getString("OUTPM03L"));
                                    MainActivity.newAirDeviceModel.setNewAirOutCity(object.getString("OUTAREANAME"));
                                    MainActivity.newAirDeviceModel.setNewAirDustSpeed(object.getString("DUST_ADSP_WSD"));
                                    MainActivity.newAirDeviceModel.setNewAirCO2Speed(object.getString("CO2_ADJUST_WSD"));
                                    MainActivity.newAirDeviceModel.setNewAirDustFirst(object.getString("DUST_ADSP_FIRST"));
                                    MainActivity.newAirDeviceModel.setNewAirDustSetData(object.getString("DUST_ADSP_THRESHOLD"));

                                    message.what = HttpConst.DEVICE_GETDATA_AIR_SUCCESS;
                                } else {
                                    message.what = HttpConst.DEVICE_GETDATA_AIR_FAIL;
                                }
                                break;

                            case HttpConst.METHOD_FRESHAIR_CONTROL:
                                // Same tag split as above. Data "1" means the command was
                                // accepted.
                                if (methodTag.equals(HttpConst.DEVICE_RET_CONTROL)) {
                                    if (jsonObject.getJSONObject("Body").getString("Data").equals("1")) {
                                        message.what = HttpConst.DEVICE_CONTROL_AIR_SUCCESS;
                                    } else {
                                        message.what = HttpConst.DEVICE_CONTROL_AIR_FAIL;
                                    }
                                } else {
                                    // The status read-back expects a different Head.Msg text from
                                    // the status case above. It also leaves the outdoor PM and
                                    // area name unchanged, so those keep the values from the last
                                    // status fetch.
                                    if (jsonObject.getJSONObject("Head").getString("Msg").equals("获取数据成功")) {
                                        String strJobject = jsonObject.getJSONObject("Body").getString("Data");
                                        JSONObject object = new JSONObject(strJobject);
                                        MainActivity.newAirDeviceModel.setNewAirPower(object.getString("FAIR_ON"));
                                        MainActivity.newAirDeviceModel.setNewAirWind(object.getString("RT_VOLUME"));
                                        MainActivity.newAirDeviceModel.setNewAirCo2(object.getString("CO2_CONCENTRATION"));
                                        MainActivity.newAirDeviceModel.setNewAirInTemp(object.getString("TEMP_INDOOR1"));
                                        MainActivity.newAirDeviceModel.setNewAirOutTemp(object.getString("TEMP_OUTDOOR"));
                                        MainActivity.newAirDeviceModel.setNewAirNewWindTemp(object.getString("TEMP_FAIR"));
                                        MainActivity.newAirDeviceModel.setNewAirPaiWindTemp(object.getString("TEMP_EXHAUST"));
                                        MainActivity.newAirDeviceModel.setNewAirHz(object.getString("FREQUENCY_RUN"));
                                        MainActivity.newAirDeviceModel.setNewAirRTHot(object.getString("RT_HOT_RECOVERY"));
                                        MainActivity.newAirDeviceModel.setNewAirRTElec(object.getString("POWER_USED_RT"));
                                        MainActivity.newAirDeviceModel.setNewAirRTHotRate(object.getString("HOT_RECOVERY_RATE"));
                                        MainActivity.newAirDeviceModel.setNewAirDayElec(object.getString("POWER_USED_DAY"));
                                        MainActivity.newAirDeviceModel.setNewAirDayHot(object.getString("HOT_RECOVERY_DAY"));
                                        MainActivity.newAirDeviceModel.setNewAirMonthElec(object.getString("POWER_USED_MONTH"));
                                        MainActivity.newAirDeviceModel.setNewAirMonthHot(object.getString("HOT_RECOVERY_MONTH"));
                                        MainActivity.newAirDeviceModel.setNewAirYearElec(object.getString("POWER_USED_YEAR"));
                                        MainActivity.newAirDeviceModel.setNewAirYearHot(object.getString("HOT_RECOVERY_YEAR"));
                                        MainActivity.newAirDeviceModel.setNewAirLastElec(object.getString("POWER_USED_LAST_YEAR"));
                                        MainActivity.newAirDeviceModel.setNewAirLastYearHot(object.getString("HOT_RECOVERY_LAST_YEAR"));
                                        MainActivity.newAirDeviceModel.setNewAirFault(object.getString("FAULT"));

                                        MainActivity.newAirDeviceModel.setNewAirCuZhou(object.getString("PRIMARY_FILT_CYCLE"));
                                        MainActivity.newAirDeviceModel.setNewAirGaoZhou(object.getString("SUPPER_FILT_CYCLE"));
                                        MainActivity.newAirDeviceModel.setNewAirCuUseTime(object.getString("PRIMARY_FILT_TIME"));
                                        MainActivity.newAirDeviceModel.setNewAirGaoUseTime(object.getString("SUPPER_FILT_TIME"));
                                        MainActivity.newAirDeviceModel.setNewAirJingZhou(object.getString("ELECT_PRECIPITATOR_CYCLE"));
                                        MainActivity.newAirDeviceModel.setNewAirJingUseTime(object.getString("ELECT_PRECIPITATOR_TIME"));

                                        MainActivity.newAirDeviceModel.setNewAirPm03(object.getString("PATICLE_CCT_PM03L"));
                                        MainActivity.newAirDeviceModel.setNewAirCo2Down(object.getString("CO2_DOWN"));
                                        MainActivity.newAirDeviceModel.setNewAirCo2UP(object.getString("CO2_UP"));
                                        MainActivity.newAirDeviceModel.setNewAirDustMode(object.getString("DUST_CH_CONFIG"));
                                        MainActivity.newAirDeviceModel.setNewAirPm25In(object.getString("PATICLE_CCT_2_5"));
                                        MainActivity.newAirDeviceModel.setNewAirDustSpeed(object.getString("DUST_ADSP_WSD"));
                                        MainActivity.newAirDeviceModel.setNewAirCO2Speed(object.getString("CO2_ADJUST_WSD"));
                                        MainActivity.newAirDeviceModel.setNewAirDustFirst(object.getString("DUST_ADSP_FIRST"));
                                        MainActivity.newAirDeviceModel.setNewAirDustSetData(object.getString("DUST_ADSP_THRESHOLD"));

                                        message.what = HttpConst.DEVICE_RET_STATUS_AIR_SUCCESS;
                                    } else {
                                        message.what = HttpConst.DEVICE_RET_STATUS_AIR_FAIL;
                                    }
                                }
                                break;
                            case HttpConst.USER_MESSAGE:
                                if (jsonObject.getJSONObject("Head")
                                        .getString("Msg").equals("获取成功")) {
                                    // The Data text is stored unparsed in the simpleData
                                    // singleton, where the receiver of SUCCESS is expected to read
                                    // it.
                                    simpleData.getInstance().responseStr = jsonObject.getJSONObject("Body").getString("Data");
                                    message.what = HttpConst.SUCCESS;
                                } else {
                                    message.what = HttpConst.FAIL;
                                }
                                break;
                            // These two cases set nothing, so the handler receives what = 0 even
                            // for a Code 200 reply.
                            case HttpConst.METHOD_GET_USERINFO:
                                break;
                            case HttpConst.METHOD_INFO_UPDATE:
                                break;
                            case HttpConst.USER_MESSAGE_SAVE:
                                // Success depends only on the exact Head.Msg text. Body is
                                // ignored.
                                if (jsonObject.getJSONObject("Head").getString("Msg").equals("添加成功"))
                                    message.what = HttpConst.SUCCESS;
                                else
                                    message.what = HttpConst.FAIL;
                                break;
                            // An unmatched path also leaves what = 0.
                            default:
                                break;
                        }
                    } else if (jsonObject.getJSONObject("Head").getInt("Code") == 600) {
                        // Code 600 is reported through its own message code instead of FAIL, and
                        // no shared state is changed.
                        message.what = HttpConst.TOKEN_DEAC;
                    } else {
                        // The server's message is saved so the receiver can show it. Nothing
                        // clears msgStr, so it keeps the last failure text until the next failure.
                        simpleData.getInstance().msgStr = jsonObject.getJSONObject("Head").getString("Msg");
                        message.what = HttpConst.FAIL;
                    }
                } else {
                    message.what = HttpConst.FAIL;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON type or key error anywhere above replaces the branch's result with
                // FAIL.
                message.what = HttpConst.FAIL;
            }
        } else {
            // This is reached when the body was empty because of a failed connection, a failed
            // execute or an empty reply.
            message.what = HttpConst.FAIL;
        }
        // The message goes out at the end of every branch, whether it succeeded or failed, so the
        // handler always learns how a run that reaches this point ended.
        handler.sendMessage(message);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

}
