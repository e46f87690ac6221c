/*
 * Fixed-size pool for downloads whose submit wraps each task so the waiting queue can order it by
 * priority.
 */
package com.obnozo.downloader.core;

import com.obnozo.downloader.internal.DownloadRunnable;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor extends ThreadPoolExecutor {

    DownloadExecutor(int numThreads, ThreadFactory threadFactory) {
        // 固定大小的线程池，等待中的任务按 DownloadFutureTask.compareTo 排序
        super(numThreads, numThreads, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    /**
     * Tasks must come through submit and must be DownloadRunnable instances, or the cast throws;
     * the wrapper is needed because a PriorityBlockingQueue without a comparator can only hold
     * Comparable elements.
     */
    @Override public Future<?> submit(Runnable task) {
        DownloadFutureTask futureTask = new DownloadFutureTask((DownloadRunnable) task);
        execute(futureTask);
        return futureTask;
    }

}
