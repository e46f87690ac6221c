/*
 * Creates the upload executor with a fixed thread count and a factory that names threads
 * YUUploader-1, -2 and so on, from one shared counter. Each thread moves itself to background
 * priority before running pool work.
 */
package com.obnozo.upload.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供按优先级执行上传任务的线程池
 */
public class ExecutorSupplier {

    /**
     * Used as both core and maximum size: 8 processors give 2 * 8 + 1 = 17 threads.
     */
    private static final int DEFAULT_MAX_NUM_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;
    private final UploadExecutor uploadExecutor;

    ExecutorSupplier() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        runnable.run();
                    }
                }, "YUUploader-" + count.incrementAndGet());
            }
        };
        uploadExecutor = new UploadExecutor(DEFAULT_MAX_NUM_THREADS, threadFactory);
    }

    /**
     * Returns the upload executor; Core.shutDown stops the pool through this getter.
     */
    public UploadExecutor forDownloadTasks() {
        return uploadExecutor;
    }
}
