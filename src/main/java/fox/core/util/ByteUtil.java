/*
 * Converts bytes to uppercase hex and back, and packs long and int values big-endian, most
 * significant byte first.
 */
package fox.core.util;

/**
 * 字节与十六进制字符串、long/int（大端）之间的转换
 */
public class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0x0f masks the sign-extended shift, so byte 0xAB (-85) gives 'A' then 'B'.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static byte[] hex2Bytes(String hex) {
        // Reads two characters per byte; an odd length drops the last character, so "ABC" gives
        // the single byte 0xAB.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Needs 8 bytes from offset on, and the first one ends up highest: 0,0,0,0,0,0,1,0 gives 256.
     */
    public static long byteArray2Long(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static int byteArray2Int(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static byte[] long2byteArray(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Fills from the end while >>>= brings the next byte down, so 1 becomes
            // 0,0,0,0,0,0,0,1.
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static byte[] int2byteArray(int value) {
        byte[] bytes = new byte[4];
        for (int i = 3; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }
}
