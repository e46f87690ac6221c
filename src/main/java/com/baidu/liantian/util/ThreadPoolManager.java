/*
 * Lazily creates one pair of process-wide thread pools. The general pool has a 100-slot queue and
 * rejects tasks on overflow. The core pool has a 10-slot queue and drops its oldest waiting task
 * instead. execute and executeOnCore report submission as an int: 1 accepted, -2 pool absent, -1
 * rejected (general pool only) and -3 other errors. Idle threads in both pools exit after 10
 * seconds.
 */
package com.baidu.liantian.util;

import android.os.Build;

import com.baidu.liantian.base.ErrorCodes;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    public BlockingQueue<Runnable> coreTaskQueue;
    public ThreadPoolExecutor coreExecutor;
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    public static volatile ThreadPoolManager instance = null;
    public BlockingQueue<Runnable> taskQueue;
    public ThreadPoolExecutor executor;
    /**
     * Upper thread count for the core pool.
     */
    public static final int maxPoolSize = cpuCount * 2 + 1;

    /**
     * Names threads with the prefix plus a counter starting at 1, as in "liantian_pool_thread_1".
     * It forces them non-daemon, since new threads otherwise inherit the creating thread's daemon
     * status, and gives each a fixed priority.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        public final String namePrefix;
        public final AtomicInteger threadCount = new AtomicInteger(1);
        public final int priority;

        public NamedThreadFactory(String namePrefix, int priority) {
            this.namePrefix = namePrefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadCount.getAndIncrement());
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(priority);
            return t;
        }
    }

    public ThreadPoolManager() {
        this.taskQueue = new LinkedBlockingQueue<>(100);
        this.coreTaskQueue = new LinkedBlockingQueue<>(10);

        // With 2 CPUs this gives 4 core and max(4, 5) = 5 threads; with 8 CPUs it gives 8 and 17.
        // ThreadPoolExecutor adds threads beyond the core count only once the 100-slot queue is
        // full.
        int coreSize = Math.max(cpuCount, 4);
        int maxSize = Math.max(coreSize, cpuCount * 2 + 1);

        executor = new ThreadPoolExecutor(
                coreSize, maxSize, 10L, TimeUnit.SECONDS,
                this.taskQueue,
                new NamedThreadFactory("liantian_pool_thread_", 5),
                new ThreadPoolExecutor.AbortPolicy()
        );

        // With 4 CPUs the core pool keeps 2 core threads and grows to at most 9.
        coreExecutor = new ThreadPoolExecutor(
                2, maxPoolSize, 10L, TimeUnit.SECONDS,
                this.coreTaskQueue,
                new NamedThreadFactory("liantian_pool_core_thread_", 6),
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );

        // allowCoreThreadTimeOut exists only from API 9, so older devices keep their core threads
        // alive.
        if (Build.VERSION.SDK_INT >= 9) {
            this.executor.allowCoreThreadTimeOut(true);
            this.coreExecutor.allowCoreThreadTimeOut(true);
        }
    }

    public int execute(Runnable task) {
        try {
            if (executor != null) {
                executor.execute(task);
                return 1;
            }
            return -2;
        } catch (RejectedExecutionException e) {
            int err = ErrorCodes.code;
            return -1;
        } catch (Throwable t) {
            int err = ErrorCodes.code;
            return -3;
        }
    }

    /**
     * Under DiscardOldestPolicy a full pool still accepts the task by dropping the oldest queued
     * one, so 1 does not mean earlier tasks will run. Any exception, including one from a null
     * task, gives -3.
     */
    public int executeOnCore(Runnable task) {
        int ret = -3;
        try {
            if (coreExecutor != null) {
                coreExecutor.execute(task);
                ret = 1;
            } else {
                ret = -2;
            }
        } catch (Throwable t) {
            int err = ErrorCodes.code;
        }
        return ret;
    }

    /**
     * Double-checked locking on the volatile field. If the constructor throws, null is returned
     * and the next call tries again.
     */
    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            try {
                synchronized (ThreadPoolManager.class) {
                    if (instance == null) {
                        instance = new ThreadPoolManager();
                    }
                }
            } catch (Throwable t) {
                int err = ErrorCodes.code;
            }
        }
        return instance;
    }
}
