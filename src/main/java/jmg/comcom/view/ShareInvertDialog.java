/*
 * A modal invitation prompt that shows the inviter title followed by a fixed invitation sentence.
 * The confirm and cancel buttons share the caller's listener, which must tell them apart by view
 * id. The dialog neither cancels itself nor closes on back.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jmg.comcom.utils.PxUtils;
import jmg.comcom.yuanda.yuanda.R;

public class ShareInvertDialog extends Dialog{
    Context context;
    Window window;
    public ShareInvertDialog(@NonNull Context context, String title, View.OnClickListener listener) {
        super(context,R.style.dialog);
        this.context = context;
        window = getWindow();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_invert, null);
        setContentView(v);
        setWindowLayout(320);
        TextView textView= (TextView) v.findViewById(R.id.tv_invert_des);
        textView.setText(title+"邀请你共享此设备");
        // Neither button dismisses the dialog; the shared listener has to.
        v.findViewById(R.id.btn_sure).setOnClickListener(listener);
        v.findViewById(R.id.btn_cancle).setOnClickListener(listener);
        setCancelable(false);
    }
    /**
     * Same width handling as the other dialogs: 320 converted with PxUtils.dpToPx, height left to
     * the style.
     */
    protected void setWindowLayout(int width){
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = PxUtils.dpToPx(width, context);
        window.setAttributes(param);
    }

}
