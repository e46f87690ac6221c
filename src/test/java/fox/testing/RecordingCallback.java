package fox.testing;

import android.os.Looper;

import com.obnozo.framework.callback.ICallback;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * An ICallback that records every run(status, message, payload) a native module makes, as the JS bridge would
 * receive them, and waits for them while letting the main looper run (Volley and the modules deliver there).
 */
public class RecordingCallback implements ICallback {

    /** One recorded call. */
    public static final class Call {
        public final String status;
        public final String message;
        public final String payload;

        Call(String status, String message, Object payload) {
            this.status = status;
            this.message = message;
            this.payload = payload == null ? null : payload.toString();
        }

        @Override
        public String toString() {
            return status + " / " + message + " / " + payload;
        }
    }

    private final List<Call> calls = new ArrayList<>();

    @Override
    public synchronized void run(String status, String message, Object payload) {
        calls.add(new Call(status, message, payload));
    }

    @Override
    public String getCallbackId() {
        return "test";
    }

    @Override
    public String getWebViewId() {
        return "test";
    }

    @Override
    public boolean isAHideWebView(String webViewId) {
        return false;
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** Waits (running the main looper) until a call with one of the given statuses arrives, and returns it. */
    public Call await(String... statuses) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Call call : calls()) {
                for (String status : statuses) {
                    if (status.equals(call.status)) {
                        return call;
                    }
                }
            }
            idle(20);
        }
        throw new AssertionError("no callback with status " + String.join("|", statuses) + "; got " + calls());
    }

    /** The first recorded call, waiting for one if none came yet. */
    public Call first() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<Call> got = calls();
            if (!got.isEmpty()) {
                return got.get(0);
            }
            idle(20);
        }
        throw new AssertionError("no callback");
    }

    /** Runs the main looper's due tasks, then sleeps a little. */
    public static void idle(long millis) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(millis);
    }
}
