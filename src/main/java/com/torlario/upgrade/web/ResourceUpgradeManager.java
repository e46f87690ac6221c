/*
 * Asks the upgrade server which offline web-resource packages are available and later swaps
 * downloaded packages into use. queryUpgradeInfo runs on a background thread, posting the device's
 * locally installed package versions, device details and app version to the gateway, and passes
 * the parsed response to handleUpgrade. handleUpgrade filters out entries that cannot or need not
 * be downloaded and reports the rest to the listener as either a forced or an optional upgrade.
 * useNewVersionIfNeed works from the cache versions recorded by ResourceUpgrade, renaming each
 * staged directory over its live module directory and recording the applied offId as the local
 * version.
 */
package com.torlario.upgrade.web;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.upgrade.util.FileUtil;
import com.torlario.upgrade.util.OffUpdateStateUtil;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.json.GsonHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ResourceUpgradeManager {
    private static final String TAG = "ResourceUpgradeManager";
    /**
     * Appended straight to address_gateway, so the configured gateway must end with a slash.
     */
    private static final String UPGRADE_URL_SUFFIX = "api/puboffline/upgrade";

    /**
     * The whole request runs on a background thread; every failure path ends in
     * iPackageUpgradeListener.onFinish, and success continues to handleUpgrade.
     */
    public static void queryUpgradeInfo(final IPackageUpgradeListener iPackageUpgradeListener) {
        OffUpdateStateUtil.setState(1, 1, "");
        LogHelper.info(ResourceUpgradeManager.class, "YuExecutors start");
        YuExecutors.getInstance().execute(() ->{
            String addressGateway = ConfigPreference.getInstance().getString("address_gateway",
                    "http://203.0.113.10:18080/yump-mgw/");
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "YOUR_APP_ID");
            // The body's offPkg carries the JSON object mapping each module name to its installed
            // offId, so the server can decide what is newer.
            String offPkg = ResourceVersionManager.readLocalVersions();
            JsonObject staticParamsJsonObj = new JsonObject();
            staticParamsJsonObj.addProperty("offPkg", offPkg);
            staticParamsJsonObj.addProperty("mobileModel", Build.MODEL);
            staticParamsJsonObj.addProperty("mobileOS", "Android");
            // A failure to read the local IP only omits ipAddr; the request still goes out.
            try {
                staticParamsJsonObj.addProperty("ipAddr", NetworkUtil.getLocalIP());
            } catch (IOException e) {
                e.printStackTrace();
            }
            String appType = ConfigPreference.getInstance().getString("app_channel_type", "0");
            staticParamsJsonObj.addProperty("appType", appType);
            String url ="";
            StringBuilder stringBuilder = new StringBuilder(addressGateway);
            url = stringBuilder.append(UPGRADE_URL_SUFFIX).toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("appId", appId);
            String deviceId = DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext());
            // Concatenating an empty string turns a null device id into the text "null" rather
            // than a null header value.
            map.put("deviceId", deviceId + "");
            String version = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
            map.put("appVer", version);
            HttpInputData inputData = new HttpInputData();
            inputData.setUrl(url);
            inputData.setHeader(map);
            inputData.setParameter(staticParamsJsonObj);
            inputData.setIsEncrypt("0");
            inputData.setMethod("POST");
            inputData.setTimeout(5);
            try {
                LogHelper.info(ResourceUpgradeManager.class, "native start");
                ModuleRouterManager.httpForHttpInputData(inputData, new IHttpClientCallback() {
                    @Override
                    public void onSuccess(HttpResultData httpResultData) {
                        try {
                            String data = httpResultData.getData().toString();
                            JSONObject jsonObject = new JSONObject(data);
                            String code = jsonObject.optString("code");
                            // Only the recorded state depends on code; the response is parsed and
                            // handled even when code is not "0".
                            if ("0".equals(code)) {
                                OffUpdateStateUtil.setState(2, 1, httpResultData.getData().toString());
                            } else {
                                OffUpdateStateUtil.setState(2, 0, httpResultData.getData().toString());
                            }
                            LogHelper.info(ResourceUpgradeManager.class, "native success");
                            ResourceEntity paramsEntity = GsonHelper.toJsonObject(httpResultData.getData().toString(), ResourceEntity.class);
                            handleUpgrade(paramsEntity,iPackageUpgradeListener);
                        } catch (Exception e) {
                            OffUpdateStateUtil.serErrMsg = e.getMessage();
                            iPackageUpgradeListener.onFinish(httpResultData.statusCode);
                        }
                    }

                    @Override
                    public void onError(HttpResultData httpResultData) {
                        LogHelper.info(ResourceUpgradeManager.class, "native error");
                        OffUpdateStateUtil.serErrMsg = httpResultData.message;
                        iPackageUpgradeListener.onFinish(httpResultData.statusCode);
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (Exception e) {
                OffUpdateStateUtil.serErrMsg = e.getMessage();
                OffUpdateStateUtil.setState(2, 0, "");
                iPackageUpgradeListener.onFinish("");
            }
        }, TAG);
    }

    /**
     * A null response, an empty data list or a list with no usable entries all end in
     * onFinish("200").
     */
    private static void handleUpgrade(ResourceEntity paramsEntity,IPackageUpgradeListener iPackageUpgradeListener){
        if(paramsEntity == null){
            iPackageUpgradeListener.onFinish("200");
            return;
        }
        ArrayList<ResourceEntity.Data> dataList = paramsEntity.getData();
        if(dataList == null || dataList.size() < 1){
            iPackageUpgradeListener.onFinish("200");
            return;
        }
        ArrayList<ResourceEntity.Data> needUpgradleDatas = new ArrayList();
        for(int i = 0;i < dataList.size() ;i++){
            ResourceEntity.Data item = dataList.get(i);
            // Drops entries that cannot be downloaded or verified (offId 0, missing URL, MD5 or
            // appId) and those flagged "0".
            if(item.offId == 0 || TextUtils.isEmpty(item.offUrl) || TextUtils.isEmpty(item.md5)
                    || TextUtils.equals(item.upgradeFlag,"0") || TextUtils.isEmpty(item.appId)){
                continue;
            }
            needUpgradleDatas.add(item);
        }
        if(needUpgradleDatas.size() < 1){
            iPackageUpgradeListener.onFinish("200");
            return;
        }
        // One "1" flag makes the whole batch forced, e.g. flags "2","1" go to onOfflineForceUpload
        // while "2","2" go to onOfflineSelectUpload; both receive the filtered list as a JSON
        // string.
        boolean isForceUpgrade = false;
        for(int i = 0;i < needUpgradleDatas.size() ;i++) {
            ResourceEntity.Data item = needUpgradleDatas.get(i);
            if("1".equals(item.upgradeFlag)){
                isForceUpgrade = true;
                break ;
            }
        }
        if(isForceUpgrade){
            iPackageUpgradeListener.onOfflineForceUpload(GsonHelper.toJsonString(needUpgradleDatas));
        } else {
            iPackageUpgradeListener.onOfflineSelectUpload(GsonHelper.toJsonString(needUpgradleDatas));
        }
    }

    /**
     * Same as queryUpgradeInfo; it only adds a log line.
     */
    public static void checkOffLineNewVersion(IPackageUpgradeListener iPackageUpgradleListener) {
        LogHelper.info(ResourceUpgradeManager.class, " checkNewVersion ");
        queryUpgradeInfo(iPackageUpgradleListener);
    }

    /**
     * Meant to run while the staged directories are not in use, because it renames module
     * directories under the www dir.
     */
    public static void useNewVersionIfNeed() {
        LogHelper.info(ResourceUpgradeManager.class, " useNewVersionIfNeed");
        String cacheVersions = ResourceVersionManager.readCacheVersions();
        if (TextUtils.isEmpty(cacheVersions)) {
            return;
        }

        // Cache versions are a JSON object mapping module name to staged offId, e.g. {"home":"12"}
        // means <www>/home_12 is waiting to replace <www>/home.
        JsonObject cacheVersionsObj = GsonHelper.toJsonObject(cacheVersions, JsonObject.class);
        if (cacheVersionsObj == null) {
            return;
        }
        StringBuilder builder = new StringBuilder(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
        String wwwDir = builder.append(File.separator).toString();
        Set<Map.Entry<String, JsonElement>> entrySet = cacheVersionsObj.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String moduleNm = entry.getKey();
            String offId = entry.getValue().getAsString();
            // Entries already applied were reset to an empty offId and are skipped here.
            if (TextUtils.isEmpty(moduleNm) || TextUtils.isEmpty(offId)) {
                continue;
            }
            StringBuilder cacheDirStringBuilder = new StringBuilder(wwwDir);
            File unpackCacheDir = new File(cacheDirStringBuilder.append(moduleNm).append("_").append(offId).toString());
            StringBuilder applyDirStringBuilder = new StringBuilder(wwwDir);
            File applyForUseDir = new File(applyDirStringBuilder.append(moduleNm).toString());
            boolean hasRename = false;
            if (unpackCacheDir.exists()) {
                // 重命名失败时重试
                int retryTimes = 0;
                // A leftover backup from an earlier run is removed first, so the live directory
                // can be moved aside.
                File backupDir = new File(applyForUseDir.getAbsolutePath() + "_bak");
                if (backupDir.exists()) {
                    FileUtil.deleteDir(backupDir.getAbsolutePath());
                }
                // Up to five attempts; the live dir is moved to the backup only while no backup
                // exists, so retries never overwrite it.
                while (!hasRename && retryTimes < 5) {
                    if (applyForUseDir.exists() && !backupDir.exists()) {
                        applyForUseDir.renameTo(backupDir);
                    }
                    hasRename = unpackCacheDir.renameTo(applyForUseDir);
                    retryTimes++;
                }
                // On success the backup is removed; on failure the backup is renamed back only if
                // the live dir is missing.
                if (hasRename) {
                    if (backupDir.exists()) {
                        FileUtil.deleteDir(backupDir.getAbsolutePath());
                    }
                } else if (backupDir.exists() && !applyForUseDir.exists()) {
                    backupDir.renameTo(applyForUseDir);
                }
            }
            // Versions change only after a successful swap; a missing staging dir or a failed
            // rename leaves the cache entry to retry next time.
            if (hasRename) {
                ResourceVersionManager.writeLocalVersion(moduleNm, offId);
                // 清除缓存版本号信息
                ResourceVersionManager.writeCacheVersion(moduleNm, "");
            }
        }
    }
}
