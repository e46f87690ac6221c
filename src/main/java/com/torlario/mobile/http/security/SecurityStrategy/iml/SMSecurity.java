/*
 * SM2, SM3 and SM4 implementation of ISecurity that follows RSAAESSecurity: the mode strings map
 * to SM2 encryption, an SM3 digest, and SM4 with a work key. Key pairs come from HttpSecurity's
 * SM2 keys, private first and public second. Unlike the RSA variant, decurity returns its input
 * for an unknown mode, and its SM4 branch returns null when decryption throws.
 */
package com.torlario.mobile.http.security.SecurityStrategy.iml;

import android.text.TextUtils;
import android.util.Pair;

import com.obnozo.config.security.HttpSecurity;
import com.torlario.mobile.http.security.SecurityKey;

import fox.core.security.smsecurity.crypto.SmUtil;
import fox.core.security.smsecurity.util.SM2Util;
import fox.core.security.smsecurity.util.SM3SM4Util;
import fox.core.util.LogHelper;

import java.security.NoSuchAlgorithmException;

public class SMSecurity implements ISecurity {
    private final Class TAG = SMSecurity.class;

    @Override
    public String createWorkKey(Object... args) {
        return SecurityKey.createWorkKey();
    }

    @Override
    public Pair getKeyPair(Object... args) {
        return new Pair<String, String>(HttpSecurity.getSM2PriKey(), HttpSecurity.getSM2PubKey());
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
                // SM2Util.encrypt takes the public key before the private key; getKeyPair builds a
                // new Pair from HttpSecurity on each of the two calls.
                String result = SM2Util.encrypt(origincontent, (String) getKeyPair().second, (String) getKeyPair().first);
                LogHelper.info(TAG, " security with mode " + secuityMode + " encrypt result " + result);
                return result;
            } else if (TextUtils.equals(SECURITY_MODE3, secuityMode)) {
                //SM3摘要
                String sm3SecurityResult = SmUtil.sm3(origincontent);
                LogHelper.info(TAG, " security with mode " + secuityMode + " encrypt result " + sm3SecurityResult);
                return sm3SecurityResult;
            } else if (TextUtils.equals(SECURITY_MODE4, secuityMode)) {
                String aeskey = null;
                // With no work key this branch is skipped and the method falls through to return
                // the plaintext unchanged.
                if (null != args && args.length != 0) {
                    // The work key is cast from args[0], so a non-String there throws
                    // ClassCastException, which the catch below handles by returning plaintext.
                    aeskey = (String) args[0];
                    //sm4加密
                    String smrSecurityResult = SM3SM4Util.sm4Encrypt(aeskey, origincontent);
                    LogHelper.info(TAG, " security with mode " + secuityMode + " encrypt result " + smrSecurityResult);
                    return smrSecurityResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.info(TAG, " security mode = " + secuityMode + " with exception " + e.getMessage());
        }
        // Shared fallback for unknown modes, a missing SM4 key and any caught exception.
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
        if (TextUtils.equals(SECURITY_MODE2, secuityMode)) {
            // Same argument order as encryption, public then private; this branch is outside any
            // try, so an unchecked exception from SM2Util reaches the caller.
            String decurityString = SM2Util.decrypt(result, (String) getKeyPair().second, (String) getKeyPair().first);
            LogHelper.info(TAG, " decurity with mode " + secuityMode);
            return decurityString;
        } else if (TextUtils.equals(SECURITY_MODE3, secuityMode)) {
            //sm3 是不可逆的，不需要解密，暂时直接返回原参数
            LogHelper.info(TAG, " security with mode " + secuityMode + " 暂时未实现返回原参数 ");
            return result;
        } else if (TextUtils.equals(SECURITY_MODE4, secuityMode)) {
            if (null == args || args.length == 0) {
                return result;
            }
            String aesKey = (String) args[0];
            String sm4DecryptResult = null;
            try {
                sm4DecryptResult = SM3SM4Util.sm4Decrypt(aesKey, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogHelper.info(TAG, " decurity with mode " + secuityMode);
            // Null when sm4Decrypt threw, because the catch only prints the stack trace.
            return sm4DecryptResult;
        }
        // Unknown modes hand back the input, where RSAAESSecurity returns null.
        return result;
    }

    @Override
    public String sign(String originContent, String secuityMode, Object... args) {
        // Signs by returning the SM3 digest of the plaintext; the mode appears only in the log.
        try {
            //此处用摘要数据捎带签名数据
            String sm3Result = SmUtil.sm3(originContent);
            LogHelper.info(TAG, " sign with mode " + secuityMode + " sign result " + sm3Result);
            return sm3Result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached when SM3 is unavailable, returning the plaintext itself as the signature.
        return originContent;
    }
}
