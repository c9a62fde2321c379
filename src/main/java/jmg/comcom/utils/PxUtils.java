/*
 * Converts dp to whole pixels by multiplying by the screen density and rounding half up; for
 * example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
 */
package jmg.comcom.utils;

import android.content.Context;

/**
 * dp与像素换算
 */
public class PxUtils {

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
