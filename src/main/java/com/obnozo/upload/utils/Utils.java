package com.obnozo.upload.utils;

/**
 * 上传组件工具方法
 */
public class Utils {

    /**
     * 删除任务在数据库中的记录。上传组件不使用数据库（YUUploader 初始化时关闭），没有记录可删
     */
    public static void deleteDatabaseEntryInBackground(String uploadId) {
    }
}
