/*
 * Derives a launch-source label from an Android Intent. A non-web data URI takes precedence and
 * gives "barcode" or "scheme". Otherwise extras are checked in a fixed order: an explicit
 * "__launcher__" string, shortcut and barcode flags, then the "__start_from__" code table.
 */
package fox.core.proxy.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class LauncherUtil {

    public static String getLaunchType(Intent intent) {
        Intent it = intent;
        if (null == it) {
            return "default";
        }
        // Starts from "default", or from the "plus.runtime.launcher" extra when present. Any later
        // matching branch replaces it, and when none matches, that starting value is returned.
        String launchType = "default";
        Uri uri = it.getData();
        if (it.hasExtra("plus.runtime.launcher")) {
            launchType = it.getStringExtra("plus.runtime.launcher");
        }

        // An http or https data URI falls through to the extras checks, as if no URI were given.
        if (uri != null && !isNetworkUrl(uri.toString())) {
            if (it.getBooleanExtra("from_barcode", false)) {
                launchType = "barcode";
            } else {
                launchType = "scheme";
            }
        } else if (it.getExtras() != null) {
            if (!TextUtils.isEmpty(it.getStringExtra("__launcher__"))) {
                launchType = it.getStringExtra("__launcher__");
            } else if (it.getBooleanExtra("from_short_cut_start", false)) {
                launchType = "shortcut";
            } else if (it.getBooleanExtra("from_barcode", false)) {
                launchType = "barcode";
            } else if (it.getIntExtra("__start_from__", -1) == 3 || it.hasExtra("UP-OL-SU")) {
                launchType = "push";
            } else if (it.getIntExtra("__start_from__", -1) == 5) {
                launchType = "myapp";
            } else if (it.getIntExtra("__start_from__", -1) == 7) {
                launchType = "browser";
            } else if (it.getIntExtra("__start_from__", -1) == 8) {
                launchType = "favorite";
            } else if (it.getIntExtra("__start_from__", -1) == 9) {
                launchType = "engines";
            } else if (it.getIntExtra("__start_from__", -1) == 40) {
                launchType = "apush";
            } else if (it.getIntExtra("__start_from__", -1) == 10) {
                launchType = "speech";
            }
        }
        return launchType;
    }

    public static boolean isNetworkUrl(String msgData) {
        if (msgData == null || msgData.length() == 0) {
            return false;
        } else {
            return isHttpUrl(msgData) || isHttpsUrl(msgData);
        }
    }

    public static boolean isHttpUrl(String urls) {
        return (urls != null && urls.length() > 6 && "http://".equalsIgnoreCase(urls.substring(0, 7)));
    }

    public static boolean isHttpsUrl(String urls) {
        return (urls != null && urls.length() > 7 && "https://".equalsIgnoreCase(urls.substring(0,
                8)));
    }
}
