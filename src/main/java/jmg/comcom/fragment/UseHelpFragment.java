/*
 * Usage help page; it passes its layout and title to TextPageFragment, which handles the title bar
 * and the back arrow.
 */
package jmg.comcom.fragment;

import jmg.comcom.yuanda.yuanda.R;

/**
 * 使用帮助页面
 */
public class UseHelpFragment extends TextPageFragment {
    public UseHelpFragment() {
        super(R.layout.fragment_use_help, "使用帮助");
    }
}
