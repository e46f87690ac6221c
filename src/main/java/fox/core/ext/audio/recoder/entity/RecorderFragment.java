/*
 * Immutable record of one recorded segment: its order, file extension, size in bytes, absolute
 * path and duration in ms, all set once in the constructor.
 */
package fox.core.ext.audio.recoder.entity;

/**
 * 录音分片：序号、扩展名、大小（字节）、绝对路径、时长（毫秒）
 */
public class RecorderFragment {

    private int order;
    private String extension;
    private long size;
    private String path;
    private long duration;

    public RecorderFragment(int order, String extension, long size, String path, long duration) {
        this.order = order;
        this.extension = extension;
        this.size = size;
        this.path = path;
        this.duration = duration;
    }
}
