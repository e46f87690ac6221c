/*
 * A non-blocking flag lock: obtain never waits, and release clears the flag whoever calls it.
 */
package fox.core.util;

/**
 * 简单互斥标记：obtain 成功后须 release，期间再次 obtain 返回 false
 */
public class Mutex {
    private boolean locked;

    public synchronized boolean obtain() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public synchronized void release() {
        locked = false;
    }
}
