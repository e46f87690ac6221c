/*
 * Holds the parameters that BaseRecord reads to build its AudioRecord and name fragment files, and
 * that WavHeader reads to fill the header. Channel and encoding values are stored as AudioFormat
 * constants, not counts, so readers convert them, as bitsPerSample and WavHeader do.
 */
package fox.core.ext.audio.recoder;

import android.media.AudioFormat;

import fox.core.file.FileAccessor;

import java.io.Serializable;

/**
 * 录音配置参数
 */
public class RecordConfig implements Serializable {

    /**
     * File names are appended directly to this path, so it needs a trailing separator.
     */
    private String saveDir = FileAccessor.getInstance().getsDocFullPath() + "audio/"; //分段文件存储的文件夹
    /**
     * Milliseconds; the default 600000 starts a new fragment file every ten minutes.
     */
    private long fragmentDuration = 10 * 60 * 1000;     //录音分段时间
    /**
     * Milliseconds summed over all sessions; the default 0 means no limit.
     */
    private long limitDuration; //录音时长限制
    private int encodeBitRate = 64000; //编码比特率
    private int sampleRate = 44100; //采样率
    /**
     * An AudioFormat channel mask passed straight to AudioRecord, not a channel count.
     */
    private int numberOfChannels = AudioFormat.CHANNEL_IN_STEREO; //声道
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT; //量化位数
    private RecordFormat format = RecordFormat.WAV;//录音格式

    /**
     * 获取声道数
     */
    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    /**
     * Takes a count: 1 selects mono, 2 selects stereo, and any other value leaves the setting
     * unchanged.
     */
    public void setNumberOfChannels(int c) {
        if (c == 1) {
            this.numberOfChannels = AudioFormat.CHANNEL_IN_MONO;
        } else if (c == 2) {
            this.numberOfChannels = AudioFormat.CHANNEL_IN_STEREO;
        }
    }


    /**
     * 获取量化位数
     */
    public byte bitsPerSample() {
        // Any encoding other than 8-bit PCM reports 16, matching the default.
        if (encodingConfig == AudioFormat.ENCODING_PCM_16BIT) {
            return 16;
        } else if (encodingConfig == AudioFormat.ENCODING_PCM_8BIT) {
            return 8;
        } else {
            return 16;
        }
    }

    public int getEncodingConfig() {
        return encodingConfig;
    }

    public RecordFormat getFormat() {
        return format;
    }

    /**
     * Also decides which recorder RecorderManager creates and the extension of every fragment
     * file.
     */
    public RecordConfig setFormat(RecordFormat format) {
        this.format = format;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public long getFragmentDuration() {
        return fragmentDuration;
    }

    public void setFragmentDuration(long duration) {
        this.fragmentDuration = duration;
    }

    public void setEncodeBitRate(int rate) {
        this.encodeBitRate = rate;
    }

    public int getEncodeBitRate() {
        return this.encodeBitRate;
    }

    public void setLimitDuration(long duration) {
        limitDuration = duration;
    }

    public long getLimitDuration() {
        return limitDuration;
    }


    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public enum RecordFormat {        //录音格式

        WAV(".wav"),
        PCM(".pcm");

        private String extension;

        public String getExtension() {
            return extension;
        }

        RecordFormat(String extension) {
            this.extension = extension;
        }
    }


}
