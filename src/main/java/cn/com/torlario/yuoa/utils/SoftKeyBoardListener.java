/*
 * Infers keyboard visibility from the window's visible frame height on each global layout pass,
 * comparing it with the last height it accepted. The first layout only records a baseline. Later
 * changes beyond the threshold call keyBoardShow or keyBoardHide and become the new baseline;
 * smaller changes are ignored and leave the baseline as it was.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘显示/隐藏监听，回调当前可见内容区域的高度
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View rootView;
    private int rootViewVisibleHeight;
    private final OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayout);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The new instance is referenced only by the layout listener it registers on the decor
        // view.
        new SoftKeyBoardListener(activity, listener);
    }

    private void onLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        if (visibleHeight <= 0 || visibleHeight == rootViewVisibleHeight) {
            return;
        }
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // 可见高度变小超过 200px 视为键盘弹出，变大超过 200px 视为收起
        if (rootViewVisibleHeight - visibleHeight > 200) {
            listener.keyBoardShow(visibleHeight);
            rootViewVisibleHeight = visibleHeight;
        } else if (visibleHeight - rootViewVisibleHeight > 200) {
            listener.keyBoardHide(visibleHeight);
            rootViewVisibleHeight = visibleHeight;
        }
    }
}
