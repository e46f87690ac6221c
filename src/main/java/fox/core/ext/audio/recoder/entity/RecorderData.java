/*
 * Mutable holder for one recording task: an id, total duration in ms, total size in bytes, a state
 * code, the most recent fragment and the list of all fragments. taskId and lastFragment have
 * setters only. The fragments list is stored by reference, so changes made through it later are
 * visible from getFragments.
 */
package fox.core.ext.audio.recoder.entity;

import java.util.ArrayList;

/**
 * 录音任务数据：总时长（毫秒）、总大小（字节）、状态、最后一个分片及全部分片
 */
public class RecorderData {

    private String taskId;
    private long totalTime;
    private long totalSize;
    private int state;
    private RecorderFragment lastFragment;
    private ArrayList<RecorderFragment> fragments;

    public ArrayList<RecorderFragment> getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList<RecorderFragment> fragments) {
        this.fragments = fragments;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLastFragment(RecorderFragment lastFragment) {
        this.lastFragment = lastFragment;
    }
}
