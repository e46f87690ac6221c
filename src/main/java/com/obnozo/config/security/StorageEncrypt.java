/*
 * A fixed switch telling callers whether stored configuration values are encrypted; it always
 * answers no.
 */
package com.obnozo.config.security;

/**
 * 是否需要对存储的配置参数进行加密
 */
public class StorageEncrypt {
    public static boolean isEncrypt() {
        return false;
    }
}
