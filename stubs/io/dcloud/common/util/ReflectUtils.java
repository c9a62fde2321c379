// Stand-in for the uni-app host's reflection helper (io.dcloud, supplied by the host app at run time,
// not by any registry): the running Application, from android.app.ActivityThread.currentApplication().
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
