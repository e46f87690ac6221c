/*
 * Creates and starts a single HandlerThread named APM when the class loads, and all callers share
 * that one started thread.
 */
package fox.core.apm.core;

import android.os.HandlerThread;

/**
 * APM 的工作线程（已启动），耗时的统计处理放在这里
 */
public class APMHandlerThread {
    private static final APMHandlerThread sInstance = new APMHandlerThread();

    private final HandlerThread mHandlerThread;

    private APMHandlerThread() {
        mHandlerThread = new HandlerThread("APM");
        mHandlerThread.start();
    }

    public static APMHandlerThread getInstance() {
        return sInstance;
    }

    public HandlerThread getHandlerThread() {
        return mHandlerThread;
    }
}
