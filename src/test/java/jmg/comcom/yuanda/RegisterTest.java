/*
 * Walks the registration and password-recovery flows of RegiserActivity and FindPwdActivity, each
 * started from its link on a freshly built LogInActivity, checking toasts and which panel becomes
 * visible after each step. The code to type is read from MyHttpTask.userInfo after the send-code
 * toast appears. logsIn builds another login screen and reports whether it starts MainActivity,
 * which proves that a new account or password took effect. Invalid-input cases check the exact
 * toast and that the flow stays on the current panel.
 */
package jmg.comcom.yuanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jmg.comcom.AppTest;
import jmg.comcom.bean.UserInfoModel;
import jmg.comcom.utils.MyHttpTask;
import jmg.comcom.view.datepicker.DateFormatUtils;
import jmg.comcom.yuanda.yuanda.R;

/** Register and find password, from the login screen's links, against the API stand-in. */
public class RegisterTest extends AppTest {

    /**
     * The most recent login screen; each open and logsIn replaces it, and shadowOf(login) reads
     * what it started.
     */
    private LogInActivity login;

    /**
     * Asserts that the link started exactly the expected class, then builds that screen from the
     * captured Intent so its extras reach the new activity.
     */
    private <T extends Activity> T open(int link, Class<T> screen) {
        login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(link).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void expectToast(final String text) throws Exception {
        // The toast follows a server reply, so the latest toast is polled until it matches instead
        // of being read once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once when no dialog is showing, instead of clicking a closed one.
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
    }

    /** The login screen tries the account; true when it goes on to the home. */
    private boolean logsIn(String user, String pwd) throws Exception {
        // A new login screen is built on each call, so earlier started intents and typed text
        // cannot leak in.
        login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.et_login_user_name, user);
        type(login, R.id.et_login_user_pwd, pwd);
        // Cleared so that a toast from an earlier step cannot end the wait below early.
        ShadowToast.reset();
        click(login, R.id.btn_login_ok);
        // One-element array because the lambda may only capture an effectively final variable.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        // False when the attempt ended with a toast, or when it started anything other than
        // MainActivity.
        return next[0] != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void registerByEmailThenLogIn() throws Exception {
        RegiserActivity reg = open(R.id.tv_login_register, RegiserActivity.class);
        click(reg, R.id.tv_register_to_email);
        type(reg, R.id.et_register_email, "new.user@example.com");
        click(reg, R.id.tv_register_email_code);
        expectToast("验证码已发送，请注意查收");
        type(reg, R.id.et_register_email_code, MyHttpTask.userInfo.getCheckCode());
        click(reg, R.id.ll_register_email_xieyi_tag);
        click(reg, R.id.btn_register_email_next);
        type(reg, R.id.et_register_pwd, "pass1234");
        click(reg, R.id.btn_register_pwd_next);
        type(reg, R.id.et_register_confirm_pwd, "pass1234");
        click(reg, R.id.btn_register_confirm_pwd_next);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_register_user_info).getVisibility());
        type(reg, R.id.et_register_user_info_name, "小王");
        click(reg, R.id.tv_register_user_info_sex);
        clickInDialog(R.id.sex_confrim);
        assertEquals("男性", text(reg, R.id.tv_register_user_info_sex_show));
        click(reg, R.id.tv_register_user_info_bothday);
        clickInDialog(R.id.tv_date_picker_confirm);
        assertEquals(DateFormatUtils.long2Str(System.currentTimeMillis(), false),
                text(reg, R.id.tv_register_user_info_bothday_show));
        click(reg, R.id.btn_register_ok);
        expectToast("注册成功");
        assertTrue(reg.isFinishing());

        assertTrue(logsIn("new.user@example.com", "pass1234"));
    }

    @Test
    public void findPasswordByPhone() throws Exception {
        FindPwdActivity find = open(R.id.tv_login_forget_pwd, FindPwdActivity.class);
        type(find, R.id.et_find_pwd_phone, USER);
        click(find, R.id.tv_find_pwd_phone_code);
        expectToast("验证码已发送，请注意查收");
        type(find, R.id.et_find_pwd_phone_code, MyHttpTask.userInfo.getCheckCode());
        click(find, R.id.btn_find_pwd_phone_next);
        type(find, R.id.et_find_pwd_pwd, "newPass9");
        click(find, R.id.btn_find_pwd_pwd_next);
        type(find, R.id.et_find_pwd_confirm_pwd, "newPass9");
        click(find, R.id.btn_find_pwd_ok);
        expectToast("密码修改成功，请用新密码登录");
        assertTrue(find.isFinishing());

        assertTrue(!logsIn(USER, PASSWORD));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn(USER, "newPass9"));
    }

    @Test
    public void codePassesOnlyForTheNumberItWasSentTo() throws Exception {
        // Registers 13800000001 first, so the recovery screen's number is a known account and only
        // the code can fail there.
        post("Account/Register", "user_id=13800000001&userName=x&pass_word=other1&sex=1&birthday=1990-01-01");
        FindPwdActivity find = open(R.id.tv_login_forget_pwd, FindPwdActivity.class);
        type(find, R.id.et_find_pwd_phone, USER);
        click(find, R.id.tv_find_pwd_phone_code);
        expectToast("验证码已发送，请注意查收");
        // The number is changed after the code was sent, so the code no longer matches the number;
        // the next panel must stay GONE. The registration screen below checks the same with
        // 13900000001 and 13900000003.
        type(find, R.id.et_find_pwd_phone, "13800000001");
        type(find, R.id.et_find_pwd_phone_code, MyHttpTask.userInfo.getCheckCode());
        click(find, R.id.btn_find_pwd_phone_next);
        assertEquals("验证码不正确，请确认后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, find.findViewById(R.id.rl_find_pwd_pwd).getVisibility());

        RegiserActivity reg = open(R.id.tv_login_register, RegiserActivity.class);
        type(reg, R.id.et_register_phone, "13900000001");
        click(reg, R.id.tv_register_phone_code);
        expectToast("验证码已发送，请注意查收");
        type(reg, R.id.et_register_phone, "13900000003");
        type(reg, R.id.et_register_phone_code, MyHttpTask.userInfo.getCheckCode());
        click(reg, R.id.ll_register_phone_xieyi_tag);
        click(reg, R.id.btn_register_phone_next);
        assertEquals("验证码不正确，请确认后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reg.findViewById(R.id.rl_register_pwd).getVisibility());
    }

    @Test
    public void checks() throws Exception {
        // as on a fresh start: no code asked for yet
        MyHttpTask.userInfo = new UserInfoModel();
        RegiserActivity reg = open(R.id.tv_login_register, RegiserActivity.class);
        type(reg, R.id.et_register_phone, "13900000001");
        type(reg, R.id.et_register_phone_code, "123456");
        click(reg, R.id.btn_register_phone_next);
        assertEquals("验证码不正确，请确认后重试", ShadowToast.getTextOfLatestToast());

        // Ten digits, one short of the accepted number length.
        type(reg, R.id.et_register_phone, "1390000000");
        click(reg, R.id.tv_register_phone_code);
        assertEquals("手机号码格式错误，请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.tv_register_to_email);
        type(reg, R.id.et_register_email, "user@example");
        click(reg, R.id.tv_register_email_code);
        assertEquals("邮箱格式错误，请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.tv_register_to_phone);

        type(reg, R.id.et_register_phone, "13900000001");
        click(reg, R.id.tv_register_phone_code);
        expectToast("验证码已发送，请注意查收");
        String code = MyHttpTask.userInfo.getCheckCode();
        // Chooses a six-digit value sure to differ from the real code: 999998 when the code is
        // 999999, else 999999.
        type(reg, R.id.et_register_phone_code, code.equals("999999") ? "999998" : "999999");
        click(reg, R.id.btn_register_phone_next);
        assertEquals("验证码不正确，请确认后重试", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_phone_code, code);
        click(reg, R.id.btn_register_phone_next);
        assertEquals("请先阅读服务声明并同意", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.ll_register_phone_xieyi_tag);
        click(reg, R.id.btn_register_phone_next);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_register_pwd).getVisibility());

        // Five characters are too short and 21 too long, while the underscore breaks the
        // letters-and-digits rule; "abc123" below passes with six characters.
        String[][] bad = {{"abc12", "密码长度不符合，请确认后重试"},
                {"abcdefghij0123456789x", "密码长度不符合，请确认后重试"},
                {"abc_123", "密码只能包含数字和字母，请确认后重试"}};
        for (String[] b : bad) {
            type(reg, R.id.et_register_pwd, b[0]);
            click(reg, R.id.btn_register_pwd_next);
            // The typed password is the assertion message, so a failure names the case.
            assertEquals(b[0], b[1], ShadowToast.getTextOfLatestToast());
        }
        type(reg, R.id.et_register_pwd, "abc123");
        click(reg, R.id.btn_register_pwd_next);
        type(reg, R.id.et_register_confirm_pwd, "abc124");
        click(reg, R.id.btn_register_confirm_pwd_next);
        assertEquals("密码与确认密码不一致，请确认后重试", ShadowToast.getTextOfLatestToast());
        // After a mismatch the confirm panel stays visible instead of moving on to user info.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_register_confirm_pwd).getVisibility());

        FindPwdActivity find = open(R.id.tv_login_forget_pwd, FindPwdActivity.class);
        // A number with no account: asking for a code must be refused with the not-registered
        // toast.
        type(find, R.id.et_find_pwd_phone, "13900000002");
        click(find, R.id.tv_find_pwd_phone_code);
        expectToast("该账号未注册，请确认后重试");
    }
}
