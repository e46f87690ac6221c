package com.torlario.mobile.http.security.SecurityStrategy.iml;

import android.util.Pair;

/**
 * Each implementation picks its behaviour by comparing secuityMode with the three constants below.
 * A mode that matches none falls through to that implementation's default return.
 */
public interface ISecurity {
    /**
     * 非对称加密模式 (RSA / SM2)
     */
    String SECURITY_MODE2 = "sha256sm2";

    /**
     * 摘要模式 (SHA-256 / SM3)
     */
    String SECURITY_MODE3 = "rsasm3";

    /**
     * 对称加密模式 (AES / SM4)
     */
    String SECURITY_MODE4 = "aessm4";


    /**
     * 生成工作密钥
     *
     * @param args
     * @return
     */
    String createWorkKey(Object... args);

    /**
     * 获取密钥对 (私钥，公钥)
     * @return
     */
    Pair getKeyPair(Object... args);

    /**
     * 数据加密
     *
     * @param originContent  待加密数据
     * @param secuityMode    加密方式
     * @param args           secuityMode==aessm4 时 args[0] 为工作密钥
     * @return
     */
    String security(String originContent, String secuityMode, Object... args);

    /**
     * 解密
     *
     * @param result        加密数据
     * @param secuityMode   解密方式
     * @param args          secuityMode==aessm4 时 args[0] 为工作密钥
     * @return
     */
    String decurity(String result, String secuityMode, Object... args);

    /**
     * 生成签名
     * @param originContent
     * @param secuityMode
     * @param args
     * @return
     */
    String sign(String originContent, String secuityMode, Object... args);
}
