/*
 * Resolves a picked Uri to a local file path in three stages. Raw download documents give their
 * embedded path directly. Other Uris go through ImageUtil.getImageAbsolutePath. Content Uris
 * without a usable file are copied into the cache directory. The result is null for a non-content
 * Uri that ImageUtil cannot resolve, or when the copy produces no file.
 */
package cn.com.torlario.yuoa.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import fox.core.proxy.utils.FileUtil;
import fox.core.proxy.utils.ImageUtil;

import java.io.File;

/**
 * 文件选择结果 Uri 转本地文件路径
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) throws Exception {
        boolean document = DocumentsContract.isDocumentUri(context, uri);
        if (document && "com.android.providers.downloads.documents".equals(uri.getAuthority())
                && DocumentsContract.getDocumentId(uri).startsWith("raw:")) {
            // substring(4) drops the "raw:" prefix, so raw:/storage/emulated/0/Download/a.pdf
            // becomes /storage/emulated/0/Download/a.pdf.
            return DocumentsContract.getDocumentId(uri).substring(4);
        }
        String path = null;
        try {
            path = ImageUtil.getImageAbsolutePath(context, uri);
        } catch (NumberFormatException e) {
            // 非数字的下载 id：按普通 content 处理
        }
        boolean content = ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
        // A resolved path is returned as is for document Uris and non-content Uris. For plain
        // content Uris it must name an existing file; otherwise the content is copied instead.
        if (path != null && (document || !content || new File(path).exists())) {
            return path;
        }
        if (content) {
            return copyToCache(context, uri);
        }
        return null;
    }

    /**
     * 没有真实路径的 content（云盘等）：复制到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) throws Exception {
        String name = "pick_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File dest = new File(context.getCacheDir(), new File(name).getName());
        dest.delete();
        FileUtil.copyUri(uri, dest);
        return dest.exists() ? dest.getAbsolutePath() : null;
    }
}
