/*
 * Stand-in for QbSdk.openFileReader(Context, String, HashMap, ValueCallback) of the Tencent TBS SDK,
 * which tbssdk 44286 (the only version Maven Central serves) does not have. Without the X5 core the
 * reader hands the document to an installed app that can view it: ACTION_VIEW by file suffix through
 * the app's file provider (fox.core.proxy.utils.OpenFileUtil). Returns 0 when an app took it, -1 if not.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class QbSdkFileReader {

    public static int openFileReader(Context context, String filePath, HashMap<String, String> params,
                                     ValueCallback<String> callback) {
        File file = new File(filePath);
        boolean opened = file.exists() && fox.core.proxy.utils.OpenFileUtil.openFile(file, file.getName());
        int result = opened ? 0 : -1;
        if (callback != null) {
            callback.onReceiveValue(String.valueOf(result));
        }
        return result;
    }
}
