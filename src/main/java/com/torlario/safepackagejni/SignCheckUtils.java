/*
 * Forwards md5 to a new NativeFunction's nativeOnload with an empty second argument.
 */
package com.torlario.safepackagejni;

public final class SignCheckUtils {
    /**
     * 签名比较函数
     * @param md5 签名字符串
     */
    public static void signMd5Check(String md5){
        NativeFunction nativeFunction = new NativeFunction();
        nativeFunction.nativeOnload(md5,"");
    }

}
