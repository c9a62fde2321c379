/*
 * Robolectric tests for the environment monitor screen reached from the device tab, for its
 * EnvironmentActivity host, and for the air-quality city ranking with its database store. open
 * drives the UI from the device tab down to the EnvironmentControlFragment of the first listed
 * monitor, and screen, control and text look up views inside that fragment. report edits the
 * devices map held by api, so tests can change the readings and watch polling bring them to the
 * screen without touching the UI. The device field lasts across open calls within one test, so a
 * second open backs out of the monitor screen instead of building the home again.
 */
package jmg.comcom.fragment.envir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jmg.comcom.AppTest;
import jmg.comcom.db.AirCityDataHelper;
import jmg.comcom.db.AirCityRankDataBaseUtils;
import jmg.comcom.fragment.envir.AirRankActivity;
import jmg.comcom.fragment.envir.EnvironmentControlFragment;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/** The environment monitor screen (readings, polling, detection), its host and the city ranking. */
public class EnvironmentTest extends AppTest {

    /**
     * Set by the first open; later opens in the same test reuse this activity.
     */
    private FragmentActivity device;

    /** Home -> device tab -> environment monitors -> the first monitor (EQ1001, online). */
    private void open() throws Exception {
        if (device == null) {
            device = deviceTab();
        } else {
            // Back from the monitor screen returns to the device list so it can be tapped again;
            // thresholdWords relies on this to reopen with new readings.
            screen().findViewById(R.id.iv_back).performClick();
        }
        device.findViewById(R.id.btn_environment).performClick();
        // The list must exist and MainActivity.deviceList must hold EQ1001 first, because the tap
        // below selects position 0 by index.
        waitUntil(() -> device.findViewById(R.id.listview) != null && MainActivity.deviceList.size() > 0
                && MainActivity.deviceList.get(0).getDeviceId().equals("EQ1001"));
        ((ListView) device.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Ready once the fragment's view is shown and the CO2 reading has text.
        waitUntil(() -> screen() != null && screen().isShown() && text(R.id.tv_co2).length() > 0);
    }

    private View screen() {
        // Returns null until the control fragment is added, so open's wait can poll before the
        // screen exists.
        Fragment f = control();
        return f == null ? null : f.getView();
    }

    private Fragment control() {
        for (Fragment f : device.getSupportFragmentManager().getFragments()) {
            if (f instanceof EnvironmentControlFragment) {
                return f;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** Changes the monitor's stored readings on the stand-in, as the monitor reporting would. */
    private void report(String pm03, String pm25, String co2) {
        // devices is a private map in api keyed by device id; its state object holds the readings
        // under PM0.3, PM2.5 and CO2 and is changed in place.
        Map<String, JSONObject> devices = ReflectionHelpers.getField(api, "devices");
        devices.get("EQ1001").getJSONObject("state").fluentPut("PM0.3", pm03).fluentPut("PM2.5", pm25).fluentPut("CO2", co2);
    }

    @Test
    public void readingsRefreshEveryFiveSeconds() throws Exception {
        open();
        assertEquals("环境监测仪", text(R.id.tv_title));
        assertEquals("1200", text(R.id.tv_pm25));
        assertEquals("3", text(R.id.tv_pm10));
        assertEquals("1500", text(R.id.tv_pm03));
        assertEquals("35", text(R.id.tv_pm2510));
        assertEquals("60", text(R.id.tv_pmup10));
        assertEquals("无污染", text(R.id.tv_pollution));
        assertEquals("800", text(R.id.tv_co2));
        assertEquals("不缺氧", text(R.id.tv_co2_desc));
        // report keeps PM0.3 at 1500 and PM2.5 at 35 and only moves CO2 from 800 to 900, so the
        // wait ends only after polling fetches the changed record.
        report("1500", "35", "900");
        waitUntil(() -> text(R.id.tv_co2).equals("900"));
    }

    @Test
    public void thresholdWords() throws Exception {
        // Each row gives PM0.3, PM2.5 and CO2, then the expected pollution and oxygen words; CO2
        // values 1200, 1201, 2400 and 2401 show the oxygen word changes between 1200 and 1201 and
        // again between 2400 and 2401.
        String[][] cases = {
                {"1000", "50", "1200", "无污染", "不缺氧"},
                {"50000", "500", "1201", "中污染", "微缺氧"},
                {"50000", "500", "2400", "中污染", "微缺氧"},
                {"100000", "1000", "2401", "重污染", "重缺氧"}};
        for (final String[] c : cases) {
            report(c[0], c[1], c[2]);
            // Readings are set before open, so the screen's first load already carries them; the
            // wait makes sure the CO2 text is this case's and not the previous one's.
            open();
            waitUntil(() -> text(R.id.tv_co2).equals(c[2]));
            assertEquals(c[3], text(R.id.tv_pollution));
            assertEquals(c[4], text(R.id.tv_co2_desc));
        }
    }

    @Test
    public void detection() throws Exception {
        open();
        View pm = screen().findViewById(R.id.btn_pm25);
        View co2 = screen().findViewById(R.id.btn_co2);
        // Starting a PM2.5 detection hides both detect buttons, so the CO2 tap below only brings
        // the in-progress toast.
        pm.performClick();
        assertEquals(View.INVISIBLE, pm.getVisibility());
        assertEquals(View.INVISIBLE, co2.getVisibility());
        co2.performClick();
        assertEquals("正在检测中", ShadowToast.getTextOfLatestToast());
        // Moving the main-looper clock 3 s leaves the PM countdown at 32; 40 more seconds end it
        // and show the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("32", text(R.id.tv_pm_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(View.VISIBLE, pm.getVisibility());
        co2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The CO2 countdown shows 60 at once, and 62 s later its button is visible again.
        assertEquals("60", text(R.id.tv_con2_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals(View.VISIBLE, co2.getVisibility());
        post("Equipment/DelEquipment", "eq_guid=EQ1001"); // the monitor is gone
        pm.performClick();
        // With the monitor deleted, the next detection request fails and the failure toast
        // appears.
        waitUntil(() -> "检测失败，请确认后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resultAfterTheHomeIsDestroyedStartsNothing() throws Exception {
        open();
        Fragment fragment = control();
        post("Equipment/DelEquipment", "eq_guid=EQ1001"); // the detection request will fail
        screen().findViewById(R.id.btn_pm25).performClick();
        // MainActivity.instances is destroyed while the detection request is out; the fragment's
        // loading dialog must already be closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(MainActivity.instances);
        assertFalse(ReflectionHelpers.<Dialog>getField(fragment, "dialogLoad").isShowing());
        // Two seconds of wall time let the failed reply arrive; queryTimer must still be null
        // afterwards, so the late result starts no polling.
        final long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end); // the failure arrives meanwhile
        assertNull(ReflectionHelpers.getField(fragment, "queryTimer"));
    }

    @Test
    public void environmentTabsFollowTheHost() throws Exception {
        signIn();
        ActivityController<EnvironmentActivity> host = Robolectric.buildActivity(EnvironmentActivity.class).setup();
        // manager is the host's LocalActivityManager; child A is the device page and child C is
        // the one it resumed.
        LocalActivityManager manager = ReflectionHelpers.getField(host.get(), "manager");
        Activity device = manager.getActivity("A");
        Activity resumed = manager.getActivity("C"); // the manager resumes the tab started last
        assertTrue(ReflectionHelpers.<Boolean>getField(resumed, "mResumed"));
        // Pausing the host must pause the resumed child, read from its mResumed field.
        host.pause();
        assertFalse(ReflectionHelpers.<Boolean>getField(resumed, "mResumed"));
        // Destroying the host must destroy both children.
        host.stop().destroy();
        assertTrue(device.isDestroyed());
        assertTrue(resumed.isDestroyed());
    }

    @Test
    public void rankingClosesItsDialogWhenDestroyed() throws Exception {
        signIn();
        ActivityController<AirRankActivity> rank = Robolectric.buildActivity(AirRankActivity.class).create().start().resume();
        // The latest dialog right after resume is the ranking's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        rank.pause().stop().destroy(); // before the ranking's answer is handled
        assertFalse(loading.isShowing());
    }

    @Test
    public void rankStoreClosesItsLookup() throws Exception {
        final List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor the database creates, so the test can see
        // whether insertData closes the one it opens.
        SQLiteDatabase db = new AirCityDataHelper(app(), "airrank.db", (d, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            cursors.add(c);
            return c;
        }, 1).getWritableDatabase();
        AirCityRankDataBaseUtils store = AirCityRankDataBaseUtils.getInstance(app());
        // The singleton store is given this recording database through its db field.
        ReflectionHelpers.setField(store, "db", db);
        store.insertData("长沙", "38", "temp", "良");
        // insertData makes exactly one query, and that cursor must be closed afterwards.
        assertEquals(1, cursors.size());
        assertTrue(cursors.get(0).isClosed());
    }

    @Test
    public void rankingPagesTenRows() throws Exception {
        open();
        screen().findViewById(R.id.iv_ranke).performClick();
        // Tapping the ranking icon only records the intent; the ranking activity is built from it
        // here.
        Intent next = shadowOf(device).getNextStartedActivity();
        final AirRankActivity rank = Robolectric.buildActivity(AirRankActivity.class, next).setup().get();
        waitUntil(() -> ((TextView) rank.findViewById(R.id.tv_temp)).getText().toString().equals("室外   温度 26"));
        assertEquals("长沙", ((TextView) rank.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("PM2.5 :  38", ((TextView) rank.findViewById(R.id.tv_pm25)).getText().toString());
        assertEquals("*数据取自城市空气质量监测站，2024-05-20 10:00更新", ((TextView) rank.findViewById(R.id.tv_updata_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list is sized for ten rows after 350 ms
        ListView list = (ListView) rank.findViewById(R.id.lv_air);
        View above = rank.findViewById(R.id.tv_above);
        View nextPage = rank.findViewById(R.id.tv_next);
        // Pages hold ten rows: page one starts at rank 1 with the previous button invisible.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1 拉萨 9 优", row(list, 0));
        assertEquals(View.INVISIBLE, above.getVisibility());
        nextPage.performClick();
        // One next tap moves the first row to rank 11.
        assertEquals("11", row(list, 0).split(" ")[0]);
        nextPage.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // On the third page the next button is gone; rank 25 at index 4 means ranks 21 to 25 fill
        // it.
        assertEquals(View.GONE, nextPage.getVisibility());
        assertEquals("25 乌鲁木齐 160 重度污染", row(list, 4));
        // Row 5 joins four empty texts with three spaces, so the page is padded with blank rows
        // past the last ranked city.
        assertEquals("   ", row(list, 5));
        above.performClick();
        above.performClick();
        // Two previous taps return to page one, hiding the previous button and showing next again.
        assertEquals("1", row(list, 0).split(" ")[0]);
        assertEquals(View.INVISIBLE, above.getVisibility());
        assertEquals(View.VISIBLE, nextPage.getVisibility());
        rank.findViewById(R.id.iv_back).performClick();
        assertTrue(rank.isFinishing());
    }

    /**
     * Joins rank, city, PM value and level with single spaces; a blank row gives three spaces.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.tv_rank)).getText() + " " + ((TextView) v.findViewById(R.id.tv_city)).getText()
                + " " + ((TextView) v.findViewById(R.id.tv_pm)).getText() + " " + ((TextView) v.findViewById(R.id.tv_level)).getText();
    }
}
