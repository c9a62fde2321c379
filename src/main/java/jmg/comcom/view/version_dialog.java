/*
 * Builds a fixed-width dialog from the dialog_version layout and wires both buttons to onClick.
 * changgeTipContent can replace the tip text at any time, so callers can fill it in before or
 * after show.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jmg.comcom.utils.PxUtils;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.yuanda.R;

/**
 * Asks whether to update the app. Confirm sends message 22 to DeviceMainActivity.handler_Version,
 * which starts the download, and closes the dialog; cancel only closes it.
 */
public class version_dialog extends Dialog implements View.OnClickListener {
    private TextView tvTip;
    private Button btnSure;
    private Button btnCancle;

    public version_dialog(Context context) {
        super(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
        setContentView(view);
        // The window's attributes are read, given a new width and written back, so its other
        // attributes keep their values.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = PxUtils.dpToPx(320, context);
        getWindow().setAttributes(param);
        tvTip = (TextView) view.findViewById(R.id.tv_version_tip);
        btnSure = (Button) view.findViewById(R.id.btn_version_sure);
        btnCancle = (Button) view.findViewById(R.id.btn_version_cancle);
        btnSure.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
    }

    public void changgeTipContent(String content) {
        tvTip.setText(content);
    }

    @Override
    public void onClick(View view) {
        // Message 22 is sent only for the confirm button, and only when the handler exists.
        // Without a handler, confirm just closes the dialog.
        if (view == btnSure && DeviceMainActivity.handler_Version != null) {
            DeviceMainActivity.handler_Version.sendEmptyMessage(22);
        }
        // Both buttons reach this line, so every click closes the dialog.
        dismiss();
    }
}
