/*
 * Shows and hides the soft keyboard, and reports keyboard height changes to the event bus. Each UI
 * change runs on the platform UI thread. Height tracking keeps one global layout listener in
 * static fields. Every call to onKeyboardHeightChange first removes the previous listener, so at
 * most one is installed at a time, and offKeyboardHeightChange removes it. Heights are converted
 * to dp and posted only when they change.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONObject;

/**
 * 软键盘显示/隐藏，以及键盘高度变化监听（高度单位 dp，通过 YUEventType.KEYBOARD_HEIGHT_CHANGE 事件下发）
 */
public class KeybordUtil {

    /**
     * The view the current listener is attached to. Kept so the listener can later be removed from
     * the same observer.
     */
    private static View sDecorView;
    private static ViewTreeObserver.OnGlobalLayoutListener sLayoutListener;
    /**
     * The last height posted, in dp. The value -1 means nothing has been posted yet. Real heights
     * are never negative, so the first measurement is always posted.
     */
    private static int sLastHeight = -1;

    /**
     * 显示软键盘（作用于当前获得焦点的控件）
     */
    public static void showSoftKeybord(final Activity activity) {
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Falls back to the decor view when nothing has focus, so the input method still
                // has a view to target.
                View view = activity.getCurrentFocus();
                if (view == null) {
                    view = activity.getWindow().getDecorView();
                }
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT is a hint, so the system may decline to show the keyboard.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeybord(final Activity activity) {
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = activity.getCurrentFocus();
                if (view == null) {
                    view = activity.getWindow().getDecorView();
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding needs only the window token, so any view in the window works here.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * 监听键盘高度变化：高度改变时向监听者推送 {"height":dp}
     */
    public static void onKeyboardHeightChange(final Activity activity) {
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes any earlier listener first, so repeated calls do not stack listeners or
                // post duplicate events.
                removeLayoutListener();
                final View decorView = activity.getWindow().getDecorView();
                // Resets the height on each registration so the next layout posts even if the
                // height has not changed.
                sLastHeight = -1;
                sLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        // The keyboard height is taken as the part of the root view below the
                        // visible frame.
                        int keyboardPx = decorView.getRootView().getHeight() - rect.bottom;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView.getRootWindowInsets() != null) {
                            // On Android 6.0 and later, the stable bottom inset (such as a
                            // navigation bar) is subtracted so only the keyboard is counted.
                            keyboardPx -= decorView.getRootWindowInsets().getStableInsetBottom();
                        }
                        // Clamped so that layouts where the visible frame reaches past the root
                        // never report a negative height.
                        keyboardPx = Math.max(0, keyboardPx);
                        postHeight(keyboardPx, decorView.getResources().getDisplayMetrics().density);
                    }
                };
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(sLayoutListener);
                sDecorView = decorView;
            }
        });
    }

    /**
     * 键盘高度（px）变化时推送事件，未变化不推送
     */
    static void postHeight(int keyboardPx, float density) {
        // For example, 840 px at density 2.625 rounds to 320 dp. Comparison uses the rounded dp
        // value, so pixel changes that round to the same dp post nothing.
        final int height = Math.round(keyboardPx / density);
        if (height == sLastHeight) {
            return;
        }
        sLastHeight = height;
        // Each change posts a fresh handler that captures this height. Listeners receive status
        // "1", an empty message and {"height":dp}.
        YUEventBus.getInstance().postEvent(YUEventType.KEYBOARD_HEIGHT_CHANGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject eventObject, ICallback callback) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("height", height);
                    callback.run("1", "", data);
                } catch (Exception e) {
                    LogHelper.err(KeybordUtil.class, e.getMessage());
                }
            }
        });
    }

    /**
     * 取消键盘高度监听；参数中带 callbackid 时同时移除该事件监听
     */
    public static void offKeyboardHeightChange(String params) {
        // The layout listener is removed later on the UI thread. The event bus listener below is
        // removed right away on the calling thread.
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeLayoutListener();
            }
        });
        try {
            // A missing callbackid only skips listener removal. Parse failures are logged and do
            // not stop the layout listener removal already posted.
            JSONObject jsonObject = JsonHelper.parser(params);
            String callbackId = JsonHelper.getString(jsonObject, "callbackid", null);
            if (callbackId != null) {
                YUEventBus.getInstance().removeEventListener(callbackId);
            }
        } catch (Exception e) {
            LogHelper.err(KeybordUtil.class, e.getMessage());
        }
    }

    /**
     * Clears both fields even when nothing was attached, so a later registration starts clean.
     */
    private static void removeLayoutListener() {
        if (sDecorView != null && sLayoutListener != null) {
            sDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(sLayoutListener);
        }
        sDecorView = null;
        sLayoutListener = null;
    }
}
