/*
 * Wraps one ISecurity strategy and forwards work-key creation, key-pair lookup, encryption,
 * decryption and signing to it. Builder.build reads HttpSecurity.getSecurityType(), creates
 * SMSecurity for "sm2" or RSAAESSecurity for "rsa", then passes itself to the constructor, so the
 * strategy stays in the builder and is read from there. When no strategy was chosen, every method
 * returns its default instead of throwing: an empty string, or null for the key pair.
 */
package com.torlario.mobile.http.security.SecurityStrategy;

import android.text.TextUtils;
import android.util.Pair;

import com.obnozo.config.security.HttpSecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.ISecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.RSAAESSecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.SMSecurity;

import fox.core.util.LogHelper;

/**
 * 安全策略
 */
public class SecurityBehavior {
    private static final Class TAG = SecurityBehavior.class;
    /**
     * Holds the builder rather than a copy of its strategy, so the null checks below read
     * isecurity on every call.
     */
    private Builder mBuilder = null;

    public SecurityBehavior(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * 生成工作密钥
     *
     * @return
     */
    public String createWorkKey() {
        String workKey = "";
        if (null != mBuilder && null != mBuilder.isecurity) {
            workKey = mBuilder.isecurity.createWorkKey();
        }
        return workKey;
    }

    /**
     * 获取密钥对 (私钥，公钥)
     *
     * @return
     */
    public Pair getKeyPair() {
        Pair pair = null;
        if (null != mBuilder && null != mBuilder.isecurity) {
            pair = mBuilder.isecurity.getKeyPair();
        }
        return pair;
    }

    /**
     * 安全加密
     *
     * @param originContent
     * @param args
     * @return
     */
    public String security(String originContent, String secuityMode, Object... args) {
        // Stays empty when the builder is null or the type matched neither strategy, so callers
        // get "" rather than the original content.
        String result = "";
        if (null != mBuilder && null != mBuilder.isecurity) {
            result = mBuilder.isecurity.security(originContent, secuityMode, args);
        }
        return result;
    }

    /**
     * 安全解密
     *
     * @param securityResult
     * @param secuityMode
     * @param args
     * @return
     */
    public String decurity(String securityResult, String secuityMode, Object... args) {
        String decurityResult = "";
        if (null != mBuilder && null != mBuilder.isecurity) {
            decurityResult = mBuilder.isecurity.decurity(securityResult, secuityMode, args);
        }
        return decurityResult;
    }

    /**
     * 获取签名
     *
     * @param originContent
     * @param secuityMode
     * @return
     */
    public String sign(String originContent, String secuityMode, Object... args) {
        String signRult = "";
        if (null != mBuilder && null != mBuilder.isecurity) {
            signRult = mBuilder.isecurity.sign(originContent, secuityMode);
        }
        return signRult;
    }

    public static class Builder {
        private static final String SECURITY_RSA = "rsa";
        private static final String SECURITY_SM = "sm2";
        /**
         * Left null when the configured type is neither "sm2" nor "rsa"; the built behavior then
         * returns only its defaults.
         */
        ISecurity isecurity = null;

        public SecurityBehavior build() {
            // The checks below use TextUtils.equals, which is exact and case-sensitive, so a value
            // such as "SM2" selects no strategy.
            LogHelper.info(TAG, " securityType " + HttpSecurity.getSecurityType());
            // 选择的国密加密策略
            if (TextUtils.equals(HttpSecurity.getSecurityType(), SECURITY_SM)) {
                isecurity = new SMSecurity();
                LogHelper.info(TAG, " build security behavior with " + isecurity.getClass().getSimpleName());
                // 选择的RSA加密策略
            } else if (TextUtils.equals(HttpSecurity.getSecurityType(), SECURITY_RSA)) {
                isecurity = new RSAAESSecurity();
                LogHelper.info(TAG, " build security behavior with " + isecurity.getClass().getSimpleName());
            }
            return new SecurityBehavior(this);
        }
    }
}
