/*
 * Static getters return this push service's build type, app ID and app key, each as a fixed string
 * literal.
 */
package com.obnozo.config.thirdinfo;

public class PushGTApplyInfo {

    public static String getTypeBuild(){
        return "Geitui";
    }
    public static String getAppId() {
        return "YOUR_GT_APP_ID";
    }

    public static String getAppKey() {
        return "YOUR_GT_APP_KEY";
    }
}
