/*
 * Static helpers for recording files: make sure a directory exists, and format the current time.
 */
package fox.core.ext.audio.utils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * 录音文件工具
 */
public class FileUtils {

    /**
     * 目录存在或创建成功返回 true
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        // If a plain file already exists at the path, this returns false rather than creating a
        // directory.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * 当前时间按 format 格式化
     */
    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }
}
