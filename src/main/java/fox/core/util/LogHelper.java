package fox.core.util;

import android.util.Log;

public class LogHelper {

    private static final String OBNOZO_FLAG = "obnozoSDK: ";

    /**
     * Logs only when AppUtils.isDebug() is true; the tag is the class's simple name and each
     * message starts with OBNOZO_FLAG.
     */
    public static<T> void info(Class<T> classStr, String content){
        if(!AppUtils.isDebug())
            return;
        Log.i(classStr.getSimpleName(), OBNOZO_FLAG+content);
    }

    public static<T> void err(Class<T> classStr, String content){
        if(!AppUtils.isDebug())
            return;
        Log.e(classStr.getSimpleName(), OBNOZO_FLAG+content);
    }

    public static<T> void error(Class<T> classStr, String message, Throwable throwable){
        if(!AppUtils.isDebug())
            return;
        Log.e(classStr.getSimpleName(), OBNOZO_FLAG+message);
    }
}
