/*
 * Receives the bitmap once a web view capture has finished.
 */
package fox.core.view;

import android.graphics.Bitmap;

/**
 * webview截图完成回调
 */
public interface YuWebViewGetBitmapCallback {
    void onFinishGetBitmap(Bitmap bitmap);
}
