package com.obnozo.framework.facade;

/**
 * 升级结果返回
 */

public interface IPackageUpgradeListener {
    /**
     * APP升级 无最新版需要升级
     * @param updateInfoJSON 升级数据 JSON格式
     */
    void onFinish(String updateInfoJSON);

    /**
     * APP升级 强制升级
     * @param upgrade Native升级方法引用信息 调用该升级
     * @param updateInfoJSON 升级数据 JSON格式
     */
    void onForceUpload(IPackageUpgrade upgrade, String updateInfoJSON);

    /**
     * APP升级 普通升级
     * @param upgrade Native升级方法引用信息 调用该升级
     * @param updateInfoJSON 升级数据 JSON格式
     */
    void onSelectUpload(IPackageUpgrade upgrade, String updateInfoJSON);

    /**
     * 离线包升级 强制升级
     * @param updateInfoJSON 升级数据 JSON格式
     */
    void onOfflineForceUpload(String updateInfoJSON);

    /**
     * 离线包升级 普通升级
     * @param updateInfoJSON 升级数据 JSON格式
     */
    void onOfflineSelectUpload(String updateInfoJSON);
}
