/*
 * Shared base for static text pages. A subclass passes a layout and a title, onCreateView inflates
 * the layout and shows the back arrow and the title, and a click on the arrow asks the host
 * activity to switch to the MINE page.
 */
package jmg.comcom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jmg.comcom.yuanda.AccountMainActivity;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 纯文字页面：标题栏带返回，返回到"我的"
 */
public abstract class TextPageFragment extends BaseMineFragment implements View.OnClickListener {
    private final int layout;
    private final String title;

    TextPageFragment(int layout, String title) {
        this.layout = layout;
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain iv_back and tv_title; without them the calls below throw
        // NullPointerException.
        View view = inflater.inflate(layout, null);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        ivBack.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            // activity comes from BaseMineFragment; going back switches the host to the MINE page
            // and does not finish the activity.
            activity.setFragment(AccountMainActivity.FragmentMenu.MINE);
        }
    }
}
