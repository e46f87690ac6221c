/*
 * Creates temporary files under one directory, named either by a rotating index from a bounded
 * pool or by the current millisecond timestamp. Each name has the form "<dir>/<name>.<postfix>",
 * and the file is created through the shared FileAccessor instance.
 */
package fox.core.util;

import fox.core.file.FileAccessor;

import java.io.File;
import java.io.IOException;

public class TempFileGenerator {
    private String tmpDir;
    /**
     * Last index handed out; it starts at 0, so the first call to getCircleIndex returns 1.
     */
    private int count = 0;
    private int maxCircleCount = 100;

    /**
     * 临时文件生成类
     *
     * @param targetDirectory 临时文件所在目录
     * @param poolSize        循环临时文件数量
     */
    public TempFileGenerator(String targetDirectory, int poolSize) {
        this.tmpDir = targetDirectory;
        this.maxCircleCount = poolSize;
    }

    /**
     * Synchronized so concurrent callers never get the same step. With poolSize 3 it returns 1, 2,
     * 0, 1, ...; with poolSize 1 or less it always returns 0.
     */
    private synchronized int getCircleIndex() {
        count++;

        if (count >= maxCircleCount) {
            count = 0;
        }

        return count;
    }

    /**
     * 创建临时文件，根据文件的路径
     */
    public File createTmpFile(String targetFilePath) throws IOException {

        FileAccessor fileAccessor;
        fileAccessor = FileAccessor.getInstance();
        File tmpFile = fileAccessor.createNewFile(targetFilePath);
        return tmpFile;
    }

    /**
     * 依照循环的下标来创建临时文件
     *
     * @param postfix 文件名后缀,区别文件类型
     */
    public File createCircleTmpFile(String postfix) throws IOException {
        // Names repeat once the pool wraps around, so a later call reuses the path of an earlier
        // file.
        int index = getCircleIndex();
        String path = tmpDir + "/" + index + "." + postfix;
        File tmpFile = createTmpFile(path);
        return tmpFile;
    }

    /**
     * 依照当前时间戳来创建临时文件
     *
     * @param postfix 文件名后缀,区别文件类型
     */
    public File createTimeStampTmpFile(String postfix) throws IOException {
        FileAccessor fileAccessor;
        fileAccessor = FileAccessor.getInstance();
        // Two calls within the same millisecond with the same postfix build the same path and
        // share one file.
        long time = System.currentTimeMillis();
        String path = tmpDir + "/" + time + "." + postfix;
        File tmpFile = fileAccessor.getFile(path);

        // The File from getFile is returned in both branches; a new file is created only when none
        // exists yet.
        if (!tmpFile.exists()) {
            fileAccessor.createNewFile(path);
        }

        return tmpFile;
    }
}
