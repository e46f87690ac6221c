/*
 * Lists the bridge and network error codes. Each constant pairs a string code with a message and
 * an ErrorType that tells whether the error came from native code or from JavaScript. The fields
 * are public and non-final, so the getters return whatever the fields currently hold.
 */
package com.obnozo.framework.exception;

public enum YUExceptionCode {
    YU_ERR_JSFUNC_NAME("-2006", "JS name error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_ACTION("-2007", "JS action error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_CALLBACKID("-2005", "JS callback error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_PARAM("-2008", "JS params error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSON_OBJECT("-2009", "transform JSON->OBJ  error!", ErrorType.NATIVE_ERROR),
    YU_ERR_INVOKE_NATIVE("-2012", "Native-> Call ->JS  error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JS_EXECUTE("-2013","JavaScript execute error!", ErrorType.JS_ERROR),
    YU_NETWORK_PARAMS("50001","网络请求参数异常", ErrorType.NATIVE_ERROR);

    public enum ErrorType {
        JS_ERROR, NATIVE_ERROR, DEGRAD_ERROR
    }

    public String errorCode;
    public String message;
    public ErrorType errorType;

    private YUExceptionCode(String error, String message, ErrorType errorType) {
        this.errorCode = error;
        this.message = message;
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }
}
