/*
 * Reads a string resource from the platform application context, and returns an empty string
 * instead of throwing when no context is available.
 */
package fox.core.util;

import android.content.Context;

import androidx.annotation.StringRes;

import fox.core.Platform;

public class StringResUtil {

    public static String getResString(@StringRes int resId) {
        Context context=Platform.getInstance().getApplicationContext();
        if (context != null) {
            return context.getString(resId);
        }
        return "";
    }
}
