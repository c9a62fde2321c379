package jmg.comcom.view.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between timestamps in milliseconds and "yyyy-MM-dd" text, or "yyyy-MM-dd HH:mm" text
 * when the time is shown, in the device's time zone.
 */
public class DateFormatUtils {
    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    public static String long2Str(long timestamp, boolean isPreciseTime) {
        return getFormat(isPreciseTime).format(new Date(timestamp));
    }

    /**
     * Parses leniently, so "1970-5-1" reads as 1970-05-01. Returns 0 if the text is null or cannot
     * be read.
     */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        if (dateStr == null) {
            return 0;
        }
        try {
            return getFormat(isPreciseTime).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static SimpleDateFormat getFormat(boolean isPreciseTime) {
        return new SimpleDateFormat(isPreciseTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD, Locale.CHINA);
    }
}
