/*
 * A checked exception for download operations that carries an integer code, normally one of the
 * ExceptionCode constants. Each constructor mirrors one of Exception's constructors and also
 * stores the code, which getExceptionCode returns.
 */
package com.obnozo.downloader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadException extends Exception {

    private int exceptionCode;

    /**
     * Source retention means this annotation is dropped from class files, but its constants are
     * still compile-time ints that callers compare against.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExceptionCode {
        int DISABLE_CREATE = 0;
        int DISABLE_START = 1;
        int DISABLE_RESUME = 2;
        int DISABLE_PAUSE = 3;
        int NO_EXIST = -1;
    }
    public DownloadException(int exceptionCode) {
        super();
        this.exceptionCode = exceptionCode;
    }

    public DownloadException(String message, int exceptionCode) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public DownloadException(String message, Throwable cause, int exceptionCode) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public DownloadException(Throwable cause, int exceptionCode) {
        super(cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

}
