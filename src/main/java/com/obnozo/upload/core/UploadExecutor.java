/*
 * Fixed-size thread pool whose waiting tasks are ordered by upload priority rather than arrival
 * order. submit wraps each UploadRunnable in an UploadFutureTask, whose compareTo decides which
 * queued task a free thread takes next.
 */
package com.obnozo.upload.core;

import com.obnozo.upload.internal.UploadRunnable;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadExecutor extends ThreadPoolExecutor {

    UploadExecutor(int numThreads, ThreadFactory threadFactory) {
        // Core and maximum sizes are equal, so the keep-alive time has no effect; tasks wait in
        // the priority queue while all threads are busy.
        super(numThreads, numThreads, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    @Override public Future<?> submit(Runnable task) {
        // The cast means submit accepts only UploadRunnable instances; the wrapper is what makes
        // queued entries comparable.
        UploadFutureTask futureTask = new UploadFutureTask((UploadRunnable) task);
        execute(futureTask);
        return futureTask;
    }

}
