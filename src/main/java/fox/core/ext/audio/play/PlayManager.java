/*
 * Plays a list of audio files back to back as one continuous track, through one shared instance.
 * create validates the task, releases any earlier player and timer, caches each fragment's
 * duration, builds a PlayerData with total time and size, and requests audio focus so focus
 * changes pause and resume playback. start sets the output route and prepares the current
 * fragment. Each fragment's completion handler either loads the next fragment or, after the last
 * one, calls stop. Positions are global across fragments: seekTo splits a total offset into
 * fragment and offset, and notifyProgress adds earlier durations back. Every public call must
 * carry create's taskId, and stop clears all state, so a new create is needed afterwards.
 */
package fox.core.ext.audio.play;

import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obnozo.framework.exception.YUParamsException;

import fox.core.ext.audio.AudioManagerHelper;
import fox.core.ext.audio.play.entity.PlayerData;
import fox.core.ext.audio.utils.DownTimer;
import fox.core.ext.audio.utils.WavUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlayManager {

    private static final Class TAG = PlayManager.class;

    private PlayManager() {

    }

    private MediaPlayer mMediaPlayer;
    private DownTimer mDownTimer;
    private ArrayList<String> mSourceList;

    /**
     * State is read in MediaPlayer and timer callbacks as well as in the public methods; volatile
     * makes each write visible to any reading thread.
     */
    private volatile PlayState mState = PlayState.IDLE;
    /**
     * Set only when a focus loss paused playback, so regaining focus resumes only that case.
     */
    private boolean mPausedByFocus;
    private OnProgressListener mOnProgressListener;
    private PlayerData mPlayerData;
    /**
     * Playback length of each fragment from WavUtils, indexed like mSourceList. Their sum is the
     * total time used by seeking and progress.
     */
    private long[] mDurations;
    /**
     * Index in mSourceList of the fragment currently loaded in mMediaPlayer.
     */
    private int mCurrentOrder = 0;
    private String mTaskId;
    private String mMode;

    public static PlayManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void create(@NonNull String taskId, ArrayList<String> fragments) throws YUParamsException {
        // A null or empty list or an empty taskId is rejected by the exception that
        // notifyParamError throws.
        if (fragments == null || fragments.size() < 1 || TextUtils.isEmpty(taskId)) {
            notifyParamError("sourceList or taskId param cannot allow null");
            return;
        }

        // Any earlier player and timer are released first, so a new create replaces an active
        // task.
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        if (this.mDownTimer != null) {
            this.mDownTimer.cancel();
            this.mDownTimer = null;
        }
        this.mCurrentOrder = 0;
        this.mTaskId = taskId;
        this.mSourceList = fragments;
        this.mState = PlayState.IDLE;
        // The array must exist before cacheFragmentDuration fills it, and durations must be cached
        // before getTotalDuration sums them.
        this.mDurations = new long[fragments.size()];

        cacheFragmentDuration();
        this.mPlayerData = new PlayerData();
        this.mPlayerData.setTotalTime(getTotalDuration());
        this.mPlayerData.setTotalSize(getTotalSize());
        // Each create builds a new helper and requests focus again with this class's focus
        // listener.
        new AudioManagerHelper().setAudioFocusChangeListener(mAudioFocusChangeListener);
    }

    public void start(String taskId, String mode) throws YUParamsException {
        // TextUtils.equals treats two nulls as equal. After stop, a null taskId passes this check,
        // but the cleared source list then makes the call return quietly.
        if (!TextUtils.equals(taskId, this.mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        if (mSourceList == null || mSourceList.size() < 1) {
            return;
        }
        mMode = mode;
        // The route is switched before preparing; an empty or unknown mode keeps the current
        // route.
        PlayModeHelper.switchMode(mMode);
        // Starts the current fragment from its beginning. That is the first fragment after create,
        // or the current one again if start is repeated.
        startFragment(mCurrentOrder, 0);
        // The state becomes PLAYING before async preparation finishes; since it is not PAUSE,
        // onPrepared will start the sound.
        mState = PlayState.PLAYING;
        // The timer exists only if onProgress ran earlier; otherwise onProgress starts it itself
        // once the state is PLAYING.
        if (mDownTimer != null) {
            mDownTimer.start();
        }
    }

    /**
     * Replaces the player with a new one for fragment order and prepares it asynchronously. When
     * prepared, it seeks to seek and starts unless the task is paused.
     */
    private void startFragment(int order, int seek) {
        try {
            mCurrentOrder = order;
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.release();
            }
            this.mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this.mSourceList.get(order));
            mMediaPlayer.prepareAsync();

            this.mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (seek != 0) {
                        mMediaPlayer.seekTo(seek);
                    }
                    // This check lets seekTo load a new position while paused without making
                    // sound; resume starts it later.
                    if (mState != PlayState.PAUSE) {
                        mMediaPlayer.start();
                    }
                }
            });

            this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the last fragment, stop sends the final progress and clears the task.
                    // Otherwise the next fragment loads from offset 0, so with three fragments,
                    // only completion of index 2 stops.
                    if (mCurrentOrder == mSourceList.size() - 1) {
                        try {
                            stop(mTaskId);
                        } catch (YUParamsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        mCurrentOrder++;
                        startFragment(mCurrentOrder, 0);
                    }
                }
            });
        } catch (IOException e) {
            // A data source that cannot be set is reported to the progress listener and ends the
            // task.
            notifyPlayError(e.getMessage());
            try {
                stop(mTaskId);
            } catch (YUParamsException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void pause(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, this.mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        // Only a playing task can pause; any other state throws with the state's name.
        if (mState != PlayState.PLAYING) {
            notifyParamError("state Exception，current state： " + mState.name());
            return;
        }

        mState = PlayState.PAUSE;
        // The progress timer pauses with the player, so interval callbacks stop too.
        if (null != mDownTimer) {
            mDownTimer.pause();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void resume(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, this.mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        if (mState != PlayState.PAUSE) {
            notifyParamError("state Exception，current state： " + mState.name());
            return;
        }
        // A manual resume clears the focus flag, so a later focus gain does not try to resume
        // again.
        mPausedByFocus = false;
        mState = PlayState.PLAYING;

        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        if (mDownTimer != null) {
            mDownTimer.resume();
        }
    }

    public void stop(String taskId) throws YUParamsException {
        if (!TextUtils.equals(taskId, this.mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        // The field keeps its released player until finish, because notifyProgress needs it
        // non-null to send the final progress.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }

        // STOP makes notifyProgress report the full length of the current fragment instead of
        // asking the released player for its position.
        mState = PlayState.STOP;
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }

        //通知进度
        notifyProgress();
        // finish runs after the callback because it clears the listener and data the callback
        // uses.
        finish();
    }

    public PlayerData getCurrentPlayerData() {
        // Pushes a progress callback as a side effect, and returns null before create or after
        // stop.
        notifyProgress();
        return mPlayerData;
    }

    public void onProgress(String taskId, long duration, OnProgressListener callback) throws YUParamsException {
        if (!TextUtils.equals(taskId, this.mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        if (duration < 1000) {
            notifyParamError("duration need >= 1000");
            return;
        }
        // The listener is stored even when no task data exists, but a timer is built only after
        // create.
        this.mOnProgressListener = callback;
        if (this.mPlayerData != null) {
            // Any earlier timer is cancelled, so only one timer ticks.
            if (this.mDownTimer != null) {
                this.mDownTimer.cancel();
            }
            this.mDownTimer = new DownTimer();
            this.mDownTimer.setTotalTime(this.mPlayerData.getTotalTime());
            this.mDownTimer.setIntervalTime(duration);

            this.mDownTimer.setTimerLiener(new DownTimer.TimeListener() {
                @Override
                public void onInterval(long time) {
                    notifyProgress();
                }

                @Override
                public void onFinish() {

                }
            });
            // If playback has not started, start() starts this timer later.
            if (this.mState == PlayState.PLAYING) {
                this.mDownTimer.start();
            }
        }
    }

    public void seekTo(String taskId, int progress) throws YUParamsException {
        if (!TextUtils.equals(taskId, this.mTaskId)) {
            notifyParamError("Not exist player taskId");
            return;
        }

        // IDLE covers both before start and after stop, since finish resets the state to IDLE.
        if (mState == PlayState.IDLE) {
            notifyParamError("state Exception，current state： " + mState.name());
            return;
        }

        if (mPlayerData == null) {
            notifyParamError("PlayerData is null error");
            return;
        }

        // progress is a global offset across all fragments, valid from 0 to the total time
        // inclusive.
        if (progress < 0 || progress > mPlayerData.getTotalTime()) {
            notifyParamError("position need <= totalTime:" + mPlayerData.getTotalTime());
            return;
        }
        // Seeking exactly to the end counts as completion. Pointing at the last fragment makes
        // stop report the total time as the final seek.
        if (progress == mPlayerData.getTotalTime()) {
            mCurrentOrder = mDurations.length - 1;
            stop(taskId);
            return;
        }
        // Subtracts whole fragment durations until the rest fits inside one. With durations 3000,
        // 5000 and 2000, a progress of 6500 becomes 3500 after index 0, then stops at index 1 with
        // seek 3500. A progress of 3000 gives index 1 with seek 0.
        int curProgress = progress;
        int curOrder = 0;
        if (mDurations != null && mDurations.length > 0) {

            for (int i = 0; i < mDurations.length; i++) {
                curOrder = i;
                long duration = mDurations[i];
                if (progress >= duration) {
                    progress = (int) (progress - duration);
                    curProgress = progress;
                } else {
                    //定位播放该分片，结束循环
                    break;
                }
            }
        }

        if (this.mMediaPlayer != null) {
            // The old player is stopped first so its sound ends before the new fragment loads.
            this.mMediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        // The play state is unchanged, so a paused task loads the new position and stays paused.
        startFragment(curOrder, curProgress);
    }

    /**
     * The holder class creates INSTANCE on the first getInstance call, and class loading ensures
     * it is created once.
     */
    private static class Singleton {
        private static final PlayManager INSTANCE = new PlayManager();
    }

    public interface OnProgressListener {

        void onProgress(PlayerData playersData);

        void onError(String code, String msg);
    }

    /**
     * 播放状态：
     * 0 未播放
     * 1 播放中
     * 2 暂停
     * 3 停止
     */
    public enum PlayState {
        /**
         * These numeric codes are what notifyProgress writes into PlayerData.
         */
        IDLE(0), PLAYING(1), PAUSE(2), STOP(3);

        private int state;

        public int getState() {
            return state;
        }

        PlayState(int state) {
            this.state = state;
        }
    }

    /**
     * Resets every field to its starting value. Clearing mTaskId makes calls with the old taskId
     * fail their check until the next create.
     */
    private void finish() {
        this.mDownTimer = null;
        this.mMediaPlayer = null;
        this.mSourceList = null;
        this.mOnProgressListener = null;
        this.mPlayerData = null;
        this.mDurations = null;
        this.mTaskId = null;
        this.mCurrentOrder = 0;
        this.mState = PlayState.IDLE;
        this.mPausedByFocus = false;
    }

    private void notifyProgress() {
        // Does nothing unless a listener, data and a player all exist, so no callback is sent
        // before a fragment has been loaded or after finish.
        if (mOnProgressListener != null && mPlayerData != null && mMediaPlayer != null) {
            long currentSeek;
            if (mState == PlayState.STOP) {
                //停止，回调最终的播放进度
                currentSeek = mDurations[mCurrentOrder];
            } else {
                currentSeek = mMediaPlayer.getCurrentPosition();
            }
            // Adds the durations of all earlier fragments to the offset within the current one.
            // With durations 3000, 5000 and 2000, a position of 1200 in index 1 reports 4200, and
            // STOP at index 2 reports 2000+3000+5000 = 10000.
            if (mDurations != null && mDurations.length > 0) {
                for (int i = 0; i < mCurrentOrder; i++) {
                    currentSeek = currentSeek + mDurations[i];
                }
            }
            mPlayerData.setSeek(currentSeek);
            mPlayerData.setState(mState.getState());
            this.mOnProgressListener.onProgress(mPlayerData);
        }
    }

    /**
     * Losing focus pauses only while playing, and regaining it resumes only playback that the
     * focus loss paused. Errors from pause or resume are only printed, so a focus change never
     * throws out of this callback.
     */
    private AudioManagerHelper.AudioFocusChangeListener mAudioFocusChangeListener = new AudioManagerHelper.AudioFocusChangeListener() {
        @Override
        public void onObtainFocus(int focusChange) {
            try {
                if (mPausedByFocus) {
                    resume(mTaskId);
                }
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
            mPausedByFocus = false;
        }

        @Override
        public void onLoseFocus(int focusChange) {
            try {
                if (mState == PlayState.PLAYING) {
                    pause(mTaskId);
                    // The flag is set only after a successful pause of a playing task.
                    mPausedByFocus = true;
                }
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 计算总大小
     */
    private long getTotalSize() {
        long totalSize = 0;
        // File.length returns 0 for a missing file, so such paths add nothing to the total.
        if (mSourceList == null || mSourceList.isEmpty()) {
            return totalSize;
        }

        for (String sourcePath : this.mSourceList) {
            File file = new File(sourcePath);
            totalSize += file.length();
        }
        return totalSize;
    }

    /**
     * 缓存每个文件实际播放录音的时长
     */
    private void cacheFragmentDuration() {
        if (mSourceList == null || mSourceList.isEmpty()) {
            return;
        }
        // Fills every index, so mDurations stays parallel to mSourceList.
        for (int i = 0; i < this.mSourceList.size(); i++) {
            String pathSource = this.mSourceList.get(i);
            long duration = 0;
            duration = WavUtils.getWavDuration(pathSource);
            this.mDurations[i] = duration;
        }
    }


    private long getTotalDuration() {
        long duration = 0;
        if (mDurations != null && mDurations.length > 0) {
            for (int i = 0; i < mDurations.length; i++) {
                duration = duration + mDurations[i];
            }
        }
        return duration;
    }


    /**
     * Never returns normally: it always throws YUParamsException with a fixed code and the given
     * text, so validation failures reach the caller.
     */
    private void notifyParamError(String code) throws YUParamsException {
        throw new YUParamsException("79002", code);
    }

    /**
     * Play errors go to the progress listener instead of being thrown; without a listener they are
     * dropped.
     */
    private void notifyPlayError(String msg) {
        if (mOnProgressListener != null) {
            mOnProgressListener.onError("79004", msg);
        }
    }
}
