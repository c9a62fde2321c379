package jmg.comcom.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import jmg.comcom.AppTest;
import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.fragment.DeviceSelectFragment;
import jmg.comcom.view.DeviceTypePopupWindow;
import jmg.comcom.view.ShareDeviceDialog;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/** Shared steps of the device-screen tests: the home's Device tab, its lists and popups. */
public abstract class DeviceAppTest extends AppTest {
    protected DeviceMainActivity dev;

    /** Starts the home (signed in) and returns its Device tab. */
    protected DeviceMainActivity openDevices() throws Exception {
        dev = deviceTab();
        waitUntil(() -> dev.version_dialog.isShowing());
        while (started() != null) {
            // the menu's permission requests
        }
        return dev;
    }

    /** Opens a kind's device list from the menu and waits for its rows. */
    protected ListView openList(int button, final int rows) throws Exception {
        dev.findViewById(button).performClick();
        return waitRows(rows);
    }

    protected ListView waitRows(final int rows) throws Exception {
        waitUntil(() -> dev.findViewById(R.id.listview) != null && MainActivity.deviceList.size() == rows
                && ((ListView) dev.findViewById(R.id.listview)).getCount() == rows);
        return (ListView) dev.findViewById(R.id.listview);
    }

    /** The row of the device with this id or address, or -1. */
    protected static int row(String device) {
        for (int i = 0; i < MainActivity.deviceList.size(); i++) {
            DeviceListModel d = MainActivity.deviceList.get(i);
            if (d.getDeviceId().equals(device) || d.getDeviceMac().equals(device)) {
                return i;
            }
        }
        return -1;
    }

    protected static void waitToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device tab's screen (fragment) of the given class, or null. */
    protected <T extends Fragment> T screen(Class<T> type) {
        for (Fragment f : dev.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** A view of that screen. */
    protected View in(Class<? extends Fragment> type, int id) {
        return screen(type) == null ? null : screen(type).getView().findViewById(id);
    }

    /** The menu's add button, a kind's row in its popup, then a model from the model list. */
    protected void chooseModel(int kindRow, String model) throws Exception {
        in(DeviceSelectFragment.class, R.id.iv_add).performClick();
        popup().getContentView().findViewById(kindRow).performClick();
        waitUntil(() -> shown(DeviceTypePopupWindow.class) != null);
        ListView types = (ListView) shown(DeviceTypePopupWindow.class).findViewById(R.id.lv_add_device_type);
        types.performItemClick(null, MainActivity.deviceType.indexOf(model), 0);
        waitUntil(() -> true);
    }

    /** Long-presses a device's row and returns the device popup's view. */
    protected View longPress(ListView lv, String guid) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(guid), 0);
        assertTrue(popup().isShowing());
        return popup().getContentView();
    }

    /** Shares a device through its popup and returns the QR image the share dialog shows. */
    protected View shareByPopup(ListView lv, String guid) throws Exception {
        longPress(lv, guid).findViewById(R.id.tv_share).performClick();
        waitUntil(() -> shown(ShareDeviceDialog.class) != null);
        return shown(ShareDeviceDialog.class).findViewById(R.id.iv_share_code);
    }

    /** The last shown dialog of the class that is still showing, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The screen the app started last (from any of its activities), or null. */
    protected static String started() {
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    /** Signs another account in and keeps its session as the app does. */
    protected void signInAs(String user) throws Exception {
        post("Account/Register", "user_id=" + user + "&pass_word=" + PASSWORD);
        signIn(user);
    }
}
