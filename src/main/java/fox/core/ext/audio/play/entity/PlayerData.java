/*
 * Mutable holder for playback state: total duration in ms, total size in bytes, current position
 * in ms and a state code. totalSize and seek have setters only.
 */
package fox.core.ext.audio.play.entity;

/**
 * 播放数据：总时长（毫秒）、总大小（字节）、当前进度（毫秒）、状态
 */
public class PlayerData {

    private long totalTime;
    private long totalSize;
    private long seek;
    private int state;

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setSeek(long seek) {
        this.seek = seek;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
