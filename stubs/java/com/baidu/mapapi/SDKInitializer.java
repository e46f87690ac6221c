// Stand-in for the Baidu Map SDK (not served by any registry): SDK start-up. Keeps the consent,
// the application context and the coordinate type; there is no engine to load.
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
    private static boolean agreePrivacy;
    private static Context appContext;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /** Like the SDK, refuses to start before the user agreed to the privacy terms. */
    public static void initialize(Context context) throws BaiduMapSDKException {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("not agree privacyMode, please call setAgreePrivacy first");
        }
        appContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
