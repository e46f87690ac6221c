package com.obnozo.framework.callback;

/**
 * JS回调接口
 */
public interface ICallback {
    String SUCCESS = "0";
    String SUCCESSMSG = "OK";
    String PROGRESS = "1";
    String PROGRESS_MSG = "progress";
    String ERROR = "2";
    String ERRORMSG = "failed";
    String CANCEL = "3";
    String CANCELEMSG = "canceled";
    String PAYLOAD_NULL = "{}";

    /**
     * 执行回调
     * @param status 状态值:SUCCESS: 成功; PROGRESS:进度提示; ERROR: 错误;CANCEL: 测回
     * @param message 消息
     * @param payload 消息载体
     */
    void run(String status,String message,Object payload);

    /**
     * 获取回调ID 由JS生成 需要调用JS中则回调回去
     */
    String getCallbackId();

    /**
     * 获取webview ID
     */
    String getWebViewId();

    boolean isAHideWebView(String webViewId);
}
