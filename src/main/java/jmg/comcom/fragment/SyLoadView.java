/*
 * A ProgressDialog subclass that adds only a Context constructor.
 */
package jmg.comcom.fragment;

import android.app.ProgressDialog;
import android.content.Context;

public class SyLoadView extends ProgressDialog {
    public SyLoadView(Context contex) {
        super(contex);
    }
}
