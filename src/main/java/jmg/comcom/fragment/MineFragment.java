/*
 * Account home page in AccountMainActivity. Its rows switch the host to the account, message and
 * help pages, and the about row shows a dialog. Logout clears auto-login and closes the open
 * screens. initData must run before any logout click, because editor is created there. getVersion
 * builds a label from the package's versionName and returns an empty string if the lookup throws.
 */
package jmg.comcom.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jmg.comcom.fragment.newair.NewAirActivity;
import jmg.comcom.view.AboutDialog;
import jmg.comcom.yuanda.AccountMainActivity;
import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 我的页面
 */
public class MineFragment extends BaseMineFragment implements View.OnClickListener {
    private View view;
    private Button btnLogout;
    private LinearLayout llAccount;
    private LinearLayout llHelp;
    private LinearLayout llAbout;
    private LinearLayout llMessage;

    private TextView tvTitle;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Built once in initView and shown again on every tap of the about row.
     */
    private AboutDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initListener() {
        llMessage.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llAbout.setOnClickListener(this);
    }

    private void initData() {
        preferences = getActivity().getSharedPreferences("log_info", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private void initView(View view) {
        llMessage = (LinearLayout) view.findViewById(R.id.llMessage);
        llAccount = (LinearLayout) view.findViewById(R.id.llAccount);
        llHelp = (LinearLayout) view.findViewById(R.id.llHelp);
        llAbout = (LinearLayout) view.findViewById(R.id.llUs);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我的");

        btnLogout = (Button) view.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        dialog = new AboutDialog(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAccount:
                activity.setFragment(AccountMainActivity.FragmentMenu.ACCOUNT);
                break;
            case R.id.llMessage:
                activity.setFragment(AccountMainActivity.FragmentMenu.MESSAGE);
                break;
            case R.id.llHelp:
                activity.setFragment(AccountMainActivity.FragmentMenu.HELP);
                break;
            case R.id.llUs:
                dialog.show();
                break;
            case R.id.btn_logout:
                // commit writes the flag synchronously, so it is saved before the activities below
                // are finished.
                editor.putBoolean("isAutoLogin", false);
                editor.commit();
                // Closes the host, then NewAirActivity only if its static instance is set, then
                // the activity in MainActivity.instances.
                activity.finish();
                if (NewAirActivity.instance != null) {
                    NewAirActivity.instance.finish();
                }
                MainActivity.instances.finish();
                break;
        }
    }

    public String getVersion() {
        // Starts empty so that a failed lookup returns "".
        String info = "";
        try {
            PackageManager manager = activity.getPackageManager();
            // Flags 0 asks only for basic package info, which includes versionName.
            PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            info = "当前版本 :" + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
