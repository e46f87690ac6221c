/*
 * Keeps two per-module version maps in preferences: local versions for packages in use and cache
 * versions for packages downloaded and staged but not yet applied. Each map is stored as a JSON
 * object string under a key ending with the app's version name, e.g. "versions_web_resource_" plus
 * "3.2.0", so a new app version starts with empty maps. When the local map is empty,
 * readLocalVersions seeds it from the configured initial versions.
 */
package com.torlario.upgrade.web;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;

public class ResourceVersionManager {
    private static final String VERSIONS_WEB = "versions_web_resource_";
    private static final String CACHE_VERSIONS_WEB = "cache_versions_web_resource_";

    /**
     * Read-modify-write of the whole map: an existing module entry is overwritten and other
     * modules are kept; empty arguments are ignored.
     */
    static void writeLocalVersion(String moduleNm, String offId) {
        if (TextUtils.isEmpty(moduleNm) || TextUtils.isEmpty(offId)) {
            return;
        }

        String localVersionsString = readLocalVersions();
        JsonObject localVersionsObj = GsonHelper.toJsonObject(localVersionsString, JsonObject.class);
        if (localVersionsObj == null) {
            localVersionsObj = new JsonObject();
        }
        localVersionsObj.addProperty(moduleNm, offId);

        Context context = Platform.getInstance().getApplicationBaseContext();
        String version = AppUtils.getVersionName(context);

        StringBuilder builder = new StringBuilder(VERSIONS_WEB);
        String versionsKey = builder.append(version).toString();
        PreferencesUtil.getInstance().init(context).saveParam(versionsKey, localVersionsObj.toString());
    }

    /**
     * Returns "" when the name is empty or the module has no entry.
     */
    static String readLocalVersion(String moduleNm) {
        if (TextUtils.isEmpty(moduleNm)) {
            return "";
        }
        String localVersionsString = readLocalVersions();
        JsonObject localVersionsObj = GsonHelper.toJsonObject(localVersionsString, JsonObject.class);
        if (localVersionsObj == null || localVersionsObj.get(moduleNm) == null) {
            return "";
        } else {
            return localVersionsObj.get(moduleNm).getAsString();
        }
    }

    /**
     * Seeds and saves the map from version_websInitVersion only when the stored value is empty;
     * returns "" if both are empty.
     */
    public static String readLocalVersions() {
        Context context = Platform.getInstance().getApplicationBaseContext();
        String version = AppUtils.getVersionName(context);

        StringBuilder builder = new StringBuilder(VERSIONS_WEB);
        String versionsKey = builder.append(version).toString();
        String versions = (String) PreferencesUtil.getInstance().init(context).getParam(versionsKey, "");
        if (TextUtils.isEmpty(versions)) {
            // 本地无版本号信息时，读取配置中的初始版本号并保存
            String _versions = ConfigPreference.getInstance().getString("version_websInitVersion", "");
            if (!TextUtils.isEmpty(_versions)) {
                PreferencesUtil.getInstance().init(context).saveParam(versionsKey, _versions);
                versions = _versions;
            }
        }
        return versions;
    }

    // 以下供处理下载后的离线包使用

    static void writeCacheVersion(String moduleNm, String offId) {
        if (TextUtils.isEmpty(moduleNm)) {
            return;
        }
        JsonObject cacheVersionsObj;

        String versionsString = readCacheVersions();
        if (TextUtils.isEmpty(versionsString)) {
            cacheVersionsObj = new JsonObject();
        } else {
            cacheVersionsObj = GsonHelper.toJsonObject(versionsString,JsonObject.class);
        }
        cacheVersionsObj.addProperty(moduleNm, offId);

        Context context = Platform.getInstance().getApplicationBaseContext();
        String version = AppUtils.getVersionName(context);

        StringBuilder builder = new StringBuilder(CACHE_VERSIONS_WEB);
        String versionsKey = builder.append(version).toString();
        PreferencesUtil.getInstance().init(context).saveParam(versionsKey, cacheVersionsObj.toString());
    }

    /**
     * Returns "" for an empty name, an empty map or a module without an entry.
     */
    static String readCacheVersion(String moduleNm) {
        if (TextUtils.isEmpty(moduleNm)) {
            return "";
        }
        String versions = readCacheVersions();
        if (TextUtils.isEmpty(versions)) {
            return "";
        }
        JsonObject cacheVersionsObj = GsonHelper.toJsonObject(versions, JsonObject.class);
        if (cacheVersionsObj == null || cacheVersionsObj.get(moduleNm) == null) {
            return "";
        } else {
            return cacheVersionsObj.get(moduleNm).getAsString();
        }
    }

    /**
     * Returns the raw JSON string, or "" when nothing has been staged for this app version.
     */
    static String readCacheVersions() {
        Context context = Platform.getInstance().getApplicationBaseContext();
        String version = AppUtils.getVersionName(context);

        StringBuilder builder = new StringBuilder(CACHE_VERSIONS_WEB);
        String versionsKey = builder.append(version).toString();
        return (String) PreferencesUtil.getInstance().init(context).getParam(versionsKey, "");
    }
}
