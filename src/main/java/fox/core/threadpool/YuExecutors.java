/*
 * Lazily creates one shared pair of executors: a bounded thread pool for immediate work and a
 * scheduled pool for delayed work. While each task runs, its worker thread is renamed to the name
 * the caller chose. Both pools use one thread factory that names new threads from the volatile
 * mThreadName, and every execute or schedule call overwrites that field before submitting.
 */
package fox.core.threadpool;

import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YuExecutors {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and 9 at most; threads above the core count end
     * after KEEP_ALIVE seconds idle.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    private volatile String mThreadName;

    private final ThreadFactory mThreadFactory = new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            // A newly created thread takes whatever name the latest call stored, or an empty name
            // when that was null or empty.
            return new Thread(r, TextUtils.isEmpty(mThreadName) ? "" : mThreadName);
        }
    };

    /**
     * ThreadPoolExecutor grows past the core size only once these 128 slots are full. When the
     * queue is full and all maximum threads are busy, it rejects the task, by default with
     * RejectedExecutionException.
     */
    private final BlockingQueue<Runnable> mPoolWorkQueue = new LinkedBlockingQueue<>(128);

    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, mPoolWorkQueue, mThreadFactory);

    /**
     * The scheduled pool keeps CORE_POOL_SIZE threads over an unbounded delay queue, so capacity
     * never causes schedule to reject.
     */
    private final ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(CORE_POOL_SIZE, mThreadFactory);

    private YuExecutors() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so class initialisation
     * creates exactly one instance, even under concurrent first calls.
     */
    private static class SingleHolder {
        private static final YuExecutors INSTANCE = new YuExecutors();
    }

    public static YuExecutors getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void execute(Runnable command, String threadName) {
        mThreadName = threadName;
        mThreadPoolExecutor.execute(named(command, threadName));
    }

    private static Runnable named(final Runnable command, final String threadName) {
        return new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String oldName = current.getName();
                current.setName(TextUtils.isEmpty(threadName) ? "" : threadName);
                try {
                    command.run();
                } finally {
                    // The pooled thread outlives the task, so its previous name is restored in
                    // finally, even when the task throws.
                    current.setName(oldName);
                }
            }
        };
    }

    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit, String threadName) {
        mThreadName = threadName;
        return mScheduledExecutorService.schedule(named(command, threadName), delay, unit);
    }

}
