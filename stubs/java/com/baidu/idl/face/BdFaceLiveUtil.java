// Stand-in for the Baidu face liveness SDK bridge (SDK not served by any registry). There is no
// liveness model: startCollect takes one picture through the host's camera app
// (ACTION_IMAGE_CAPTURE preview) and answers (1, "", Base64 of the JPEG), or (code != 1, reason, null).
package com.baidu.idl.face;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;

public class BdFaceLiveUtil {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NOT_INIT = -1;
    public static final int CODE_NO_PERMISSION = -2;
    public static final int CODE_CANCEL = -3;

    private static Context appContext;
    private static int collectSeq;

    public interface Callback {
        void on(int code, String msg, String data);
    }

    public static void initSdk(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The stand-in has no licence of its own to load. */
    public static void initLicense(Context context) {
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }

    public static void startCollect(Activity activity, Callback callback) {
        if (appContext == null || !(activity instanceof ComponentActivity)) {
            callback.on(CODE_NOT_INIT, "人脸识别未初始化", null);
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            callback.on(CODE_NO_PERMISSION, "没有相机权限", null);
            return;
        }
        final ActivityResultLauncher<Void>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "bdface_collect_" + (collectSeq++), new ActivityResultContracts.TakePicturePreview(), bitmap -> {
                    launcher[0].unregister();
                    if (bitmap == null) {
                        callback.on(CODE_CANCEL, "采集已取消", null);
                        return;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    callback.on(CODE_SUCCESS, "", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                });
        launcher[0].launch(null);
    }
}
