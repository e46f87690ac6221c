/*
 * One static getter returns this service's application ID as a constant.
 */
package com.obnozo.config.thirdinfo;

/**
 * 讯飞应用配置
 */
public class XunfeiApplyInfo {
    public static String getAppId() {
        return "YOUR_XUNFEI_APP_ID";
    }
}
