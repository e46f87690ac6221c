/*
 * Builds the download executor once per instance with a fixed thread count and a thread factory.
 * Each created thread drops to background priority and then runs the pool's worker loop. Core
 * creates the instance and hands the executor out through forDownloadTasks.
 */
package com.obnozo.downloader.core;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供按优先级执行下载任务的线程池
 */
public class ExecutorSupplier {

    /**
     * Twice the processor count plus one, used as both core and maximum size: 4 processors give 9
     * threads.
     */
    private static final int DEFAULT_MAX_NUM_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;
    private final DownloadExecutor downloadExecutor;

    ExecutorSupplier() {
        // One counter shared by all threads of this factory, so names run YUDownloader-1, -2 and
        // so on in creation order.
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set inside the new thread because the one-argument setThreadPriority
                        // applies to the calling thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        runnable.run();
                    }
                }, "YUDownloader-" + count.incrementAndGet());
            }
        };
        downloadExecutor = new DownloadExecutor(DEFAULT_MAX_NUM_THREADS, threadFactory);
    }

    public DownloadExecutor forDownloadTasks() {
        return downloadExecutor;
    }
}
