/*
 * Exception for parameter errors that forwards its code and description to YUException.
 */
package com.obnozo.framework.exception;

/**
 * 参数异常
 */
public class YUParamsException extends YUException {


    public YUParamsException(String code, String desc) {
        super(code, desc);
    }
}
