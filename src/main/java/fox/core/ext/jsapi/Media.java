/*
 * Exposes media features to a script bridge: photo capture, video recording, gallery picking,
 * image preview, saving to the system gallery, camera info, Base64 encoding and cropping. Each
 * entry point parses a JSON parameter string, checks it with a helper, asks for runtime
 * permissions through PermissionHelper, then starts a helper screen whose result comes back
 * through a ResultCallBack. Outcomes are reported through ICallback.run(code, message, data),
 * where "0" means success, "2" a generic error, and other codes specific failures. Photo and video
 * capture share one static Mutex, obtained after permission is granted and released in both result
 * paths. Saving runs save, then savePicture2Gallery, then a pooled worker, then getBitmapByPath,
 * then a writer chosen by API level.
 */
package fox.core.ext.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode.BridgeCode;
import fox.core.ext.R;
import fox.core.ext.jsapi.mediahelper.CameraHelper;
import fox.core.ext.jsapi.mediahelper.CameraParam;
import fox.core.ext.jsapi.mediahelper.CropImageHelper;
import fox.core.ext.jsapi.mediahelper.PickHelper;
import fox.core.ext.jsapi.mediahelper.PreviewImageHelper;
import fox.core.ext.jsapi.mediahelper.VideoHelper;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ResultCallBack;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;
import fox.core.util.Mutex;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import notchtools.geek.com.notchtools.helper.DeviceBrandTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media {

    /**
     * Used as the task name when the gallery save is queued on YuExecutors.
     */
    private static final String TAG = "Media";

    /**
     * Only this exact value makes pick single-select; the default "multiple" and any other value
     * make it multi-select.
     */
    private static final String SINGLE_CHOICE = "1";  //单选
    /**
     * obtain() returns false while a capture is in progress. A rejected call only logs and returns
     * without running its callback, so every result path must release the mutex or later captures
     * are dropped.
     */
    private static Mutex mutex = new Mutex(); // 每次调用新建 Media，互斥须跨实例


    /**
     * 调用系统拍照
     */
    public void captureImage(String param, final ICallback callback) throws JSONException {
        // The parse happens before any permission prompt, so a JSONException from bad input
        // reaches the caller directly.
        JSONObject jsonParam = JsonHelper.parser(param);
        final CameraParam cameraParam = new CameraParam(jsonParam, 1);
        // Invalid parameters are rejected with 53002 before the user is asked for any permission.
        if (!CameraHelper.checkParam(cameraParam)) {
            callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                // The mutex is taken only after permission is granted, so a declined prompt never
                // leaves it held.
                if (!mutex.obtain()) {
                    LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_repeat_call));
                    return;
                }
                LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_start_call));
                CameraHelper.openCamera(cameraParam, new ResultCallBack() {
                    @Override
                    public void onActivityResult(String key, int requestCode, int resultCode, Intent data) {
                        // Releasing comes first, before any branch, so cancel, failure and success
                        // all free the mutex for the next capture.
                        mutex.release();
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                        } else if (resultCode == Activity.RESULT_OK) {
                            // The camera screen returns its file paths under "deviceResult". Each
                            // path is passed to compressImage with the requested max size and
                            // format before the list is converted using the size type.
                            ArrayList<String> resultStringArray = data.getStringArrayListExtra("deviceResult");
                            if (resultStringArray != null && resultStringArray.size() > 0) {
                                for (int i = 0; i < resultStringArray.size(); i++) {
                                    CameraHelper.compressImage(resultStringArray.get(i), cameraParam.getMaxSize(), cameraParam.getFormat());
                                }
                                callback.run("0", StringResUtil.getResString(R.string.status_success), CameraHelper.convertResultToJsonObject(resultStringArray, cameraParam.getSizeType()));
                            } else {
                                // A successful result with no paths still reports success, with
                                // empty data.
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            }
                        } else {
                            // Any result code other than cancelled or OK is reported as a capture
                            // failure.
                            callback.run("53001", StringResUtil.getResString(R.string.proxy_camera_capture_fail), "");
                        }
                    }

                    @Override
                    public void onError(String key, String msg) {
                        // The error path also releases the mutex, so a failed launch does not
                        // block later captures.
                        mutex.release();
                        callback.run("2", msg, "");
                    }
                });
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };
        // Only the camera permission is requested. The second argument is the label shown for it.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * 视频录制
     */
    public void startVideoCapture(String params, final ICallback callback) throws JSONException {
        JSONObject jsonParam = JsonHelper.parser(params);
        // Same parameter class as captureImage but built with 2 instead of 1, and validated by
        // VideoHelper instead of CameraHelper.
        final CameraParam cameraParam = new CameraParam(jsonParam,2);
        if (!VideoHelper.checkParam(cameraParam)) {
            callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }
        PermissionCallback permissionCallback = new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] permissions) {
                // Shares the capture mutex, so a video recording and a photo capture cannot both
                // be running.
                if (!mutex.obtain()) {
                    LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_repeat_call));
                    return;
                }
                LogHelper.info(Media.class, StringResUtil.getResString(R.string.proxy_camera_start_call));
                VideoHelper.openVideo(cameraParam,  new ResultCallBack() {
                    @Override
                    public void onActivityResult(String key, int requestCode, int resultCode, Intent data) {
                        mutex.release();
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                        } else if (resultCode == Activity.RESULT_OK) {
                            // Video returns a single path string rather than a list, and it is not
                            // compressed.
                            String resultString = data.getStringExtra("deviceResult");
                            if(!TextUtils.isEmpty(resultString)){
                                callback.run("0", StringResUtil.getResString(R.string.status_success), VideoHelper.convertResultToJsonObject(resultString));
                            }else {
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            }
                        }else {
                            callback.run("53001", StringResUtil.getResString(R.string.proxy_camera_capture_fail), "");
                        }
                    }

                    @Override
                    public void onError(String key, String msg) {
                        mutex.release();
                        callback.run("2", msg, "");
                    }
                });
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };
        // The label array is parallel to the permission array: audio first, then camera.
        PermissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 
                new String[]{StringResUtil.getResString(R.string.record_audio), StringResUtil.getResString(R.string.camera)}, permissionCallback);
    }


    /**
     * 调用photo selector插件获取图片
     */
    public void pick(String param, final ICallback callback) throws JSONException {
        JSONObject jsonParam = JsonHelper.parser(param);

        //type
        String pickType = JsonHelper.getString(jsonParam, "pickType", "multiple");
        // Worked example: pickType "1" gives false (single), while a missing key gives "multiple"
        // and so true.
        final boolean multiSelect = SINGLE_CHOICE.equals(pickType) ? false : true;

        JSONObject extraInfo = jsonParam.optJSONObject("options");
        if (extraInfo == null) {
            extraInfo = new JSONObject();
        }
        //maximum
        String maximumStr = JsonHelper.getString(extraInfo, "maximum", "9");
        // An explicitly empty value falls back to the same default of 9 as a missing key.
        if (TextUtils.isEmpty(maximumStr)) {
            maximumStr = "9";
        }
        // A non-numeric maximum such as "abc" leaves -1 here, and PickHelper.checkParam then
        // decides whether that is acceptable.
        int tempMax = -1;
        try {
            tempMax = Integer.valueOf(maximumStr);
        } catch (NumberFormatException e) {
        }

        // filters
        String tempFilters = JsonHelper.getString(extraInfo, "filter", "image");
        if (TextUtils.isEmpty(tempFilters)) {
            tempFilters = "image";
        }

        //filenames
        String temFilename = JsonHelper.getString(extraInfo, "filename", "_doc/gallery/");
        if (TextUtils.isEmpty(temFilename)) {
            temFilename = "_doc/gallery/";
        }
        // Paths starting with an underscore are treated as app-relative and turned into absolute
        // paths; other paths are used as given.
        if (temFilename.startsWith("_")) {
            temFilename = FileAccessor.getInstance().convert2AbsFullPath(temFilename);
        }

        //sizetypes
        String temSizeType = JsonHelper.getString(extraInfo, "sizeType", PickHelper.DEFAULT_SIZE_TYPE);
        if (TextUtils.isEmpty(temSizeType)) {
            temSizeType = PickHelper.DEFAULT_SIZE_TYPE;
        }

        //maxSize
        int maxSize = JsonHelper.getInt(extraInfo, "maxSize", -1);

        // 参数校验
        if (!PickHelper.checkParam(tempMax, tempFilters, temFilename, temSizeType)) {
            callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }
        // Copies into final locals so the anonymous callbacks below can capture them.
        final int finalTempMax = tempMax;
        final String finalTempFilters = tempFilters;
        final String finalTemSizeType = temSizeType;
        final String finalTemFilename = temFilename;
        try {
            PermissionCallback permissionCallback =new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    try {
                        // Picking starts only after storage permission is granted, using the
                        // computed select mode, limit and filter.
                        PickHelper.picSelect(multiSelect, finalTempMax, finalTempFilters, new ResultCallBack() {
                            @Override
                            public void onActivityResult(String key, int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_CANCELED) {
                                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                } else if (resultCode == Activity.RESULT_OK) {
                                    // The selector returns chosen paths under "select_result".
                                    final ArrayList<String> resultStringArray = data.getStringArrayListExtra("select_result");
                                    if (resultStringArray != null && resultStringArray.size() > 0) {
                                        // Copying into the sandbox directory runs on a pooled
                                        // thread named "pick", so the success callback fires off
                                        // the calling thread.
                                        YuExecutors.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                //copy到沙盒
                                                String absFilePath = FileAccessor.getInstance().convert2AbsFullPath(finalTemFilename);
                                                ArrayList<String> targetFiles = PickHelper.copyToSandboxDir(absFilePath, resultStringArray);
                                                callback.run("0", StringResUtil.getResString(R.string.status_success), PickHelper.convertPicSelectorResultToJsonObject(targetFiles, finalTemSizeType,maxSize));
                                            }
                                        },"pick");


                                    } else {
                                        // An OK result with nothing selected is reported as a
                                        // cancel, unlike captureImage, which reports success with
                                        // empty data.
                                        callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                    }
                                }
                            }

                            @Override
                            public void onError(String key, String msg) {
                                callback.run("2", msg, "");
                            }
                        });
                    } catch (Exception e) {
                        LogHelper.err(Media.class, e.getMessage());
                        callback.run("2", e.getMessage(), "");
                    }
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    callback.run("52002", StringResUtil.getResString(R.string.proxy_camera_pick_unauthorized), "");
                }
            } ;
            // Picking is gated on write-storage permission. A decline is reported with 52002.
            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception e) {
            LogHelper.err(Media.class, e.getMessage());
            String m = e.getMessage();
            callback.run("2", m, "");
        }
    }


    /**
     * Opens a full-screen viewer over the given images and reports which image the user tapped or
     * long-pressed.
     */
    public void previewImage(String param, final ICallback callback) throws JSONException {
        JSONObject jsonParam = JsonHelper.parser(param);
        // current is 1-based. A missing or empty value means the first image.
        String currentStr = JsonHelper.getString(jsonParam, "current", "");
        if (TextUtils.isEmpty(currentStr)) {
            currentStr = "1";
        }
        // An unparsable current leaves -1 for PreviewImageHelper.checkParam to judge.
        int current = -1;
        try {
            current = Integer.parseInt(currentStr);
        } catch (Exception e) {
            LogHelper.err(Media.class, e.getMessage());
        }
        JSONArray urlsJSONArray = null;
        // getJSONArray throws when "urls" is absent or not an array. That is logged, and the null
        // array is then caught by the check below.
        try {
            urlsJSONArray = jsonParam.getJSONArray("urls");
        } catch (JSONException e) {
            LogHelper.err(Media.class, e.getMessage());
        }
        //至少要一张图
        if (null == urlsJSONArray || urlsJSONArray.length() < 1) {
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        if (urlsJSONArray != null && urlsJSONArray.length() > 0) {
            for (int i = 0; i < urlsJSONArray.length(); i++) {
                // Each entry is cast to String. Underscore-prefixed entries are resolved to
                // absolute paths, and all other entries keep their original form.
                String url = (String) urlsJSONArray.get(i);
                if (url != null && url.startsWith("_")) {
                    url = FileAccessor.getInstance().convert2AbsFullPath(url);
                }
                urls.add(url);
            }
        }
        //indicator
        String indicator = JsonHelper.getString(jsonParam, "indicator", "default");
        if (TextUtils.isEmpty(indicator)) {
            indicator = "default";
        }
        if (!PreviewImageHelper.checkParam(current, indicator, urls)) {
            callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }
        // Converts current to the 0-based index the helper expects: current 1 opens index 0,
        // current 3 opens index 2.
        PreviewImageHelper.previewImageGo(current - 1, urls, indicator, new ResultCallBack() {
            @Override
            public void onActivityResult(String key, int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                    return;
                }
                // Both extras default to -1. If neither is present, the viewer was closed without
                // a gesture, and that is reported as a cancel.
                int tapIndex = data.getIntExtra("click_index", -1);
                int longClickIndex = data.getIntExtra("long_click_index", -1);
                if (tapIndex == -1 && longClickIndex == -1) {
                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                } else {
                    //event
                    JSONObject dataEvent = new JSONObject();
                    // A tap wins if both are set. Taps are reported as "tapIndex" and long presses
                    // as "index".
                    if (tapIndex != -1) {
                        try {
                            dataEvent.put("tapIndex", tapIndex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (longClickIndex != -1) {
                        try {
                            dataEvent.put("index", longClickIndex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.run("0", StringResUtil.getResString(R.string.status_success), dataEvent);

                }
            }

            @Override
            public void onError(String key, String msg) {
                callback.run("2", msg, "");
            }
        });
    }

    /**
     * Entry point for saving an image to the system gallery. The actual work starts only after
     * write-storage permission is granted.
     */
    public static void save(final String path, final ICallback callback) {
        try {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    savePicture2Gallery(path, callback);
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    // A declined storage permission is reported with the generic code 2 rather
                    // than a specific one.
                    callback.run("2", StringResUtil.getResString(R.string.proxy_storage_need_permision), "");
                }
            };
            PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception e) {
            String m = e.getMessage();
            callback.run("2", m, "");
        }
    }

    /**
     * Checks the input on the calling thread, then decodes and writes the image on a pooled
     * worker. The callback is therefore run from that worker.
     */
    private static void savePicture2Gallery(final String inputPath, final ICallback callback) {
        final Context context = Platform.getInstance().getContext();
        // A null or empty path is rejected with 65003 before anything touches the file system.
        if (TextUtils.isEmpty(inputPath)) {
            callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
            return;
        }
        String fileName;
        String imagePath = inputPath;
        if (imagePath != null) {
            // Unlike pick and imageBase64, the path is converted to absolute form whether or not
            // it starts with an underscore.
            imagePath = FileAccessor.getInstance().convert2AbsFullPath(imagePath);
            File localFile = new File(imagePath);
            // The source must exist on disk. Otherwise 65001 is reported and nothing is queued.
            if (!localFile.exists()) {
                callback.run("65001", StringResUtil.getResString(R.string.proxy_picture_resource_notexist), "");
                return ;
            }
            // The saved gallery entry reuses the source file's name.
            fileName = localFile.getName();
        } else {
            //提供一个文件名
            fileName = System.currentTimeMillis() + ".jpg";
        }
        // 首先保存图片
        final String finalFileName = fileName;
        final String finalImagePath = imagePath;
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without mounted external storage, nothing can be written, so 65002 is reported
                // immediately.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                    return;
                }
                Uri uri;
                // getBitmapByPath already reports its own error, so a null bitmap returns here
                // without a second callback.
                Bitmap bmp = getBitmapByPath(context, finalImagePath, callback);
                if (null == bmp) {
                    return;
                }

                // API 29 and later write through a MediaStore insert under a relative path. Older
                // releases write a file directly and then register it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = toGalleryUpponQ(bmp, finalFileName, context, callback);
                } else {
                    uri = toGalleryDownwardQ(bmp, finalFileName, callback);
                }
                try {
                    if (null == uri) {
                        callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                    } else {
                        //event
                        JSONObject dataEvent = new JSONObject();
                        JSONObject dataPath = new JSONObject();
                        dataPath.put("originalFilename", finalFileName);
                        // The reported size is the decoded bitmap's in-memory byte count, not the
                        // file size. For example, a 100x100 ARGB_8888 bitmap gives 100*100*4 =
                        // 40000, reported as "40000B".
                        dataPath.put("size", (bmp.getByteCount() + "") + "B");
                        // The Uri object itself is stored. JSON serialization renders it through
                        // its toString.
                        dataPath.put("url", uri);
                        dataEvent.put("event", dataPath);
                        callback.run("0", StringResUtil.getResString(R.string.status_success), dataEvent);
                    }
                    // The bitmap is recycled only after the callback has read its byte count.
                    if (null != bmp && !bmp.isRecycled()) {
                        //保存完毕，回收bitmap
                        bmp.recycle();
                    }
                } catch (Exception e) {
                    callback.run("65002", StringResUtil.getResString(R.string.proxy_picture_save_fail), "");
                }

            }
        }, TAG);

    }

    /**
     * Blocks on Glide's future to decode the full-size image, so it must run on a background
     * thread, as savePicture2Gallery does. On failure it reports code 2 itself and returns null.
     */
    private static Bitmap getBitmapByPath(Context context, String finalImagePath, ICallback callback) {
        try {
            Bitmap bmp;
            bmp = Glide.with(context).asBitmap().load(finalImagePath).centerCrop().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            return bmp;
        } catch (ExecutionException e) {
            callback.run("2", e.getMessage(), "");

        } catch (InterruptedException e) {
            callback.run("2", e.getMessage(), "");
            // Restores the interrupt flag that was cleared when InterruptedException was thrown.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG into the public DCIM tree, registers it with MediaStore, and
     * asks the media scanner to index it. Returns the file Uri, or null on failure.
     */
    private static Uri toGalleryDownwardQ(Bitmap bmp, String finalFileName, ICallback callback) {

        //首先保存图片
        String storePath;
        // MIUI and Huawei devices get DCIM/Camera. All other devices write directly into DCIM.
        if (DeviceBrandTools.getInstance().isMiui()) {
            storePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + finalFileName;
        } else if (DeviceBrandTools.getInstance().isHuaWei()) {
            storePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + finalFileName;
        } else {
            storePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + finalFileName;
        }

        File appDir = new File(storePath);
        // An existing file with the same name is deleted first, so the new image replaces it.
        if (appDir.exists()) {
            appDir.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(appDir);
            // JPEG at quality 100. The stream is flushed before the finally block closes it.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 其次把文件插入到系统图库
        try {
            // insertImage adds a separate MediaStore entry from the written file. If the file
            // cannot be found, the whole save is treated as failed.
            MediaStore.Images.Media.insertImage(Platform.getInstance().getApplicationContext().getContentResolver(), appDir.getAbsolutePath(), finalFileName, null);
        } catch (FileNotFoundException e) {
            return null;
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(appDir);
        intent.setData(uri);
        Platform.getInstance().getApplicationContext().sendBroadcast(intent);
        return uri;

    }

    /**
     * Creates a MediaStore row under DCIM/Camera and streams the bitmap into it as PNG. Returns
     * the content Uri, or null if the row could not be created or written.
     */
    private static Uri toGalleryUpponQ(Bitmap bmp, String finalFileName, Context context, ICallback callback) {
        //适配Q
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "image");
        // Everything from the first dot onward is dropped: "photo.jpg" becomes "photo", and
        // "a.b.jpg" becomes "a".
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, finalFileName.split("\\.")[0]);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // 插入图片信息
        Uri uri = resolver.insert(external, values);
        // 保存图片
        OutputStream os = null;
        if (null != uri) {
            try {
                os = resolver.openOutputStream(uri);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
            } catch (IOException e) {
                // A failed write deletes the half-created row so no empty gallery entry remains.
                resolver.delete(uri, null, null);
                uri = null;
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Requests camera permission first and only parses the parameters after it is granted. Parse
     * errors there are reported with code 2, not thrown.
     */
    public static void getCamera(final String jsonParam, final ICallback callback){

        PermissionCallback permissionCallback = new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] permissions) {
                try {
                    JSONObject jsonObject = JsonHelper.parser(jsonParam);
                    String indexStr = JsonHelper.getString(jsonObject, "index", "");
                    // A missing or empty index means camera 1. checkIndex validates the string
                    // before it is parsed.
                    if (TextUtils.isEmpty(indexStr)) {
                        indexStr = "1";
                    }
                    if (!CameraHelper.checkIndex(indexStr)) {
                        callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
                        return;
                    }
                    // Starts at 1 so that a parse failure after checkIndex still yields a usable
                    // index.
                    int index = 1;
                    try {
                        index = Integer.parseInt(indexStr);
                    } catch (NumberFormatException e) {
                    }
                    MediaCameraManager mMgr = new MediaCameraManager(index);
                    JSONObject jsonObject1 = new JSONObject();
                    // The camera description from MediaCameraManager is returned under the key
                    // "Camera".
                    jsonObject1.put("Camera", mMgr.getJsCamera());
                    callback.run("0", StringResUtil.getResString(R.string.status_success), jsonObject1);
                } catch (JSONException e) {
                    callback.run("2", e.getMessage(), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52001", StringResUtil.getResString(R.string.proxy_camera_no_permission), "");
            }
        };

        PermissionHelper.requestPermissions(new String[] {Manifest.permission.CAMERA}, StringResUtil.getResString(R.string.camera), permissionCallback);
    }

    /**
     * Runs synchronously on the caller's thread with no permission request. It encodes the whole
     * file and returns it under "imageBase64".
     */
    public static void imageBase64(String path, final ICallback callback) {
        try {
            if (TextUtils.isEmpty(path)) {
                callback.run("65003", StringResUtil.getResString(R.string.proxy_picture_mast_param_empty), "");
                return;
            }
            String imagePath = path;
            // Only underscore-prefixed paths are resolved. Other paths are used exactly as given.
            if (imagePath.startsWith("_")) {
                imagePath = FileAccessor.getInstance().convert2AbsFullPath(path);
            }
            File localFile = new File(imagePath);
            // A missing file is reported as a parameter error, 53002, unlike the save path, which
            // uses 65001.
            if (!localFile.exists()) {
                callback.run("53002", StringResUtil.getResString(R.string.proxy_param_error), "");
                return;
            }

            String base64 = BitmapUtil.imageToBase64(imagePath);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imageBase64", base64);

            callback.run("0", StringResUtil.getResString(R.string.status_success), jsonObject);
        } catch (JSONException e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    public static void cropImage(String param, final ICallback callback) throws JSONException {
        // With no param at all, the crop type is 1. With a param that omits "type", it becomes 0.
        // For example, "" gives 1, while "{}" gives 0.
        int cropType = 1;
        String ratio = "";
        if (!TextUtils.isEmpty(param)) {
            JSONObject json = JsonHelper.parser(param);
            String type = JsonHelper.getString(json, "type", "0");
            // Only "0" and "1" are accepted, so the parseInt below cannot fail.
            if (!"0".equals(type) && !"1".equals(type)) {
                callback.run("65004", StringResUtil.getResString(R.string.proxy_param_error), "");
                return;
            } else {
                cropType = Integer.parseInt(type);
            }
            ratio = JsonHelper.getString(json, "ratio", "");
        }
        final int finalCropType = cropType;
        final String finalRatio = ratio;

        //check permission
        PermissionCallback permissionCallback = new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] permissions) {
                try {
                    CropImageHelper.crop(finalCropType, finalRatio, new ResultCallBack() {
                        @Override
                        public void onActivityResult(String key, int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_CANCELED) {
                                callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                            } else if (resultCode == Activity.RESULT_OK) {
                                // The crop screen returns the output file path under "cropPath". A
                                // missing path or missing file is reported as a cancel.
                                String cropPath = data.getStringExtra("cropPath");
                                File file = TextUtils.isEmpty(cropPath) ? null : new File(cropPath);
                                if (file == null || !file.exists()) {
                                    callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                                } else {
                                    // 裁剪完成 返回根据jsonObject
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The path is returned in app-relative form, and the size
                                        // is the file length in bytes, so 2048 bytes becomes
                                        // "2048B".
                                        jsonObject.put("path", FileAccessor.getInstance().convert2RelPath(cropPath));
                                        jsonObject.put("size", file.length() + "B");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.run("0", StringResUtil.getResString(R.string.status_success), jsonObject);

                                }
                            }
                        }

                        @Override
                        public void onError(String key, String msg) {
                            callback.run("2", msg, "");
                        }
                    });
                } catch (Exception e) {
                    callback.run("2", e.getMessage(), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("52002", StringResUtil.getResString(R.string.proxy_camera_pick_unauthorized), "");
            }
        };

        // Cropping needs both storage and camera permission. The labels are parallel to the
        // permissions, and a decline is reported with 52002.
        PermissionHelper.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 
                new String[]{StringResUtil.getResString(R.string.storage), StringResUtil.getResString(R.string.camera)}, permissionCallback);
    }
}
