// Stand-in for the app's cloud API (the host MyHttpTask posts to, https://aircontrol.example/api/).
// A small HTTP server on loopback, written from the callers: it takes POST /api/<method> with the
// form fields and the "token" header and answers in the envelope MyHttpTask reads:
// {"Head":{"Code":..,"Msg":..},"Body":{"Data":..}}. Accounts, tokens, codes, devices, shares and
// device states are kept in memory, seeded from seed.json on the class path.
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    /** Seconds a share code from Equipment/GetCode stays valid (system property, default 600). */
    public static final String SHARE_CODE_SECONDS = "apistub.shareCodeSeconds";

    private static final String[] KINDS = {"HJY", "XFJ", "FB"}; // eqType "01", "02", "03"
    private static final List<String> NO_TOKEN = Arrays.asList("Account/Login", "Account/ChenkRegister",
            "Account/SendTelCode", "Account/SendEmailCode", "Account/Register", "Account/ChangePass",
            "Message/GetVersion");
    // SetFreshLung / SetFreshAir commands whose "cs" fills these fields, split on "|".
    private static final Map<String, String[]> LUNG_SET = new HashMap<>();
    private static final Map<String, String[]> AIR_SET = new HashMap<>();

    static {
        LUNG_SET.put("4", new String[]{"GEAR_POSITION"});
        LUNG_SET.put("5", new String[]{"FB_SLEEPMODEL_ON"});
        LUNG_SET.put("6", new String[]{"EFFICIENT_LIFE_CYCLE"});
        LUNG_SET.put("7", new String[]{"PRIMARY_CLEANING_CYCLE"});
        LUNG_SET.put("12", new String[]{"MAN_OFF_TIME"});
        LUNG_SET.put("13", new String[]{"DUST_REGULATION_VALUE"});
        LUNG_SET.put("14", new String[]{"DUST_ALARM_VALUE"});
        LUNG_SET.put("15", new String[]{"CO2_ADJUSTMENT_VALUE"});
        LUNG_SET.put("16", new String[]{"CO2_ALARM_VALUE"});
        AIR_SET.put("4", new String[]{"FREQUENCY_RUN"});
        AIR_SET.put("20", new String[]{"CO2_ADJUST_WSD", "DUST_CH_CONFIG", "DUST_ADSP_WSD", "DUST_ADSP_FIRST",
                "DUST_ADSP_THRESHOLD"});
        AIR_SET.put("23", new String[]{"CO2_UP", "CO2_DOWN"});
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // token -> user_id
    private final Map<String, String> sentCodes = new HashMap<>();     // phone or e-mail -> last code
    private final Map<String, JSONObject> devices = new LinkedHashMap<>(); // eq_guid -> device
    private final Map<String, JSONObject> shareCodes = new HashMap<>(); // codeinfo -> {eq_guid, time, issued}
    private final JSONObject models;
    private final JSONObject defaults;
    private final JSONObject map;
    private final String versionNum;
    private final byte[] apk;
    private int nextGuid = 1;

    private ApiServer(int port) throws IOException {
        JSONObject seed = JSON.parseObject(readAll(ApiServer.class.getResourceAsStream("seed.json")));
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            accounts.put(a.getString("user_id"), a);
        }
        models = seed.getJSONObject("models");
        defaults = seed.getJSONObject("defaults");
        map = seed.getJSONObject("map");
        versionNum = seed.getString("version_num");
        apk = new byte[seed.getIntValue("apk_size")];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        for (Object o : seed.getJSONArray("devices")) {
            JSONObject d = (JSONObject) o;
            JSONObject state = newState(d.getString("product_model"));
            state.putAll(d.getJSONObject("state"));
            d.put("state", state);
            d.put("shares", new JSONObject(true));
            d.put("org_id", accounts.get(d.getString("owner")).getString("org_id"));
            devices.put(d.getString("eq_guid"), d);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleApi(ex);
            }
        });
        server.createContext("/files/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, "application/vnd.android.package-archive", apk);
            }
        });
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in listening at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handleApi(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> f = parseForm(readAll(ex.getRequestBody()));
        String token = ex.getRequestHeaders().getFirst("token");
        String user = token == null ? null : tokens.get(token);
        JSONObject out;
        if (user == null && !NO_TOKEN.contains(method)) {
            out = envelope(600, "登录已过期，请重新登录", "");
        } else {
            try {
                out = call(method, f, user);
            } catch (RuntimeException e) {
                out = envelope(500, "服务器错误：" + e.getMessage(), "");
            }
        }
        send(ex, "application/json;charset=UTF-8",
                JSON.toJSONString(out, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject call(String method, Map<String, String> f, String user) {
        String guid = val(f, "eq_guid");
        switch (method) {
            case "Account/Login": {
                JSONObject a = accounts.get(val(f, "user_id"));
                if (a == null) {
                    return envelope(500, "用户不存在", "");
                }
                if (!a.getString("pass_word").equals(val(f, "pass_word"))) {
                    return envelope(500, "密码错误", "");
                }
                String token = randomHex(16);
                tokens.put(token, a.getString("user_id"));
                JSONObject data = pick(a, "user_name", "user_id", "sex", "birthday");
                data.put("token", token);
                return envelope(200, "登陆成功", data);
            }
            case "Account/ChenkRegister":
                return envelope(200, accounts.containsKey(val(f, "user_id")) ? "已注册" : "未注册", "");
            case "Account/SendTelCode":
            case "Account/SendEmailCode": {
                String to = val(f, method.endsWith("TelCode") ? "tel" : "email");
                if (to.isEmpty()) {
                    return envelope(500, "号码不能为空", "");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                sentCodes.put(to, code);
                JSONObject data = new JSONObject();
                data.put("code", code);
                return envelope(200, "发送成功", data);
            }
            case "Account/Register": {
                String id = val(f, "user_id");
                if (id.isEmpty() || val(f, "pass_word").isEmpty() || accounts.containsKey(id)) {
                    return envelope(200, "注册失败", false);
                }
                JSONObject a = new JSONObject(true);
                a.put("user_id", id);
                a.put("pass_word", val(f, "pass_word"));
                a.put("user_name", val(f, "userName"));
                a.put("sex", val(f, "sex"));
                a.put("birthday", val(f, "birthday"));
                a.put("address", "");
                a.put("org_id", "1001");
                accounts.put(id, a);
                return envelope(200, "注册成功", true);
            }
            case "Account/ChangePass": {
                JSONObject a = accounts.get(val(f, "user_id"));
                if (a == null || val(f, "new_password").isEmpty()) {
                    return envelope(200, "修改失败", false);
                }
                a.put("pass_word", val(f, "new_password"));
                return envelope(200, "修改成功", true);
            }
            case "Account/GetUserInfo": {
                JSONObject a = accounts.get(user);
                return envelope(200, "获取成功", pick(a, "user_id", "user_name", "sex", "birthday", "address"));
            }
            case "Account/Update_Address":
                accounts.get(user).put("address", val(f, "address"));
                return envelope(200, "添加成功", true);
            case "Message/GetVersion": {
                JSONObject v = new JSONObject(true);
                v.put("version_num", versionNum);
                v.put("upload_url", "http://127.0.0.1:" + port() + "/files/app.apk");
                JSONArray data = new JSONArray();
                data.add(v);
                return envelope(200, "获取成功", data);
            }
            case "Equipment/GetEqModelList": {
                JSONObject data = new JSONObject(true);
                for (String kind : KINDS) {
                    JSONArray list = new JSONArray();
                    for (Object m : models.getJSONArray(kind)) {
                        JSONObject item = new JSONObject();
                        item.put("product_model", m);
                        list.add(item);
                    }
                    data.put(kind, list);
                }
                return envelope(200, "获取成功", data);
            }
            case "Equipment/GetEquipmentsList":
                return envelope(200, "获取成功", deviceList(user, val(f, "eqType"), f));
            case "Equipment/AddEquipment":
                return addEquipment(user, f);
            case "Equipment/UpdataEqModel": {
                JSONObject d = owned(user, guid);
                String model = val(f, "eq_model");
                boolean ok = d != null && kindOf(model) != null && kindOf(model).equals(kindOf(d.getString("product_model")));
                if (ok) {
                    d.put("product_model", model);
                }
                return envelope(200, ok ? "修改成功" : "修改失败", ok);
            }
            case "Equipment/SetEqName": {
                JSONObject d = owned(user, guid);
                boolean ok = d != null && !val(f, "eq_name").isEmpty();
                if (ok) {
                    d.put("eq_name", val(f, "eq_name"));
                }
                return envelope(200, ok ? "修改成功" : "修改失败", ok);
            }
            case "Equipment/GetCode": {
                if (owned(user, guid) == null) {
                    return envelope(200, "设备不存在", "");
                }
                String code = randomHex(4);
                JSONObject c = new JSONObject();
                c.put("eq_guid", guid);
                c.put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                c.put("issued", System.currentTimeMillis());
                shareCodes.put(code, c);
                JSONObject data = new JSONObject(true);
                data.put("codeinfo", code);
                data.put("time", c.getString("time"));
                return envelope(200, "获取成功", data);
            }
            case "Equipment/AddShareEq":
                return addShare(user, val(f, "codeinfo"), val(f, "time"));
            case "Equipment/GetShareEq": {
                JSONObject d = owned(user, guid);
                if (d == null) {
                    return envelope(200, "设备不存在", "");
                }
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Object> s : d.getJSONObject("shares").entrySet()) {
                    JSONObject item = new JSONObject(true);
                    item.put("user_id", s.getKey());
                    item.put("eq_guid", guid);
                    item.put("oper_time", s.getValue());
                    item.put("product_name", d.getString("eq_name"));
                    data.add(item);
                }
                return envelope(200, "获取成功", data);
            }
            case "Equipment/ShareEqUnlink": {
                JSONObject d = owned(user, guid);
                boolean ok = d != null && !val(f, "account").isEmpty();
                if (ok) {
                    for (String u : val(f, "account").split("!")) {
                        d.getJSONObject("shares").remove(u);
                    }
                }
                return envelope(200, ok ? "取消成功" : "取消失败", ok);
            }
            case "Equipment/DelEquipment": {
                JSONObject d = devices.get(guid);
                boolean ok = d != null && (user.equals(d.getString("owner")) || d.getJSONObject("shares").containsKey(user));
                if (ok && user.equals(d.getString("owner"))) {
                    devices.remove(guid);
                    for (Iterator<JSONObject> it = shareCodes.values().iterator(); it.hasNext(); ) {
                        if (guid.equals(it.next().getString("eq_guid"))) {
                            it.remove();
                        }
                    }
                } else if (ok) {
                    d.getJSONObject("shares").remove(user);
                }
                return envelope(200, ok ? "解绑成功" : "解绑失败", ok);
            }
            case "Equipment/GetMapList":
                return mapList(f);
            case "Equipment/GetAqmInfo":
            case "Equipment/GetFreshLung":
            case "Equipment/GetFreshAirStatus":
                return query(user, guid, method.equals("Equipment/GetAqmInfo") ? "HJY"
                        : method.equals("Equipment/GetFreshLung") ? "FB" : "XFJ", "获取成功");
            case "Equipment/SetYJYRT": {
                String sjx = val(f, "sjx");
                if (!sjx.equals("1") && !sjx.equals("5")) {
                    return query(user, guid, "HJY", "获取成功");
                }
                JSONObject d = reachable(user, guid, "HJY");
                return envelope(200, d != null ? "检测指令已发送" : "设备不存在", d != null ? "1" : "0");
            }
            case "Equipment/SetFreshLung":
            case "Equipment/SetFreshAir": {
                String kind = method.equals("Equipment/SetFreshLung") ? "FB" : "XFJ";
                String sjx = val(f, "sjx");
                if (sjx.equals("1")) {
                    return query(user, guid, kind, "获取数据成功");
                }
                JSONObject d = reachable(user, guid, kind);
                if (d == null) {
                    return envelope(200, "设备不存在", "0");
                }
                JSONObject st = d.getJSONObject("state");
                boolean ok = kind.equals("FB") ? lungCommand(st, sjx, val(f, "cs")) : airCommand(st, sjx, val(f, "cs"));
                return envelope(200, ok ? "控制成功" : "控制失败", ok ? "1" : "0");
            }
            default:
                return envelope(500, "未知接口：" + method, "");
        }
    }

    // ---------------------------------------------------------------- devices

    private JSONArray deviceList(String user, String eqType, Map<String, String> f) {
        String kind = kindByType(eqType);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject d : devices.values()) {
            boolean own = user.equals(d.getString("owner"));
            if ((own || d.getJSONObject("shares").containsKey(user)) && kind != null
                    && kind.equals(kindOf(d.getString("product_model")))) {
                JSONObject item = pick(d, "eq_guid", "eq_address", "product_model", "eq_name", "org_id", "online");
                item.put("type", own ? "own" : "share");
                mine.add(item);
            }
        }
        int size = Math.max(1, intOr(val(f, "pageSize"), 50));
        int from = Math.min(mine.size(), (Math.max(1, intOr(val(f, "pageIndex"), 1)) - 1) * size);
        return new JSONArray(new ArrayList<Object>(mine.subList(from, Math.min(mine.size(), from + size))));
    }

    private JSONObject addEquipment(String user, Map<String, String> f) {
        String address = val(f, "eq_address");
        String model = val(f, "eq_type");
        String kind = kindOf(model);
        if (address.isEmpty()) {
            return envelope(200, "设备地址不能为空", "");
        }
        if (kind == null) {
            return envelope(200, "设备型号不存在", "");
        }
        for (JSONObject d : devices.values()) {
            if (d.getString("eq_address").equalsIgnoreCase(address)) {
                return envelope(200, "该设备已被绑定", "");
            }
        }
        String guid;
        do {
            guid = "EQ" + (9000 + nextGuid++);
        } while (devices.containsKey(guid));
        JSONObject d = new JSONObject(true);
        d.put("eq_guid", guid);
        d.put("eq_address", address);
        d.put("owner", user);
        d.put("product_model", model);
        d.put("eq_name", kind.equals("HJY") ? "环境监测仪" : kind.equals("XFJ") ? "新风机" : "新风肺保");
        d.put("online", "0");
        d.put("area_code", val(f, "area_code"));
        d.put("org_id", accounts.get(user).getString("org_id"));
        d.put("state", newState(model));
        d.put("shares", new JSONObject(true));
        devices.put(guid, d);
        return envelope(200, "新增成功", guid);
    }

    private JSONObject addShare(String user, String code, String time) {
        JSONObject c = shareCodes.get(code);
        if (c == null || !c.getString("time").equals(time) || !devices.containsKey(c.getString("eq_guid"))) {
            return envelope(200, "共享码无效", false);
        }
        long life = Long.getLong(SHARE_CODE_SECONDS, 600L) * 1000L;
        if (System.currentTimeMillis() - c.getLongValue("issued") > life) {
            shareCodes.remove(code);
            return envelope(500, "共享码已失效", "");
        }
        JSONObject d = devices.get(c.getString("eq_guid"));
        if (user.equals(d.getString("owner"))) {
            return envelope(200, "不能共享给自己", false);
        }
        JSONObject shares = d.getJSONObject("shares");
        if (!shares.containsKey(user)) {
            shares.put(user, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return envelope(200, "添加成功", true);
    }

    /** The state of a device the user reaches, as the query methods answer it. */
    private JSONObject query(String user, String guid, String kind, String msg) {
        JSONObject d = reachable(user, guid, kind);
        if (d == null) {
            return envelope(500, "设备不存在", "");
        }
        JSONObject st = d.getJSONObject("state");
        if (kind.equals("HJY")) {
            JSONArray data = new JSONArray();
            data.add(st.clone());
            return envelope(200, msg, data);
        }
        if (kind.equals("XFJ")) {
            // outdoor readings come from the city of the device's area
            String[] area = d.getString("area_code").split(",");
            JSONObject city = area.length > 1 ? city(area[1]) : null;
            if (city != null) {
                st.put("OUTAREANAME", city.getString("name"));
                st.put("OUTPM03L", city.getString("pm25"));
            }
        }
        return envelope(200, msg, st.clone());
    }

    private boolean lungCommand(JSONObject st, String sjx, String cs) {
        switch (sjx) {
            case "2":
            case "3":
                st.put("FB_ON", sjx.equals("3") ? "1" : "0");
                return true;
            case "8":
                st.put("EFFICIENT_USED_TIME", "0");
                st.put("EXCEPTION_REMINDER", clearFlag(st.getString("EXCEPTION_REMINDER"), 3));
                return true;
            case "9":
                st.put("COARSE_USED_TIME", "0");
                st.put("EXCEPTION_REMINDER", clearFlag(st.getString("EXCEPTION_REMINDER"), 4));
                return true;
            case "11": {
                String[] p = digits(cs, 3);
                if (p == null) {
                    return false;
                }
                st.put("OPENING_FUNCTION", p[0] + p[1] + p[2]);
                return true;
            }
            default:
                return fill(st, LUNG_SET.get(sjx), cs);
        }
    }

    private boolean airCommand(JSONObject st, String sjx, String cs) {
        switch (sjx) {
            case "2":
            case "3":
                st.put("FAIR_ON", sjx.equals("3") ? "1" : "0");
                return true;
            case "18":
                return true; // the PM2.5 check: the unit measures and reports through its readings
            case "28": {
                String[] p = digits(cs, 3);
                if (p == null) {
                    return false;
                }
                String[] times = {"PRIMARY_FILT_TIME", "ELECT_PRECIPITATOR_TIME", "SUPPER_FILT_TIME"};
                for (int i = 0; i < 3; i++) {
                    if (p[i].equals("1")) {
                        st.put(times[i], "0");
                    }
                }
                return true;
            }
            default:
                return fill(st, AIR_SET.get(sjx), cs);
        }
    }

    private static boolean fill(JSONObject st, String[] fields, String cs) {
        String[] p = fields == null ? null : digits(cs, fields.length);
        if (p == null) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            st.put(fields[i], p[i]);
        }
        return true;
    }

    /** cs split on "|" into n whole numbers, or null. */
    private static String[] digits(String cs, int n) {
        String[] p = cs.split("\\|", -1);
        if (p.length != n) {
            return null;
        }
        for (String s : p) {
            if (!s.matches("-?\\d+")) {
                return null;
            }
        }
        return p;
    }

    private static String clearFlag(String flags, int i) {
        return flags.length() > i ? flags.substring(0, i) + "0" + flags.substring(i + 1) : flags;
    }

    private JSONObject newState(String model) {
        return (JSONObject) defaults.getJSONObject(kindOf(model)).clone();
    }

    private JSONObject owned(String user, String guid) {
        JSONObject d = devices.get(guid);
        return d != null && d.getString("owner").equals(user) ? d : null;
    }

    /** A device of the given kind that the user owns or has been shared. */
    private JSONObject reachable(String user, String guid, String kind) {
        JSONObject d = devices.get(guid);
        boolean ok = d != null && kind.equals(kindOf(d.getString("product_model")))
                && (d.getString("owner").equals(user) || d.getJSONObject("shares").containsKey(user));
        return ok ? d : null;
    }

    private String kindOf(String model) {
        for (String kind : KINDS) {
            if (models.getJSONArray(kind).contains(model)) {
                return kind;
            }
        }
        return null;
    }

    private static String kindByType(String eqType) {
        int i = intOr(eqType, 0);
        return i >= 1 && i <= KINDS.length ? KINDS[i - 1] : null;
    }

    // ---------------------------------------------------------------- city PM2.5

    private JSONObject city(String name) {
        String n = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        for (Object o : map.getJSONArray("cities")) {
            if (((JSONObject) o).getString("name").equals(n)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject mapList(Map<String, String> f) {
        JSONObject asked = city(val(f, "city"));
        if (asked == null) {
            return envelope(500, "暂无该城市数据", "");
        }
        List<JSONObject> all = new ArrayList<>();
        for (Object o : map.getJSONArray("cities")) {
            all.add((JSONObject) o);
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.getIntValue("pm25") - b.getIntValue("pm25");
            }
        });
        int size = Math.max(1, intOr(val(f, "pageSize"), 10));
        int from = Math.min(all.size(), (Math.max(1, intOr(val(f, "pageIndex"), 1)) - 1) * size);
        JSONArray rows = new JSONArray();
        for (JSONObject c : all.subList(from, Math.min(all.size(), from + size))) {
            JSONObject row = new JSONObject(true);
            row.put("area_name", c.getString("name"));
            row.put("current_value", c.getString("pm25"));
            row.put("level", level(c.getIntValue("pm25")));
            rows.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("present_temp", asked.getString("temp"));
        data.put("present_pm2.5", asked.getString("pm25"));
        data.put("source", map.getString("source"));
        data.put("time", map.getString("time"));
        data.put("rows", rows);
        return envelope(200, "获取成功", data);
    }

    /** The air quality word for a PM2.5 value (24-hour bands). */
    private static String level(int pm) {
        return pm <= 35 ? "优" : pm <= 75 ? "良" : pm <= 115 ? "轻度污染" : pm <= 150 ? "中度污染"
                : pm <= 250 ? "重度污染" : "严重污染";
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject head = new JSONObject(true);
        head.put("Code", code);
        head.put("Msg", msg);
        JSONObject body = new JSONObject(true);
        body.put("Data", data);
        JSONObject out = new JSONObject(true);
        out.put("Head", head);
        out.put("Body", body);
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, from.getString(k));
        }
        return o;
    }

    private static String val(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return f;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
