/*
 * Static helpers for upgrade files: readable sizes, an MD5 check against an expected hex string, a
 * recursive copy that overwrites, and recursive deletion of directories.
 */
package com.torlario.upgrade.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import fox.core.util.IOUtil;

/**
 * 升级用文件工具
 */
public class FileUtil {

    /**
     * 文件大小显示: KB / MB / GB
     */
    public static String getPrintSize(long size) {
        // Below 1 MB the value is cut down by integer division, so 1536 becomes "1KB" and anything
        // under 1024 becomes "0KB".
        if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024L * 1024 * 1024) {
            // From here on two decimals are shown; 1572864 bytes prints as "1.50MB".
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 校验文件md5(16进制, 不区分大小写)
     */
    public static boolean digestMD5Check(File file, String md5) {
        // A missing file or an empty expected hash fails the check without comparing anything.
        if (file == null || !file.exists() || TextUtils.isEmpty(md5)) {
            return false;
        }
        String fileMd5 = fox.core.proxy.utils.FileUtil.getFileSignature(file.getAbsolutePath(), "MD5");
        return md5.equalsIgnoreCase(fileMd5);
    }

    /**
     * 递归拷贝目录(覆盖), 源目录不存在时视为成功
     */
    public static boolean copyFolder(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return true;
        }
        File dest = new File(destPath);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        File[] files = src.listFiles();
        // A source that exists but is a plain file lists as null, so nothing is copied and the
        // result is still true.
        if (files == null) {
            return true;
        }
        for (File f : files) {
            File target = new File(dest, f.getName());
            if (f.isDirectory()) {
                // The first subdirectory or file that fails stops the copy and returns false, and
                // whatever was already copied stays in place.
                if (!copyFolder(f.getAbsolutePath(), target.getAbsolutePath())) {
                    return false;
                }
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(f);
                out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                IOUtil.close(in);
                IOUtil.close(out);
            }
        }
        return true;
    }

    /**
     * 递归删除目录
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        // Delete results are ignored, so a leftover file only makes the final dir.delete fail
        // without notice.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
