/*
 * Runs the app's upgrade check through the upgrade module from ModuleRouterManager, covering full
 * APK upgrades and offline resource packages. check() registers a stage listener on
 * OffUpdateStateUtil and then starts the check. That listener keeps the first package entry from
 * the server in newOffObj, stores a stage description in errMsg and reports each stage through md.
 * Both kinds of download share iPackageDownloadListener, which drives the progress dialog. When a
 * download ends, it either applies new resources and goes to login, or exits the app. The
 * isChecking flag stops checks from overlapping, and cancel() resets the shared state.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.torlario.yuoa.SplashActivity;
import cn.com.torlario.yuoa.login.LoginActivity;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.view.actionsheet.InfoDialog3Builder;
import cn.com.torlario.yuoa.view.actionsheet.UpdateErrDialog;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.util.OffUpdateStateUtil;
import com.torlario.upgrade.web.ResourceUpgradeManager;
import com.torlario.upgrade.web.ResourceVersionManager;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.SystemInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线包升级工具类
 */
public enum AppUpdateUtil {
    /**
     * The single constant is one shared instance, so every caller of check() and cancel() sees the
     * same flags, dialogs and newOffObj.
     */
    INSTANCE;
    /**
     * 是否正在进行检查更新
     */
    boolean isChecking = false;
    /**
     * 是否是离线包类型的升级
     */
    boolean isOffUpload = false;

    /**
     * A new dialog is created in onStart for each download and replaces any earlier one. It is
     * dismissed on error, after an offline download finishes, and in cancel().
     */
    private DownloadProgressDialog progressDialog;

    /**
     * When a new dialog of the same kind is asked for, any one still showing is dismissed first,
     * so at most one of each kind is on screen.
     */
    private Dialog forceDialog, timeoutDialog;//强制升级弹框、稍后再试弹框

    private String TAG = getClass().getSimpleName();

    /**
     * Fetched again on each checkUpdate call. When it is null, no check runs and the splash screen
     * goes straight to login.
     */
    private IPackageUpgrade allPackageUpgrade;//新的升级模块

    private void log(String str) {
    }

    /**
     * 下载回调接口
     */
    IPackageDownloadListener iPackageDownloadListener = new IPackageDownloadListener() {
        // Serves both the offline-package download and the APK download. The third argument is the
        // total size shown by the progress dialog.
        @Override
        public void onStart(int i, int i1, long l) {
            Context context = Platform.getInstance().getContext();
            // Assumes the platform context is an Activity. With no context, or with a finishing
            // activity, no new progress dialog is created here.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            // Closes a dialog left over from an earlier download before opening a fresh one.
            if (progressDialog != null) {
                progressDialog.dissDialog();
                progressDialog = null;
            }
            progressDialog = new DownloadProgressDialog();
            progressDialog.setTotalSize(l);
            progressDialog.show();
        }

        @Override
        public void onProgress(long l, long l1, int i) {
            // Gives downloaded bytes (l1) as a percentage of the total (l): 512 of 2048 bytes
            // gives 25. l1 * 100 is done in long arithmetic and cast to int only after the
            // division.
            int percent = (int) (l1 * 100 / l);
            if (progressDialog != null) {
                progressDialog.refreshDownloadInfo(percent, com.torlario.upgrade.util.FileUtil.getPrintSize(l1) + "/"
                        + com.torlario.upgrade.util.FileUtil.getPrintSize(l));
            }
        }

        @Override
        public void onError(String s) {
            // Clearing the flag lets a later check() start again.
            isChecking = false;
            log("onError: 更新出错会走到这里" + s);
            if (progressDialog != null) {
                progressDialog.dissDialog();
            }
            // Appends the influence text from the package entry captured by the state listener, if
            // there is one. Otherwise the message ends after the colon line.
            String influence = "";
            if (newOffObj != null) {
                influence += "" + newOffObj.optString("influence");
            }
            //提示用户升级失败
            String msgContent = "检查更新失败，继续使用以下功能可能会受到影响:\n" + influence;
            showErrorDialog(msgContent);
            // Cleared so that the next stage report or error message does not reuse this package's
            // details.
            newOffObj = null;
        }

        @Override
        public void onAllFinish() {
            isChecking = false;
            log("onAllFinish-更新成功");
            // Only the offline callbacks in checkUpdate set this flag to true, so false here means
            // the APK download finished.
            if (isOffUpload) {
                log("离线包升级完毕");
                if (progressDialog != null) {
                    progressDialog.dissDialog();
                }
                // Switches to the newly downloaded resources if needed, then moves the top
                // activity on to login after the userLogin delay.
                ResourceUpgradeManager.useNewVersionIfNeed();
                Activity act = Platform.getInstance().getTopRecordActivity();
                userLogin(act);
            } else {
                log("整包升级完毕");
                // After a full APK download the app exits instead of going to login.
                Platform.getInstance().exitApp();
            }
            newOffObj = null;
        }

    };

    /**
     * Holds the description of the last stage reported by the state listener; sendErrMail sends it
     * as errMsg.
     */
    private String errMsg = "";
    private UpdateErrDialog updateErrDialog;

    /**
     * Returns at once while a check is still running. Otherwise it clears newOffObj, registers the
     * stage listener again (on every call) and only then starts the check, so the first stage
     * reports are captured.
     */
    public void check() {
        if (isChecking) {
            log("正在完成上次检查更新");
            return;
        }
        log("开始检查更新...");
        newOffObj = null;
        //设置离线包升级状态监听器
        OffUpdateStateUtil.setStateListener((stateCode, stateInfo, jsonData) -> {
            // When jsonData is present it is the server reply. Its first data entry becomes
            // newOffObj, which onError, md and later stage reports read.
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    JSONObject respObj = new JSONObject(jsonData);
                    respObj.optInt("code");
                    JSONArray info = respObj.optJSONArray("data");
                    if (info != null && info.length() > 0) {
                        newOffObj = info.optJSONObject(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A stateInfo of 0 means failure and any other value means success. stateCode 1 to 5
            // names the stage, so stateCode 3 with stateInfo 0 gives the download-failed text. Any
            // other code leaves info empty but is still reported.
            String str = stateInfo == 0 ? "失败" : "成功";
            String info = "";
            if (stateCode == 1) {
                info = "请求离线包升级前埋点";
            } else if (stateCode == 2) {
                info = "离线包升级接口获取服务端返回数据";
            } else if (stateCode == 3) {
                info = "离线包下载" + str;
            } else if (stateCode == 4) {
                info = "离线包解压" + str;
            } else if (stateCode == 5) {
                info = "离线包替换文件" + str;
            }
            errMsg = info;
            log("更新状态：" + info);
            md(stateInfo, stateCode);
        });
        checkUpdate();
    }

    /**
     * 显示稍后再试弹框
     */
    private void showTimeoutDialog() {
        // Replaces a timeout dialog that is still visible. Nothing is shown when there is no
        // usable activity context.
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
        Context context = Platform.getInstance().getContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // Any menu choice runs checkUpdate again without registering the state listener a second
        // time.
        InfoDialog3Builder builder = new InfoDialog3Builder().setOnMenuClickListener(which -> checkUpdate());
        timeoutDialog = builder.build(context);
        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.setCancelable(false);
        timeoutDialog.show();
    }

    /**
     * 执行自动进行升级检查
     */
    private void checkUpdate() {
        // Set before the module lookup. It is cleared later by onFinish, by the download error or
        // finish callbacks, or by the branch with no module.
        isChecking = true;
        allPackageUpgrade = ModuleRouterManager.upgrade();
        if (allPackageUpgrade != null) {
            allPackageUpgrade.startUpgradeCheck(new IPackageUpgradeListener() {
                /**
                 * 整包强制升级 弹框显示升级新版本 只有立即升级按钮
                 * @param apkUrl apk下载地址
                 */
                @Override
                public void onForceUpload(IPackageUpgrade packageUpgrade, String apkUrl) {
                    // A forced full upgrade shows the dialog whose only button starts the APK
                    // download.
                    showForceUpgradeDialog(apkUrl);
                }

                /**
                 * 整包选择升级，同样显示立即升级弹框
                 * @param apkUrl apk下载地址
                 */
                @Override
                public void onSelectUpload(IPackageUpgrade packageUpgrade, String apkUrl) {
                    // An optional full upgrade gets the same non-dismissable dialog as a forced
                    // one.
                    showForceUpgradeDialog(apkUrl);
                }

                /**
                 * 离线包强制更新
                 */
                @Override
                public void onOfflineForceUpload(String data) {
                    // Set before the download starts so that onAllFinish applies resources instead
                    // of exiting the app.
                    isOffUpload = true;
                    allPackageUpgrade.startDownloadOfflinePackage(data, iPackageDownloadListener);
                }

                /**
                 * 离线包选择升级
                 */
                @Override
                public void onOfflineSelectUpload(String data) {
                    // An optional offline upgrade downloads at once, just like a forced one.
                    isOffUpload = true;
                    allPackageUpgrade.startDownloadOfflinePackage(data, iPackageDownloadListener);
                }

                /**
                 * 检查升级完成后会进入这里
                 * @param errorCode 200-更新检查成功，其他为非正常结束
                 */
                @Override
                public void onFinish(String errorCode) {
                    log("onFinish:" + errorCode);
                    isChecking = false;
                    try {
                        Activity activity = Platform.getInstance().getTopRecordActivity();
                        // Any code other than "200" shows a network toast. In both cases, if the
                        // top activity is the splash screen, the app moves on to login.
                        if ("200".equals(errorCode)) {

                        } else {
                            //非正常结束，提示检查网络
                            ToastUtil.showToast(activity, "网络不可以用,请检查网络...");
                        }
                        if (activity != null && activity instanceof SplashActivity) {
                            userLogin(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without an upgrade module the check is skipped. The flag is cleared and the splash
            // screen goes straight to login.
            isChecking = false;
            Activity activity = Platform.getInstance().getTopRecordActivity();
            if (activity instanceof SplashActivity) {
                userLogin(activity);
            }
        }
    }


    /**
     * 显示强制升级弹框（只有立即升级按钮）
     */
    private void showForceUpgradeDialog(final String apkUrl) {
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
            forceDialog = null;
        }
        Context context = Platform.getInstance().getContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // The close button is disabled and the dialog cannot be cancelled, so the only way out is
        // the upgrade button. That button starts the APK download through the shared listener.
        YuAlertDialog.Builder builder = new YuAlertDialog.Builder(Platform.getInstance().getContext())
                .setTitle("更新提示")
                .setMessage("发现版本请立即更新")
                .setCloseButtonEnable(false)
                .setPositiveButton("立即升级", (dialog, which) -> {
                    dialog.dismiss();
                    allPackageUpgrade.startDownloadApk(apkUrl, iPackageDownloadListener);
                });
        forceDialog = builder.create();
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.setCancelable(false);
        forceDialog.show();
    }


    /**
     * 显示错误弹框，每天只提示一次
     */
    public void showErrorDialog(String msgContent) {
        // Compares today's date string from TimeUtils with the one stored under showErrTips. If
        // they match, no dialog is shown and the splash screen just goes on to login.
        try {
            Activity activity = Platform.getInstance().getTopRecordActivity();
            String oldTimeStr = (String) SPUtils.get(activity, "showErrTips", "");
            String curTimeStr = TimeUtils.getTodayTime();
            LogUtil.e("curTimeStr=" + curTimeStr);
            LogUtil.e("oldTimeStr=" + oldTimeStr);
            if (curTimeStr.equals(oldTimeStr)) {
                //今天已提示过
                if (activity instanceof SplashActivity) {
                    userLogin(activity);
                }
                return;
            }
            //记录本次提示日期
            SPUtils.put(activity, "showErrTips", "" + curTimeStr);
            // The date is saved before this check, so a finishing activity still uses up today's
            // prompt even though no dialog appears.
            if (activity != null && !activity.isFinishing()) {
                //显示错误提示框
                activity.runOnUiThread(() -> {
                    // Runs on the top activity's UI thread and dismisses any earlier error dialog
                    // before building the new one.
                    if (updateErrDialog != null) {
                        updateErrDialog.dismiss();
                    }
                    updateErrDialog = new UpdateErrDialog(activity).setTitle("提示").setInfoMsg(msgContent).
                            setOnMenuClickListener(btnIndex -> {
                                // Button index 1 also sends an error report. Any button then moves
                                // the splash screen on to login and clears isChecking.
                                if (btnIndex == 1) {
                                    sendErrMail();
                                }
                                if (activity instanceof SplashActivity) {
                                    userLogin(activity);
                                }
                                isChecking = false;
                            }).builder();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送邮件
     */
    public void sendErrMail() {
        // Posts user, device, OS and version fields, plus the last stage text, to a relative path
        // through postLoginOld. The reply is only logged and failures are ignored.
        try {
            Context context = Platform.getInstance().getApplicationBaseContext();
            String url = "/TorlarioVersion/sendErrorMail";
            Map<String, String> params = new HashMap<>();
            params.put("userNo", "" + LoginUserInfo.getUserNo());
            params.put("userName", "" + LoginUserInfo.getUserName());
            params.put("deviceId", "" + DeviceIdGenerator.readDeviceId(context));
            params.put("os", "" + SystemInfoUtil.os());
            params.put("phoneModel", "" + Build.MODEL);
            params.put("osVersion", "" + SystemInfoUtil.sysVersion());
            params.put("appVersion", "" + AppUtils.getVersionName(context));
            // The h5Version is read from the locally stored versions JSON under oa-app. If that
            // text does not parse, the exception is caught and no request is sent.
            String offPkg = ResourceVersionManager.readLocalVersions();
            JSONObject d = new JSONObject(offPkg);
            String h5Version = d.optString("oa-app");
            params.put("h5Version", "" + h5Version);
            params.put("errMsg", errMsg);
            ItServiceUtil.INSTANCE.postLoginOld(url, params, new ItServiceUtil.OnRequestCallBack() {
                @Override
                public void onFailed(int errCode, String errMsg) {

                }

                @Override
                public void onSucceed(String onResponse) {
                    log("成功返回：" + onResponse);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the first package entry from the latest server reply seen by the state listener. It is
     * cleared at the start of each check and after a download error or finish.
     */
    private JSONObject newOffObj;

    /**
     * 上报离线包升级状态
     *
     * @param resultState 1成功，0失败
     */
    public void md(int resultState, int currStatus) {
        // The package fields stay empty when no entry has been captured yet, for example for stage
        // 1 before the server replies.
        String offType = "", offContent = "", newOffId = "", moduleName = "";
        try {
            //升级动作： 1-请求离线包升级前埋点，2-离线包升级接口获取服务端返回数据，3-离线包下载，4-离线包解压，5-离线包替换文件
            String status = currStatus + "";
            //升级状态 0-失败，1-成功
            String statusResult = resultState + "";
            if (newOffObj != null) {
                newOffId = newOffObj.optString("offId");
                moduleName = newOffObj.optString("moduleNm");
                offType = newOffObj.optString("offType");
                offContent = newOffObj.toString();
            }
            String offPkg = ResourceVersionManager.readLocalVersions();
            JSONObject d = new JSONObject(offPkg);
            // Reports the current local oa-app version as the old id next to the new entry's
            // offId.
            String oldOffId = d.optString("oa-app");
            log("开始离线包升级埋点");
            Statics.appUpdate(LoginUserInfo.getUserNo(), oldOffId,
                    newOffId, moduleName, offType, status, statusResult, offContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 延迟0.5秒后跳转登录界面
     */
    private void userLogin(Activity activity) {
        // Runs on the main looper after 500 ms. If the activity is null or finishing by then,
        // nothing happens; otherwise it starts login and finishes the activity.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        }, 500);
    }

    /**
     * Dismisses the error and progress dialogs and resets both flags so the next check() starts
     * fresh. The force and timeout dialogs are not touched.
     */
    public void cancel() {
        if (updateErrDialog != null) {
            updateErrDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dissDialog();
        }
        isChecking = false;
        isOffUpload = false;
    }
}
