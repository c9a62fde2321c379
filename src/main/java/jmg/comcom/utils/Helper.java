/*
 * Static format checks for mobile numbers, e-mail addresses and passwords, built on precompiled
 * regexes, plus lookups of the installed version name and the connected Wi-Fi SSID.
 */
package jmg.comcom.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

/**
 * 输入校验、版本号和当前WIFI名称
 */
public class Helper {

    /**
     * Eleven digits whose first two are 13 to 19: "13900000000" passes, while "12900000000" and
     * any ten-digit number fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * One or more ASCII letters or digits, so an empty string, a space or a symbol fails.
     */
    private static final Pattern USER_PWD = Pattern.compile("^[A-Za-z0-9]+$");

    /**
     * 手机号码：1开头，第二位3-9，共11位数字
     */
    public static boolean checkMobileNumber(String mobile) {
        // A null input returns false instead of throwing.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 邮箱格式
     */
    public static boolean checkEmail2(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 密码只能包含数字和字母（长度由调用方检查）
     */
    public static boolean checkUserPwd(String pwd) {
        return pwd != null && USER_PWD.matcher(pwd).matches();
    }

    /**
     * 当前安装的版本名称（versionName）
     */
    public String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前连接的WIFI名称，去掉两边的引号
     */
    public static String getSsidByNetworkid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A quoted SSID such as "\"Office\"" becomes Office; a value without quotes at both ends
        // is returned unchanged.
        String ssid = info.getSSID();
        // The length check keeps a lone quote character, which both starts and ends with a quote,
        // from reaching substring(1, 0), which would throw.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
