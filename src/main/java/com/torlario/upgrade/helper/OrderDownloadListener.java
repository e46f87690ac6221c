/*
 * Callbacks for a chain of ordered downloads; returning false from onFinish turns that file into
 * an error.
 */
package com.torlario.upgrade.helper;

public interface OrderDownloadListener {
    void onStart(long totalSize);

    void onProgress(long totalSize, long loadedSize, int current);

    boolean onFinish(String path);

    void onAllFinish();

    void onError(String errorStr);
}
