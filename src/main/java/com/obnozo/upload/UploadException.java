/*
 * Carries a failure reason as an int code from the ExceptionCode set, optionally with the id of
 * the upload task it concerns. The public YUUploader calls throw it when a task id is unknown or a
 * file path does not exist. Callers read getExceptionCode() to tell the cases apart, since the
 * message may be null.
 */
package com.obnozo.upload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UploadException extends Exception {


    /**
     * Source retention means the annotation is dropped at compile time, so nothing checks at run
     * time that a stored code is one of these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExceptionCode {
        /**
         * path创建失败
         */
        int DISABLE_CREATE = 0;
        /**
         * 开始上传错误
         */
        int DISABLE_START = 1;
        /**
         * 上传恢复失败
         */
        int DISABLE_RESUME = 2;
        /**
         * 上传暂停错误
         */
        int DISABLE_PAUSE = 3;
        /**
         * request 不存在
         */
        int NO_EXIST = -1;
        /**
         * 状态不对,不能添加文件
         */
        int TASK_RUNNING_ADDFILE = 4;
        /**
         * 状态不对,不能添加data
         */
        int TASK_RUNNING_ADDDATA = 5;
        /**
         * key 已存在
         */
        int ADD_DATA_KEY_EXIST = 6;
        /**
         * file key 已存在
         */
        int ADD_FILE_KEY_EXIST = 7;
        /**
         * 添加文件失败，文件不存在
         */
        int ADD_FILE_PATH_ERROR = 8;
    }

    private @ExceptionCode int exceptionCode;
    /**
     * Set only by the (code, uploadId) constructor; every other constructor leaves it null.
     */
    private String uploadId;

    public UploadException(@ExceptionCode int exceptionCode) {
        super();
        this.exceptionCode = exceptionCode;
    }

    public UploadException(@ExceptionCode int exceptionCode,String uploadId) {
        super();
        this.exceptionCode = exceptionCode;
        this.uploadId =uploadId;
    }

    public UploadException(String message, @ExceptionCode int exceptionCode) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public UploadException(String message, Throwable cause, @ExceptionCode int exceptionCode) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public UploadException(Throwable cause, @ExceptionCode int exceptionCode) {
        super(cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public String getUploadId() {
        return uploadId;
    }
}
