/*
 * Returns true only for a non-null intent that the platform context's PackageManager resolves to a
 * default-category activity.
 */
package fox.core.util;

import android.content.Intent;
import android.content.pm.PackageManager;

import fox.core.Platform;

public class IntentUtils {
    public static boolean isIntentAvaileble(Intent intent) {
        return intent != null && Platform.getInstance().getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
