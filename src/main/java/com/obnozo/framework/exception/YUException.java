/*
 * Checked exception that carries a caller-chosen error code alongside the message given as the
 * description.
 */
package com.obnozo.framework.exception;

/**
 * 框架异常基类：错误码加描述
 */
public class YUException extends Exception {

    private String errorCode;

    public YUException(String code, String desc) {
        super(desc);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
