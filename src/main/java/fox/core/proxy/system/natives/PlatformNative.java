/*
 * Dispatches page requests for app-level actions: exiting or restarting the app, opening a URL,
 * web page or file, checking for an upgrade, and opening the phone dialer. Each branch reads its
 * fields from the JSON params and answers through the callback, with "0" on success and "2" with a
 * message on failure or an unknown action. The version check runs on a new thread and relays the
 * upgrade module's answer. Dialing first asks for the CALL_PHONE permission and answers only from
 * the permission or activity-result callbacks.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;
import fox.core.util.LogHelper;
import fox.core.util.OpenFileUtil;
import fox.core.util.OpenUtils;
import fox.core.util.ResourseUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONObject;

public class PlatformNative implements INative {

    /**
     * Request code used when the dialer intent is started for a result.
     */
    private final static int REQUEST_CODE = 100;

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(final String action, String params, final ICallback callback) {
        final Context context = Platform.getInstance().getContext();
        try {
            // A null or empty params becomes "{}", so each branch hands the parser an empty JSON
            // object instead of empty text.
            if (params == null || params.length() == 0) {
                params = "{}";
            }

            // params is reassigned above, so it is copied into a final local that the anonymous
            // permission callback can read.
            final String mParam = params;
            if ("shutdown".equalsIgnoreCase(action)) {
                // shutdown and restart send nothing through the callback.
                Platform.getInstance().exitApp();
            } else if ("restart".equalsIgnoreCase(action)) {
                // The top activity serves as the Context that builds and starts the launch intent.
                restartApp(Platform.getInstance().getTopRecordActivity());
            } else if ("openURL".equalsIgnoreCase(action)) {
                JSONObject jsonObject = JsonHelper.parser(mParam);
                String url = JsonHelper.getString(jsonObject, "url", null);
                String identity = JsonHelper.getString(jsonObject, "identity", null);
                // url and identity use null as JsonHelper's fallback and go to OpenUtils as they
                // are.
                OpenUtils.openURL(context, url, identity);
                callback.run("0", "", "");
            } else if ("openWeb".equalsIgnoreCase(action)) {
                JSONObject jsonObject = JsonHelper.parser(mParam);
                String url = JsonHelper.getString(jsonObject, "url", null);
                OpenUtils.openWeb(context, url);
                callback.run("0", "", "");
            } else if ("openFile".equalsIgnoreCase(action)) {
                JSONObject jsonObject = JsonHelper.parser(mParam);
                String url = JsonHelper.getString(jsonObject, "url", null);
                OpenFileUtil.openFile(context, url);
                callback.run("0", "", "");

            } else if ("checkVersion".equalsIgnoreCase(action)) {
                // Runs on a new thread, so call returns at once; the callback is then run from
                // that thread or from the upgrade listener.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        checkVersion(callback);
                    }
                };
                thread.start();

            } else if ("dial".equalsIgnoreCase(action)) {
                    // Nothing is parsed until the permission is granted, so a parse error here is
                    // answered from onPermissionGranted's own catch and not from the outer one.
                    PermissionCallback permissionCallback = new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permissions) {
                            try {
                                JSONObject jsonObject = JsonHelper.parser(mParam);
                                String number = JsonHelper.getString(jsonObject, "number", null);
                                Intent intent;
                                // ACTION_DIAL opens the dialer without placing a call. An empty or
                                // missing number opens it blank; otherwise Uri.fromParts builds a
                                // tel URI, so "123" becomes tel:123.
                                if (number == null || number.length() == 0) {
                                    intent = new Intent(Intent.ACTION_DIAL);
                                } else {
                                    intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.fromParts("tel", number, null);
                                    intent.setData(data);
                                }
                                Activity activity = Platform.getInstance().getTopRecordActivity();
                                // The caller is answered with "0" only when the dialer returns a
                                // result to the top activity. onError answers with "2".
                                ActivityResult.with(activity)
                                        .setOnResultCallBack(new ResultCallBack() {
                                            @Override
                                            public void onActivityResult(String fragmentTag, int requestCode, int resultCode, Intent data) {
                                                callback.run("0", "", "");
                                            }

                                            @Override
                                            public void onError(String fragmentTag, String error) {
                                                callback.run("2", error, "");
                                            }
                                        }).startActivityForResult(intent, REQUEST_CODE);
                            } catch (Exception e) {
                                LogHelper.err(PlatformNative.class, e.getMessage());
                                callback.run("2", e.getMessage(), "");
                            }
                        }

                        @Override
                        public void onPermissionDeclined(String[] permissions) {
                            // A refused CALL_PHONE permission is answered with "2" and a localized
                            // message.
                            callback.run("2", ResourseUtil.getStringById(R.string.proxy_no_permisson_dial), "");
                        }
                    };

                    // Here the rationale is a single string, while ScreenBrightNative passes an
                    // array to the same helper.
                    PermissionHelper.requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            ResourseUtil.getStringById(R.string.call_phone),
                            permissionCallback);
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Any exception thrown on this thread, including parse errors in the open branches, is
            // logged and answered with "2" and its message.
            LogHelper.err(PlatformNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Asks the upgrade module from ModuleRouterManager to check for a new version, and answers "2"
     * at once when none is available. Every listener outcome answers "0", so the page can tell the
     * cases apart only by the JSON it receives.
     */
    public void checkVersion(ICallback callback) {
        IPackageUpgrade packageUpgrade = ModuleRouterManager.upgrade();
        if (packageUpgrade == null) {
            callback.run("2", "not found class name.", "");
            return;
        }
        // 检查结果原样返回页面：无新版本为 onFinish 的数据，强制/普通升级为各自的升级数据
        packageUpgrade.startUpgradeCheck(new IPackageUpgradeListener() {
            @Override
            public void onFinish(String updateInfoJSON) {
                callback.run("0", "", updateInfoJSON);
            }

            @Override
            public void onForceUpload(IPackageUpgrade upgrade, String updateInfoJSON) {
                callback.run("0", "", updateInfoJSON);
            }

            @Override
            public void onSelectUpload(IPackageUpgrade upgrade, String updateInfoJSON) {
                callback.run("0", "", updateInfoJSON);
            }

            @Override
            public void onOfflineForceUpload(String updateInfoJSON) {
                callback.run("0", "", updateInfoJSON);
            }

            @Override
            public void onOfflineSelectUpload(String updateInfoJSON) {
                callback.run("0", "", updateInfoJSON);
            }
        });
    }

    /**
     * 重启APP
     */
    public static void restartApp(Context context) {
        // Returns without restarting when the PackageManager is null or the package has no launch
        // intent.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // If the launcher activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes
            // the activities above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

}
