/*
 * Captures microphone audio on a background thread into a series of fragment files and reports
 * each finished fragment to a listener. create stores the task id and config, and must come before
 * start, because the thread reads the config when it is built. Each start or resume builds a new
 * AudioRecordThread. That thread writes raw samples to a temporary file, rolls over to a new file
 * each fragment duration, and passes the last file to saveFragment when its loop ends. The
 * volatile state and current-thread fields are shared between the caller and the recording thread,
 * and the loop runs only while both still allow it.
 */
package fox.core.ext.audio.recoder;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.NonNull;

import fox.core.ext.audio.recoder.entity.RecorderData;
import fox.core.ext.audio.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseRecord {

    private static final Class TAG = BaseRecord.class;

    protected RecordConfig mConfig;
    private String mTaskId;
    private onRecordListener mOnRecordListener;

    /**
     * Written by the caller (start, pause, stop) and by the recording thread when the duration
     * limit is reached; volatile so the loop sees each change without locking.
     */
    private volatile RecordState mState = RecordState.IDLE;

    /**
     * Milliseconds recorded by earlier sessions; each thread adds its own session length when its
     * loop ends, so the limit check counts time across pauses.
     */
    private long mRecordedTime; //此前各段已录时长

    /**
     * The thread that currently owns recording; an older thread whose loop sees another value here
     * exits, so a quick pause then resume does not leave two threads reading.
     */
    private volatile AudioRecordThread mRecordThread; //当前录音线程

    /**
     * The int codes are what gets persisted with the fragment data and handed to listeners.
     */
    public enum RecordState {

        IDLE(0),            //空闲状态
        RECORDING(1),       //正在录音
        PAUSE(2),           //暂停
        STOP(3);            //停止

        private int state;

        RecordState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public void setOnRecordListener(onRecordListener onRecordListener) {
        this.mOnRecordListener = onRecordListener;
    }

    public void create(@NonNull String taskId, @NonNull RecordConfig config) {
        this.mConfig = config;
        this.mTaskId = taskId;
    }

    //录音开始
    public void start() {
        // Building the thread also builds its AudioRecord from the current config, on the caller's
        // thread.
        AudioRecordThread audioRecordThread = new AudioRecordThread();
        // Publishing the thread and marking RECORDING before starting it makes the new loop's
        // first check pass.
        mRecordThread = audioRecordThread;
        mState = RecordState.RECORDING;      //标记为正在录音
        audioRecordThread.start();
    }

    //暂停
    public void pause() {
        mState = RecordState.PAUSE;
    }

    //恢复
    public void resume() {
        // Each resume opens a new AudioRecord and temp file; the paused session's audio was
        // already saved as a fragment when its thread left the loop.
        start();
    }

    //停止
    public void stop() {
        // With no loop running, nothing else will report the stop, so the listener is told here
        // with STOP; while recording, the loop exits on STOP and its final saveFragment sends the
        // report.
        if(mState == RecordState.PAUSE || mState == RecordState.IDLE) {
            mState = RecordState.STOP;
            notifyRecordData();
        } else {
            mState = RecordState.STOP;
        }
    }

    public RecordState getState() {
        return mState;
    }

    private String getTempFilePath() throws IOException {
        String fileDir = mConfig.getSaveDir();
        boolean ok = FileUtils.createOrExistsDir(fileDir);
        if (!ok) {
            throw new IOException("file create fail!");
        }
        // The timestamp has one-second precision, and saveDir is joined with no separator, so it
        // must end with one.
        String fileName = String.format(Locale.getDefault(), "record_tmp_%s", FileUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)));
        String filePath = String.format(Locale.getDefault(), "%s%s" + mConfig.getFormat().getExtension(), fileDir, fileName);
        // If the name is taken, tries record_tmp_<time>_1, then _2, and so on until a free path is
        // found.
        for (int i = 1; new File(filePath).exists(); i++) {
            filePath = String.format(Locale.getDefault(), "%s%s_%d" + mConfig.getFormat().getExtension(), fileDir, fileName, i);
        }
        return filePath;
    }

    void saveFragment(File tmpFile, long fragmentDuration) throws IOException {
        // Persists the fragment with the current state code before notifying, so the listener gets
        // totals that include this fragment; WavRecord finishes the file first.
        RecorderDataManager.putFile(mTaskId, mConfig.getFormat().getExtension(), tmpFile, fragmentDuration, mState.getState());
        notifyRecordData();
    }

    void notifyRecordData() {
        if(mOnRecordListener != null) {
            // Sends the whole stored record for the task, not only the new fragment, with its
            // state replaced by the current one.
            RecorderData recorderData = RecorderDataManager.getRecorderData(mTaskId);
            recorderData.setState(mState.getState());
            mOnRecordListener.onRecordData(recorderData);
        }
    }

    //录音数据写文件的线程
    private class AudioRecordThread extends Thread {

        /**
         * Used both as the AudioRecord buffer size and as the size of each read.
         */
        private int minBufferSize = AudioRecord.getMinBufferSize(
                mConfig.getSampleRate(),
                mConfig.getNumberOfChannels(),
                mConfig.getEncodingConfig()
        );

        private AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                mConfig.getSampleRate(),
                mConfig.getNumberOfChannels(),
                mConfig.getEncodingConfig(),
                minBufferSize
        );

        @Override
        public void run() {
            super.run();
            startPcmRecorder();
        }

        private void startPcmRecorder() {
            long fragmentDuration = mConfig.getFragmentDuration();//获取分段时长
            FileOutputStream fos = null;
            try {
                //生成暂存文件
                String filePath = getTempFilePath();
                File tmpFile = new File(filePath);

                fos = new FileOutputStream(tmpFile);

                //开始录音
                audioRecord.startRecording();
                byte[] buffer = new byte[minBufferSize];
                long fragmentStartTime = System.currentTimeMillis();
                long startTime = System.currentTimeMillis();
                // Ends when pause, stop or the limit changes the state, or when a newer thread
                // replaces this one.
                while (mState == RecordState.RECORDING && mRecordThread == this) {

                    // read returns how many bytes it filled, and only that many are written.
                    int end = audioRecord.read(buffer, 0, buffer.length);//读取录音数据
                    fos.write(buffer, 0, end);
                    fos.flush(); //将缓冲区数据写入文件

                    long currentTime = System.currentTimeMillis();
                    long fragmentTime = currentTime - fragmentStartTime;

                    //判断分段时长
                    if (fragmentTime >= fragmentDuration) {
                        // Example: with the default 600000 ms, the first check at or past that
                        // point closes the file, saves it with the measured length such as 600020
                        // ms, and opens the next temp file.
                        fragmentStartTime = currentTime;
                        fos.close();
                        saveFragment(tmpFile, fragmentTime);
                        //创建新暂存文件
                        filePath = getTempFilePath();
                        tmpFile = new File(filePath);
                        fos = new FileOutputStream(tmpFile);
                    }

                    //判断是否达到录音时长限制
                    if (mConfig.getLimitDuration() != 0 && (mRecordedTime + currentTime - startTime) > mConfig.getLimitDuration()) {
                        // A limit of 0 disables this; with a 60000 ms limit and 50000 ms from
                        // earlier sessions, this session stops once just over 10000 ms have
                        // passed.
                        mState = RecordState.STOP;
                    }

                }

                //结束录音
                audioRecord.release();
                // Nulling it keeps the finally block from releasing it a second time.
                audioRecord = null;

                //获取分段时长
                long currentTime = System.currentTimeMillis();
                // Adds this session to the running total used by the next session's limit check.
                mRecordedTime += currentTime - startTime;
                fragmentDuration = currentTime - fragmentStartTime;
                // The last, usually partial, fragment carries the state that ended the loop: STOP
                // after stop or the limit, PAUSE after pause.
                saveFragment(tmpFile, fragmentDuration);

            } catch (Exception e) {
                // Failures in file creation, reading or writing reach the listener only as a
                // message, and the fragment in progress is not saved.
                if (mOnRecordListener != null) {
                    mOnRecordListener.onError(e.getMessage());
                }
            } finally {
                // Releases the AudioRecord only on paths that skipped the release above.
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                try {
                    // Closes the current fragment's stream on every exit path; errors here are
                    // only printed.
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Callbacks run on the recording thread when the loop saves a fragment, and on the caller's
     * thread when stop reports directly.
     */
    public interface onRecordListener {
        void onError(String error);

        void onRecordData(RecorderData recorderData);
    }

}
