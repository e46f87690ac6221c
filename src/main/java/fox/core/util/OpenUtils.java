/*
 * Starts activities for links: a viewer for any url, or the in-app web container reached by a
 * fixed action and data URI.
 */
package fox.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开外部链接 / 应用内网页容器
 */
public class OpenUtils {

    private static final String WEB_ACTIVITY_ACTION = "action.fox.app.web";
    private static final String WEB_ACTIVITY_URI = "torlario://open.web";

    /**
     * 用系统浏览器（identity 不为空时由该包名的应用）打开 url
     */
    public static void openURL(Context context, String url, String identity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(identity)) {
            // Limits the intent to that package; if the package can't handle the url,
            // startActivity throws ActivityNotFoundException.
            intent.setPackage(identity);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 在应用内网页容器（WebViewActivity）打开 url
     */
    public static void openWeb(Context context, String url) {
        // Both the action and the data URI must match the container's intent filter for it to be
        // found.
        Intent intent = new Intent(WEB_ACTIVITY_ACTION, Uri.parse(WEB_ACTIVITY_URI));
        intent.putExtra("extra_key_start_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
