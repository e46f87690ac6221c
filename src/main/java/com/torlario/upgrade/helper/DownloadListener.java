/*
 * Callbacks for one download: start size, progress, finished file path or error text.
 */
package com.torlario.upgrade.helper;

/**
 * 单个文件下载回调
 */
public interface DownloadListener {
    void onStart(long totalSize);

    void onProgress(long totalSize, long currentSize);

    void onFinish(String filePath);

    void onError(String errorStr);
}
