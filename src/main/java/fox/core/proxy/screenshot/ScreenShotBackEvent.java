/*
 * A plain holder for a page screenshot result. toString prints the code, message and path, but not
 * the bitmap.
 */
package fox.core.proxy.screenshot;

import android.graphics.Bitmap;

/**
 * 网页截图结果事件（EventBus）
 */
public class ScreenShotBackEvent {
    public String code;
    public String msg;
    public String path;
    public Bitmap bitmap;

    @Override
    public String toString() {
        return "code=" + code + " msg=" + msg + " path=" + path;
    }
}
