/*
 * Outcome of one upload attempt: the constructor sets only success, and the cancelled, paused and
 * error parts start as false and null until their setters are called.
 */
package com.obnozo.upload;

/**
 * 一次上传的结果：成功、取消、暂停或错误
 */
public class Response {

    private boolean successful;
    private boolean cancelled;
    private boolean paused;
    /**
     * The full name makes plain that this is this package's Error, not java.lang.Error.
     */
    private com.obnozo.upload.Error error;

    public Response(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public com.obnozo.upload.Error getError() {
        return error;
    }

    public void setError(com.obnozo.upload.Error error) {
        this.error = error;
    }
}
