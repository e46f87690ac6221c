/*
 * Requests Android runtime permissions and reports the outcome to a PermissionCallback.
 * requestPermissions picks a route by ROM. Flyme, Oppo, Vivo and Smartisan go through
 * PermissionSpecialRom probes. Other ROMs, and any probe that fails or meets an unknown
 * permission, use the system dialog in nativeOsPermission. That path asks for only the permissions
 * not yet held, and parks a listener under a fresh request code in a lock-guarded static
 * SparseArray. The host must forward the system result to onRequestPermissionsResult, which
 * removes that listener and runs it. After a denial, permissions the system will no longer prompt
 * for get a dialog naming their modules.
 */
package fox.core.util.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fox.core.PermissionListener;
import fox.core.Platform;
import fox.core.R;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.RomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 说明：运行时权限申请帮助类
 */
public class PermissionHelper {

    //申请权限注册对象
    private static SparseArray<PermissionListener> permissionListenerRegister = new SparseArray<PermissionListener>();

    /**
     * Guards both the listener register and the request-code seed, since requests and results can
     * arrive on different threads.
     */
    private static Lock lock = new ReentrantLock();//锁
    /**
     * Last request code issued; getRequestCode increments it before use.
     */
    private static int seed = 0;

    /**
     * 根据result判断权限申请是否通过
     *
     * @param result 请求回调结果List
     * @return true：通过 false：拒绝
     */
    public static boolean isPermissionGranted(int[] result) {
        // A null or empty result array counts as refused; every entry must be PERMISSION_GRANTED
        // to pass.
        if (result != null && result.length != 0) {
            for (int i = 0; i < result.length; i++) {
                if (result[i] != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 权限申请
     *
     * @param permissionCallback 回调处理
     */
    public static void requestPermissions(final String[] permissions, String permissionModuleName,
                                          final PermissionCallback permissionCallback) {
        // The single name is paired with permissions[0] only, because nativeOsPermission matches
        // names to permissions by index.
        requestPermissions(permissions, new String[]{permissionModuleName}, permissionCallback);
    }

    @SuppressLint("MissingPermission")
    public static void requestPermissionsForSpecialRom(final String[] permissions, final String[] permissionModuleNames,
                                                       final PermissionCallback permissionCallback) {
        // Empty input is reported as granted at once, and the original array, possibly null, is
        // passed on.
        if (permissions == null || permissions.length == 0 || permissionModuleNames == null || permissionModuleNames.length == 0) {
            permissionCallback.onPermissionGranted(permissions);
            return;
        }

        // 结果
        final List<String> deniedResults = new ArrayList<>();
        // 异常标记，置位后交由系统权限申请处理
        final LocationPermissionBean permisisonException = new LocationPermissionBean();

        for (final String permission : permissions) {
            // Once a probe failed or the location branch took over, the remaining permissions are
            // not probed.
            if (permisisonException.exceptioned) {
                break;
            }
            if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                PermissionSpecialRom.hasCameraPermission(new RomPermissionCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        // A failed probe result collects the permission for the declined report at
                        // the end of the method.
                        if (!result) deniedResults.add(permission);
                    }

                    @Override
                    public void onException() {
                        // The flag stops the loop and skips the final summary, because the system
                        // dialog now reports for the whole list.
                        permisisonException.exceptioned = true;
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });
            } else if (TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)
                    || TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // 定位权限单独处理，延时一秒后汇总结果回调
                final LocationPermissionBean locationPermissionBean = new LocationPermissionBean();
                // Setting the shared flag here ends the loop after this entry and suppresses the
                // end-of-method summary, leaving the timer below as the only reporter.
                permisisonException.exceptioned = true;
                PermissionSpecialRom.hasLocationPermission(new RomPermissionCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        // 可以获取定位信息
                        locationPermissionBean.permissioning = false;
                        locationPermissionBean.hasPermission = true;
                    }

                    @Override
                    public void onException() {
                        // 申请权限异常
                        if (locationPermissionBean.permissioning) {
                            locationPermissionBean.exceptioned = true;
                            nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                        }
                        locationPermissionBean.permissioning = false;
                    }
                });

                // After 1000 ms on the top activity's UI thread, the location permission counts as
                // denied unless onCallBack has already run; nothing is reported if the native
                // request took over.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the Timer inside its one task lets its background thread end
                        // after this single run.
                        timer.cancel();
                        Platform.getInstance().getTopRecordActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locationPermissionBean.exceptioned) return;
                                locationPermissionBean.permissioning = false;
                                if (!locationPermissionBean.hasPermission)
                                    deniedResults.add(permission);
                                // The report also carries denials that earlier probes collected in
                                // deniedResults before this location entry was reached.
                                if (deniedResults.size() == 0) {
                                    permissionCallback.onPermissionGranted(permissions);
                                } else {
                                    permissionCallback.onPermissionDeclined(deniedResults.toArray(new String[deniedResults.size()]));
                                }
                            }
                        });
                    }
                };
                // The 1000 ms delay is the window in which a location probe callback can mark the
                // permission granted.
                timer.schedule(timerTask, 1000);

            } else if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionSpecialRom.hasStoragePermission(new RomPermissionCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (!result) deniedResults.add(permission);
                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });
            } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
                PermissionSpecialRom.hasRecordPermission(new RomPermissionCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (!result) deniedResults.add(permission);
                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });
            } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
                PermissionSpecialRom.hasStatePhoneStatePermission(new RomPermissionCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (!result) deniedResults.add(permission);
                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });
            } else if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)
                    || TextUtils.equals(permission, Manifest.permission.WRITE_CONTACTS)) {
                PermissionSpecialRom.hasContactPHonePermission(new RomPermissionCallBack() {
                    @Override
                    public void onCallBack(boolean result) {
                        if (!result) deniedResults.add(permission);
                    }

                    @Override
                    public void onException() {
                        permisisonException.exceptioned = true;
                        nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
                    }
                });
            } else {
                // 不认识的权限
                permisisonException.exceptioned = true;
                nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
            }
        }
        // Only results delivered before the loop ends are counted here. Any denial reports just
        // the denied names; otherwise the whole input array is reported as granted.
        if (!permisisonException.exceptioned) {
            if (deniedResults.size() > 0) {
                permissionCallback.onPermissionDeclined(deniedResults.toArray(new String[deniedResults.size()]));
            } else {
                permissionCallback.onPermissionGranted(permissions);
            }
        }
    }

    /**
     * 权限申请
     *
     * @param permissionModuleNames 权限模块的名字，用于提示用户究竟是哪个权限
     * @param permissionCallback    回调处理
     */
    public static void requestPermissions(final String[] permissions, String[] permissionModuleNames,
                                          final PermissionCallback permissionCallback) {
        // Only these four ROM families use the probe path; every other device goes straight to the
        // system request.
        if (RomUtils.isFlyme() || RomUtils.isOppo() || RomUtils.isVivo() || RomUtils.isSmartisan()) {
            // 需特殊处理
            requestPermissionsForSpecialRom(permissions, permissionModuleNames, permissionCallback);
        } else {
            nativeOsPermission(permissions, permissionModuleNames, permissionCallback);
        }
    }

    private static void nativeOsPermission(final String[] permissions, final String[] permissionModuleNames,
                                           PermissionCallback permissionCallback) {
        // Same empty-input shortcut as the ROM path, so callers get a granted report without a
        // system prompt.
        if (permissions == null || permissions.length == 0 || permissionModuleNames == null || permissionModuleNames.length == 0) {
            permissionCallback.onPermissionGranted(permissions);
            return;
        }
        final Platform platform = Platform.getInstance();
        final Activity activity = platform.getTopRecordActivity();
        // permissionList 未经过授权的权限List
        List<String> permissionList = new ArrayList<>();
        final List<String> permissonNames = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Checked against the top recorded activity, which is also the activity the dialog and
            // request use later.
            int hasPermission = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) { //未授权的权限为-1，已授权的权限为0.
                permissionList.add(permissions[i]);
                // The names list stays index-aligned with permissionList because both grow
                // together while i is within the names array. For example, permissions [A,B,C]
                // with names [x,y] and A already granted give pending [B,C] and names [y].
                if (permissionModuleNames.length > i) permissonNames.add(permissionModuleNames[i]);
            }
        }

        if (permissionList.size() > 0) {
            //申请权限
            int requestCode = getRequestCode(); //获取请求码
            final String[] pendingPermissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
            final PermissionCallback target = permissionCallback;
            PermissionListener permissionListener = new PermissionListener() {

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    List<String> deniedList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        // grantResults and permissions share indexes, so a refused entry maps
                        // straight to its permission name.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permissions[i]);
                        }
                    }

                    if (deniedList.size() == 0) {
                        target.onPermissionGranted(permissions); //用户授予权限
                    } else {
                        String[] declinedPermissions = deniedList.toArray(new String[deniedList.size()]);
                        LogHelper.info(PermissionHelper.class, " onPermissionDeclined1");
                        // The caller hears about the denial before any guidance dialog is built.
                        target.onPermissionDeclined(declinedPermissions);//用户拒绝权限
                        // 引导用户到设置中去进行设置
                        boolean shouldRequest;
                        String errorPermissionTips = "";
                        for (int i = 0; i < declinedPermissions.length; i++) {
                            String s = declinedPermissions[i];
                            // The denied permission is looked up in pendingPermissions to find its
                            // module name, e.g. pending [CAMERA, RECORD_AUDIO] with names [camera]
                            // gives RECORD_AUDIO index 1, which is past the names list, so it adds
                            // no name.
                            int nameIndex = Arrays.asList(pendingPermissions).indexOf(s);
                            // A false rationale result after a denial means the system will not
                            // prompt again, so only such permissions are named in the dialog.
                            shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, s);
                            LogHelper.info(PermissionHelper.class, " s shouldShowRationale " + shouldRequest);
                            if (!shouldRequest && nameIndex >= 0 && nameIndex < permissonNames.size()) {
                                if (TextUtils.isEmpty(errorPermissionTips)) {
                                    errorPermissionTips = permissonNames.get(nameIndex);
                                } else {
                                    // Module names are joined with the Chinese enumeration comma
                                    // into one phrase.
                                    errorPermissionTips += "、" + permissonNames.get(nameIndex);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(errorPermissionTips)) {
                            // The title and message are formatted from string resources with the
                            // joined module names, and the message also includes the app name.
                            AlertDialog.Builder builder = PermissionHelper.buildTipDialog(ResourseUtil.getStringArgsById(R.string.un_useable_module, errorPermissionTips),
                                    ResourseUtil.getStringArgsById(R.string.tips_un_useable_permission, AppUtils.getAppName(Platform.getInstance().getContext()), errorPermissionTips),
                                    ResourseUtil.getStringById(R.string.tip_okay),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            // Dialogs must be shown on the UI thread, so the result callback posts
                            // there when it runs on another thread.
                            if (platform.isUIThread()) {
                                Dialog dialog = builder.create();
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                platform.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dialog dialog = builder.create();
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    }
                }
            };
            // Calls the private overload, which registers the listener and then asks the system.
            PermissionHelper.requestPermissions(pendingPermissions, requestCode, permissionListener);
        } else {
            // Nothing was missing, so the original array is reported as granted without a system
            // prompt.
            permissionCallback.onPermissionGranted(permissions); //所有申请权限已授权
        }
    }

    /**
     * 检测授权状态
     *
     * @return true:已授权，false:未授权
     */
    public static boolean hasPermission(String permission, Context context) {
        // Checks the current grant state only and never prompts the user.
        int hasPermission = ActivityCompat.checkSelfPermission(context, permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限
     */
    private static void requestPermissions(String[] permissions, int requestCode,
                                           PermissionListener permissionListener) {
        if (AppUtils.isDebug())
            LogHelper.info(PermissionHelper.class, "请求permission,requestCode:" + requestCode);

        // The listener is registered before the system call so that a fast result can still find
        // it.
        lock.lock();
        try {
            permissionListenerRegister.put(requestCode, permissionListener);
        } finally {
            lock.unlock();
        }

        try {
            Activity activity = Platform.getInstance().getTopRecordActivity();
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (Throwable throwable) {
            // If the system call throws, the listener is removed and only a log line remains, so
            // this request code never reports.
            lock.lock();
            try {
                permissionListenerRegister.remove(requestCode);
            } finally {
                lock.unlock();
            }
            LogHelper.err(PermissionHelper.class, throwable.getMessage());
        }

    }

    /**
     * 权限请求回调
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (AppUtils.isDebug())
            LogHelper.info(PermissionHelper.class, "处理request permission结果,requestCode:" + requestCode);
        PermissionListener permissionListener;

        lock.lock();
        try {
            // Get and remove happen under one lock, so each listener runs at most once; an unknown
            // or repeated code is ignored.
            permissionListener = permissionListenerRegister.get(requestCode);
            permissionListenerRegister.remove(requestCode);
        } finally {
            lock.unlock();
        }

        if (permissionListener != null) {
            // The listener runs outside the lock, so it can start a new request without blocking
            // on the register.
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * 获取新的请求Code
     *
     * @return Code
     */
    public static int getRequestCode() {
        lock.lock();
        int nextSeed;
        try {
            // The first code is 1. When seed is Integer.MAX_VALUE the increment wraps to a
            // negative value, which is reset to 0.
            seed = seed + 1;
            if (seed < 0) {
                seed = 0;
            }
            nextSeed = seed;
        } finally {
            lock.unlock();
        }
        return nextSeed;
    }

    /**
     * 构造一个Tip对话框
     *
     * @param title                dialog标题
     * @param tips                 dialog内容
     * @param positiveBtnContent   肯定按钮文本
     * @param positiveBtnListener  肯定按钮监听器
     */
    public static Dialog getTipDialog(String title, String tips, String positiveBtnContent, DialogInterface.OnClickListener positiveBtnListener) {
        // Same builder as the internal denial dialog, returned as a created Dialog that is not yet
        // shown.
        return buildTipDialog(title, tips, positiveBtnContent, positiveBtnListener).create();
    }

    private static AlertDialog.Builder buildTipDialog(String title, String tips, String positiveBtnContent, DialogInterface.OnClickListener positiveBtnListener) {
        // The builder is bound to the top recorded activity, cannot be cancelled, and has a single
        // positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(Platform.getInstance().getTopRecordActivity())
                .setIcon(android.R.drawable.btn_dialog)
                .setTitle(title)
                .setMessage(tips);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveBtnContent, positiveBtnListener);
        return builder;
    }
}
