/*
 * Loads, saves, joins, recompresses, encodes and watermarks images. Loading runs asynchronously
 * through Glide and reports to an IBitmap callback. The file helpers decode with BitmapFactory,
 * change the bitmap in memory and write it back over the same path. addWatermark writes through
 * saveBitmap, so its output format follows the path suffix.
 */
package fox.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import fox.core.IBitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 用 Glide 加载网络图片（宽高 px），结果回调到 callBack
     */
    public static void loadBitmapByGlide(Context context, String url, int width, int height, final IBitmap callBack) {
        // The application context ties the request to the app's lifetime rather than one activity.
        // The CustomTarget size asks Glide for a bitmap of width by height pixels.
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

    /**
     * 保存图片到 absPath，格式按后缀（.png 为 PNG，其余 JPEG），父目录不存在时创建
     */
    public static void saveBitmap(Bitmap bitmap, String absPath) throws Exception {
        File file = new File(absPath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The suffix test ignores case: "a.PNG" saves as PNG, while "a.jpg" and "a.webp" both save
        // as JPEG.
        Bitmap.CompressFormat format = absPath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            out.flush();
        }
    }

    /**
     * 上下拼接两张图片（长截图），top 为空时返回 bottom
     */
    public static Bitmap addBitmap(Bitmap top, Bitmap bottom) {
        // A null top lets a caller build a strip from nothing: the first call returns bottom
        // itself, not a copy.
        if (top == null) {
            return bottom;
        }
        // Width is the wider of the two, height is their sum, and the config comes from top. For
        // example, 1080x1920 over 720x500 gives 1080x2420, with bottom drawn at y=1920 and the 360
        // px to its right left undrawn.
        Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), top.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    /**
     * 图片格式：png、webp，其余按 jpg
     */
    public static Bitmap.CompressFormat getCompressFormat(String format) {
        // The match ignores case; a null or unknown name falls through to JPEG.
        if ("png".equalsIgnoreCase(format)) {
            return Bitmap.CompressFormat.PNG;
        }
        if ("webp".equalsIgnoreCase(format)) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 压缩图片到 maxKB 以内（逐步降低质量），覆盖原文件
     */
    public static void compressImage(String path, Bitmap.CompressFormat format, int maxKB) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new Exception("not an image: " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, out);
        // Size is checked in whole KB by integer division, and quality drops by 10 per pass, never
        // below 10. For example, with maxKB 200 it tries 90, 80 and so on, stopping once size/1024
        // is at most 200, or at 10 even if the file is still larger.
        while (out.size() / 1024 > maxKB && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        // The source is overwritten only after the last pass, from that pass's buffered bytes.
        try (FileOutputStream file = new FileOutputStream(path)) {
            out.writeTo(file);
        }
    }

    /**
     * 按比例缩小图片并以给定质量（0-100）存为 jpg，覆盖原文件
     */
    public static void compressImage(String path, double scale, double quality) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new Exception("not an image: " + path);
        }
        // Each side is truncated but kept at least 1 px: 4000x3000 at scale 0.25 becomes 1000x750.
        // Quality 85.9 is cast down to 85.
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream file = new FileOutputStream(path)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, (int) quality, file);
        }
    }

    /**
     * 读取图片文件为 Base64 文本（NO_WRAP），读取失败返回空串
     */
    public static String imageToBase64(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any read error is logged and reported as "", so callers can't tell a failed read
            // from an empty file.
            LogHelper.error(BitmapUtil.class, e.getMessage(), e);
            return "";
        }
    }

    /**
     * 在图片上逐行绘制水印文字（左上角从 x、y 开始，单位 px），覆盖原文件；
     * textSize 不大于 0 时按图片宽度的 1/20 取字号
     */
    public static void addWatermark(String path, String[] watermarks, float x, float y, float textSize) throws Exception {
        Bitmap source;
        try (FileInputStream in = new FileInputStream(path)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new Exception("not an image: " + path);
        }
        // Decoded bitmaps may be immutable and a Canvas needs a mutable one, so the text is drawn
        // on an ARGB_8888 copy.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        // With no size given, the text is 1/20 of the width but at least 12 px: 1080 px wide gives
        // 54, and 200 px wide gives 12.
        paint.setTextSize(textSize > 0 ? textSize : Math.max(12f, bitmap.getWidth() / 20f));
        paint.setShadowLayer(2f, 1f, 1f, android.graphics.Color.BLACK);
        float lineHeight = paint.getFontSpacing();
        // ascent is negative, so the first baseline sits below y and the tops of the letters line
        // up with y. Later lines move down by the font spacing.
        float baseline = y - paint.ascent();
        for (String text : watermarks) {
            canvas.drawText(text, x, baseline, paint);
            baseline += lineHeight;
        }
        saveBitmap(bitmap, path);
    }
}
