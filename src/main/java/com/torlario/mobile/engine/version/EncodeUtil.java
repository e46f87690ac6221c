package com.torlario.mobile.engine.version;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Tells which charset a file uses: UTF-8 when its bytes decode as UTF-8, otherwise GBK.
 */
public class EncodeUtil {

    /**
     * @param isZip true: judge the entry names of a zip file; false: judge the file's content
     */
    public static String getEncode(String path, boolean isZip) {
        try {
            if (isZip) {
                // ISO-8859-1 maps every byte to one char, so the raw name bytes come back unchanged.
                ZipFile zipFile = new ZipFile(new File(path), StandardCharsets.ISO_8859_1);
                try {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        if (!isUtf8(entries.nextElement().getName().getBytes(StandardCharsets.ISO_8859_1))) {
                            return "GBK";
                        }
                    }
                } finally {
                    zipFile.close();
                }
                return "UTF-8";
            }
            InputStream in = new FileInputStream(path);
            try {
                byte[] buf = new byte[(int) new File(path).length()];
                int off = 0;
                int len;
                while (off < buf.length && (len = in.read(buf, off, buf.length - off)) != -1) {
                    off += len;
                }
                return isUtf8(buf) ? "UTF-8" : "GBK";
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "UTF-8";
        }
    }

    private static boolean isUtf8(byte[] bytes) {
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
