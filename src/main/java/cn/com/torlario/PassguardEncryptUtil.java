/*
 * Java entry points to the native library "passguard_jni", which the static block loads once when
 * the class is first used. Every method is a static native call for symmetric and SM2/RSA
 * encryption, hashing, signing or key retrieval. If the library fails to load, class
 * initialisation fails and none of these methods can be called.
 */
package cn.com.torlario;

public class PassguardEncryptUtil {

    static {
        //load our so.
        System.loadLibrary("passguard_jni");
    }

    public static native int getKey();

    public static native String aesEncrypt(String key, String plainText);

    public static native String aesDecrypt(String key, String cipherText);

    public static native String sm4Encrypt(String key, String plainText);

    public static native String rsaEncrypt(String publicKey, String data, String padding);

    public static native String md5Encrypt(String data);

    public static native String sm3Encrypt(String data);

    public static native String getLicenseKey();

    public static native String Encrypt(String padding, String data);

    public static native String getSM2Key();

    public static native String sM2Encrypt(String formatType, String encrypt, String shortPublicKey, String isPrintDebug);

    public static native String sM2Decrypt(String formatType, String decrypt, int shortPrivateKey);

    public static native String sign(String key, String content, String algorithm);


}
