package a.a.a.a;

/**
 * 签名摘要转十六进制文本（供签名校验使用）
 */
public class a_2 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String a(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
