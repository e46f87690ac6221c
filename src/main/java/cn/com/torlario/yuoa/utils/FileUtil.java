/*
 * Returns early for null or nonexistent files, then hands the path to the upgrade module's
 * FileUtil.deleteDir, which does the actual deletion.
 */
package cn.com.torlario.yuoa.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除文件或目录（含其中内容）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        com.torlario.upgrade.util.FileUtil.deleteDir(file.getPath());
    }
}
