/*
 * Dispatches JS bridge actions for app-level features on Android. These cover image and document
 * preview, handing file, URL and web opening to ApplicationInfo, dialing, web-view screenshots,
 * launch parameters, exiting, checking installed packages and composing SMS. The single call
 * method picks a branch by action name, compared without case. It reports results through the
 * ICallback as a code, message and data triple. Remote images and documents are downloaded on a
 * YuExecutors worker and then shown on the UI thread. The dial and capture work runs inside
 * PermissionCallback methods, so its results arrive after PermissionHelper answers rather than
 * inline.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.mini.proxy.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.QbSdkFileReader;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.comm.http.HttpRequester;
import fox.core.cons.GlobalCode;
import fox.core.ext.jsapi.Media;
import fox.core.file.FileAccessor;
import fox.core.proxy.screenshot.IScreenCallBack;
import fox.core.proxy.screenshot.ScreenShotBackEvent;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.proxy.system.jsapi.ApplicationInfo;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationNative {

    /**
     * 打开文档bridge API
     */
    private static final String OPEN_DOCUMENT = "openDocument";

    /**
     * 打开文件bridge API
     */
    private static final String OPEN_FILE = "openFile";

    /**
     * 打开URL bridge API
     */
    private static final String OPEN_URL = "openURL";

    /**
     * 打开网页bridge API
     */
    private static final String OPEN_WEB = "openWeb";

    /**
     * Log tag for the dial branch; it is ApplicationInfo's class rather than this one, so these
     * log lines appear under that name.
     */
    private final Class TAG = ApplicationInfo.class;

    /**
     * 取URL对应的文件名，只保留最后一级名称，保证落在下载目录内
     */
    private static String downloadFileName(String url) {
        // getName drops any directory parts from the derived name, so "a/b/c.png" becomes "c.png"
        // and the file at 103 lands directly in the download directory.
        return new File(FileAccessor.getFileName(url)).getName();
    }

    /**
     * native调用的入口方法
     * @param action native方法
     * @param param 参数集合
     * @param callback native回调，结果返回JS层
     */
    public void call(String action, final String param, final ICallback callback) {
        try {

            // Shared by the document reader calls below, including the ones that run later on the
            // UI thread.
            final Context context = Platform.getInstance().getContext();


            // Every branch matches its action name without regard to case; an action that matches
            // none returns without calling the callback.
            if(OPEN_DOCUMENT.equalsIgnoreCase(action)) {

                // The extension test is case-sensitive and covers only the listed spellings, so
                // "a.png" and "a.PNG" count as images while "a.Jpg" or "a.JPEG" fall through to
                // the document branch.
                if (param.endsWith("png") || param.endsWith("jpg") || param.endsWith("PNG") || param.endsWith("JPG") || param.endsWith("gif") || param.endsWith("bmp") || param.endsWith("jpeg")) {

                    // Options for Media.previewImage: the first image is current, no indicator is
                    // shown, and "urls" is added later as a one-element array.
                    JSONObject params = new JSONObject();
                    params.put("current", "1");
                    params.put("indicator", "none");
                    // Any param starting with "http" (which includes "https") is treated as remote
                    // and downloaded before preview; anything else is passed through as a local
                    // path.
                    if (param.startsWith("https") || param.startsWith("http")) {
                        // 如果是图片链接，先下载再预览；
                        YuExecutors.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                String fileName = downloadFileName(param);

                                File saveFile = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                                try {
                                    // Downloads synchronously on the worker thread with a 60000 ms
                                    // timeout, writing to saveFile.
                                    HttpRequester.directDownload(param,saveFile,60000);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    // A failed download reports code "2" with the exception
                                    // message and stops, so no preview is attempted.
                                    callback.run("2", e.getMessage(), "");
                                    return;
                                }
                                final String localFilePath = saveFile.getAbsolutePath();
                                // The preview is posted to the UI thread because this code is
                                // still running on the executor thread.
                                Platform.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONArray jsonElements = new JSONArray();
                                        jsonElements.put(localFilePath);

                                        try {
                                            // params is the object built on the calling thread; it
                                            // gets its "urls" only here, after the file exists
                                            // locally.
                                            params.put("urls", jsonElements);
                                            new Media().previewImage(params.toString(), callback);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }, "down");
                    } else {
                        JSONArray jsonElements = new JSONArray();
                        jsonElements.put(param);
                        params.put("urls", jsonElements);
                        new Media().previewImage(params.toString(), callback);
                    }
                } else {
                    // When the X5 core can load, ApplicationInfo opens the document; otherwise
                    // QbSdkFileReader opens a local copy, downloading network files first.
                    if (QbSdk.canLoadX5(context)) {
                        ApplicationInfo.openDocument(param,callback);
                    } else {
                        if (FileAccessor.getInstance().isNetworkFile(param)) {
                            // 如果是文档链接，先下载再预览；
                            YuExecutors.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String fileName = downloadFileName(param);

                                    File saveFile = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                                    try {
                                        HttpRequester.directDownload(param,saveFile,60000);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        // In this path a download failure is only logged; the
                                        // callback has already received or will receive "0" from
                                        // 166.
                                        return;
                                    }
                                    final String localFilePath = saveFile.getAbsolutePath();
                                    Platform.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Opens the downloaded file with an empty settings map
                                            // and no result callback.
                                            QbSdkFileReader.openFileReader(context, localFilePath, new HashMap<>(), null);
                                        }
                                    });

                                }
                            },"TAG");
                        } else {
                            // Local params are converted to an absolute path before being handed
                            // to the reader.
                            QbSdkFileReader.openFileReader(context, FileAccessor.getInstance().convert2AbsFullPath(param), new HashMap<>(), null);
                        }
                        // Reports "0" once the reader is opened or the background download is
                        // scheduled, not when the download finishes.
                        callback.run("0", "", "");
                    }
                }
            } else if(OPEN_FILE.equalsIgnoreCase(action)) {
                // openFile, openURL and openWeb are delegated unchanged to ApplicationInfo, which
                // is responsible for calling back.
                ApplicationInfo.openFile(param,callback);
            } else if(OPEN_URL.equalsIgnoreCase(action)) {
                ApplicationInfo.openURL(param,callback);
            } else if(OPEN_WEB.equalsIgnoreCase(action)) {
                ApplicationInfo.openWeb(param,callback);
            } else if ("dial".equalsIgnoreCase(action)) {

                // The checks and the dial run only after CALL_PHONE is granted; a null param and
                // an empty param get different error codes.
                PermissionCallback permissionCallback=new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        if (param == null) {
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                        } else {
                            if (TextUtils.isEmpty(param)) {
                                callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");

                            } else {
                                DeviceInfo.dial(context, param);
                                LogHelper.info(TAG, "dial success ");
                                callback.run(GlobalCode.ApplicationCode.APPLICATIO_DIAL_OK, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_DIAL_OK), "");
                            }
                        }
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissions) {
                        LogHelper.info(TAG, "没有授权");
                        // Declined permission is reported with code "52003" and the message
                        // GlobalCode.Permission holds for it.
                        callback.run("52003", GlobalCode.Permission.getMsgByCode("52003"), "");
                    }
                };
                PermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        ResourseUtil.getStringById(R.string.call_phone), permissionCallback);
            } else if ("capture".equalsIgnoreCase(action)) {
                // Capture parses param as JSON with a required "path", an optional "isLong" ("0"
                // region, "1" long shot) and optional bottom, left, right and top.
                PermissionCallback permissionCallback = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        final ScreenShotOpt screenShotOpt = new ScreenShotOpt();
                        try {
                            JSONObject jsonObject = new JSONObject(param);
                            if (!JsonHelper.hasKeyInJSON("path", jsonObject)) {
                                callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                                return;
                            }
                            screenShotOpt.path = jsonObject.getString("path");
                            // A path that FileAccessor rejects is reported as an unsupported file
                            // system before any other option is read.
                            if (FileAccessor.getInstance().checkFilePath(screenShotOpt.path)) {
                                if (JsonHelper.hasKeyInJSON("isLong", jsonObject)) {
                                    screenShotOpt.isLong = jsonObject.getString("isLong");
                                }
                                if (TextUtils.isEmpty(screenShotOpt.path)) {
                                    callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                                    return;
                                }

                                // A missing or empty isLong defaults to "0", a region capture.
                                if (TextUtils.isEmpty(screenShotOpt.isLong)) {
                                    screenShotOpt.isLong = "0";
                                }
                                if (TextUtils.equals(screenShotOpt.isLong, "0")) {//区域
                                    // The region is taken only when all four edges are present; if
                                    // any one is missing, none of them are set.
                                    if (JsonHelper.hasKeyInJSON("bottom", jsonObject) && JsonHelper.hasKeyInJSON("left", jsonObject)
                                            && JsonHelper.hasKeyInJSON("right", jsonObject) && JsonHelper.hasKeyInJSON("top", jsonObject)) {
                                        screenShotOpt.bottom = jsonObject.getInt("bottom");
                                        screenShotOpt.left = jsonObject.getInt("left");
                                        screenShotOpt.right = jsonObject.getInt("right");
                                        screenShotOpt.top = jsonObject.getInt("top");
                                    }
                                } else if (!TextUtils.equals(screenShotOpt.isLong, "1")) {
                                    callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
                                    return;
                                }
                            } else {
                                callback.run(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM, GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM), "");
                                return;
                            }
                        } catch (JsonSyntaxException | JSONException e) {
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
                            return;
                        }
                        // The screenshot is tied to the web view that made the bridge call.
                        screenShotOpt.webViewId = callback.getWebViewId();
                        ApplicationInfo.webScreenShot(new IScreenCallBack() {
                            // Receives the screenshot result on the main thread through EventBus.
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            public void onMessageEvent(ScreenShotBackEvent event) {
                                LogHelper.info(TAG, " ScreenShotBackEvent :" + event.toString());
                                if (event.bitmap != null && !event.bitmap.isRecycled()) {
                                    // Only the result code and message go back to JS, so the
                                    // bitmap is recycled here to free its memory.
                                    event.bitmap.recycle();
                                }
                                callback.run(event.code, event.msg, "");
                                // Unregisters this listener after the first event, so one capture
                                // request yields exactly one callback.
                                EventBus.getDefault().unregister(this);
                            }
                        }, screenShotOpt);
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissions) {

                        LogHelper.info(TAG, "没有授权");
                        // Declined storage permission is reported with code "52004".
                        callback.run("52004", GlobalCode.Permission.getMsgByCode("52004"), "");
                    }
                };
                PermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                       ResourseUtil.getStringById(fox.core.R.string.storage), permissionCallback);

            } else if ("getLauncherPram".equalsIgnoreCase(action)) {
                // Reads the intent of the top recorded activity to find how the app was launched.
                String launcher = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
                Uri localUri = Platform.getInstance().getTopRecordActivity().getIntent().getData();
                JSONObject schemeParam = new JSONObject();
                // Query parameters are parsed only for a non-network data URI; otherwise
                // "arguments" stays an empty object, e.g. {"launcher":…, "arguments":{}}.
                if (localUri != null) {
                    if (!LauncherUtil.isNetworkUrl(localUri.toString())) {
                        String query = localUri.getQuery();
                        schemeParam = AppUtils.paramRequest(query);
                    }
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("launcher", launcher);
                jsonObject.put("arguments", schemeParam);
                callback.run("0", "", jsonObject);
            } else if ("appFinish".equalsIgnoreCase(action)) {

                // The callback runs after the exit request, so JS may still receive "0".
                Platform.getInstance().exitApp();
                callback.run("0", "", "");
            } else if ("existApp".equalsIgnoreCase(action)) {
                // Expects JSON such as {"packageId":"x.y"}; a missing key reports the
                // mandatory-parameter code.
                JSONObject jsonObject = new JSONObject(param);
                if (!JsonHelper.hasKeyInJSON("packageId", jsonObject)) {
                    callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
                    return;
                }
                String packageId = jsonObject.getString("packageId");
                JSONObject resultObj = new JSONObject();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which the catch turns into {"result":false}; both outcomes use
                    // code "0".
                    Platform.getInstance().getApplicationContext().getPackageManager().getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
                    resultObj.put("result", true);
                    callback.run("0", "", resultObj);

                } catch (PackageManager.NameNotFoundException e) {
                    resultObj.put("result", false);
                    callback.run("0", "", resultObj);
                    return;
                }

            } else if ("sendSMS".equalsIgnoreCase(action)) {
                JSONObject jsonObject = new JSONObject(param);
                // Missing keys default to "", so an absent number or an absent message both end in
                // code "2" with "failed".
                String phoneNum = jsonObject.optString("phoneNum", "");
                String message = jsonObject.optString("message", "");
                if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(message)) {
                    callback.run("2", "failed", "");
                    return;
                }
                Uri smsToUri = Uri.parse("smsto:" + phoneNum);
                // ACTION_SENDTO with an smsto URI opens a messaging app with the body prefilled;
                // the message is not sent from here.
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", message);
                Platform.getInstance().getTopRecordActivity().startActivity(intent);
                callback.run("0", "", "");
            }
        } catch (Exception e) {
            LogHelper.err(ApplicationNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }
}
