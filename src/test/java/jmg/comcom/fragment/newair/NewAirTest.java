/*
 * Robolectric tests for the fresh-air unit page, its energy and fault tabs and its settings host,
 * driven from the device tab with the main-looper clock advanced as on a device. open pauses the
 * choreographer, picks the unit by name from MainActivity.deviceList and builds NewAirActivity
 * from the intent the device tab started, keeping it in unit so that view, text and pressed read
 * from it. Commands the page sends are checked by reading the unit's fields back through state,
 * while command sends a change from outside the page so polling tests can watch it arrive. await
 * wraps waitUntil and moves the clock 20 ms before each check, so timers and polling inside the
 * page advance while a test waits.
 */
package jmg.comcom.fragment.newair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import jmg.comcom.AppTest;
import jmg.comcom.fragment.SyLoadView;
import jmg.comcom.fragment.newair.NewAirActivity;
import jmg.comcom.fragment.newair.NewAirSetActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/** The fresh-air unit's page, its energy and fault tabs and its settings. */
public class NewAirTest extends AppTest {

    /**
     * The activity that view, text and pressed read from; settingsCleanFilterAndDust swaps in the
     * settings host's child A.
     */
    private Activity unit;

    /** Home -> device tab -> fresh-air units -> the unit named (EQ2001 新风机 SG350, EQ2002 客厅新风 XF250). */
    private void open(final String name) throws Exception {
        ShadowChoreographer.setPaused(true); // frames as the clock moves, or the breathing fault icon never lets the looper idle
        FragmentActivity device = deviceTab();
        device.findViewById(R.id.btn_wind).performClick();
        // The list is ready once it exists and holds the named unit; the tap then uses that unit's
        // index.
        await(() -> device.findViewById(R.id.listview) != null && position(name) >= 0);
        ((ListView) device.findViewById(R.id.listview)).performItemClick(null, position(name), 0);
        // The next activity is not started by itself; it is built from the recorded intent.
        Intent next = shadowOf(device).getNextStartedActivity();
        unit = Robolectric.buildActivity(NewAirActivity.class, next).setup().get();
        // The frequency text is filled once the unit's first reading is applied.
        await(() -> text(R.id.tv_new_air_hz_show).length() > 0);
    }

    /**
     * Index of the first device whose name matches exactly, or -1 when none does, which keeps
     * open's wait going.
     */
    private static int position(String name) {
        for (int i = 0; i < MainActivity.deviceList.size(); i++) {
            if (MainActivity.deviceList.get(i).getDeviceName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** waitUntil with the clock moving, as on a device. */
    private static void await(final Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Each check first moves the main-looper clock 20 ms, so delayed handlers and timers
            // run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    private View view(int id) {
        return unit.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Compares the resource id the image's drawable was created from; this tells pressed and
     * normal radios, or open and closed power, apart.
     */
    private boolean pressed(int id, int mipmap) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId() == mipmap;
    }

    /** A field of the unit's state on the stand-in. */
    private String state(String guid, String field) throws Exception {
        // Reads Body.Data.field from GetFreshAirStatus as a string, e.g. FAIR_ON or FREQUENCY_RUN.
        return JSON.parseObject(post("Equipment/GetFreshAirStatus", "eq_guid=" + guid))
                .getJSONObject("Body").getJSONObject("Data").getString(field);
    }

    /** A command from elsewhere (another phone, the unit's own panel). */
    private void command(String guid, String sjx, String cs) throws Exception {
        // sjx selects the property and cs carries its value, encoded by enc; in these tests sjx 3
        // with 1 turns the power icon back on and sjx 4 sets the frequency shown.
        post("Equipment/SetFreshAir", "eq_guid=" + guid + "&sjx=" + sjx + "&cs=" + enc(cs));
    }

    @Test
    public void readingsPowerAndPolling() throws Exception {
        open("新风机");
        assertEquals("洁净新风机SG350", text(R.id.tv_title));
        // Readings joined with spaces: indoor and outdoor PM2.5, CO2 and air volume, then four
        // temperatures with one decimal.
        assertEquals("18 38 650 250", text(R.id.tv_new_air_nei_pm25_show) + " " + text(R.id.tv_new_air_wai_pm25_show)
                + " " + text(R.id.tv_new_air_co2_show) + " " + text(R.id.tv_new_air_wind_show));
        assertEquals("24.5 12.0 20.5 16.0", text(R.id.tv_new_air_nei_temp_show) + " " + text(R.id.tv_new_air_wai_temp_show)
                + " " + text(R.id.tv_new_air_new_temp_show) + " " + text(R.id.tv_new_air_pai_temp_show));
        assertEquals("650h", text(R.id.tv_new_air_cu_show));
        assertEquals(View.VISIBLE, view(R.id.rl_new_air_cu).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_new_air_gao).getVisibility());
        assertTrue(pressed(R.id.iv_new_air_power, R.mipmap.icon_open));
        // The power icon switches on the tap itself; the wait then confirms the unit stored
        // FAIR_ON 0.
        view(R.id.iv_new_air_power).performClick();
        assertTrue(pressed(R.id.iv_new_air_power, R.mipmap.icon_close));
        await(() -> state("EQ2001", "FAIR_ON").equals("0"));
        // Outside commands turn the unit on at frequency 42, and polling brings both changes to
        // the page.
        command("EQ2001", "3", "1");
        command("EQ2001", "4", "42");
        await(() -> text(R.id.tv_new_air_hz_show).equals("42"));
        assertTrue(pressed(R.id.iv_new_air_power, R.mipmap.icon_open));
    }

    @Test
    public void tappingBackClosesThePage() throws Exception {
        open("新风机");
        View back = view(R.id.iv_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // The back view's centre in window coordinates; a DOWN and UP pair sent through the decor
        // view goes through the touch path, not only the click listener.
        float x = at[0] + back.getWidth() / 2f, y = at[1] + back.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = unit.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(unit::isFinishing);
    }

    @Test
    public void frequencyBySeekBarAndTyping() throws Exception {
        open("新风机");
        SeekBar bar = (SeekBar) view(R.id.sb_new_air_hz);
        // The bar's 0 to 30 range maps to 20 to 50 by adding 20: progress 15 shows 35, and
        // setProgress(25) gives 45.
        assertEquals(30, bar.getMax());
        assertEquals(15, bar.getProgress());
        bar.setProgress(25);
        // The stop-tracking callback is called by hand, as the end of a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("45", text(R.id.tv_new_air_hz_show));
        await(() -> state("EQ2001", "FREQUENCY_RUN").equals("45"));
        int toasts = ShadowToast.shownToastCount();
        // Typed values are applied when the overlay mengbanBack is tapped; 19, 51 and the empty
        // text are rejected while the bounds 20 and 50 are accepted, so the range is inclusive.
        for (String typed : new String[]{"19", "51", "", "20", "50"}) {
            view(R.id.tv_new_air_hz_show).performClick();
            ((TextView) view(R.id.tv_new_air_hz_show)).setText(typed);
            view(R.id.mengbanBack).performClick();
            if (typed.equals("20") || typed.equals("50")) {
                // the unit has the value and the page has taken its answer (the loading dialog closes)
                await(() -> state("EQ2001", "FREQUENCY_RUN").equals(typed) && !ShadowDialog.getLatestDialog().isShowing());
            } else {
                // Each rejected value adds exactly one toast.
                assertEquals(++toasts, ShadowToast.shownToastCount());
                assertEquals("请输入设置范围为20-50的频率值", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void modesAndCo2Thresholds() throws Exception {
        open("新风机");
        // Each row holds the tap target, its radio icon and the frequency that mode sets, 50, 20
        // and 35 in order; the bar's progress is that frequency minus 20.
        int[][] modes = {{R.id.rl_new_air_mode_strong, R.id.iv_new_air_mode_strong, 50}, {R.id.rl_new_air_mode_selence, R.id.iv_new_air_mode_selence, 20},
                {R.id.rl_new_air_mode_namal, R.id.iv_new_air_mode_namal, 35}};
        for (final int[] m : modes) {
            view(m[0]).performClick();
            assertTrue(pressed(m[1], R.mipmap.rb_press));
            assertEquals(m[2] - 20, ((SeekBar) view(R.id.sb_new_air_hz)).getProgress());
            await(() -> state("EQ2001", "FREQUENCY_RUN").equals("" + m[2]));
        }
        // Smart mode opens the CO2 choice panel and sets CO2_ADJUST_WSD to 1.
        view(R.id.rl_new_air_mode_smart).performClick();
        assertEquals(View.VISIBLE, view(R.id.rl_new_air_fresh_mode).getVisibility());
        await(() -> state("EQ2001", "CO2_ADJUST_WSD").equals("1"));
        // Choice 1 shows 800 ppm and stores CO2_UP 1100 and CO2_DOWN 800; choice 3 stores 1800 and
        // 1400.
        view(R.id.rl_new_air_fresh_mode1).performClick();
        assertEquals("800 ppm", text(R.id.tv_new_air_fresh_smart_show));
        await(() -> state("EQ2001", "CO2_UP").equals("1100") && state("EQ2001", "CO2_DOWN").equals("800"));
        view(R.id.rl_new_air_fresh_mode3).performClick();
        await(() -> state("EQ2001", "CO2_UP").equals("1800") && state("EQ2001", "CO2_DOWN").equals("1400"));
        // Tapping the panel itself closes it.
        view(R.id.rl_new_air_fresh_mode).performClick();
        assertEquals(View.GONE, view(R.id.rl_new_air_fresh_mode).getVisibility());
        await(() -> MainActivity.newAirDeviceModel.getNewAirCO2Speed().equals("1")); // the next reading
        // Picking a fixed mode again sets CO2_ADJUST_WSD back to 0.
        view(R.id.rl_new_air_mode_namal).performClick();
        await(() -> state("EQ2001", "CO2_ADJUST_WSD").equals("0"));
    }

    @Test
    public void modeFollowsReadings() throws Exception {
        open("客厅新风");
        // EQ2002 starts with the strong radio pressed and power off.
        assertTrue(pressed(R.id.iv_new_air_mode_strong, R.mipmap.rb_press));
        assertTrue(pressed(R.id.iv_new_air_power, R.mipmap.icon_close));
        // The radio follows the reported frequency: 20 selects selence, and 49, not a fixed mode's
        // frequency, selects namal.
        command("EQ2002", "4", "20");
        await(() -> pressed(R.id.iv_new_air_mode_selence, R.mipmap.rb_press));
        command("EQ2002", "4", "49");
        await(() -> pressed(R.id.iv_new_air_mode_namal, R.mipmap.rb_press));
        // sjx 20 takes the joined value whose first field is CO2_ADJUST_WSD, as the settings
        // test's joined string shows; setting it to 1 presses the smart radio and releases namal.
        command("EQ2002", "20", "1|1|0|0|75");
        await(() -> pressed(R.id.iv_new_air_fresh_smart, R.mipmap.rb_press));
        assertTrue(pressed(R.id.iv_new_air_mode_namal, R.mipmap.rb_normal));
    }

    @Test
    public void pm25CheckCountsDown() throws Exception {
        open("新风机");
        final TextView check = (TextView) view(R.id.btn_new_air_pm25_check);
        check.performClick();
        // The button disables and counts down, showing 35 soon after the tap; 37 more seconds end
        // the count and restore its label.
        assertTrue(!check.isEnabled());
        await(() -> check.getText().toString().equals("35"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(37));
        assertTrue(check.isEnabled());
        assertEquals("PM2.5\n检测", check.getText().toString());
        post("Equipment/DelEquipment", "eq_guid=EQ2001"); // the unit is gone: the check fails
        check.performClick();
        // A failed request enables the button again with its label and no countdown.
        await(() -> check.isEnabled());
        assertEquals("PM2.5\n检测", check.getText().toString());
        // Pointing aircontrol.api at port 1 makes the request fail to connect; the button must
        // still come back.
        System.setProperty("aircontrol.api", "http://127.0.0.1:1/api/"); // no server answers
        check.performClick();
        await(() -> check.isEnabled());
    }

    @Test
    public void pollingEndsWithThePage() throws Exception {
        open("新风机");
        // The unit page's first fragment, whose queryTimer is read after the activity is
        // destroyed.
        Fragment page = ((FragmentActivity) unit).getSupportFragmentManager().getFragments().get(0);
        view(R.id.iv_new_air_power).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(unit); // the reply comes after
        await(() -> state("EQ2001", "FAIR_ON").equals("0"));
        // Half a second of wall time plus a looper drain let the late reply be handled; queryTimer
        // staying null shows it does not restart polling.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(page, "queryTimer"));
    }

    @Test
    public void energyAndFaultTabs() throws Exception {
        open("客厅新风");
        // EQ2002's fault icon has no animation, while EQ2001's gets one after its readings arrive.
        assertNull(view(R.id.iv_fault).getAnimation());
        open("新风机");
        await(() -> view(R.id.iv_fault).getAnimation() != null);
        view(R.id.rl_energy).performClick();
        // Tab content is ready once its views exist.
        await(() -> view(R.id.tv_new_air_energy_rt_heat) != null);
        assertEquals("洁净新风机能耗", text(R.id.tv_title));
        assertEquals("1.2 0.08 75%", text(R.id.tv_new_air_energy_rt_heat) + " " + text(R.id.tv_new_air_energy_rt_energy)
                + " " + text(R.id.tv_new_air_energy_rt_rate));
        assertEquals("18.6 1.5 520.0 42.0 3800.0 310.0 3500.0 290.0", text(R.id.tv_new_air_energy_day_heat)
                + " " + text(R.id.tv_new_air_energy_day_enery) + " " + text(R.id.tv__new_air_energy_month_heat)
                + " " + text(R.id.tv_new_air_energy_month_enery) + " " + text(R.id.tv_new_air_energy_year_heat)
                + " " + text(R.id.tv_new_air_energy_year_enery) + " " + text(R.id.tv_new_air_energy_last_year_heat)
                + " " + text(R.id.tv_new_air_energy_last_year_enery));
        view(R.id.rl_fault).performClick();
        await(() -> view(R.id.lv_new_air_fault) != null);
        assertEquals("异常/故障", text(R.id.tv_title));
        ListView faults = (ListView) view(R.id.lv_new_air_fault);
        // EQ2001 lists two faults; the second row reads E3 with its text.
        assertEquals(2, faults.getAdapter().getCount());
        TextView row = faults.getAdapter().getView(1, null, faults).findViewById(R.id.tv_item_new_air_fault);
        assertEquals("E3 排风机故障", row.getText().toString());
    }

    @Test
    public void faultSignalReturnsAfterAClearedFault() throws Exception {
        open("新风机");
        await(() -> view(R.id.iv_fault).getAnimation() != null);
        // Message 1 to the static faultHander clears the animation; the next reading still reports
        // faults and starts it again.
        NewAirActivity.faultHander.sendEmptyMessage(1);
        await(() -> view(R.id.iv_fault).getAnimation() == null);
        await(() -> view(R.id.iv_fault).getAnimation() != null); // the next reading still has faults
    }

    @Test
    public void settingsCleanFilterAndDust() throws Exception {
        open("新风机");
        view(R.id.iv_more).performClick();
        Intent next = shadowOf(unit).getNextStartedActivity();
        NewAirSetActivity set = Robolectric.buildActivity(NewAirSetActivity.class, next).setup().get();
        // The settings host keeps its pages in a LocalActivityManager; child A is the page read
        // from now on, so unit is replaced with it.
        unit = ((LocalActivityManager) ReflectionHelpers.getField(set, "manager")).getActivity("A");
        await(() -> view(R.id.tv_new_air_set_cu_clean) != null);
        assertEquals(View.VISIBLE, view(R.id.rl_new_air_set_cu).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_new_air_set_jing).getVisibility());
        assertEquals("长沙", text(R.id.tv_new_air_set_city_name));
        assertTrue(pressed(R.id.iv_new_air_set_dust_wu, R.mipmap.rb_press));
        view(R.id.tv_new_air_set_cu_clean).performClick();
        await(() -> view(R.id.rl_new_air_set_cu).getVisibility() == View.GONE);
        // Cleaning hides that row and resets PRIMARY_FILT_TIME to 0.
        assertEquals("0", state("EQ2001", "PRIMARY_FILT_TIME"));
        view(R.id.rl_new_air_set_dust_you).performClick();
        assertTrue(pressed(R.id.iv_new_air_set_dust_you, R.mipmap.rb_press));
        await(() -> state("EQ2001", "DUST_ADSP_WSD").equals("1"));
        // The stored fields joined in the order of the sjx 20 value used in modeFollowsReadings,
        // with a literal 1 in the third place.
        assertEquals("0|1|1|0|75", state("EQ2001", "CO2_ADJUST_WSD") + "|" + state("EQ2001", "DUST_CH_CONFIG") + "|1|"
                + state("EQ2001", "DUST_ADSP_FIRST") + "|" + state("EQ2001", "DUST_ADSP_THRESHOLD"));
        ((View) view(R.id.rl_new_air_set_cu).getParent()).findViewById(R.id.iv_back).performClick();
        assertTrue(unit.isFinishing()); // on a device the child's finish also finishes its host, NewAirSetActivity
    }

    /**
     * Opens EQ2001 and builds the settings host from the intent the more icon started.
     */
    private ActivityController<NewAirSetActivity> openSettings() throws Exception {
        open("新风机");
        view(R.id.iv_more).performClick();
        return Robolectric.buildActivity(NewAirSetActivity.class, shadowOf(unit).getNextStartedActivity()).setup();
    }

    @Test
    public void settingsPagesFollowTheirHost() throws Exception {
        ActivityController<NewAirSetActivity> set = openSettings();
        LocalActivityManager manager = ReflectionHelpers.getField(set.get(), "manager");
        Activity shown = manager.getCurrentActivity(), device = manager.getActivity("A");
        // isResumed is called by reflection: the shown child follows its host through pause and
        // resume, and destroying the host destroys both it and child A.
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(shown, "isResumed"));
        set.pause();
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(shown, "isResumed"));
        set.resume();
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(shown, "isResumed"));
        set.pause().stop().destroy();
        assertTrue(shown.isDestroyed() && device.isDestroyed());
    }

    @Test
    public void settingsFailureAfterLeaving() throws Exception {
        ActivityController<NewAirSetActivity> set = openSettings();
        Activity device = ((LocalActivityManager) ReflectionHelpers.getField(set.get(), "manager")).getActivity("A");
        // The settings fragment is read from child A's newAirSetFragment field and used once its
        // view exists.
        Fragment page = ReflectionHelpers.getField(device, "newAirSetFragment");
        await(() -> page.getView() != null);
        post("Equipment/DelEquipment", "eq_guid=EQ2001"); // the clean command fails
        page.getView().findViewById(R.id.tv_new_air_set_cu_clean).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(set.get()); // the reply comes after
        // The loading view must still close when the failed clean reply arrives after the host is
        // gone.
        SyLoadView loading = ReflectionHelpers.getField(page, "dialogLoad");
        await(() -> !loading.isShowing());
    }
}
