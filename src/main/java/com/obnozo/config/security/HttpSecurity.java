/*
 * Supplies fixed key material and the encryption mode through static getters, with no instance
 * state. getSecurityType picks whether the RSA or the SM2 pair applies. The SM2 private key is
 * read from a mutable static field, while every other getter returns a literal.
 */
package com.obnozo.config.security;

public class HttpSecurity {

    /**
     * This field is neither final nor private, so code in this package can change what
     * getSM2PriKey returns at runtime.
     */
    static String strPriKey = "";

    /**
     * RSA非对称加密公钥
     */
    public static String getPublicRSAKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIlnYGTzIuLUu6XvlaxjUEMlDtO4EPofqme28c9guBDgm/vnm8VYlXMcInWwlfBUVH0ploJFaznULTJR77skoUAb+EnVjcty+5czLTkzHsOt2czCmOUdVqTGSnfKqy94PKpsyA7cXEgBtJ8oYy7kFvrFfyH7MA/BKZqGTbXez1DQIDAQAB";
    }

    /**
     * RSA非对称加密私钥
     */
    public static String getPrivateRSAKey() {
        return "";
    }

    /**
     * AES对称加密密钥
     */
    public static String getAESKey() {
        return "YOUR_AES_KEY";
    }

    /**
     * SM2加密公钥
     */
    public static String getSM2PubKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIlnYGTzIuLUu6XvlaxjUEMlDtO4EPofqme28c9guBDgm/vnm8VYlXMcInWwlfBUVH0ploJFaznULTJR77skoUAb+EnVjcty+5czLTkzHsOt2czCmOUdVqTGSnfKqy94PKpsyA7cXEgBtJ8oYy7kFvrFfyH7MA/BKZqGTbXez1DQIDAQAB";
    }

    /**
     * SM2加密私钥
     */
    public static String getSM2PriKey() {
        return strPriKey;
    }

    /**
     * 加解密类型rsa或sm2
     */
    public static String getSecurityType() {
        return "rsa";
    }
}
