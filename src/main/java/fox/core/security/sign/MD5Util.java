/*
 * Computes an MD5 digest of a byte array and returns it as lowercase hexadecimal.
 */
package fox.core.security.sign;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，输出小写十六进制
 */
public class MD5Util {

    public static String digestMD5(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff and formatting as %02x gives exactly two characters per byte. For
            // example, byte -1 becomes ff, so the result is always 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
