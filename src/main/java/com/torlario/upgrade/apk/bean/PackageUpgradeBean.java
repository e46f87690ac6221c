package com.torlario.upgrade.apk.bean;

/**
 * 服务端apk升级信息
 */
public class PackageUpgradeBean {
    /** apk下载地址 */
    public String fileUrl;
    /** 1: 强制升级, 2: 选择升级 */
    public String upgradeFlag;
}
