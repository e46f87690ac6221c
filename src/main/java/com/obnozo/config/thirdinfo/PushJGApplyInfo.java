/*
 * A single static getter returns this push service's app key as a constant.
 */
package com.obnozo.config.thirdinfo;

public class PushJGApplyInfo {
    public static String getAppKey() {
        return "";
    }
}
