/*
 * Estimates a WAV file's duration from its canonical 44-byte header. Any read error, short header
 * or non-positive byte rate gives 0.
 */
package fox.core.ext.audio.utils;

import java.io.RandomAccessFile;

/**
 * wav 文件工具
 */
public class WavUtils {

    /**
     * 由 44 字节 wav 头计算时长（毫秒）：数据长度 * 1000 / 每秒字节数；读取失败返回 0
     */
    public static long getWavDuration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            if (file.read(header) != 44) {
                return 0;
            }
            // The byte rate at offset 28 and the data size at offset 40 are little-endian 32-bit
            // values. For example, 176400 data bytes at 16000 bytes/s gives 11025 ms.
            long byteRate = readInt(header, 28);
            long dataLen = readInt(header, 40);
            if (byteRate <= 0) {
                return 0;
            }
            return dataLen * 1000 / byteRate;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Masking each byte with 0xffL reads it unsigned, so results range up to 2^32-1 without sign
     * extension.
     */
    private static long readInt(byte[] b, int offset) {
        return (b[offset] & 0xffL) | ((b[offset + 1] & 0xffL) << 8)
                | ((b[offset + 2] & 0xffL) << 16) | ((b[offset + 3] & 0xffL) << 24);
    }
}
