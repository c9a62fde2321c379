/*
 * Builds a confirmation dialog from the dialog_cancle_share layout and handles both of its buttons
 * in one click method: cancel closes the dialog, and sure calls the listener. The constructor sets
 * the window width after it attaches the content view.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import jmg.comcom.utils.PxUtils;
import jmg.comcom.yuanda.yuanda.R;

/**
 * Confirmation dialog for cancelling a device's sharing. The sure button does not dismiss it, so
 * the listener must close it.
 */
public class CancleShareDialog extends Dialog implements View.OnClickListener {
    private Button btnSure;
    private Button btnCancle;
    Window window;
    Context context;
    onCancelShareListener listener;

    public interface onCancelShareListener {
        public void cancelShare();
    }

    /**
     * Converts the width from dp to pixels with PxUtils and writes it into the window's layout
     * params; it reads window and context, so the constructor must set both first.
     */
    protected void setWindowLayout(int width) {
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = PxUtils.dpToPx(width, context);
        window.setAttributes(param);
    }

    public CancleShareDialog(@NonNull Context context, onCancelShareListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        window = this.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancle_share, null);
        setContentView(view);
        // Keeps the dialog at 320 dp wide, whatever the screen width.
        setWindowLayout(320);
        btnSure = (Button) view.findViewById(R.id.btn_sure);
        btnCancle = (Button) view.findViewById(R.id.btn_cancle);
        // The back key and outside touches cannot close it, so only the two buttons can.
        setCancelable(false);
        btnCancle.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
        if (view == btnCancle) {
            this.cancel();
        }
        if (view == btnSure) {
            listener.cancelShare();
        }
    }
}
