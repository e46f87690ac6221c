/*
 * Holds the face service's app key and secret as constant strings returned by static getters.
 */
package com.obnozo.config.thirdinfo;

public class FaceApplyInfo {
		
		
    public static String getAppKey() {
        return "YOUR_FACE_APP_KEY";
    }

    public static String getAppSecret() {
        return "YOUR_FACE_APP_SECRET";
    }
}
