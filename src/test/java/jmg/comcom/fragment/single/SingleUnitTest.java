/*
 * Drives the three single-unit screens of DeviceMainActivity (generic, FE6 and FF110) and their
 * settings pages through clicks under Robolectric, and checks each change on the view and in the
 * device state read back with post. open() is the way in: on its first call it builds the device
 * tab and presses btn_signal; later calls press back until the list shows again. It then clicks
 * the list row of the requested unit and waits until the level view matches GEAR_POSITION and no
 * loading dialog is up. The field dev is shared by find, click and text, and destroyHome clears it
 * so the next open starts over. Each SCREENS row lets a test loop over all three layouts by column
 * index.
 */
package jmg.comcom.fragment.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jmg.comcom.AppTest;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/**
 * The single-room unit screens (generic, FE6, FF110) and the FE6/FF110 settings pages, reached from the
 * home's device tab and its single-room list, against the API stand-in.
 */
public class SingleUnitTest extends AppTest {
    /** Per screen: device, power, level, airflow, add, sub, coarse reset, filter reset, coarse time, sleep, min, max. */
    private static final Object[][] SCREENS = {
            {"EQ3003", R.id.iv_toggle, R.id.tv_level, R.id.tv_single_wind_show, R.id.btn_sing_wind_add,
                    R.id.btn_sing_wind_sub, R.id.tv_cu_reset, R.id.tv_gao_reset, R.id.tv_cu_time, 0, 1, 6},
            {"EQ3002", R.id.tv_single_fe6_power, R.id.tv_singe_fe6_level_show, R.id.tv_single_fe6_wind_show,
                    R.id.btn_single_fe6_wind_add, R.id.btn_single_fe6_wind_sub, R.id.tv_single_fe6_cu_reset,
                    R.id.tv_single_fe6_gao_reset, R.id.tv_single_fe6_cu_time_show, R.id.iv_single_fe6_sleep_mode, 1, 6},
            {"EQ3001", R.id.tv_single_ff110_power, R.id.tv_single_ff110_level_show, R.id.tv_single_ff110_wind_show,
                    R.id.btn_single_ff110_wind_add, R.id.btn_single_ff110_wind_sub, R.id.tv_single_ff110_cu_reset,
                    R.id.tv_single_ff110_gao_reset, R.id.tv_single_ff110_cu_show, R.id.iv_single_ff110_sleep_mode, 0, 3}};
    /** Settings fields in dialog order, with their range and the stand-in's field. */
    private static final String[] SET_FIELDS = {"cu_time_set", "gao_time_set", "dust_set", "dust_alrm", "co2_set",
            "co2_alrm", "renli_set"};
    /**
     * Inclusive min and max per field; row f goes with SET_FIELDS[f] and SET_STATE[f]. For
     * example, row 0 {168, 2160} means 167 and 2161 must be refused while 168 and 2160 must be
     * stored.
     */
    private static final int[][] SET_RANGES = {{168, 2160}, {2000, 10000}, {5, 100}, {50, 500}, {800, 4800},
            {1000, 2000}, {2, 24}};
    /**
     * The state field that must read back the accepted value of the SET_FIELDS entry at the same
     * index.
     */
    private static final String[] SET_STATE = {"PRIMARY_CLEANING_CYCLE", "EFFICIENT_LIFE_CYCLE",
            "DUST_REGULATION_VALUE", "DUST_ALARM_VALUE", "CO2_ADJUSTMENT_VALUE", "CO2_ALARM_VALUE", "MAN_OFF_TIME"};

    /**
     * Activity whose fragments hold the screen shown now; null means open must go through the
     * device tab again; set by open, cleared by destroyHome.
     */
    private DeviceMainActivity dev;

    /** Opens the device's screen from the device tab (first call), or going back from the page shown now. */
    private void open(String guid) throws Exception {
        // First call or after destroyHome: nothing is shown yet, so the list is reached from the
        // device tab's button.
        if (dev == null) {
            dev = deviceTab();
            dev.findViewById(R.id.btn_signal).performClick();
        } else {
            // Back may need pressing more than once, since a settings page sits one level below a
            // unit screen; each press waits for no loading dialog before and after it, and the
            // loop ends once the visible fragment has the list.
            do {
                waitUntil(SingleUnitTest::quiet);
                click(R.id.iv_back);
                waitUntil(SingleUnitTest::quiet);
            } while (find(R.id.listview) == null);
        }
        // The list view can exist before deviceList holds the unit, so both must hold before a row
        // index is looked for.
        waitUntil(() -> find(R.id.listview) != null && MainActivity.deviceList.stream().anyMatch(d -> d.getDeviceId().equals(guid)));
        // Linear search for the row; it ends because the wait above proved the unit is in
        // deviceList, and the index doubles as the ListView position.
        int i = 0;
        while (!MainActivity.deviceList.get(i).getDeviceId().equals(guid)) {
            i++;
        }
        ((ListView) find(R.id.listview)).performItemClick(null, i, 0);
        String model = MainActivity.deviceList.get(i).getDeviceType();
        // The device type picks the SCREENS row: "FF100" gives row 2 (the FF110 layout), "FE6"
        // gives row 1, any other type gives row 0; column 2 is that layout's level view.
        final int levelId = (Integer) SCREENS[model.equals("FF100") ? 2 : model.equals("FE6") ? 1 : 0][2];
        // The screen counts as loaded only when its level text equals the server's GEAR_POSITION
        // and no loading dialog is showing.
        waitUntil(() -> find(levelId) != null && text(levelId).equals(state(guid).getString("GEAR_POSITION")) && quiet());
    }

    /** No loading dialog is up: the screen's requests have their replies. */
    private static boolean quiet() {
        // Only a showing ProgressDialog counts; other dialogs, such as a settings input, do not
        // block.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The home goes away with the screen shown now (the system ends it), as the test's end does. */
    private void destroyHome() {
        // onDestroy is called directly instead of finishing, so the activity never reports
        // isFinishing, and dev is dropped so no later find reads a destroyed screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(MainActivity.activityT);
        dev = null;
    }

    /** Waits for the next message posted to the main thread, such as a reply, and runs what is due. */
    private static void nextReply() throws Exception {
        // The main looper is idle until a worker thread posts to it; this polls for up to 10 s in
        // 20 ms steps, and when nothing arrives it still idles and returns without failing.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; main.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Runs everything due now, such as the posted reply and what it schedules.
        main.idle();
    }

    /** A view of the screen shown now. */
    private View find(int id) {
        // Uses the first fragment that is not hidden and has a view; returns null when there is
        // none, and findViewById can also give null when the id belongs to another layout.
        for (Fragment f : dev.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private void click(int id) {
        find(id).performClick();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private JSONObject state(String guid) throws Exception {
        // Reads the unit's current state as the Body.Data object of the GetFreshLung reply.
        return JSON.parseObject(post("Equipment/GetFreshLung", "eq_guid=" + guid)).getJSONObject("Body").getJSONObject("Data");
    }

    private void waitState(String guid, String field, String value) throws Exception {
        // Compares string forms, so a number stored as 0 matches "0".
        waitUntil(() -> state(guid).getString(field).equals(value));
    }

    /** Confirms a filter reset: the generic and FE6 screens ask with an AlertDialog, FF110 with its CustomDialog. */
    private void confirmReset() throws Exception {
        waitUntil(() -> true);
        // Only the FF110 layout has this power view, so its presence picks which dialog to
        // confirm.
        if (find(R.id.tv_single_ff110_power) != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_ok).performClick();
        } else {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void stateLoadsOnEachScreen() throws Exception {
        // Per SCREENS row: level, airflow and coarse time, compared with columns 2, 3 and 8.
        String[][] shown = {{"3", "80", "50小时"}, {"4", "90", "50小时"}, {"2", "80", "300小时"}};
        for (int s = 0; s < 3; s++) {
            open((String) SCREENS[s][0]);
            assertEquals(shown[s][0], text((Integer) SCREENS[s][2]));
            assertEquals(shown[s][1], text((Integer) SCREENS[s][3]));
            assertEquals(shown[s][2], text((Integer) SCREENS[s][8]));
            // Only row 1, the FE6 screen, has its title checked inside the loop.
            if (s == 1) {
                assertEquals(app().getString(R.string.signal_wind), text(R.id.tv_title));
            }
        }
        // After the loop the FF110 screen of EQ3001 is the one shown.
        assertEquals("新风肺保FF100", text(R.id.tv_title));
        assertEquals("720h", text(R.id.tv_single_ff110_cu_zhou));
        // 3700 of 4000 hours used turns the filter row red
        assertEquals(app().getResources().getColor(R.color.red), ((TextView) find(R.id.tv_single_ff110_gao_show)).getCurrentTextColor());
    }

    @Test
    public void powerOffAndOn() throws Exception {
        for (Object[] screen : SCREENS) {
            String guid = (String) screen[0];
            open(guid);
            click((Integer) screen[1]);
            assertEquals("0", text((Integer) screen[2]));
            waitState(guid, "FB_ON", "0");
            // while off the level buttons do nothing
            click((Integer) screen[4]);
            assertEquals("0", text((Integer) screen[2]));
            Thread.sleep(1000);
            click((Integer) screen[1]);
            waitState(guid, "FB_ON", "1");
        }
    }

    /**
     * open from a shown screen goes back to the list first, so the second open reuses the path a
     * user takes between two units.
     */
    @Test
    public void aSecondUnitOfTheSameModelShowsAndDrivesItsOwnState() throws Exception {
        // the generic and FE6 screens are kept and shown again for the next unit
        String[][] pairs = {{"EQ3003", "EQ3004"}, {"EQ3002", "EQ3005"}};
        for (int s = 0; s < 2; s++) {
            open(pairs[s][0]);
            open(pairs[s][1]); // waits for the second unit's own level (5 and 2)
            // Only the second unit is switched off; reading the first unit's FB_ON afterwards
            // proves the reused screen sent the press to the new guid.
            click((Integer) SCREENS[s][1]);
            waitState(pairs[s][1], "FB_ON", "0");
            assertEquals("1", state(pairs[s][0]).getString("FB_ON"));
        }
    }

    @Test
    public void levelUpAndDownWithinRange() throws Exception {
        for (Object[] screen : SCREENS) {
            String guid = (String) screen[0];
            int min = (Integer) screen[10], max = (Integer) screen[11];
            open(guid);
            for (int i = 0; i < 7; i++) {
                click((Integer) screen[4]);
            }
            assertEquals(String.valueOf(max), text((Integer) screen[2]));
            // Moves the main looper clock on by 1.1 s before the stored level is expected to reach
            // the limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            waitState(guid, "GEAR_POSITION", String.valueOf(max));
            for (int i = 0; i < 7; i++) {
                click((Integer) screen[5]);
            }
            assertEquals(String.valueOf(min), text((Integer) screen[2]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            waitState(guid, "GEAR_POSITION", String.valueOf(min));
        }
        // FF110's level 0 is its sleep: the sleep label replaces the level row
        assertEquals(View.VISIBLE, find(R.id.shuimian).getVisibility());
    }

    @Test
    public void sleepOnFe6AndFf110() throws Exception {
        open("EQ3002");
        click(R.id.iv_single_fe6_sleep_mode);
        waitState("EQ3002", "FB_SLEEPMODEL_ON", "0");
        open("EQ3001");
        click(R.id.iv_single_ff110_sleep_mode);
        assertEquals(View.VISIBLE, find(R.id.shuimian).getVisibility());
        waitState("EQ3001", "FB_SLEEPMODEL_ON", "1");
    }

    @Test
    public void filterResets() throws Exception {
        for (Object[] screen : SCREENS) {
            String guid = (String) screen[0];
            open(guid);
            click((Integer) screen[6]);
            confirmReset();
            waitState(guid, "COARSE_USED_TIME", "0");
            click((Integer) screen[7]);
            confirmReset();
            waitState(guid, "EFFICIENT_USED_TIME", "0");
        }
        assertEquals("0小时", text(R.id.tv_single_ff110_cu_show));
    }

    @Test
    public void ff110FaultList() throws Exception {
        open("EQ3001");
        assertEquals(View.VISIBLE, find(R.id.id_fault).getVisibility());
        click(R.id.id_fault);
        assertEquals(View.VISIBLE, find(R.id.faultContent).getVisibility());
        ListView list = (ListView) find(R.id.faultList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("超级过滤器需更换", list.getAdapter().getItem(1));
        click(R.id.mengbanFault);
        assertEquals(View.INVISIBLE, find(R.id.faultContent).getVisibility());
    }

    @Test
    public void pollingShowsChangesMadeElsewhere() throws Exception {
        for (Object[] screen : SCREENS) {
            String guid = (String) screen[0];
            open(guid);
            post("Equipment/SetFreshLung", "eq_guid=" + guid + "&sjx=4&cs=1");
            Thread.sleep(4000); // the generic screen polls every 10 s
            waitUntil(() -> text((Integer) screen[2]).equals("1"));
        }
    }

    @Test
    public void pollingEndsWithTheScreen() throws Exception {
        for (int s = 0; s < 2; s++) {
            String guid = (String) SCREENS[s][0];
            open(guid);
            String level = text((Integer) SCREENS[s][2]);
            destroyHome();
            post("Equipment/SetFreshLung", "eq_guid=" + guid + "&sjx=4&cs=1");
            Thread.sleep(s == 0 ? 10500 : 5500); // one poll period of the screen
            waitUntil(() -> true);
            Thread.sleep(1000); // a query sent then has its reply
            waitUntil(() -> true);
            assertEquals(level, MainActivity.singleDeviceModel.getDangWei());
        }
    }

    @Test
    public void aFailedControlAnsweredAfterTheScreenIsGone() throws Exception {
        for (Object[] screen : SCREENS) {
            String guid = (String) screen[0];
            open(guid);
            post("Equipment/DelEquipment", "eq_guid=" + guid); // unbound on another phone
            click((Integer) screen[1]);
            destroyHome();
            nextReply();
        }
        // the replies found their screens gone: nothing was shown, nothing threw
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void ff110GoneWhileALevelWaits() throws Exception {
        open("EQ3001");
        click(R.id.btn_single_ff110_wind_add);
        DeviceMainActivity screen = dev;
        destroyHome();
        // the system ended the screen; nothing pressed Back on it
        assertTrue(!screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("2", state("EQ3001").getString("GEAR_POSITION"));
    }

    /** Opens the FF110 (more) or FE6 (add) settings page. */
    private void openSettings(boolean ff110) throws Exception {
        // FF110 opens its settings with iv_more and FE6 with iv_add; the page counts as open once
        // its own renli radio group is found.
        open(ff110 ? "EQ3001" : "EQ3002");
        click(ff110 ? R.id.iv_more : R.id.iv_add);
        waitUntil(() -> find(ff110 ? R.id.rg_single_renli_set_ff110 : R.id.rg_single_renli_set_fe6) != null);
    }

    private static int fieldId(int field, String suffix) {
        // Builds the id name from the field and page, e.g. field 0 with suffix "ff110" gives
        // tv_single_cu_time_set_ff110; getIdentifier returns 0 when no such id exists.
        return app().getResources().getIdentifier("tv_single_" + SET_FIELDS[field] + "_" + suffix, "id", app().getPackageName());
    }

    /** Types into the settings dialog of a field and presses 确定; true when the dialog closed. */
    private boolean setValue(int field, String suffix, String value) throws Exception {
        click(fieldId(field, suffix));
        // The field click is expected to have opened the input dialog, so the latest dialog is
        // taken as that one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_single_set)).setText(value);
        d.findViewById(R.id.tv_custom_dialog_ok).performClick();
        // A refused value leaves the dialog showing; it is then cancelled so the next call starts
        // with no input dialog open.
        boolean closed = !d.isShowing();
        if (!closed) {
            d.findViewById(R.id.tv_custom_dialog_cancel).performClick();
        }
        return closed;
    }

    @Test
    public void settingsValuesWithinRangeOnly() throws Exception {
        for (int page = 0; page < 2; page++) {
            String suffix = page == 0 ? "ff110" : "fe6", guid = page == 0 ? "EQ3001" : "EQ3002";
            openSettings(page == 0);
            assertTrue(!setValue(0, suffix, ""));
            assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(!setValue(0, suffix, "99999999999"));
            for (int f = 0; f < SET_FIELDS.length; f++) {
                int min = SET_RANGES[f][0], max = SET_RANGES[f][1];
                assertTrue(!setValue(f, suffix, String.valueOf(min - 1)));
                assertTrue(!setValue(f, suffix, String.valueOf(max + 1)));
                for (int v : new int[]{min, max}) {
                    assertTrue(setValue(f, suffix, String.valueOf(v)));
                    waitState(guid, SET_STATE[f], String.valueOf(v));
                    waitUntil(SingleUnitTest::quiet);
                    assertEquals(String.valueOf(v), text(fieldId(f, suffix)));
                }
            }
        }
    }

    @Test
    public void settingsSwitches() throws Exception {
        openSettings(true);
        // the page opens on the stored switches (101) without sending them back
        assertTrue(((RadioButton) find(R.id.rb_single_co2_set_on_ff110)).isChecked());
        assertTrue(!setValue(0, "ff110", "5"));
        click(R.id.rb_single_dust_set_on_ff110);
        waitState("EQ3001", "OPENING_FUNCTION", "111");
        waitUntil(SingleUnitTest::quiet);
        // a switch's success leaves the values as they are, a refused input included
        assertEquals("720", text(R.id.tv_single_cu_time_set_ff110));
        click(R.id.rb_single_renli_set_off_ff110);
        waitState("EQ3001", "OPENING_FUNCTION", "011");
        openSettings(false);
        assertTrue(!setValue(0, "fe6", "5"));
        click(R.id.rb_single_co2_set_on_fe6);
        waitState("EQ3002", "OPENING_FUNCTION", "001");
        waitUntil(SingleUnitTest::quiet);
        assertEquals("720", text(R.id.tv_single_cu_time_set_fe6));
    }

    @Test
    public void settingsBack() throws Exception {
        openSettings(true);
        click(R.id.iv_back);
        waitUntil(() -> find(R.id.tv_single_ff110_power) != null);
        openSettings(false);
        click(R.id.iv_back);
        waitUntil(() -> find(R.id.tv_single_fe6_power) != null);
    }
}
