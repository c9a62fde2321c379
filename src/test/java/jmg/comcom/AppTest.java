package jmg.comcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.MainActivity;

/**
 * Base of the app's tests: a fresh API stand-in per test, the app pointed at it, and a way to
 * let the app's background requests and main-thread handlers run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String USER = "13800000000";
    public static final String PASSWORD = "abc123";
    protected ApiServer api;
    private final List<Activity> running = new ArrayList<>();

    @Before
    public void startApi() {
        api = ApiServer.start(0);
        System.setProperty("aircontrol.api", api.baseUrl());
        ((Application) app()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { running.add(a); }
            public void onActivityDestroyed(Activity a) { running.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    /** Ends the test as the process would: the screens it opened are destroyed, so their polling stops. */
    @After
    public void stopApi() {
        for (Activity a : new ArrayList<>(running)) {
            if (a.getParent() == null && !a.isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        api.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and waits for background work until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Signs the seeded user in on the server and keeps the session as LogInActivity does. */
    protected String signIn() throws Exception {
        return signIn(USER);
    }

    /** Signs the given account in (its password is PASSWORD), as LogInActivity does. */
    protected String signIn(String user) throws Exception {
        String body = post("Account/Login", "user_id=" + user + "&pass_word=" + PASSWORD);
        String token = com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("Body")
                .getJSONObject("Data").getString("token");
        app().getSharedPreferences("log_info", Context.MODE_PRIVATE).edit()
                .putString("userID", user)
                .putString("token", token).putBoolean("isAutoLogin", true).commit();
        jmg.comcom.bean.HttpConst.deviceMenu = 0;
        return token;
    }

    /** Signs in, starts the home and returns its Device tab (the page LocalActivityManager hosts as "A"). */
    protected DeviceMainActivity deviceTab() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalActivityManager manager = ReflectionHelpers.getField(main, "manager");
        return (DeviceMainActivity) manager.getActivity("A");
    }

    /** Posts form fields straight to the stand-in, for a test's own setup or checks. */
    protected String post(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", app().getSharedPreferences("log_info", Context.MODE_PRIVATE).getString("token", ""));
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
