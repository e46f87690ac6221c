/*
 * Gets an image from the camera or the system picker and saves a centered crop of it. onCreate
 * launches the source, and onActivityResult decodes the result. cropToRatio trims it, and
 * BitmapUtil writes it under _doc/crop, a path resolved by FileAccessor. A non-null tmpFile marks
 * a camera capture to decode; null means reading the returned content Uri.
 */
package fox.core.ext.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import fox.core.file.FileAccessor;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.InputStream;

/**
 * 裁剪页：cropType 0 由系统相机拍照、1 从相册选图，按 ratio（"宽:高"，缺省不限）居中裁剪，
 * 存到 _doc/crop/<毫秒>.jpg，结果 RESULT_OK + "cropPath"；取消或失败 RESULT_CANCELED
 */
public class CropImageActivity extends Activity {

    private static final int REQUEST_IMAGE = 1;

    private File tmpFile;
    private String ratio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check, so the ratio is available after recreation too; it comes
        // from the launching intent.
        ratio = getIntent().getStringExtra("ratio");
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("tmpFile") != null) {
                tmpFile = new File(savedInstanceState.getString("tmpFile"));
            }
            // On recreation nothing is relaunched, and the pending result is handled using the
            // restored tmpFile.
            return;
        }
        Intent intent;
        if (getIntent().getIntExtra("cropType", 0) == 0) {
            tmpFile = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".core.fileProvider", tmpFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tmpFile != null) {
            outState.putString("tmpFile", tmpFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK) {
            if (tmpFile != null) {
                bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
                // The capture file is deleted once decoding has been tried, whether or not it
                // produced a bitmap.
                tmpFile.delete();
            } else if (data != null && data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    LogHelper.err(CropImageActivity.class, e.getMessage());
                }
            }
        }
        // A cancel, an image that won't decode and a failed stream all end here with
        // RESULT_CANCELED.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            String path = FileAccessor.getInstance().convert2AbsFullPath("_doc/crop/" + System.currentTimeMillis() + ".jpg");
            BitmapUtil.saveBitmap(cropToRatio(bitmap), path);
            Intent result = new Intent();
            result.putExtra("cropPath", path);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            LogHelper.err(CropImageActivity.class, e.getMessage());
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 按 "宽:高" 从中间裁出最大区域；ratio 为空或不合法时原样返回
     */
    private Bitmap cropToRatio(Bitmap bitmap) {
        if (TextUtils.isEmpty(ratio) || !ratio.contains(":")) {
            return bitmap;
        }
        try {
            // Limit -1 keeps trailing empty parts. So "4:" gives an empty second part, and the
            // resulting NumberFormatException is caught below. Parts after the second are ignored.
            String[] parts = ratio.split(":", -1);
            double r = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
            // Rejects ratios such as 0:4 (zero), 4:0 (infinite) and 0:0 (NaN), keeping the image
            // uncropped.
            if (r <= 0 || Double.isInfinite(r) || Double.isNaN(r)) {
                return bitmap;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            // Start from the full width; if the implied height is taller than the image, fit the
            // full height instead. For example, 4000x3000 at 1:1 first gives height 4000 > 3000,
            // so the result is a 3000x3000 crop starting at x = 500.
            int cropHeight = (int) Math.round(width / r);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) Math.round(height * r);
            }
            // The offsets center the crop. Math.max stops createBitmap from receiving a zero size
            // when rounding gives 0.
            return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    Math.max(1, cropWidth), Math.max(1, cropHeight));
        } catch (NumberFormatException e) {
            return bitmap;
        }
    }
}
