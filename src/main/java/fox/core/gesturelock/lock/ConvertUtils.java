/*
 * Converts dp to pixels by multiplying by display density; for example, 3 dp at density 2.0 gives
 * 6 px.
 */
package fox.core.gesturelock.lock;

import android.content.Context;

public class ConvertUtils {

    /**
     * dp 转 px
     */
    public static float dp2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }
}
