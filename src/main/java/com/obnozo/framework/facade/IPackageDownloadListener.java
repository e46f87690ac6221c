package com.obnozo.framework.facade;

/**
 * 离线包下载接口
 */

public interface IPackageDownloadListener {
    /**
     * @param fileSizeTotal 待下载文件总大小
     * @param indexCurrent 待下载文件总大小
     * @param fileSizes 待下载文件个数
     */
    void onStart(int fileSizeTotal, int indexCurrent, long fileSizes);

    /**
     * @param totalSize 待下载文件总大小
     * @param currentSize 已下载文件长度
     * @param fileIndex 当前待下载文件索引
     */
    void onProgress(long totalSize, long currentSize, int fileIndex);

    /**
     * @param message 错误提示消息
     */
    void onError(String message);

    /**
     * 升级结束
     */
    void onAllFinish();
}
