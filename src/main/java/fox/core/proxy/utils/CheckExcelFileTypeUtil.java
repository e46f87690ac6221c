/*
 * Works out a file extension for a picked URI. The MIME type reported by the content resolver is
 * tried first. When that gives nothing, the first bytes of the stream are sniffed for a few known
 * signatures. When neither approach recognises the file, an empty string is returned.
 */
package fox.core.proxy.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.InputStream;

/**
 * 选择文件无文件名时，根据 MIME 类型或文件头判断文件后缀
 */
public class CheckExcelFileTypeUtil {

    public static String getFileType(Uri uri) {
        Context context = Platform.getInstance().getApplicationContext();
        // May be null for URIs whose provider reports no type. In that case the method goes on to
        // sniff the file header.
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (ext != null) {
                return ext;
            }
        }
        // Only the first four of these eight bytes are ever compared.
        byte[] head = new byte[8];
        int len = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                // A single read can return fewer than four bytes, or -1 at end of stream. Either
                // way len stays below 4, and the header check returns an empty string.
                len = in.read(head);
            }
        } catch (Exception e) {
            // Open or read failures are logged rather than thrown. The header check then runs on
            // whatever was read, which may be nothing.
            LogHelper.err(CheckExcelFileTypeUtil.class, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return getTypeByHead(head, len);
    }

    /**
     * 文件头：D0CF11E0 为 Office 97-2003（xls），504B0304 为 Office 2007+（xlsx，zip 格式），25504446 为 pdf
     */
    static String getTypeByHead(byte[] head, int len) {
        if (len >= 4) {
            // Packs the first four bytes big-endian into one int. The masks stop sign extension,
            // so bytes at or above 0x80 compare correctly against the constants below.
            int magic = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
            if (magic == 0xD0CF11E0) {
                return "xls";
            } else if (magic == 0x504B0304) {
                return "xlsx";
            } else if (magic == 0x25504446) {
                return "pdf";
            }
        }
        // An empty string, not null, means the type is unknown, so callers must test for
        // emptiness.
        return "";
    }
}
