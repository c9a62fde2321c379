/*
 * About page; it passes its layout and title to TextPageFragment, which handles the title bar and
 * the back arrow.
 */
package jmg.comcom.fragment;

import jmg.comcom.yuanda.yuanda.R;

/**
 * 关于我们页面
 */
public class AboutUsFragment extends TextPageFragment {
    public AboutUsFragment() {
        super(R.layout.fragment_about_us, "关于我们");
    }
}
