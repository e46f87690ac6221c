/*
 * Builds the safe-area insets of the top recorded activity as JSON with left, right, top and
 * bottom. The top inset comes from the notch, read through the platform API on Android P and later
 * and through NotchTools before that. The bottom inset is replaced by the navigation bar height
 * whenever the device has a navigation bar.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.os.Build;

import fox.core.Platform;
import fox.core.util.DisplayUtil;
import fox.core.util.QueryNotchTool;
import fox.core.util.StatusBarUtil;

import notchtools.geek.com.notchtools.NotchTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeAreaInsetsUtil {
    public static JSONObject getSafeAreaInsets() {
        try {
            JSONObject jsonObj = new JSONObject();
            Activity activity = Platform.getInstance().getTopRecordActivity();
            //直接使用Android 提供的方式获取 刘海信息
            boolean hasNotchInScreen = QueryNotchTool.hasNotchInScreen(activity);
            JSONObject notch = new JSONObject();
            if (hasNotchInScreen) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    notch = StatusBarUtil.getSafeAreaInsets(activity);
                } else {
                    //使用开发的 api 进行获取 刘海高度
                    int notchHeight = NotchTools.getFullScreenTools().getNotchHeight(activity.getWindow());
                    notch.put("left", 0);
                    notch.put("right", 0);
                    notch.put("bottom", 0);
                    // Divided by the density (px per dp), so the inset is in dp, as on P and later.
                    notch.put("top", notchHeight / DisplayUtil.getDensityDpi());
                }
            } else {
                // Without a notch all four insets start at 0; bottom may still be set below.
                notch.put("left", 0);
                notch.put("right", 0);
                notch.put("top", 0);
                notch.put("bottom", 0);
            }
            boolean hasNavBar = StatusBarUtil.hasNavBar(activity);
            boolean isBottomBarShow = false;
            int navBarHeight = StatusBarUtil.getBottomNavigationBarHeight(activity);
            // bottom is overwritten even when a notch value was set. The bar only needs to exist,
            // not be visible, so isBottomBarShow reports visibility separately. For example, a 126
            // px bar with a density of 3 gives bottom 42.
            if (hasNavBar) {
                isBottomBarShow = StatusBarUtil.checkNavigationBarShow(activity, activity
                        .getWindow());
                notch.put("bottom", navBarHeight / DisplayUtil.getDensityDpi());
            }
            notch.put("isBottomBarShow", isBottomBarShow);

            return notch;
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
