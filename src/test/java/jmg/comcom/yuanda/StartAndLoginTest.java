/*
 * Tests the path from launch to login under Robolectric. The splash screen's next activity depends
 * on whether a session exists. The login screen either saves a session and finishes, or stays open
 * with a toast. Each helper builds and sets up a fresh activity. Results that arrive later are
 * polled with waitUntil rather than read at once.
 */
package jmg.comcom.yuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jmg.comcom.AppTest;
import jmg.comcom.yuanda.yuanda.R;

public class StartAndLoginTest extends AppTest {

    /**
     * Polls until LaunchActivity has started another activity and returns that intent. The
     * one-element array lets the lambda keep the intent it reads, because a lambda may only
     * capture effectively final locals.
     */
    private Intent splashLeadsTo() throws Exception {
        final LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void splashLeadsToLoginWithoutSessionAndHomeWithOne() throws Exception {
        assertEquals(LogInActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
        // The first splash run happens before signIn and must lead to login. The second runs after
        // it and must lead to MainActivity.
        signIn();
        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
        assertTrue(MainActivity.deviceType.contains("FG1"));
    }

    private LogInActivity login(String user, String password) throws Exception {
        // Types the user name and password, clicks OK and returns at once. Callers wait for any
        // asynchronous answer themselves.
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_user_pwd)).setText(password);
        activity.findViewById(R.id.btn_login_ok).performClick();
        return activity;
    }

    @Test
    public void goodLoginSavesSessionAndOpensHome() throws Exception {
        final LogInActivity activity = login(USER, PASSWORD);
        // Waits for either outcome so a failed login is not waited on forever. Only finishing
        // passes the next assertion.
        waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = app().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        assertEquals(USER, prefs.getString("userID", ""));
        assertTrue(prefs.getString("token", "").length() > 0);
        assertTrue(prefs.getBoolean("isAutoLogin", false));
        // The session keeps the user ID, a non-empty token and the auto-login flag, but must not
        // keep the password.
        assertFalse(prefs.contains("userPwd"));
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsLoginScreen() throws Exception {
        LogInActivity empty = login(USER, "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        final LogInActivity wrong = login(USER, "wrong1");
        // The first login left the empty-field toast as the latest one. Waiting until it changes
        // makes sure the answer for the wrong password has arrived before it is checked.
        waitUntil(() -> !"请输入账号和密码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }
}
