/*
 * Validates hexadecimal strings and decodes them to bytes, with decoding delegated to Hutool.
 */
package fox.core.security.smsecurity.util;

/**
 * 十六进制字符串判断与解码
 */
public class HexUtil {

    /**
     * 是否为十六进制字符串（非空、偶数长度、仅含 0-9a-fA-F）
     */
    public static boolean isHex(String value) {
        if (value == null || value.length() == 0 || value.length() % 2 != 0) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.digit returns -1 for characters outside base 16. For example, 0a1F passes,
            // while abc fails earlier because its length is odd.
            if (Character.digit(value.charAt(i), 16) == -1) {
                return false;
            }
        }
        return true;
    }

    public static byte[] decodeHex(String value) {
        return cn.hutool.core.util.HexUtil.decodeHex(value);
    }
}
