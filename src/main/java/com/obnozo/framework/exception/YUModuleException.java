/*
 * Exception for page module errors that passes its code and description to YUException.
 */
package com.obnozo.framework.exception;

/**
 * 页面模块异常
 */
public class YUModuleException extends YUException {

    public YUModuleException(String code, String desc) {
        super(code, desc);
    }
}
