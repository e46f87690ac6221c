/*
 * Checks for an app upgrade by posting to a gateway endpoint on a background thread, and falls
 * back to the offline resource-version check when the reply names no APK or the request fails. A
 * reply whose fileUrl ends in .apk reaches the stored IPackageUpgradeListener as a forced (flag
 * "1") or optional (flag "2") upgrade. The no-argument startUpgradeCheck supplies a listener that
 * shows a blocking dialog for these and runs ResourceForceUpgrade or ResourceSoftUpgrade for
 * offline results. Confirming a dialog downloads the APK through DownloadTask, mirrors progress
 * into a DownloadProgressDialog on the UI thread, then opens the system installer.
 * startOfflineUpgradeCheck passes whichever listener the last startUpgradeCheck stored, which is
 * null before any check.
 */
package com.torlario.upgrade.apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velraria.nativeui.dialog.YuAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mini.obnozo_upgrade.R;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.upgrade.apk.bean.PackageUpgradeBean;
import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.helper.DownloadTask;
import com.torlario.upgrade.util.FileUtil;
import com.torlario.upgrade.web.ResourceEntity;
import com.torlario.upgrade.web.ResourceForceUpgrade;
import com.torlario.upgrade.web.ResourceSoftUpgrade;
import com.torlario.upgrade.web.ResourceUpgrade;
import com.torlario.upgrade.web.ResourceUpgradeManager;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 服务端 + 离线升级
 */
@Route(path = "/obnozo_upgrade/AllPackageUpgrade")
public class AllPackageUpgrade implements IPackageUpgrade {
    private Dialog selectDialog;    // 选择升级弹窗
    private Dialog forceDialog;     // 强制升级弹窗
    /**
     * Only one progress dialog is kept at a time; onStart dismisses any earlier one before
     * creating the next.
     */
    private DownloadProgressDialog progressDialog;


    /**
     * 初始化方法, 由服务框架统一调用
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startUpgradeCheck(IPackageUpgradeListener iPackageUpgradeListener) {
        // The listener is kept in a field because the offline check, the not-now button and
        // startOfflineUpgradeCheck all report to it later.
        mIPackageUpgradeListener = iPackageUpgradeListener;

        // cancleUpgrade and getHttpInputData can both sleep while waiting for a gateway address,
        // so they run on the executor rather than on the caller's thread.
        YuExecutors.getInstance().execute(() -> {
            //取消之前的升级请求
            cancleUpgrade();
            try {
                ModuleRouterManager.httpForHttpInputData(getHttpInputData(), new IHttpClientCallback() {
                    @Override
                    public void onSuccess(HttpResultData httpResultData) {
                        // The body is read as JSON whose "data" member holds the bean; for example
                        // {"data":{"fileUrl":"x.apk","upgradeFlag":"1"}} leads to onForceUpload
                        // with x.apk.
                        String data = httpResultData.getData().toString();
                        // This stays true unless an APK url is found, so a non-APK reply, a null
                        // bean or a JSONException all fall through to the offline check below.
                        boolean offlineUpgrade = true;
                        try {
                            String upgradeJson = JsonHelper.parser(data).getString("data");
                            String head = httpResultData.getHeader().toString();
                            String info = " onSuccess " + data + " head:" + head;

                            LogHelper.info(AllPackageUpgrade.class, info);
                            //只有下载apk时才需要平台检查版本号时候
                            PackageUpgradeBean bean = GsonHelper.toJsonObject(upgradeJson, PackageUpgradeBean.class);
                            // With an APK url but a flag other than "1" or "2", neither callback
                            // fires and the offline check is skipped as well.
                            if (bean != null && bean.fileUrl != null && bean.fileUrl.endsWith(".apk")) {
                                offlineUpgrade = false;
                                if (TextUtils.equals(bean.upgradeFlag, "1")) {
                                    if (mIPackageUpgradeListener != null) {
                                        mIPackageUpgradeListener.onForceUpload(AllPackageUpgrade.this, bean.fileUrl);
                                    }
                                } else if (TextUtils.equals(bean.upgradeFlag, "2")) {
                                    if (mIPackageUpgradeListener != null) {
                                        mIPackageUpgradeListener.onSelectUpload(AllPackageUpgrade.this, bean.fileUrl);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //由于先请求服务端校验版本，失败后走离线检查版本更新
                        if (offlineUpgrade) {
                            //这里离线版本检查
                            ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
                        }

                        String message = httpResultData.getMessage();
                        LogHelper.info(AllPackageUpgrade.class, " onSuccess " + message);
                    }

                    @Override
                    public void onError(HttpResultData httpResultData) {
                        String message = httpResultData.getMessage();
                        String statusCode = httpResultData.statusCode;
                        LogHelper.info(AllPackageUpgrade.class, " onError: " + message + " code:" + statusCode);
                        //由于先请求服务端校验版本，失败后走离线检查版本更新，只走一次
                        if (!offLineChecked) {
                            offLineChecked = true;
                            //这里离线版本检查
                            ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
                        } else {
                            iPackageUpgradeListener.onFinish(httpResultData.statusCode);
                        }
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request goes straight to the offline
                // check.
                e.printStackTrace();
                //这里离线版本检查
                ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
            }
        }, "AllPackageUpgrade");
    }

    @Override
    public void startUpgradeCheck() {
        // The default listener turns server results into dialogs and offline results into
        // immediate resource upgrades; onFinish is left empty.
        IPackageUpgradeListener iPackageUpgradeListener = new IPackageUpgradeListener() {
            @Override
            public void onForceUpload(IPackageUpgrade upgrade, String fileUrl) {
                showForceUpgradeDialog(fileUrl);
            }

            @Override
            public void onSelectUpload(IPackageUpgrade upgrade, String fileUrl) {
                showSelectUpgradeDialog(fileUrl);
            }

            @Override
            public void onOfflineForceUpload(String offlineStr) {
                //强制在线更新
                List<ResourceEntity.Data> offlineList = GsonHelper.toJsonObject(offlineStr, new TypeToken<List<ResourceEntity.Data>>() {
                }.getType());
                new ResourceForceUpgrade().forceUpgrade(offlineList);
            }

            @Override
            public void onOfflineSelectUpload(String offlineStr) {
                //选择性在线更新
                List<ResourceEntity.Data> offlineList = GsonHelper.toJsonObject(offlineStr, new TypeToken<List<ResourceEntity.Data>>() {
                }.getType());
                new ResourceSoftUpgrade().softUpgrade(offlineList);
            }

            @Override
            public void onFinish(String code) {
                //检测完成后，不处理
            }
        };

        startUpgradeCheck(iPackageUpgradeListener);
    }

    @Override
    public void startDownloadApk(String fileUrl, IPackageDownloadListener iPackageDownloadListener) {
        download(fileUrl, iPackageDownloadListener);
    }

    @Override
    public void startDownloadOfflinePackage(String offlineStr, IPackageDownloadListener iPackageDownloadListener) {
        // Progress and completion go only to the caller's listener, since the anonymous
        // ResourceUpgrade leaves its own finish and error hooks empty.
        List<ResourceEntity.Data> offlineList = GsonHelper.toJsonObject(offlineStr, new TypeToken<List<ResourceEntity.Data>>() {
        }.getType());
        new ResourceUpgrade() {
            @Override
            protected void onAllFinish() {

            }
            @Override
            protected void onUpgradeException(String error) {

            }
        }.upgrade(offlineList, iPackageDownloadListener);
    }

    @Override
    public void startOfflineUpgradeCheck() {
        ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
    }

    /********************************下载部分******************************/
    IPackageDownloadListener iPackageDownloadListener = new IPackageDownloadListener() {

        @Override
        public void onStart(int upgradeType, int packageCount, long totalSize) {
            // The platform context is cast to Activity; when it is absent or finishing, no new
            // dialog is created.
            Context context = Platform.getInstance().getContext();
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }

            if (progressDialog != null) {
                progressDialog.dissDialog();
                progressDialog = null;
            }

            progressDialog = new DownloadProgressDialog();
            progressDialog.setTotalSize(totalSize);
            progressDialog.show();
        }

        @Override
        public void onProgress(long totalSize, long currentSize, int packageOffset) {
            if (progressDialog == null) {
                return;
            }
            // The product is formed in long before dividing; 5 MB of 20 MB gives
            // 5242880*100/20971520 = 25, and a total of zero or less gives 0 instead of dividing
            // by zero.
            int progress = totalSize > 0 ? (int) ((currentSize * 100) / totalSize) : 0;
            //放在UI线程中执行
            progressDialog.refreshDownloadInfo(progress, FileUtil.getPrintSize(currentSize) + "/" + FileUtil.getPrintSize(totalSize));
        }

        @Override
        public void onAllFinish() {
            // The progress dialog is left as it is when the download finishes.
            ;
        }


        @Override
        public void onError(String errorStr) {
            // The reference is kept after dismissing, and the next onStart dismisses it again
            // before replacing it.
            if (progressDialog != null) {
                progressDialog.dissDialog();
            }
        }
    };

    /******************************************************************/

    boolean offLineChecked = false;

    /**
     * Set only by startUpgradeCheck(listener); offline checks and the select dialog's not-now
     * button report to the listener stored last.
     */
    IPackageUpgradeListener mIPackageUpgradeListener;


    /**
     * Builds the upgrade POST from preferences and blocks the current thread until a gateway
     * address is configured.
     */
    private HttpInputData getHttpInputData() {
        //接口请求
        String urlBody = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
        // An empty address makes this poll once a second, refreshing preferences each time; an
        // interrupt ends the wait with the address still empty and the interrupt flag restored.
        while (TextUtils.isEmpty(urlBody)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
                break;
            }
            ConfigPreference.getInstance().refresh();
            urlBody = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
        }

        String appId = ConfigPreference.getInstance().getString("appId_ebank", "YOUR_APP_ID");
        // The app id is formatted into the upgrade_protocol_url string resource, and the result is
        // appended to the gateway address.
        String upGradeUrl = ResourseUtil.getStringArgsById(R.string.upgrade_protocol_url, appId);
        String url = urlBody + upGradeUrl;
        LogHelper.info(AllPackageUpgrade.class, " getUpgradeInfo url " + url);

        JsonObject jsonObject = new JsonObject();
        // Failing to read the local IP only leaves out ipAddr; the request is still built.
        try {
            jsonObject.addProperty("ipAddr", NetworkUtil.getLocalIP());
        } catch (IOException e) {
            e.printStackTrace();
        }
        jsonObject.addProperty("appType", ConfigPreference.getInstance().getString("app_channel_type", "0"));

        // appId and appType travel as headers, while the body repeats appType next to ipAddr.
        HashMap<String, String> head = new HashMap<>();
        head.put("appId", appId);
        head.put("appType", ConfigPreference.getInstance().getString("app_channel_type", "0"));
        String headInfo = head.toString();
        LogHelper.info(AllPackageUpgrade.class, "  send head " + headInfo);

        HttpInputData httpInputData = new HttpInputData();
        httpInputData.setHeader(head);
        httpInputData.setUrl(url);
        httpInputData.setIsEncrypt("0");
        httpInputData.setMethod("POST");
        httpInputData.setParameter(jsonObject);
        httpInputData.setTimeout(5);
        return httpInputData;
    }

    /**
     * 将文件路径转化为 Uri 返回
     */
    private static Uri getPathUri(Context context, String path) {
        Uri imageUri;
        // From API 24 a file uri cannot be handed to another app, so a FileProvider content uri
        // under the authority <package>.share.fileProvider is used; a provider must be registered
        // under that exact authority.
        if (Build.VERSION.SDK_INT >= 24) {
            String packageName = AppUtils.getPackageName(context);
            String authority = packageName + ".share.fileProvider";
            imageUri = FileProvider.getUriForFile(context, authority, new File(path));
        } else {
            imageUri = Uri.fromFile(new File(path));
        }

        String uriStr = imageUri.toString();
        LogHelper.info(AllPackageUpgrade.class, " getPathUri " + uriStr);

        return imageUri;
    }

    private void showForceUpgradeDialog(String fileUrl) {
        // An already showing force dialog is replaced rather than stacked.
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
            forceDialog = null;
        }

        Context context = Platform.getInstance().getContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        // There is no close button, and back or an outside touch cannot cancel it, so starting the
        // download is the only way out.
        YuAlertDialog.Builder builder = new YuAlertDialog.Builder(Platform.getInstance().getContext()).
                setTitle(ResourseUtil.getStringById(R.string.force_upgrade_title)).
                setMessage(ResourseUtil.getStringById(R.string.upgrade_content)).
                setCloseButtonEnable(false).
                setPositiveButton(R.string.upgrade_now, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    startDownloadApk(fileUrl, iPackageDownloadListener);
                });

        forceDialog = builder.create();
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.setCancelable(false);
        forceDialog.show();
    }

    /**
     * Works like the force dialog but adds a not-now button; declining moves on to the offline
     * resource check, so offline updates still run after the APK is skipped.
     */
    private void showSelectUpgradeDialog(String fileUrl) {
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
            selectDialog = null;
        }

        Context context = Platform.getInstance().getContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        YuAlertDialog.Builder builder = new YuAlertDialog.Builder(context).
                setTitle(ResourseUtil.getStringById(R.string.force_upgrade_title)).
                setMessage(ResourseUtil.getStringById(R.string.upgrade_content)).
                setNegativeButton(R.string.not_upgrade_now, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    //这里检查离线版本更新
                    ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
                }).
                setPositiveButton(R.string.upgrade_now, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    startDownloadApk(fileUrl, iPackageDownloadListener);
                });

        selectDialog = builder.create();
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.setCancelable(false);
        selectDialog.show();
    }

    /**************************************下载********************************************/

    private void download(String url, IPackageDownloadListener iPackageDownloadListener) {
        // The APK is always saved as apps/obnozo.apk under the external file directory, the same
        // path on every download.
        String saveFilePath = new File(FileAccessor.getInstance().getFileExternal()) + "/apps/" + "obnozo.apk";
        DownloadTask downloadTask = new DownloadTask(url,
                Platform.getInstance().getContext(),
                saveFilePath,
                new DownloadListener() {
                    @Override
                    public void onStart(long totalSize) {
                        // Integer division, so a 1.5 MB file logs as 1MB.
                        long totalMb = totalSize / (1024 * 1024);
                        LogHelper.info(AllPackageUpgrade.class, "onstart download apk " + " totalSize = " + totalSize + " totalMB " + totalMb + "MB");
                        // Listener calls are posted to the UI thread because they touch dialogs,
                        // while the download itself runs on the executor.
                        runOnUIThread(() -> {
                            // Upgrade type 1 with a package count of 1, since a single APK is
                            // downloaded.
                            iPackageDownloadListener.onStart(1, 1, totalSize);
                        });
                    }

                    @Override
                    public void onProgress(long totalSize, long currentSize) {
                        LogHelper.info(AllPackageUpgrade.class, "onProgress download apk " + " currentSize = " + currentSize);

                        runOnUIThread(() -> {
                            iPackageDownloadListener.onProgress(totalSize, currentSize, 0);
                        });
                    }

                    @Override
                    public void onFinish(String filePath) {
                        LogHelper.info(AllPackageUpgrade.class, "onFinish download apk");
                        //清除下载包升级标记
                        IBootManager bootManager = ModuleRouterManager.engine();
                        // The engine may be absent, in which case only the flag clearing is
                        // skipped and installation still proceeds.
                        if (bootManager != null) {
                            bootManager.clearReleasedFlag();
                        }
                        //安装
                        installApp(filePath);
                        runOnUIThread(() -> {
                            iPackageDownloadListener.onAllFinish();
                        });
                    }

                    @Override
                    public void onError(String errorStr) {
                        LogHelper.info(AllPackageUpgrade.class, " download error with errorStr = " + errorStr);
                        runOnUIThread(() -> {
                            iPackageDownloadListener.onError(errorStr);
                        });

                    }
                });

        //新建线程下载
        YuExecutors.getInstance().execute(downloadTask::startDownload, "download");
    }

    /**
     * Every download callback goes through here before reaching the dialog listener.
     */
    private void runOnUIThread(Runnable runnable) {
        Platform.getInstance().runOnUiThread(runnable);
    }

    /**
     * 安装apk
     *
     * @param path apk路径
     */
    private void installApp(String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        String type = "application/vnd.android.package-archive";
        // The read grant lets the installer open the FileProvider content uri that getPathUri
        // returns on these versions.
        if (Build.VERSION.SDK_INT >= 24) {
            //新的适配方法
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Uri data = getPathUri(Platform.getInstance().getContext(), path);
        intent.setDataAndType(data, type);
        LogHelper.info(AllPackageUpgrade.class, " install apkk");
        // The installer is started from the top recorded activity, while the uri is built from the
        // platform context.
        Platform.getInstance().getTopRecordActivity().startActivity(intent);
    }

    /**
     * The request is rebuilt only to get its url, so this can also wait for a gateway address
     * before cancelling a pending request to that url.
     */
    private void cancleUpgrade() {
        try {
            ModuleRouterManager.cancelHttpRequest(getHttpInputData().getUrl());
        } catch (YUModuleException e) {
            e.printStackTrace();
        }
    }

}
