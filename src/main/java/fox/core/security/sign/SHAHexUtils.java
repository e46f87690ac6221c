/*
 * Computes a SHA-256 digest of a string's UTF-8 bytes and returns it as 64 lowercase hexadecimal
 * characters.
 */
package fox.core.security.sign;

import java.security.MessageDigest;

/**
 * SHA 摘要，输出小写十六进制
 */
public class SHAHexUtils {

    public static String getSHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure returns null instead of throwing, including a null argument, so callers
            // must check for null.
            return null;
        }
    }
}
