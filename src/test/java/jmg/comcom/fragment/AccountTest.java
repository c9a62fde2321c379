/*
 * Robolectric tests for the home screen's Account tab, driven by real clicks on the hosting
 * activity and its fragments. accountTab signs in, builds MainActivity and finds the
 * AccountMainActivity behind the tab by searching the pager's pages. page, click and text then
 * find fragments and views inside that activity, draining the main looper after each step so
 * fragment transactions and posted work have run. accountInfo, pick and save combine these into
 * the account-info flow, and savedAddress reads the stored address back through post(), so tests
 * check what was stored and not only what the screen shows. The main field is set by accountTab
 * and read by logout.
 */
package jmg.comcom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import jmg.comcom.AppTest;
import jmg.comcom.view.AboutDialog;
import jmg.comcom.yuanda.AccountMainActivity;
import jmg.comcom.yuanda.LaunchActivity;
import jmg.comcom.yuanda.LogInActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/** The home's Account tab: mine menu, account info and address, logout. */
public class AccountTest extends AppTest {

    /**
     * Set by accountTab so logout can check that the home itself finishes; it is not set in tests
     * that build AccountMainActivity directly.
     */
    private MainActivity main;

    /** Signs in, starts the home and taps its Account tab. */
    private AccountMainActivity accountTab() throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab click only queues work; idling the main looper lets the pager switch and the
        // tab's page attach before the search below.
        main.findViewById(R.id.rl_main_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the tabs' windows are separate namespaces: look inside each page
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_main);
        // Each pager child is searched for flLayout; the first page that contains it is the
        // Account tab, and that view's context is the activity hosting the page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View tab = pager.getChildAt(i).findViewById(R.id.flLayout);
            if (tab != null) {
                // The cast needs the page's context to be an AccountMainActivity; any other
                // context ends the test with a ClassCastException.
                return (AccountMainActivity) tab.getContext();
            }
        }
        throw new AssertionError("no Account tab");
    }

    /**
     * Idles the looper first so an add or show queued by the previous click is committed, then
     * returns the first added fragment of the class; it fails the test instead of returning null,
     * so callers can chain on the result.
     */
    private static <T extends Fragment> T page(AccountMainActivity a, Class<T> c) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError(c.getSimpleName() + " not added");
    }

    /**
     * Clicks a view inside the fragment's own view, then drains the main looper so transactions,
     * dialogs and toasts started by the listener exist before the next assertion.
     */
    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Opens account info from the mine menu and waits for the user's record to load. */
    private static AccountManageFragment accountInfo(AccountMainActivity a) throws Exception {
        click(page(a, MineFragment.class), R.id.llAccount);
        final AccountManageFragment f = page(a, AccountManageFragment.class);
        // The latest dialog right after the page opens is its loading dialog; waiting for it to
        // close means the user's record has arrived and filled the fields.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return f;
    }

    /** Taps the row and picks the named item in the popup list it opens. */
    private static void pick(AccountManageFragment f, int field, int list, String name) {
        click(f, field);
        // Popup lists live in their own windows, not in the fragment's view, so the window
        // manager's views are searched newest first and the first match is the popup just opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                f.getActivity().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView lv = null;
        for (int w = windows.size() - 1; lv == null && w >= 0; w--) {
            lv = (ListView) windows.get(w).findViewById(list);
        }
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows are built from the adapter rather than taken from the list's children, so items
            // outside the visible area can match too; each row view is itself the TextView.
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row).getText().toString().equals(name)) {
                // The position is passed as both position and id, driving the list's item listener
                // as a tap on that row would.
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Parses Body.Data.address from GetUserInfo; the value is province, city, county and street
     * joined by commas, e.g. 广东省,广州市,天河区,体育西路 after accountInfoPickedByHand.
     */
    private String savedAddress() throws Exception {
        return JSON.parseObject(post("Account/GetUserInfo", "user_id=" + USER)).getJSONObject("Body")
                .getJSONObject("Data").getString("address");
    }

    private static void save(AccountManageFragment f, String county, String street) throws Exception {
        ((EditText) f.getView().findViewById(R.id.ed_county)).setText(county);
        ((EditText) f.getView().findViewById(R.id.et_street)).setText(street);
        // Clearing toasts first makes the wait below end only on the toast this save produces, not
        // on one left by an earlier step.
        ShadowToast.reset();
        click(f, R.id.btnSave);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void mineMenu() throws Exception {
        AccountMainActivity a = accountTab();
        MineFragment mine = page(a, MineFragment.class);
        assertEquals("我的", text(mine, R.id.tv_title));

        click(mine, R.id.llAccount);
        AccountManageFragment account = page(a, AccountManageFragment.class);
        // Pages are hidden and shown inside one activity rather than replaced, so both fragments
        // stay added and their visibility tells which one is on top.
        assertTrue(account.isVisible() && mine.isHidden());
        assertEquals("账号管理", text(account, R.id.tv_title));
        click(account, R.id.iv_back);
        assertTrue(mine.isVisible() && account.isHidden());

        click(mine, R.id.llMessage);
        MessageFragment message = page(a, MessageFragment.class);
        assertTrue(message.isVisible());
        assertEquals(0, ((ListView) message.getView().findViewById(R.id.listview_message)).getCount());
        click(message, R.id.iv_back);
        assertTrue(mine.isVisible());

        click(mine, R.id.llHelp);
        UseHelpFragment help = page(a, UseHelpFragment.class);
        assertTrue(help.isVisible() && mine.isHidden());
        assertEquals("使用帮助", text(help, R.id.tv_title));
        click(help, R.id.iv_back);
        // Back from the help page also sets the activity's CLICK_TYEP back to MINE.
        assertEquals(AccountMainActivity.FragmentMenu.MINE, a.CLICK_TYEP);
        assertTrue(mine.isVisible() && help.isHidden());

        click(mine, R.id.llUs);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        // The about dialog must show exactly the text getVersion returns, and that text starts
        // with the 当前版本 : prefix.
        assertEquals(mine.getVersion(), ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        assertTrue(mine.getVersion().startsWith("当前版本 :"));
    }

    @Test
    public void recreatedKeepsOnePagePerMenu() throws Exception {
        signIn();
        ActivityController<AccountMainActivity> c = Robolectric.buildActivity(AccountMainActivity.class).setup();
        click(page(c.get(), MineFragment.class), R.id.llMessage);
        c.recreate();
        AccountMainActivity a = c.get();
        // After recreation the fragment manager must hold exactly the mine and message pages, 2 in
        // all, with mine on top; a page added again on restore would raise the count.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
        assertTrue(page(a, MineFragment.class).isVisible() && page(a, MessageFragment.class).isHidden());
    }

    @Test
    public void messageLoopEndsWithItsView() throws Exception {
        signIn();
        ActivityController<AccountMainActivity> c = Robolectric.buildActivity(AccountMainActivity.class).setup();
        click(page(c.get(), MineFragment.class), R.id.llMessage);
        // The message page's handler field is read by reflection; a pending message with what 0x12
        // shows its repeating work is scheduled, and after destroy none may remain.
        Handler loop = ReflectionHelpers.getField(page(c.get(), MessageFragment.class), "handler");
        assertTrue(loop.hasMessages(0x12));
        c.pause().stop().destroy();
        assertFalse(loop.hasMessages(0x12));
    }

    @Test
    public void accountInfoPickedByHand() throws Exception {
        AccountMainActivity a = accountTab();
        AccountManageFragment f = accountInfo(a);
        // The first visit shows the signed-in user's stored address split over province, city,
        // county and street.
        assertEquals("湖南省", text(f, R.id.tvProvince));
        assertEquals("长沙市", text(f, R.id.tvCity));
        assertEquals("岳麓区", text(f, R.id.ed_county));
        assertEquals("麓山南路1号", text(f, R.id.et_street));

        // Province and city can only be set from popup lists; county and street are typed in save.
        pick(f, R.id.llProvince, R.id.lvProvince, "广东省");
        pick(f, R.id.llCity, R.id.lvCity, "广州市");
        save(f, "天河区", "体育西路");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("广东省,广州市,天河区,体育西路", savedAddress());

        // next visit
        AccountMainActivity again = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
        // A fresh AccountMainActivity loads the record again, so these values show the save was
        // stored and is split back into four fields.
        f = accountInfo(again);
        assertEquals("广东省", text(f, R.id.tvProvince));
        assertEquals("广州市", text(f, R.id.tvCity));
        assertEquals("天河区", text(f, R.id.ed_county));
        assertEquals("体育西路", text(f, R.id.et_street));
    }

    @Test
    public void accountInfoAutoLocated() throws Exception {
        AccountManageFragment f = accountInfo(accountTab());
        // Ticking auto-locate shows a loading dialog; the location listener is then called
        // directly with built AMapLocation objects.
        click(f, R.id.cbAutocheck);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AMapLocation failed = new AMapLocation("");
        // A non-zero error code takes the failure path: the toast carries the code, here 12, and
        // the loading dialog closes.
        failed.setErrorCode(12);
        f.mListener.onLocationChanged(failed);
        assertEquals("定位失败location Error, ErrCode:12", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AMapLocation fix = new AMapLocation("");
        fix.setErrorCode(0);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        fix.setStreet("科技园路");
        // With error code 0 the fix fills the form; county and street are still typed in save, and
        // the stored address is taken from the fields.
        f.mListener.onLocationChanged(fix);
        assertEquals("深圳市", text(f, R.id.tvCity));
        save(f, "南山区", "科技园路");
        assertEquals("广东省,深圳市,南山区,科技园路", savedAddress());
    }

    @Test
    public void saveChecks() throws Exception {
        AccountMainActivity a = accountTab();
        AccountManageFragment f = accountInfo(a);
        // a loaded address: the city list still needs a province picked; saving keeps the address
        click(f, R.id.llCity);
        // With an address loaded but no province picked from the list, opening the city list is
        // refused with a toast; saving still works and keeps the loaded values.
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        save(f, "岳麓区", "麓山南路1号");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("湖南省,长沙市,岳麓区,麓山南路1号", savedAddress());

        // no address yet
        post("Account/Update_Address", "user_id=" + USER + "&address=");
        // The address was cleared through post() just before, so the reopened form has no province
        // or city.
        f = accountInfo(Robolectric.buildActivity(AccountMainActivity.class).setup().get());
        save(f, "天河区", "体育西路");
        // A save with no province is refused first; once a province is picked but no city, the
        // city message follows, and the stored address stays empty throughout.
        assertEquals("请选择自动定位或者手动选择您所在的省份", ShadowToast.getTextOfLatestToast());
        pick(f, R.id.llProvince, R.id.lvProvince, "广东省");
        save(f, "天河区", "体育西路");
        assertEquals("请选择自动定位或者手动选择您所在的城市", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedAddress());
    }

    @Test
    public void logout() throws Exception {
        AccountMainActivity a = accountTab();
        click(page(a, MineFragment.class), R.id.btn_logout);
        // Logout must write isAutoLogin false under log_info; with true as the default, a missing
        // key also fails here.
        assertFalse(app().getSharedPreferences("log_info", Context.MODE_PRIVATE).getBoolean("isAutoLogin", true));
        // Both the account host and the home it sits in must finish.
        assertTrue(a.isFinishing() && main.isFinishing());

        // A new launch screen must then route to the login screen rather than the home.
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // skips the permission request the home's device tab made
        waitUntil(() -> (next[0] = shadowOf(launch).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(LogInActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
