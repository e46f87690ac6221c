package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * An ARouter IProvider. The no-argument upgrade check has no result callback; use the listener
 * overload for results.
 */
public interface IPackageUpgrade extends IProvider {
    /**
     * 做出离线包更新检查
     */
    void startOfflineUpgradeCheck();

    /**
     * 做出APK更新检查
     */
    void startUpgradeCheck();


    /**
     * APK检查更新
     * @param listener 更新检查结果通知
     */
    void startUpgradeCheck(IPackageUpgradeListener listener);
    /**
     * 做出APK更新下载，注意下载完成后，的回调，其中有APK的文件位置
     */
    void startDownloadApk(String url, IPackageDownloadListener listener);

    /**
     * 进入离线包下载
     * @param manifest 待下载离线包文件地址，可能是多个文件的JSON数据
     * @param listener 下载结果通知
     */
    void startDownloadOfflinePackage(String manifest, IPackageDownloadListener listener);
}
