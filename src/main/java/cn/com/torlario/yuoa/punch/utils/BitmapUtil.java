/*
 * Shrinks a photo file in two decoding passes. The first pass reads only the image size. The
 * second decodes with a power-of-two sample size, and the result is written as JPEG at quality 80.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 打卡图片压缩
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 1280;//压缩后最长边（像素）
    private static final int QUALITY = 80;

    /**
     * 按采样率解码 srcPath，JPEG 压缩写入 destPath
     *
     * @return 压缩后的文件，源图无法解码时为 null
     */
    public static File compressImage(String srcPath, String destPath) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample until the longest side fits. A 4000x3000 image gives 4000/2=2000,
        // then 4000/4=1000, so the sample is 4. Integer division is used, so a 2561-pixel side
        // stops at sample 2 because 2561/2=1280.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return null;
        }
        File dest = new File(destPath);
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            bitmap.recycle();
        }
        return dest;
    }
}
