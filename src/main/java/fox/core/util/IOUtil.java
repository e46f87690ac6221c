package fox.core.util;

import java.io.Closeable;

/**
 * IO helpers.
 */
public class IOUtil {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
