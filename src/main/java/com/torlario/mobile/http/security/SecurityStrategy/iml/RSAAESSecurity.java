/*
 * RSA, AES and SHA-256 implementation of ISecurity, with keys from HttpSecurity and the mode
 * string choosing the operation. security encrypts with the RSA public key, hashes with SHA-256,
 * or AES-encrypts with a caller-supplied work key. decurity reverses the RSA case with the private
 * key and the AES case with the same work key. On failure or an unknown mode, security returns its
 * input but decurity returns null.
 */
package com.torlario.mobile.http.security.SecurityStrategy.iml;

import android.text.TextUtils;
import android.util.Pair;

import com.obnozo.config.security.HttpSecurity;
import com.torlario.mobile.http.security.SecurityKey;

import fox.core.security.aes.AESUtils;
import fox.core.security.rsa.RSAUtils;
import fox.core.security.sign.SHAHexUtils;
import fox.core.util.LogHelper;

/**
 * rsa  aes
 */
public class RSAAESSecurity implements ISecurity {
    private final Class TAG = RSAAESSecurity.class;

    @Override
    public String createWorkKey(Object... args) {
        return SecurityKey.createWorkKey();
    }

    @Override
    public Pair getKeyPair(Object... args) {
        // Pair.first is the private key and Pair.second the public key; security and decurity read
        // them by that position.
        return new Pair<String, String>(HttpSecurity.getPrivateRSAKey(), HttpSecurity.getPublicRSAKey());
    }

    /**
     * @param origincontent 原始数据
     * @param secuityMode   加密类型
     * @param args          secuityMode==aessm4 时 args[0] 为工作密钥
     * @return
     */
    @Override
    public String security(String origincontent, String secuityMode, Object... args) {
        try {
            if (TextUtils.equals(SECURITY_MODE2, secuityMode)) {
                // Uses the public key, the second element; decurity pairs this with the private
                // key, the first.
                String pubkey = (String) getKeyPair().second;
                LogHelper.info(TAG, "security public key " + pubkey);
                String encodeString = RSAUtils.encrypt(origincontent, pubkey);
                return encodeString;
            } else if (TextUtils.equals(SECURITY_MODE3, secuityMode)) {
                return SHAHexUtils.getSHA256(origincontent);
            } else if (TextUtils.equals(SECURITY_MODE4, secuityMode)) {
                String aeskey = null;
                // Without a work key the content goes back unencrypted rather than failing.
                if (null == args || args.length == 0) {
                    return origincontent;
                }
                aeskey = (String) args[0];
                LogHelper.info(TAG, " security mode = " + secuityMode);
                String content = AESUtils.aesEncode(origincontent, aeskey);
                LogHelper.info(TAG, " security result " + content);
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unknown mode or any caught exception and returns the input unchanged, so
        // plaintext can come back if RSA or AES encryption throws.
        return origincontent;
    }

    /**
     * @param result      待解密数据
     * @param secuityMode 解密方式
     * @param args        secuityMode==aessm4 时 args[0] 为工作密钥
     * @return
     */
    @Override
    public String decurity(String result, String secuityMode, Object... args) {
        String decodeStr = null;
        try {
            if (TextUtils.equals(SECURITY_MODE2, secuityMode)) {
                String prikey = (String) getKeyPair().first;
                decodeStr = RSAUtils.decrypt(result, prikey);
                return decodeStr;
            } else if (TextUtils.equals(SECURITY_MODE3, secuityMode)) {
                //摘要是不可逆的,所以不需要去解密直接返回
                return result;
            } else if (TextUtils.equals(SECURITY_MODE4, secuityMode)) {
                String aeskey = null;
                if (null == args || args.length == 0) {
                    return result;
                }
                aeskey = (String) args[0];
                LogHelper.info(TAG, " decurity origincontent " + result + " mode = " + secuityMode);
                String content = AESUtils.aesDecode(result, aeskey);
                LogHelper.info(TAG, " decurity done mode = " + secuityMode);
                return content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike security, an unknown mode or a thrown exception yields null, so callers must
        // null-check the result.
        return null;
    }

    /**
     * Always a SHA-256 digest of the plaintext; neither the mode nor args changes the result.
     */
    @Override
    public String sign(String originContent, String secuityMode, Object... args) {
        //对明文数据做摘要
        return SHAHexUtils.getSHA256(originContent);
    }
}
