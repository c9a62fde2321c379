/*
 * Shows short toasts and converts UTC timestamp strings into local-time strings in the same
 * pattern.
 */
package jmg.comcom.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 提示和时间转换
 */
public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * UTC时间（如 2018-01-01T04:00:00.000Z，"T"也可以是空格，秒以后的部分忽略）转成本地时间
     * "yyyy-MM-dd HH:mm:ss"；无法解析时原样返回
     */
    public static String utc2Local(String utcTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Replacing T with a space lets both separators match the one pattern, and parse stops
            // after the seconds. For example, "2018-01-01T04:00:00.000Z" is read as 04:00:00 UTC
            // and formatted as 12:00:00 in a UTC+8 zone.
            Date date = utcFormat.parse(utcTime.replace('T', ' '));
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            localFormat.setTimeZone(TimeZone.getDefault());
            return localFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return utcTime;
        }
    }
}
