/*
 * Status bar, navigation bar and screen queries for an activity window. Appearance is set through
 * window flags and decor view system UI flags. setStatusBarMode and getDarkMode do their work on
 * the UI thread and answer through an ICallback with "0" as the first argument, while the other
 * methods return directly. Sizes come from platform dimension resources and fall back to 0 when
 * the resource is missing.
 */
package fox.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.obnozo.framework.callback.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态栏、导航栏工具
 */
public class StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag must be off and system bar backgrounds drawn by the window, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // ORs onto the current flags so the others stay set; the layout flags let content extend
        // under the status bar with stable insets.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 显示或隐藏状态栏
     */
    public static void showStatusBar(Activity activity, boolean show) {
        if (show) {
            // FLAG_FULLSCREEN hides the status bar, and clearing it shows the bar again.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 屏幕方向：Configuration.ORIENTATION_PORTRAIT(1) / ORIENTATION_LANDSCAPE(2)
     */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context.getResources(), "status_bar_height");
    }

    /**
     * 状态栏文字颜色："dark" 深色文字，"light" 浅色文字；在界面线程设置后回调 "0"
     */
    public static void setStatusBarMode(final Activity activity, final String mode, final ICallback callback) {
        // Posted to the UI thread because view flags must be changed there, so the callback fires
        // later on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = activity.getWindow().getDecorView();
                int flags = decorView.getSystemUiVisibility();
                // LIGHT_STATUS_BAR means a light bar with dark icons, so "dark" sets it; any other
                // value, not only "light", clears it.
                if ("dark".equals(mode)) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
                callback.run("0", "", "");
            }
        });
    }

    /**
     * 当前状态栏文字颜色，回调 {"style":"dark"|"light"}
     */
    public static void getDarkMode(final Activity activity, final ICallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
                JSONObject data = new JSONObject();
                try {
                    // The style is read back from the same flag, so it reports "dark" after
                    // setStatusBarMode with "dark".
                    data.put("style", (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0 ? "dark" : "light");
                } catch (JSONException e) {
                    // A JSON failure is logged, and the callback still fires with whatever data
                    // holds.
                    LogHelper.error(StatusBarUtil.class, e.getMessage(), e);
                }
                callback.run("0", "", data);
            }
        });
    }

    /**
     * 刘海区域（dp）：{left,right,top,bottom}，API 28 起由系统给出
     */
    public static JSONObject getSafeAreaInsets(Activity activity) throws JSONException {
        int left = 0, right = 0, top = 0, bottom = 0;
        // Below API 28, or with no insets or no cutout, all four sides stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                left = cutout.getSafeInsetLeft();
                right = cutout.getSafeInsetRight();
                top = cutout.getSafeInsetTop();
                bottom = cutout.getSafeInsetBottom();
            }
        }
        float density = activity.getResources().getDisplayMetrics().density;
        JSONObject notch = new JSONObject();
        // Pixels divided by density give dp: a 132 px top inset at density 3.0 gives 44.0.
        notch.put("left", left / density);
        notch.put("right", right / density);
        notch.put("top", top / density);
        notch.put("bottom", bottom / density);
        return notch;
    }

    /**
     * 设备是否有（虚拟）导航栏
     */
    public static boolean hasNavBar(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing resource has id 0 and reads as no navigation bar.
        return id != 0 && res.getBoolean(id);
    }

    /**
     * 底部导航栏高度（px）
     */
    public static int getBottomNavigationBarHeight(Activity activity) {
        // Reads the configured height whether or not the bar is showing.
        return getSystemDimen(activity.getResources(), "navigation_bar_height");
    }

    /**
     * 导航栏当前是否显示
     */
    public static boolean checkNavigationBarShow(Context context, Window window) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Only direct children of the decor view are checked; if there is no
        // navigationBarBackground child, the bar counts as hidden.
        for (int i = 0; i < decorView.getChildCount(); i++) {
            View child = decorView.getChildAt(i);
            if (child.getId() == android.R.id.navigationBarBackground) {
                return child.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    private static int getSystemDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // Looks the resource up by name in the "android" package and returns 0 when it is not
        // found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
