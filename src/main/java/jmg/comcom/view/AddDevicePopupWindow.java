package jmg.comcom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import jmg.comcom.yuanda.yuanda.R;

/**
 * Drop-down menu of the three device kinds that can be added. A tap closes the menu and reports
 * the kind to the listener. A touch outside also closes it.
 */
public class AddDevicePopupWindow extends PopupWindow implements View.OnClickListener {
    private addDeviceListener listener;
    private TextView tvEnvir;
    private TextView tvWind;
    private TextView tvSignal;

    public interface addDeviceListener {
        void envir();

        void wind();

        void signal();
    }

    public AddDevicePopupWindow(Context context, addDeviceListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_add_device, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        View view = getContentView();
        tvEnvir = (TextView) view.findViewById(R.id.tv_pop_add_envir);
        tvWind = (TextView) view.findViewById(R.id.tv_pop_add_wind);
        tvSignal = (TextView) view.findViewById(R.id.tv_pop_add_signal);
        tvEnvir.setOnClickListener(this);
        tvWind.setOnClickListener(this);
        tvSignal.setOnClickListener(this);
        // A background lets outside touches close the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (view == tvEnvir) {
            listener.envir();
        } else if (view == tvWind) {
            listener.wind();
        } else if (view == tvSignal) {
            listener.signal();
        }
    }
}
