/*
 * FutureTask around a DownloadRunnable that compares by that runnable's priority, so the
 * executor's queue hands the lowest value to the next free thread.
 */
package com.obnozo.downloader.core;

import com.obnozo.downloader.internal.DownloadRunnable;

import java.util.concurrent.FutureTask;

public class DownloadFutureTask extends FutureTask<DownloadRunnable> implements
        Comparable<DownloadFutureTask> {
    private final DownloadRunnable runnable;

    DownloadFutureTask(DownloadRunnable downloadRunnable) {
        super(downloadRunnable, null);
        this.runnable = downloadRunnable;
    }

    /**
     * 优先级数值小的先执行
     */
    @Override public int compareTo(DownloadFutureTask other) {
        // Example: priorities 1 and 5 give -4, so the task with 1 runs first; tasks with equal
        // priority have no guaranteed order in the queue.
        return this.runnable.priority - other.runnable.priority;
    }
}
