/*
 * Keeps an activity's content above the soft keyboard by resizing that content to the visible part
 * of the window. assistActivity attaches one instance to the first child of the content frame. A
 * global layout listener then compares the bottom of the visible frame with its last value. When
 * the value changes, it sets the child's height or restores MATCH_PARENT.
 */
package fox.core.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 透明状态栏下软键盘弹出时内容不上移（Android bug 5497）：按可见区域调整内容视图高度
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible bottom counts as a change.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // If the content frame has no child, no listener is added, so the resize code never runs
        // against a null view.
        frameLayoutParams = mChildOfContent == null ? null : (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when more than a quarter of the root height is hidden.
            // For example, with a root of 2000 and a visible bottom of 1200, the difference is
            // 800, which is more than 500, so the height becomes 1200.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
