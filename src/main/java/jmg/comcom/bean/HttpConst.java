/*
 * Central constants for talking to the app server: one base address, relative endpoint paths for
 * account, equipment, user-info and message calls, two request-kind strings, and integer status
 * codes. The status codes split into four generic results, 0 to 3, and operation-specific codes
 * from 10000 up. Two public static ints are not final, so they act as process-wide mutable flags
 * that any class can read or overwrite.
 */
package jmg.comcom.bean;

/**
 * Only static members are declared, so the class is used by name and holds no per-instance state.
 */
public class HttpConst {

    /**
     * Ends with a slash, and the endpoint paths below have none at the start, so plain
     * concatenation leaves exactly one slash between them, e.g. baseURL followed by
     * "Account/Login".
     */
    public static final String baseURL = "http://appserver.example/api/";
    //登录
    public static final String METHOD_LOGIN = "Account/Login";
    //获取手机短信验证码
    public static final String METHOD_GET_TEL_CODE = "Account/SendTelCode";
    //注册
    public static final String METHOD_REGIST = "Account/Register";
    //修改密码
    public static final String METHOD_CHANGE_PWD = "Account/ChangePass";
    //获取邮箱验证码
    public static final String METHOD_GET_EMAIL_CODE = "Account/SendEmailCode";
    //检测用户是否已经注册
    public static final String METHOD_CHECK_USER = "Account/ChenkRegister";
    //获取本人设备列表
    public static final String METHOD_GET_DEVICE = "Equipment/GetEquipmentsList";
    //添加设备
    public static final String METHOD_ADD_DEVICE = "Equipment/AddEquipment";
    //删除设备
    public static final String METHOD_DEL_DEVICE = "Equipment/DelEquipment";
    //重命名设备
    public static final String METHOD_DEVICE_RESET_NAME = "Equipment/SetEqName";
    //更换设备类型
    public static final String METHOD_DEVICE_RESET_TYPE = "Equipment/UpdataEqModel";
    //获取设备分享码
    public static final String METHOD_GET_SHARE_CODE = "Equipment/GetCode";
    //添加分享设备
    public static final String METHOD_ADD_SHARE_DEVICE = "Equipment/AddShareEq";
    //移除分享
    public static final String METHOD_DEL_SHARE_DEVICE = "Equipment/ShareEqUnlink";
    //获取新风机和分享新风机设备信息
    public static final String METHOD_GET_FRESHAIR_STATUS = "Equipment/GetFreshAirStatus";
    //获取空气质量设备详细信息
    public static final String METHOD_GET_AQM_STATUS = "Equipment/GetAqmInfo";
    //获取获取分享用户
    public static final String METHOD_GET_SHARE_USER = "Equipment/GetShareEq";
    //获取PM2.5地图信息
    public static final String METHOD_GET_PM25_MAP = "Equipment/GetMapList";
    //获取新风肺保数据
    public static final String METHOD_GET_FRESHLUNG_STATUS = "Equipment/GetFreshLung";
    //新风机控制
    public static final String METHOD_FRESHAIR_CONTROL = "Equipment/SetFreshAir";
    //新风肺保控制
    public static final String METHOD_FRESHLUNG_CONTROL = "Equipment/SetFreshLung";
    //雾霾机控制
    public static final String METHOD_AQM_CONTROL = "Equipment/SetYJYRT";
    //用户信息更新
    public static final String METHOD_INFO_UPDATE = "SetUserInfo/Account";
    //获取用户信息
    public static final String METHOD_GET_USERINFO = "GetUserInfo/Account";
    //获取用户资料
    public static final String USER_MESSAGE = "Account/GetUserInfo";
    //修改用户地址
    public static final String USER_MESSAGE_SAVE = "Account/Update_Address";

    /**
     * Two fixed lowercase strings, "control" and "query", kept as constants so every comparison
     * uses the same spelling; compare them with equals, not ==.
     */
    public static final String DEVICE_RET_CONTROL = "control";
    public static final String DEVICE_RET_QUERY = "query";

    /**
     * A relative path like the METHOD_ constants but without that prefix; it sits under the
     * Message group rather than Account or Equipment.
     */
    public static final String USER_VERSION = "Message/GetVersion";

    /**
     * Fixed marker string "no"; referencing the constant keeps every comparison spelled the same
     * way.
     */
    public static final String NO_TAG = "no";
    /**
     * Mutable static starting at 0: one value is shared by every caller for the life of the
     * process, and nothing in this class resets it, so an old value survives from one screen to
     * the next.
     */
    public static int registerTag = 0;
    /**
     * Same kind of shared mutable int as registerTag, starting at 0. In the status codes below,
     * from 10003 on each success code is odd and its failure is success + 1 (e.g.
     * DEVICE_ADD_SUCCESS 10019, DEVICE_ADD_FAIL 10020), while DEVICE_ADD_HAS is 10120, outside the
     * 10000–10046 run, so a range check over that run would not include it.
     */
    public static int deviceMenu = 0;                            //设备菜单标记

    //成功
    public static final int SUCCESS = 0;

    //失败
    public static final int FAIL = 1;

    //错误
    public static final int ERROR = 2;

    //token失效
    public static final int TOKEN_DEAC = 3;

    //用户名或者密码错误
    public static final int USERNAME_AND_PASSWORD_ERROR = 10000;

    //用户已注册
    public static final int ACCOUN_HAS_REGSTER = 10001;

    //用户未注册
    public static final int ACCOUN_NO_REGSTER = 10002;

    //注册成功
    public static final int ACCOUN_REGSTER_SUCCESS = 10003;

    //注册失败
    public static final int ACCOUN_REGSTER_FAIL = 10004;

    //重置成功
    public static final int ACCOUN_RESETPWD_SUCCESS = 10005;

    //重置失败
    public static final int ACCOUN_RESETPWD_FAIL = 10006;

    //获取设备列表成功
    public static final int DEVICE_GET_LIST_SUCCESS = 10007;

    //获取设备列表失败
    public static final int DEVICE_GET_LIST_FAILE = 10008;

    //删除设备成功
    public static final int DEVICE_DEL_SUCCESS = 10009;

    //删除设备失败
    public static final int DEVICE_DEL_FAIL = 10010;

    //移除分享成功
    public static final int DEVICE_DEL_SHARE_SUCCESS = 10011;

    //移除分享失败
    public static final int DEVICE_DEL_SHARE_FAIL = 10012;

    //设备更名成功
    public static final int DEVICE_RENAME_SUCCESS = 10013;

    //设备更名失败
    public static final int DEVICE_RENAME_FAIL = 10014;

    //获取设备分享码成功
    public static final int DEVICE_GET_SHARE_CODE_SUCCESS = 10015;

    //获取设备分享码失败
    public static final int DEVICE_GET_SHARE_CODE_FAIL = 10016;

    //设备类型修改成功
    public static final int DEVICE_RESET_TYPE_SUCCESS = 10017;

    //设备类型修改失败
    public static final int DEVICE_RESET_TYPE_FAIL = 10018;

    //添加设备成功
    public static final int DEVICE_ADD_SUCCESS = 10019;

    //添加设备失败
    public static final int DEVICE_ADD_FAIL = 10020;

    //设备已添加
    public static final int DEVICE_ADD_HAS = 10120;

    //雾霾机获取数据成功
    public static final int DEVICE_GETDATA_AQM_SUCCESS = 10021;

    //雾霾机获取数据失败
    public static final int DEVICE_GETDATA_AQM_FAIL = 10022;

    //雾霾机控制成功
    public static final int DEVICE_CONTROL_AQM_SUCCESS = 10023;

    //雾霾机控制失败
    public static final int DEVICE_CONTROL_AQM_FAIL = 10024;

    //获取PM2.5地图成功
    public static final int DEVICE_GET_PM25_SUCCESS = 10025;

    //获取PM2.5地图失败
    public static final int DEVICE_GET_PM25_FAIL = 10026;

    //单新风获取数据成功
    public static final int DEVICE_GETDATA_SINGLE_SUCCESS = 10027;

    //单新风获取数据失败
    public static final int DEVICE_GETDATA_SINGLE_FAIL = 10028;

    //单新风控制成功
    public static final int DEVICE_CONTROL_SINGLE_SUCCESS = 10029;

    //单新风控制失败
    public static final int DEVICE_CONTROL_SINGLE_FAIL = 10030;

    //新风肺保获取数据成功
    public static final int DEVICE_GETDATA_AIR_SUCCESS = 10031;

    //新风肺保获取数据失败
    public static final int DEVICE_GETDATA_AIR_FAIL = 10032;

    //新风肺保控制成功
    public static final int DEVICE_CONTROL_AIR_SUCCESS = 10033;

    //新风肺保控制失败
    public static final int DEVICE_CONTROL_AIR_FAIL = 10034;


    //新风肺保返回状态成功
    public static final int DEVICE_RET_STATUS_AIR_SUCCESS = 10035;

    //新风肺保返回状态失败
    public static final int DEVICE_RET_STATUS_AIR_FAIL = 10036;


    //雾霾机返回状态成功
    public static final int DEVICE_RET_STATUS_AQM_SUCCESS = 10037;

    //雾霾机返回状态失败
    public static final int DEVICE_RET_STATUS_AQM_FAIL = 10038;


    //单新返回状态成功
    public static final int DEVICE_RET_STATUS_SINGLE_SUCCESS = 10039;

    //单新返回状态失败
    public static final int DEVICE_RET_STATUS_SINGLE_FAIL = 10040;


    //添加分享设备成功
    public static final int DEVICE_ADD_SHARE_SUCCESS = 10041;

    //添加分享设备失败
    public static final int DEVICE_ADD_SHARE_FAIL = 10042;


    //获取分享用户成功
    public static final int DEVICE_GET_SHARE_USER_SUCCESS = 10043;

    //获取分享用户失败
    public static final int DEVICE_GET_SHARE_USER_FAIL = 10044;


    //获取设备型号成功
    public static final int DEVICE_GET_DEVICE_TYPE_SUCCESS = 10045;

    //获取获取设备型号失败
    public static final int DEVICE_GET_DEVICE_TYPE_FAIL = 10046;
}
