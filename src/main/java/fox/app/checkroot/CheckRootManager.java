/*
 * Runs two integrity checks, device root and app signature, and on failure shows a dialog that can
 * only be closed by exiting the app. Each check creates a Handler on the calling thread and hands
 * work to a YuExecutors worker; the dialog is then posted back through that Handler. The root
 * check is skipped in debug builds. Both dialogs attach to the activity that Platform reports as
 * top-most.
 */
package fox.app.checkroot;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.MainThread;

import com.velraria.nativeui.dialog.YuAlertDialog;

import fox.app.BuildConfig;
import fox.app.R;
import fox.core.Platform;
import fox.core.base.ActivityBlockManager;
import fox.core.threadpool.YuExecutors;
import fox.core.util.SignCheckUtil;

/**
 * Root检测管理类
 *
 */
public class CheckRootManager {

    private static final String TAG = "CheckRootManager";

    /**
     * 检测手机是否 root
     */
    @MainThread
    public static void checkDeviceRooted() {

        // Returning before the Handler or worker is created means debug builds never probe for su.
        if (BuildConfig.DEBUG) {
            // DEBUG 下全部开放
            return;
        }

        // new Handler() binds to the calling thread's Looper and throws if that thread has none,
        // so this must run on the main thread for the dialog post to land there.
        Handler handler = new Handler();
        YuExecutors.getInstance().execute(() -> {
            // isRoot checks files and spawns processes, so it runs on the worker, not the UI
            // thread.
            boolean isRoot = PrisonBreakChecker.isRoot();

            if (isRoot) {
                // Nothing is posted when the device is not rooted, so callers get no signal in
                // that case.
                handler.post(() -> showRootDialog());
            }
        }, TAG);
    }

    /**
     * 检测手机签名
     */
    public static void checkSign(Context context){
        Log.i(TAG, " checkSign");
        // "SHA1" is the digest name handed to SignCheckUtil.
        SignCheckUtil signCheckUtil = new SignCheckUtil(context, "SHA1");
        Handler handler = new Handler();
        YuExecutors.getInstance().execute(() -> {
            // The worker only posts, so check() and any dialog both run on the Handler's thread.
            handler.post(()-> {
                if (signCheckUtil.check()) {
                    Log.i(TAG, " 签名正确");
                } else {
                    Log.i(TAG, " 签名错误");
                    showSignDialog();
                }
            });
        }, "checkSign");
    }


    private static void showSignDialog() {
        // The dialog attaches to the top recorded activity rather than to a passed Context.
        Context context = Platform.getInstance().getTopRecordActivity();
        YuAlertDialog.Builder dialogBuilder = new YuAlertDialog.Builder(context)
                .setTitle(R.string.dialog_check_root_title)
                .setMessage(R.string.dialog_check_sign_message)
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.dialog_check_root_positive, (dialog, which) -> {
                    // Dismiss first, then clear blocked activities, then exit.
                    dialog.dismiss();
                    ActivityBlockManager.getInstance().clear();
                    Platform.getInstance().exitApp();
                });
        Dialog dialog = dialogBuilder.create();
        // With outside touch, back key and close button all disabled, the positive button is the
        // only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }


    /**
     * Same as showSignDialog except for the message resource.
     */
    private static void showRootDialog() {
        Context context = Platform.getInstance().getTopRecordActivity();
        YuAlertDialog.Builder dialogBuilder = new YuAlertDialog.Builder(context)
                .setTitle(R.string.dialog_check_root_title)
                .setMessage(R.string.dialog_check_root_message)
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.dialog_check_root_positive, (dialog, which) -> {
                    dialog.dismiss();
                    ActivityBlockManager.getInstance().clear();
                    Platform.getInstance().exitApp();
                });
        Dialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }
}
