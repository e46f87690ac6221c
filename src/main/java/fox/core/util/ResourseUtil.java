/*
 * Looks up string resources through the platform application context. The varargs form fills
 * format placeholders via Context.getString.
 */
package fox.core.util;

import fox.core.Platform;

public class ResourseUtil {
    public static String getStringById(int id) {
        return Platform.getInstance().getApplicationContext().getString(id);
    }

    public static String getStringArgsById(int id, Object... formatArgs) {
        return Platform.getInstance().getApplicationContext().getString(id, formatArgs);
    }
}
