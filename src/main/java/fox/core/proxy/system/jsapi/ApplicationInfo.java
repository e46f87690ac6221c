/*
 * Static entry points that each take one string, a path or a URL, and report through
 * ICallback.run(code, message, data), with "0" on success and "2" or a GlobalCode constant on
 * failure; data is "" in every call here. Each method rejects an empty string before doing
 * anything else. openDocument first asks for read storage permission, then checks the path on the
 * top activity's UI thread and starts a file viewer activity found through ARouter. openFile opens
 * a local file through OpenFileUtil. openURL and openWeb start activities through intents, and
 * webScreenShot hands off to ScreenShotManager.
 */
package fox.core.proxy.system.jsapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.proxy.screenshot.IScreenCallBack;
import fox.core.proxy.screenshot.ScreenShotManager;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.proxy.utils.OpenFileUtil;
import fox.core.resultfragment.ActivityResult;
import fox.core.util.StringResUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationInfo {
    /**
     * Request code used when the file viewer is started through ActivityResult.
     */
    private static final int REQUEST_CODE = 100;
    private static final String WEB_ACTIVITY_ACTION = "action.fox.app.web";
    private static final String WEB_ACTIVITY_URI = "torlario://open.web";

    /**
     * 使用第三方应用程序打开文档对象
     *
     * @param paramsJson
     */
    public static void openDocument(String paramsJson, ICallback callback) {
        // TextUtils.isEmpty is true for both null and "", so either one gets the empty-parameter
        // code.
        if (TextUtils.isEmpty(paramsJson)) {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        // The whole parameter is used as the path; it is not parsed.
        String filepath = paramsJson;
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    // An exception thrown here, before the UI runnable is posted, is reported as
                    // "2" with the exception message.
                    try {
                        openDocumentView(filepath, callback);
                    } catch (Exception e) {
                        callback.run("2", e.getMessage(), "");
                    }
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    // If permission is declined, nothing is opened and "2" is reported with the
                    // storage permission message.
                    callback.run("2", StringResUtil.getResString(R.string.proxy_storage_need_permision), "");
                }
            };
            PermissionHelper.requestPermissions(permissions.toArray(new String[0]),
                    StringResUtil.getResString(R.string.storage), permissionCallback);
        } catch (Exception e) {
            String msg = e.getMessage();
            callback.run("2", msg, "");
        }
    }

    private static Intent createOnlineIntent(String filepath) {
        // LogisticsCenter.completion fills in the postcard's destination class from the ARouter
        // route table, and getDestination reads that class next.
        Postcard postcard = ARouter.getInstance().build("/obnozo_tbs/TBSFileViewActivity");
        LogisticsCenter.completion(postcard);
        Class<?> clazz = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(), clazz);
        // The viewer gets either an absolute local path or a network path unchanged, under the key
        // "filePath".
        intent.putExtra("filePath", filepath);
        return intent;

    }

    private static void openDocumentView(String filepath, ICallback callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        // The top activity has to be alive, because it both runs the work on its UI thread and
        // starts the viewer for a result.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String realPath = null;
                    // Local paths are made absolute, then checked for validity and existence.
                    // Network paths skip both checks and go to the viewer as given.
                    if (!FileAccessor.getInstance().isNetworkFile(filepath)) {
                        realPath = FileAccessor.getInstance().convert2AbsFullPath(filepath);
                        if (!FileAccessor.getInstance().checkFilePath(realPath)) {
                            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
                                    StringResUtil.getResString(R.string.proxy_param_error), "");
                            return;
                        }
                        File file = new File(realPath);
                        if (!file.exists()) {
                            callback.run(GlobalCode.ApplicationCode
                                            .APPLICATIO_OPEN_FILE_NOEXISTS,
                                    StringResUtil.getResString(R.string.proxy_application_file_noexist), "");
                            return;
                        }
                    } else {
                        realPath = filepath;
                    }

                    Intent intent = createOnlineIntent(realPath);
                    ActivityResult.with(activity).startActivityForResult(intent, REQUEST_CODE);
                    // Success is reported once the viewer start has been issued, not when the
                    // document is shown or a result comes back.
                    callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                }
            });
        } else {
            // A null or finishing top activity gets "2" and nothing is opened.
            callback.run("2", "Activity is finishing", "");
        }
    }

    /**
     * 打开文件
     *
     * @param paramsJson
     */
    public static void openFile(String paramsJson, ICallback callback) {
        if (TextUtils.isEmpty(paramsJson)) {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        // Unlike openDocument, this path asks for no permission; it is converted and checked right
        // away, on the calling thread.
        String filePath = FileAccessor.getInstance().convert2AbsFullPath(paramsJson);
        if (!FileAccessor.getInstance().checkFilePath(filePath)) {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
                    StringResUtil.getResString(R.string.proxy_param_error), "");
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            // A false result from OpenFileUtil is reported with the same code as an invalid path.
            boolean result = OpenFileUtil.openFile(file, file.getName());
            if (result) {
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else {
                callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
                        StringResUtil.getResString(R.string.proxy_param_error), "");
            }
        } else {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_OPEN_FILE_NOEXISTS,
                    StringResUtil.getResString(R.string.proxy_application_file_noexist), "");
        }
    }

    /**
     * 打开系统浏览器
     *
     * @param paramsJson url地址
     */
    public static void openURL(String paramsJson, ICallback callback) {
        if (TextUtils.isEmpty(paramsJson)) {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        String url = paramsJson;
        // ACTION_VIEW with the URL as data lets the system choose the app. FLAG_ACTIVITY_NEW_TASK
        // is required because the start comes from the application context, not from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = Platform.getInstance().getApplicationContext();

        // resolveActivity returns null when no app can handle the intent. In that case the error
        // code is sent and no start is attempted.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            callback.run("0", StringResUtil.getResString(R.string.status_success), "");
        } else {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
                    StringResUtil.getResString(R.string.proxy_param_error), "");
        }
    }

    /**
     * 打开浏览器。
     *
     * @param paramsJson：url地址
     */
    public static void openWeb(String paramsJson, ICallback callback) {
        if (TextUtils.isEmpty(paramsJson)) {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
                    StringResUtil.getResString(R.string.proxy_param_empty), "");
            return;
        }
        String url = paramsJson;
        // Targets a web activity by a fixed action and data URI; the page URL goes in the
        // "extra_key_start_url" extra, not in the data.
        Intent intent1 = new Intent();
        intent1.setAction(WEB_ACTIVITY_ACTION);
        intent1.setData(Uri.parse(WEB_ACTIVITY_URI));
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("extra_key_start_url", url);
        Context context = Platform.getInstance().getApplicationContext();

        // Same check as openURL: if nothing matches the action and URI, the param error is
        // reported.
        if (intent1.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent1);
            callback.run("0", StringResUtil.getResString(R.string.status_success), "");
        } else {
            callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
                    StringResUtil.getResString(R.string.proxy_param_error), "");
        }
    }

    /**
     * Html5截屏
     *
     * @param screenShotOpt webviewId
     *                      1.path 系统required，静默保存路径，若用户未授权则不保存
     *                      2.isLong:"0"表示截取当前可视区域内的内容，"1"表示截取webview的所有内容，默认为"0"。
     */
    public static void webScreenShot(IScreenCallBack iScreenCallBack, ScreenShotOpt screenShotOpt) {
        // Returns right away; results reach iScreenCallBack as EventBus events.
        ScreenShotManager.getInstance().webScreenShot(iScreenCallBack, screenShotOpt);
    }
}
