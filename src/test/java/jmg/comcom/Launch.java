package jmg.comcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.yuanda.R;

/**
 * The start command's launcher (not a test): plays the host's part under Robolectric. It starts
 * LaunchActivity against the API stand-in, follows each screen the app starts and prints the
 * screen reached with the texts on it. With -Dlaunch.user and -Dlaunch.password it then signs in
 * through the login screen and prints the home.
 */
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        screen = follow(screen);
        String user = System.getProperty("launch.user");
        if (user != null && screen.findViewById(R.id.btn_login_ok) != null) {
            ((EditText) screen.findViewById(R.id.et_login_user_name)).setText(user);
            ((EditText) screen.findViewById(R.id.et_login_user_pwd)).setText(System.getProperty("launch.password", ""));
            screen.findViewById(R.id.btn_login_ok).performClick();
            follow(screen);
        }
    }

    private Activity follow(Activity from) throws Exception {
        final Activity[] holder = {from};
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(holder[0]).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        waitUntil(() -> true);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + "\ntexts:" + texts);
        return screen;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
