/*
 * Checks Android runtime permissions through one lazily created shared instance and reports the
 * outcome to a PermissionListener. checkPermission stores the activity and listener, collects the
 * permissions not yet granted, and then either calls onGranted at once or starts
 * PermissionActivity with that list. onRequestPermissionsResult separates the denied permissions
 * from those the system will no longer ask about, and calls the stored listener. Each
 * checkPermission call overwrites the activity and listener fields, so it must come before the
 * result handler or showPromptDialog.
 */
package com.zenberix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    private final String TAG = "PermissionsUtil";

    /**
     * volatile makes the double-checked locking in getInstance safe, so other threads see a fully
     * constructed instance.
     */
    private static volatile PermissionsUtil instance;
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    public  static int REQUEST_PERMISSION_CODE = 322;
    /**
     * Listener from the most recent checkPermission call; a newer call replaces it before an older
     * request is answered.
     */
    private PermissionListener pListener;//权限回调
    /**
     * Activity from the most recent checkPermission call, used for the rationale check, the toast
     * and the prompt dialog.
     */
    private Activity activity;
    private List<String> requestList = new ArrayList<>();//申请权限列表

    private PermissionsUtil() {}

    //获取instance
    public static PermissionsUtil getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads from both creating one.
        if (instance == null) {
            synchronized (PermissionsUtil.class) {
                if(instance == null) {
                    instance = new PermissionsUtil();
                }
            }
        }
        return instance;
    }

    //检查权限列表中的权限是否已全部授予(需6.0以上)
    public void checkPermission(Activity activity, String[] pers, PermissionListener pListener) {
        // The listener is stored before either branch, so both the immediate onGranted path and
        // the later result path reach it.
        this.pListener = pListener;//订阅回调监听
        this.activity = activity;
        requestList.clear();//清空上一次请求列表

        //6.0以下系统默认直接同意授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //检查清单中缺少的权限，添加到申请列表
            for (int i = 0; i < pers.length; i ++) {
                // For example, with pers = {CAMERA, READ_CALENDAR} and only CAMERA granted,
                // requestList ends as [READ_CALENDAR].
                int result = ContextCompat.checkSelfPermission(activity, pers[i]);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "无当前权限" + pers[i]);
                    requestList.add(pers[i]);
                }
            }
            //判断是否有需要申请的权限
            if (requestList.size() > 0) {
                Log.d(TAG, "需申请 " + requestList.size() + " 个权限");
                Intent i = new Intent(activity, PermissionActivity.class);
                // The cast holds because requestList is always created as an ArrayList, and
                // putStringArrayListExtra needs that type.
                i.putStringArrayListExtra("requestList", (ArrayList<String>) requestList);
                // This path calls no listener method. The listener is only called later from
                // onRequestPermissionsResult.
                activity.startActivity(i);//启动透明页申请权限
            } else {
                Log.d(TAG, "不需要申请权限");
                // Every permission is already held, so onGranted runs before checkPermission
                // returns.
                pListener.onGranted();
            }
        } else {
            // Below API 23, permissions are granted at install time, so onGranted is called
            // without checking.
            pListener.onGranted();
        }
    }

    /**
     * 权限申请结果回调
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 授权结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both lists are created new on each call, so a listener never receives a list from an
        // earlier result.
        List<String> deniedList = new ArrayList<>();//禁止列表
        List<String> noNeedRemindList = new ArrayList<>();//禁止且不再询问列表

        if (requestCode == REQUEST_PERMISSION_CODE) {//匹配请求码

            // An empty result array produces only a toast and a log entry, and no listener method
            // is called.
            if (grantResults.length > 0) {

                //清空禁止清单
                deniedList.clear();

                //检查授权结果
                for (int i = 0; i < grantResults.length; i ++) {

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // permissions and grantResults are parallel arrays, so index i refers to
                        // the same permission in both.
                        deniedList.add(permissions[i]);

                        //不再提示权限集
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            noNeedRemindList.add(permissions[i]);
                        }
                    }
                }

                //判断禁止权限集
                if (deniedList.size() > 0) {
                    // Exactly one of onDenied or onGranted is called. onNeverRemind may follow
                    // after either.
                    pListener.onDenied(deniedList);
                } else {
                    pListener.onGranted();
                }

                //判断不再提醒权限集
                if (noNeedRemindList.size() > 0) {
                    pListener.onNeverRemind(noNeedRemindList);
                }

            } else {
                Toast.makeText(activity, "权限申请失败，请确保清单注册了相关权限...", Toast.LENGTH_LONG).show();
                Log.d(TAG, "权限申请失败，请确保清单注册了相关权限...");
            }
        }
    }


    /**
     * 显示提示框，选择是否去找打开权限
     * @param title
     * @param message
     */
    public void showPromptDialog(String title, String message) {

        // Builds on the activity stored by the last checkPermission call, so that call must have
        // happened first.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message + "\n是否进入权限设置界面?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Reuses the stored activity to open this app's settings screen.
                openSettingPage(activity);
            }
        });

        builder.create().show();
    }


    /**
     * 打开本APP权限设置页面
     * @param activity
     */
    public void openSettingPage(Activity activity) {

        // The package: URI names this app, so the details screen opens on its own settings.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivity(intent);

    }


    /**
     * 使用示例
     */
    public void example(Activity context) {

        //申请权限清单
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR
        };
        //申请权限
        PermissionsUtil.getInstance().checkPermission(context, PERMISSIONS, new OnPermsResultCallback(){
            // onDenied is not overridden here, so it keeps the empty body inherited from
            // OnPermsResultCallback.
            @Override
            public void onGranted() {

            }

            // The singleton's prompt dialog uses the activity stored by the checkPermission call
            // just above.
            @Override
            public void onNeverRemind(List<String> needRemindList) {
                //显示提示框，去打开权限设置界面
                PermissionsUtil.getInstance().showPromptDialog(
                        "权限提醒",
                        "当前应用缺少必要的权限,请在设置里开启相应权限");
            }
        });

    }

}
