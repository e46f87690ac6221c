/*
 * onError gets the error text separately from the task's JSON.
 */
package com.obnozo.upload;

/**
 * 上传任务状态回调，参数为任务的 JSON
 */
public interface OnStateChangeListener {

    void onStateChange(String json);

    void onSuccess(String json);

    void onError(String errorMessage, String json);
}
