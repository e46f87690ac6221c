/*
 * Wraps one shared native Asc object behind encrypt and decrypt. Each takes a key, data and a flag
 * that picks one of two native routines, and returns a fresh copy of the native output. Empty
 * input, an exception and an empty native result all yield a zero-length array, never null.
 */
package com.baidu.liantian.util;

import com.baidu.liantian.base.ErrorCodes;
import com.baidu.liantian.jni.Asc;

public class NativeCipher {
    public static Asc ascInstance = new Asc();

    /**
     * The boolean picks dc when true and dcn when false, matching ac and acn in encrypt.
     */
    public static byte[] decrypt(byte[] key, byte[] data, boolean feedback) {
        byte[] result = null;
        try {
            // A null or zero-length key or data returns an empty array without reaching native
            // code.
            if (key == null || key.length <= 0 || data == null || data.length <= 0) {
                return new byte[0];
            } else if (ascInstance != null) {
                byte[] decrypted;
                if (feedback) {
                    decrypted = ascInstance.dc(data, key);
                } else {
                    decrypted = ascInstance.dcn(data, key);
                }
                if (decrypted != null && decrypted.length > 0) {
                    // Copies the native output into a new array, so the caller never holds the
                    // array the native call returned.
                    result = new byte[decrypted.length];
                    System.arraycopy(decrypted, 0, result, 0, decrypted.length);
                    return result;
                }
            }
        } catch (Throwable e) {
            int err = ErrorCodes.code;
        }
        // Callers cannot tell a failed call from empty output, since both give a zero-length
        // array.
        return new byte[0];
    }

    /**
     * The boolean picks ac when true and acn when false, under the same input checks and
     * empty-array results as decrypt.
     */
    public static byte[] encrypt(byte[] key, byte[] data, boolean feedback) {
        byte[] result = null;
        try {
            if (key == null || key.length <= 0 || data == null || data.length <= 0) {
                return new byte[0];
            } else if (ascInstance != null) {
                byte[] encrypted;
                if (feedback) {
                    encrypted = ascInstance.ac(data, key);
                } else {
                    encrypted = ascInstance.acn(data, key);
                }
                if (encrypted != null && encrypted.length > 0) {
                    result = new byte[encrypted.length];
                    System.arraycopy(encrypted, 0, result, 0, encrypted.length);
                    return result;
                }
            }
        } catch (Throwable e) {
            int err = ErrorCodes.code;
        }
        return new byte[0];
    }
}
