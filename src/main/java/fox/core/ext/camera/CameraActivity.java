/*
 * Takes one photo through the system camera. onCreate resolves the target path, creates a cache
 * file, shares it through FileProvider and launches the capture intent. onActivityResult decodes
 * that file, saves it to the target through BitmapUtil and returns a one-item path list. tmpFile
 * and targetPath are kept in the instance state, so the result can still be handled if the
 * activity is recreated while the camera is open; the capture is not relaunched then.
 */
package fox.core.ext.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照页：交给系统相机拍到缓存文件，再按 format 存到 path（目录时生成 <毫秒>.<格式>），
 * 结果 RESULT_OK + "deviceResult"（路径列表）；取消 RESULT_CANCELED；失败 ERROR
 */
public class CameraActivity extends Activity {

    /**
     * Both result codes are custom. ERROR, 2, differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int ERROR = 2;

    private File tmpFile;
    private String targetPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreated instance, restore both paths and wait for the pending result instead of
        // opening the camera again.
        if (savedInstanceState != null && savedInstanceState.getString("tmpFile") != null) {
            tmpFile = new File(savedInstanceState.getString("tmpFile"));
            targetPath = savedInstanceState.getString("targetPath");
            return;
        }
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        String format = intent.getStringExtra("format");
        if (format == null) {
            format = "JPG";
        }
        // A null path, a path ending in / or an existing directory becomes a directory target. For
        // example, a path of /sdcard/pics/ with format PNG gives /sdcard/pics/<millis>.png; a null
        // path uses the cache directory.
        if (path == null || path.endsWith("/") || new File(path).isDirectory()) {
            String dir = path == null ? getCacheDir().getAbsolutePath() : path;
            targetPath = new File(dir, System.currentTimeMillis() + "." + format.toLowerCase()).getAbsolutePath();
        } else {
            targetPath = path;
        }
        try {
            tmpFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider declared as <package>.core.fileProvider.
            // Otherwise getUriForFile throws, and the activity ends with ERROR.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".core.fileProvider", tmpFile);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 1 为前置摄像头，相机应用可忽略
            capture.putExtra("android.intent.extras.CAMERA_FACING", intent.getBooleanExtra("front", false) ? 1 : 0);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            LogHelper.err(CameraActivity.class, e.getMessage());
            finishWith(ERROR, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        try {
            // A missing or empty capture file counts as failure even when the camera reported OK.
            if (resultCode != RESULT_OK || !tmpFile.exists() || tmpFile.length() == 0) {
                throw new Exception("no picture");
            }
            // The requested format only shapes a generated file name; how the bitmap is encoded is
            // left to BitmapUtil.saveBitmap.
            BitmapUtil.saveBitmap(BitmapFactory.decodeFile(tmpFile.getAbsolutePath()), targetPath);
            ArrayList<String> result = new ArrayList<>();
            result.add(targetPath);
            finishWith(RESULT_OK, result);
        } catch (Exception e) {
            LogHelper.err(CameraActivity.class, e.getMessage());
            finishWith(ERROR, null);
        } finally {
            // The temporary capture is deleted on both the success and failure paths.
            tmpFile.delete();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tmpFile != null) {
            outState.putString("tmpFile", tmpFile.getAbsolutePath());
            outState.putString("targetPath", targetPath);
        }
    }

    /**
     * The Intent is always attached, but it carries deviceResult only on success.
     */
    private void finishWith(int code, ArrayList<String> paths) {
        Intent data = new Intent();
        if (paths != null) {
            data.putStringArrayListExtra("deviceResult", paths);
        }
        setResult(code, data);
        finish();
    }
}
