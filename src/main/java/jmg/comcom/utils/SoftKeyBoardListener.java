/*
 * Runs on every global layout pass of the given view and compares the window's visible height with
 * the last recorded height. Only changes larger than the threshold count as the keyboard showing
 * or hiding, and each one is passed on as an empty message to the fragment's static handler.
 */
package jmg.comcom.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import jmg.comcom.fragment.newair.NewAirMachineFragment;

/**
 * 监听软键盘的弹出和收起：根布局可见高度减少超过200像素视为弹出，向NewAirMachineFragment.keyhander
 * 发送what 0；之后可见高度恢复（增加超过200像素）视为收起，发送what 1
 */
public class SoftKeyBoardListener {

    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private View rootView;
    private int rootViewVisibleHeight;

    public SoftKeyBoardListener(View view) {
        rootView = view;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout pass only records a baseline, and no message is sent for it.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // The baseline moves only when a change passes the threshold. Smaller shifts, such
                // as a 50-pixel resize, are ignored, and later passes are still compared against
                // the old baseline.
                if (rootViewVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    send(0);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                    send(1);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    private void send(int what) {
        // The handler is read from the static field on each send, so messages are dropped while
        // that field is null.
        Handler handler = NewAirMachineFragment.keyhander;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
