/*
 * Describes why an upload failed, either as a connection failure with its exception or as a
 * message from the server; the fields start as false and null.
 */
package com.obnozo.upload;

/**
 * 上传错误：连接错误及其异常，或服务端返回的错误信息
 */
public class Error {

    private boolean isConnectionError;
    private Exception connectionException;
    private String serverErrorMessage;

    public void setConnectionError(boolean connectionError) {
        isConnectionError = connectionError;
    }

    public Exception getConnectionException() {
        return connectionException;
    }

    public void setConnectionException(Exception connectionException) {
        this.connectionException = connectionException;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
