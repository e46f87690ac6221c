/*
 * Runs one recording at a time for callers, keyed by a task id, and checks each request against
 * the recorder's state before forwarding it. create clears stored data for the task, picks the WAV
 * or PCM recorder from the config, wraps the caller's listener and registers for audio focus
 * changes. start, pause, resume and stop must then name the same task id. A wrong id or state
 * throws YUParamsException with code 79002, and recording errors reach the listener with code
 * 79003. A report with the STOP state clears the task fields, so later calls with that id are
 * refused.
 */
package fox.core.ext.audio.recoder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obnozo.framework.exception.YUParamsException;

import fox.core.ext.audio.AudioManagerHelper;
import fox.core.ext.audio.recoder.entity.RecorderData;

public class RecorderManager {

    private static final Class TAG = RecorderManager.class;

    private onRecordListener mOnRecordListener;

    /**
     * Null before create and after finish.
     */
    private BaseRecord mRecord;

    private String mTaskId;

    /**
     * The holder class defers building the instance until the first getInstance call.
     */
    private static class Singleton {
        private static final RecorderManager INSTANCE = new RecorderManager();
    }

    private RecorderManager() {
    }

    public static RecorderManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 创建录音
     */
    public void create(@NonNull String taskId, @NonNull RecordConfig config) throws YUParamsException {

        // The @NonNull annotations do not block nulls at run time, so they are checked here.
        if (config == null || TextUtils.isEmpty(taskId)) {
            notifyParamError("RecordConfig or taskId param cannot allow null");
            return;
        }

        mTaskId = taskId;
        // Drops fragments from any earlier recording under the same id, so totals start at zero.
        RecorderDataManager.clear(taskId);
        switch (config.getFormat()) {
            case WAV:
                mRecord = new WavRecord();
                break;
            case PCM:
                mRecord = new PcmRecord();
                break;
            default:
                break;
        }
        // Forwards every fragment report and ends the task after the one carrying STOP; for
        // fragments saved by the loop, it runs on the recording thread.
        mRecord.setOnRecordListener(new BaseRecord.onRecordListener() {
            @Override
            public void onRecordData(RecorderData recorderData) {
                if(mOnRecordListener != null) {
                    mOnRecordListener.onRecordData(recorderData);
                }
                if(recorderData != null && mRecord.getState() == BaseRecord.RecordState.STOP) {
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                if (mOnRecordListener != null) {
                    mOnRecordListener.onError("79003", error);
                }
            }
        });
        // The recorder keeps this config and reads it when start builds the recording thread.
        mRecord.create(taskId, config);

        // Registers the focus listener below, which pauses and resumes mRecord.
        new AudioManagerHelper().setAudioFocusChangeListener(mAudioFocusChangeListener);
    }

    /**
     * Clearing mTaskId makes calls with the old id fail the id check, and resetting the flag keeps
     * a later focus gain from acting.
     */
    private void finish() {
        mOnRecordListener = null;
        mRecord = null;
        mTaskId = null;
        mPausedByFocus = false;
    }

    /**
     * 开始录音
     */
    public void start(String taskId) throws YUParamsException {
        if(!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }

        // Only an IDLE recorder may start; a paused one goes through resume.
        if(mRecord.getState() != BaseRecord.RecordState.IDLE) {
            notifyParamError("state Exception，current state： " + mRecord.getState().name());
            return;
        }

        mRecord.start(); //开始录音

    }

    /**
     * 暂停录音
     */
    public void pause(String taskId) throws YUParamsException {
        if(!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }

        // Pause is accepted only while recording.
        if(mRecord.getState() != BaseRecord.RecordState.RECORDING) {
            notifyParamError("state Exception，current state： " + mRecord.getState().name());
            return;
        }

        mRecord.pause();
    }

    /**
     * 恢复录音
     */
    public void resume(String taskId) throws YUParamsException {
        if(!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }

        if(mRecord.getState() != BaseRecord.RecordState.PAUSE) {
            notifyParamError("state Exception，current state： " + mRecord.getState().name());
            return;
        }

        // A manual resume clears the focus flag, so a later focus gain does not try to resume
        // again.
        mPausedByFocus = false;
        mRecord.resume();
    }

    /**
     * 停止录音
     */
    public void stop(String taskId) throws YUParamsException {
        if(!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }

        // Stop has no state check: from RECORDING the loop saves and reports the last fragment,
        // and from PAUSE or IDLE the recorder reports at once.
        mRecord.stop();
    }

    /**
     * 录音监听
     */
    public void onRecordListener(String taskId, onRecordListener onRecordListener) throws YUParamsException {
        if(!TextUtils.equals(taskId, mTaskId)) {
            notifyParamError("Not exist recorder taskId");
            return;
        }

        // Replaces any earlier listener; finish clears it.
        mOnRecordListener = onRecordListener;
    }

    public interface onRecordListener {
        void onRecordData(RecorderData recorderData);

        void onError(String code, String info);
    }

    /**
     * True only while a pause caused by focus loss is in effect.
     */
    private boolean mPausedByFocus;

    /**
     * Losing focus pauses an active recording, and regaining it resumes only a recording that the
     * focus loss paused.
     */
    private AudioManagerHelper.AudioFocusChangeListener mAudioFocusChangeListener = new AudioManagerHelper.AudioFocusChangeListener() {
        @Override
        public void onLoseFocus(int focusChange) {
            if(mRecord != null && mRecord.getState() == BaseRecord.RecordState.RECORDING) {
                mRecord.pause();
                mPausedByFocus = true;
            }
        }

        @Override
        public void onObtainFocus(int focusChange) {
            // A pause the user asked for leaves the flag false, so regaining focus does not resume
            // it.
            if(mPausedByFocus && mRecord != null && mRecord.getState() == BaseRecord.RecordState.PAUSE) {
                mRecord.resume();
            }
            // Cleared on every focus gain, whether or not it resumed.
            mPausedByFocus = false;
        }
    };

    /**
     * Always throws, so callers' return statements after it never run.
     */
    private void notifyParamError(String message) throws YUParamsException {
        throw new YUParamsException("79002", message);
    }

}
