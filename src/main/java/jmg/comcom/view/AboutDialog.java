/*
 * Builds its content view, width and button handling entirely in the constructor, so a caller only
 * needs to create the dialog and call show.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jmg.comcom.utils.Helper;
import jmg.comcom.utils.PxUtils;
import jmg.comcom.yuanda.yuanda.R;

/**
 * Shows the app's name and installed version, with an OK button that closes it.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);
        setContentView(view);
        // The width is changed on the window's existing attributes after setContentView; 320 dp
        // goes through PxUtils, which gives 960 pixels at density 3.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = PxUtils.dpToPx(320, context);
        getWindow().setAttributes(param);
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_about_version);
        // The same text as MineFragment.getVersion(); empty if the package lookup fails.
        String version = new Helper().getVersion(context);
        // The label is added only when there is a version string, so a failed lookup leaves the
        // line blank instead of showing the label alone.
        tvVersion.setText(version == null ? "" : "当前版本 :" + version);
        Button btnOk = (Button) view.findViewById(R.id.btn_about_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
