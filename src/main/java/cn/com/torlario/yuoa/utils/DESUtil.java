/*
 * encrypt converts the text to UTF-8, enciphers it and Base64-encodes the result; decrypt runs the
 * same steps in reverse, so text round-trips only when both calls use the same key.
 */
package cn.com.torlario.yuoa.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密：DES/ECB/PKCS5Padding，密钥取前8个UTF-8字节（不足补0），密文Base64(NO_WRAP)。
 * OA服务端（stubs/server/routes_oa.py）使用同一算法。
 */
public class DESUtil {

    private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

    /**
     * The cut is made on bytes, not characters. A key of Chinese characters uses 3 bytes each, so
     * only the first two characters plus two bytes of the third take part.
     */
    private static SecretKeySpec key(String key) {
        byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        return new SecretKeySpec(raw, "DES");
    }

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key(key));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key(key));
        // Whitespace at either end is trimmed before decoding. Text encrypted with another key
        // normally fails here with BadPaddingException.
        byte[] out = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }
}
