/*
 * Loads native-lib when the class initializes and declares one native method.
 */
package com.torlario.safepackagejni;

public class NativeFunction {
    public NativeFunction(){}
    // 加载动态链接库so文件
    static {
        System.loadLibrary("native-lib");
    }

    public native boolean nativeOnload(String path,String key);
}
