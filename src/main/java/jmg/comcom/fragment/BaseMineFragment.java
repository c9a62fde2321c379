/*
 * Base for fragments in AccountMainActivity; onAttach casts the host into activity so subclasses
 * can switch pages.
 */
package jmg.comcom.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import jmg.comcom.yuanda.AccountMainActivity;

public class BaseMineFragment extends Fragment {

    public AccountMainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AccountMainActivity) context;
    }
}
