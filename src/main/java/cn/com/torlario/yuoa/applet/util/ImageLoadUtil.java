/*
 * Wraps Glide calls that load images into ImageViews, choosing the default app icon or a
 * caller-given drawable as the fallback.
 */
package cn.com.torlario.yuoa.applet.util;

import android.content.Context;
import android.widget.ImageView;

import cn.com.torlario.yuoa.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoadUtil {


    /**
     * The default app icon shows while loading and also replaces a failed or null URL.
     */
    public static void load(Context context, ImageView iv, String url) {
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.ic_default_app)
                .error(R.mipmap.ic_default_app)
                .into(iv);
    }

    /**
     * The same as load, but the placeholder and error image are the drawable the caller passes in.
     */
    public static void loadAvatar(Context context, ImageView iv, String url, int def_ic) {
        Glide.with(context)
                .load(url)
                .placeholder(def_ic)
                .error(def_ic)
                .into(iv);
    }
    public static void loadRoadImage(Context context, ImageView iv, int resId) {

    }

    /**
     * The resource is set directly after the Glide request, so the view shows it right away
     * instead of waiting for Glide's async load.
     */
    public static void load(Context context, ImageView iv, int resId) {
        Glide.with(context)
                .load(resId)
                .into(iv);
        iv.setImageResource(resId);
    }

    /**
     * Only the decoded resource is kept in the disk cache, not the original data, and the error
     * drawable is used when the load fails.
     */
    public static void loadUrl(Context context, ImageView iv, String url, int defImg) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(defImg)
                .into(iv);
    }
}
