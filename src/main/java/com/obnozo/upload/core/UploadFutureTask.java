/*
 * Future wrapper that makes upload runnables orderable by their priority field, so
 * UploadExecutor's priority queue can sort waiting uploads.
 */
package com.obnozo.upload.core;

import com.obnozo.upload.internal.UploadRunnable;

import java.util.concurrent.FutureTask;

public class UploadFutureTask extends FutureTask<UploadRunnable> implements
        Comparable<UploadFutureTask> {
    private final UploadRunnable runnable;

    UploadFutureTask(UploadRunnable downloadRunnable) {
        super(downloadRunnable, null);
        this.runnable = downloadRunnable;
    }

    @Override public int compareTo(UploadFutureTask other) {
        // The queue takes the smallest element first, so priority 1 runs before priority 5.
        return this.runnable.priority - other.runnable.priority;
    }
}
