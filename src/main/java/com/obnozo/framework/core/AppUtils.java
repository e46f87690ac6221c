/*
 * Holds a process-wide debug flag, false until set, readable and writable through the public field
 * or through isDebug() and setIsDebug().
 */
package com.obnozo.framework.core;

/**
 * 应用程序工具类
 *
 */
public class AppUtils {
    public static boolean isDebug;
    /**
     * 获取当前应用是否为开发调试模式
     */
    public static boolean isDebug(){
        return isDebug;
    }

    /**
     * 设置当前应用是否为开发调试模式
     * @param _isDebug 当前应用是否为开发调试模式
     */
    public static void setIsDebug(boolean _isDebug){
        isDebug=_isDebug;
    }
}
