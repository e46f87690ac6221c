/*
 * Pausable repeating timer driven by a main-thread Handler. resume posts mTick, which adds the
 * real time since mLastTick to mElapsed, reports it through onInterval and reposts itself. Once
 * mElapsed reaches mTotalTime it stops and calls onFinish. pause folds the partial interval into
 * mElapsed, so time keeps counting across pauses. Set the total time, interval and listener before
 * start.
 */
package fox.core.ext.audio.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的间隔计时器：每隔 intervalTime 回调 onInterval（已计时毫秒），累计达到 totalTime 回调 onFinish
 */
public class DownTimer {

    private long mTotalTime;
    private long mIntervalTime;
    private TimeListener mListener;
    private long mElapsed;
    private long mLastTick;
    private boolean mRunning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            // Uses elapsedRealtime deltas rather than counting ticks, so Handler delay does not
            // add drift. For example, total 1000 and interval 300 tick near 300, 600, 900 and
            // 1200; the last tick reports about 1200, then finishes.
            mElapsed += now - mLastTick;
            mLastTick = now;
            if (mListener != null) {
                mListener.onInterval(mElapsed);
            }
            if (mElapsed >= mTotalTime) {
                mRunning = false;
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }
            mHandler.postDelayed(this, mIntervalTime);
        }
    };

    public void setTotalTime(long totalTime) {
        mTotalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    public void setTimerLiener(TimeListener listener) {
        mListener = listener;
    }

    public void start() {
        // start resets the elapsed time, whereas resume alone continues from the paused total.
        mElapsed = 0;
        resume();
    }

    public void pause() {
        if (mRunning) {
            mRunning = false;
            mElapsed += SystemClock.elapsedRealtime() - mLastTick;
            mHandler.removeCallbacks(mTick);
        }
    }

    public void resume() {
        if (!mRunning) {
            mRunning = true;
            mLastTick = SystemClock.elapsedRealtime();
            // After a resume, the next tick comes a full interval later, however much of the
            // interrupted interval had already passed.
            mHandler.postDelayed(mTick, mIntervalTime);
        }
    }

    public void cancel() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public interface TimeListener {
        void onInterval(long time);

        void onFinish();
    }
}
