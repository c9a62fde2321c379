/*
 * A bottom-anchored dialog built in two steps: the constructor keeps the context and default
 * display, and builder() inflates the layout and creates the Dialog. builder() must run before any
 * setter or show(), because the views and the Dialog only exist after it. The setters record what
 * should appear through the show* flags, and show() turns those flags into visibility just before
 * displaying. A dismiss listener keeps mShowing in step with every way the dialog can close.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jmg.comcom.yuanda.yuanda.R;

/**
 * Chained builder for the sex-selection dialog; each setter returns this so calls can be strung
 * together after builder().
 */
public class CustomSexDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout layoutBackground;
    private TextView tvDialogTitle;
    private TextView tvDialogCancel;
    private TextView tvDialogOk;
    private LinearLayout layoutDialogContent;
    /**
     * Used only in builder() to size the background to the screen width.
     */
    private Display display;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showEditText = false;
    private boolean showLayout = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    /**
     * Mirrors the dialog state; show() sets it and the dismiss listener clears it.
     */
    private boolean mShowing = false;

    public CustomSexDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Title and content area start GONE, so a dialog with no setTitle or setView shows only the
     * two buttons.
     */
    public CustomSexDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_sex, null);

        // 获取自定义Dialog布局中的控件
        layoutBackground = (LinearLayout) view.findViewById(R.id.layout_dialog_sex_background);
        tvDialogTitle = (TextView) view.findViewById(R.id.sex_title);
        tvDialogTitle.setVisibility(View.GONE);
        layoutDialogContent = (LinearLayout) view.findViewById(R.id.layout_sex_dialog_content);
        layoutDialogContent.setVisibility(View.GONE);
        tvDialogCancel = (TextView) view.findViewById(R.id.sex_cancel);
        tvDialogOk = (TextView) view.findViewById(R.id.sex_confrim);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        // Clears mShowing however the dialog closes, not only through dismiss(), so isShowing()
        // stays accurate after back key, outside touch or the negative button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                mShowing = false;
            }
        });

        // 调整dialog背景大小
        Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        // Anchors the dialog window to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        // The background takes the full screen width.
        layoutBackground.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }


    public CustomSexDialog setTitle(String title) {
        // An empty title is set INVISIBLE here and stays so at show(), keeping its space.
        if ("".equals(title)) {
            tvDialogTitle.setVisibility(View.INVISIBLE);
        } else {
            showTitle = true;
            tvDialogTitle.setText(title);
        }
        return this;
    }

    /**
     * A non-null view is added now but stays hidden until show(). Each call adds another child, so
     * calling it twice stacks both views. Passing null clears the flag but does not remove views
     * added earlier.
     */
    public CustomSexDialog setView(View view) {
        showLayout = true;
        if (view == null) {
            showLayout = false;
        } else {
            layoutDialogContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return this;
    }


    /**
     * Applies the same flag to the back key and to touches outside the dialog.
     */
    public CustomSexDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * An empty text falls back to the default label. The listener must be non-null; clicking calls
     * it but does not close the dialog, so the caller decides when to dismiss.
     */
    public CustomSexDialog setPositiveButton(String text,
                                             final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            tvDialogOk.setText("确定");
        } else {
            tvDialogOk.setText(text);
        }
        tvDialogOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Unlike the positive button, a click here calls the listener and then dismisses the dialog.
     * An empty text falls back to the default label.
     */
    public CustomSexDialog setNegativeButton(String text,
                                             final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            tvDialogCancel.setText("取消");
        } else {
            tvDialogCancel.setText(text);
        }
        tvDialogCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Only ever makes views VISIBLE, so a title or content area shown once stays shown on later
     * show() calls even if its flag changes.
     */
    private void setLayout() {
        if (showTitle) {
            tvDialogTitle.setVisibility(View.VISIBLE);
        }
        if (showLayout) {
            layoutDialogContent.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // Does nothing if builder() was never called or the dialog is already up, so repeated
        // calls do not reapply the layout.
        if (dialog != null && !dialog.isShowing()) {
            setLayout();
            dialog.show();
            mShowing = true;
        }
    }

    public void dismiss() {
        // A call while hidden is a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            mShowing = false;
        }
    }

    /**
     * This flag is set by show() and cleared whenever the dialog is dismissed, also by the
     * negative button, the back key or an outside touch.
     */
    public boolean isShowing() {
        return mShowing;
    }


}
