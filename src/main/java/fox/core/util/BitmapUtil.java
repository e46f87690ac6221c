package fox.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import fox.core.IBitmap;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 用 Glide 加载网络图片（宽高 px），结果回调到 callBack
     */
    public static void loadBitmapByGlide(Context context, String url, int width, int height, final IBitmap callBack) {
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callBack.bitMapCallBack(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callBack.bitMapFaildCallBack("load image failed: " + url);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
