/*
 * Opens a local file in another app. A content URI is built for the file through the app's
 * FileProvider. A view intent is then created whose MIME type comes from the file name's
 * extension. Read permission on the URI is granted to the app that opens it.
 */
package fox.core.proxy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.File;
import java.util.Locale;

/**
 * 使用第三方应用打开本地文件，按文件后缀确定 MIME 类型
 */
public class OpenFileUtil {

    /** 文件共享 provider，见 AndroidManifest（authority = 包名 + ".core.fileProvider"） */
    public static final String AUTHORITY_SUFFIX = ".core.fileProvider";

    /**
     * @return 有可处理的应用并已打开时返回 true
     */
    public static boolean openFile(File file, String name) {
        Context context = Platform.getInstance().getApplicationContext();
        try {
            // The authority must match the provider declared in the manifest. A file outside the
            // provider's configured paths throws here, and the catch below turns that into false.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(name));
            // This flag is needed because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Returns false without starting anything when no installed app can handle this data
            // and type.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogHelper.err(OpenFileUtil.class, e.getMessage());
            return false;
        }
    }

    public static String getMimeType(String name) {
        String ext = "";
        // Uses the text after the last dot, lowercased. For example, Report.XLSX gives xlsx. A
        // null name or a name without a dot gives an empty extension.
        int index = name == null ? -1 : name.lastIndexOf('.');
        if (index != -1) {
            ext = name.substring(index + 1).toLowerCase(Locale.ROOT);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }
}
