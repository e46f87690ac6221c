/*
 * Opens a url in another app. Network addresses go to an ACTION_VIEW intent, and local paths are
 * resolved to an absolute file and handed to the proxy opener.
 */
package fox.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fox.core.file.FileAccessor;

import java.io.File;

/**
 * 用第三方应用打开文件：网络地址交给浏览器，本地路径（支持 _doc/ 等相对路径）按后缀选择应用
 */
public class OpenFileUtil {

    public static void openFile(Context context, String url) {
        if (FileAccessor.getInstance().isNetworkFile(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        // The file prefix is stripped before relative paths are turned into absolute ones.
        String path = FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().removeFilePrefix(url));
        File file = new File(path);
        fox.core.proxy.utils.OpenFileUtil.openFile(file, file.getName());
    }
}
