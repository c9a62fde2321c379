package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import jmg.comcom.yuanda.yuanda.R;

/**
 * Builder-style wrapper around a centred Dialog with a title, a content view and two buttons. Call
 * builder() before any setter, because every setter uses views that builder() inflates.
 */
public class CustomDialog {
    private Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private LinearLayout layoutContent;
    private TextView tvOk;
    private TextView tvCancel;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the layout and sizes the dialog to 85% of the screen width.
     */
    public CustomDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_custom_dialog_title);
        layoutContent = (LinearLayout) view.findViewById(R.id.layout_custom_dialog_content);
        tvOk = (TextView) view.findViewById(R.id.tv_custom_dialog_ok);
        tvCancel = (TextView) view.findViewById(R.id.tv_custom_dialog_cancel);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        window.setAttributes(lp);
        return this;
    }

    /**
     * An empty title hides the title row.
     */
    public CustomDialog setTitle(String title) {
        if (title == null || "".equals(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomDialog setView(View view) {
        if (view != null) {
            layoutContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    /**
     * The click only calls the listener; the listener decides whether to dismiss the dialog.
     */
    public CustomDialog setPositiveButton(String text, final View.OnClickListener listener) {
        tvOk.setText("".equals(text) ? "确定" : text);
        tvOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * The listener runs first, and the dialog is dismissed after it returns.
     */
    public CustomDialog setNegativeButton(String text, final View.OnClickListener listener) {
        tvCancel.setText("".equals(text) ? "取消" : text);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
