/*
 * Base for fragments in DeviceMainActivity; onAttach casts the host into activity so subclasses
 * can switch pages.
 */
package jmg.comcom.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import jmg.comcom.yuanda.DeviceMainActivity;

public class BaseDeviceFragment extends Fragment {

    public DeviceMainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (DeviceMainActivity) context;
    }
}
