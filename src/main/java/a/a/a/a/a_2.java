/*
 * Converts a byte array to hexadecimal text by passing it to ByteUtil.byte2Hex.
 */
package a.a.a.a;

import fox.core.util.ByteUtil;

/**
 * 签名摘要转十六进制文本（供签名校验使用）
 */
public class a_2 {

    public static String a(byte[] bytes) {
        return ByteUtil.byte2Hex(bytes);
    }
}
