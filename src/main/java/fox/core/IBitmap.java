/*
 * Receives either the loaded Bitmap or an error message for one load.
 */
package fox.core;

import android.graphics.Bitmap;

/**
 * 图片加载结果回调
 */
public interface IBitmap {
    void bitMapCallBack(Bitmap bitmap);

    void bitMapFaildCallBack(String errMsg);
}
