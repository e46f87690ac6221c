/*
 * Thin static delegates to android.util.Base64. Flags pass through unchanged, and decode throws
 * IllegalArgumentException on malformed input.
 */
package fox.core.security.base64;

/**
 * Base64 编解码，flags 与 android.util.Base64 相同（如 2 = NO_WRAP）
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
