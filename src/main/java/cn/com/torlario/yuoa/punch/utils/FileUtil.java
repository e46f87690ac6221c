/*
 * Thin wrapper that passes the file's path to fox.core BitmapUtil.imageToBase64 and returns its
 * result unchanged.
 */
package cn.com.torlario.yuoa.punch.utils;

import fox.core.util.BitmapUtil;

import java.io.File;

/**
 * 打卡文件工具
 */
public class FileUtil {

    /**
     * 文件转 Base64（不换行），读取失败返回空串
     */
    public static String fileToBase64(File file) {
        return BitmapUtil.imageToBase64(file.getPath());
    }
}
