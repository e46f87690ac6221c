/*
 * Lazily creates one process-wide holder of the download thread pool, and getInstance and shutDown
 * are synchronized on the class so they cannot interleave. shutDown uses shutdownNow, which
 * interrupts running downloads and returns queued ones unrun, so tasks waiting in the queue are
 * dropped, not finished.
 */
package com.obnozo.downloader.core;

/**
 * 下载组件的线程池入口
 */
public class Core {

    private static Core sInstance;
    private final ExecutorSupplier executorSupplier;

    private Core() {
        this.executorSupplier = new ExecutorSupplier();
    }

    public static synchronized Core getInstance() {
        if (sInstance == null) {
            sInstance = new Core();
        }
        return sInstance;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }

    /**
     * 停止线程池，下次使用时重新创建
     */
    public static synchronized void shutDown() {
        if (sInstance != null) {
            sInstance.executorSupplier.forDownloadTasks().shutdownNow();
            sInstance = null;
        }
    }
}
