/*
 * A modal prompt with one button that calls relogInListener.reLogIn(). setCancelable(false) stops
 * the back key from closing it. The click handler does not dismiss it, so the listener must close
 * it or move on.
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

public class ReloginTipDialog extends Dialog implements View.OnClickListener{
    Context context;
    Window window;
    private Button btnSure;
    relogInListener listener;
    public ReloginTipDialog(@NonNull Context context,relogInListener listener) {
        super(context,R.style.dialog);
        this.context = context;
        this.listener = listener;
        window = getWindow();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_relogin, null);
        setContentView(v);
        setWindowLayout(320);
        setCancelable(false);
        btnSure = (Button) v.findViewById(R.id.btn_relogin_ok);
        btnSure.setOnClickListener(this);
    }

    /**
     * Sets the window width to 320 converted by PxUtils.dpToPx; it is called after setContentView.
     */
    protected void setWindowLayout(int width){
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = PxUtils.dpToPx(width, context);
        window.setAttributes(param);
    }

    @Override
    public void onClick(View v) {
        if(v == btnSure){
            // The listener must be non-null, because it is called without a check.
            listener.reLogIn();
        }
    }

    public interface relogInListener{
        void reLogIn();
    }
}
