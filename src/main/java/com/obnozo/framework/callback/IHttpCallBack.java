package com.obnozo.framework.callback;

/**
 * Result callback for plain HTTP calls; errorCode is a string.
 */
public interface IHttpCallBack {
    /**
      * @param result 返回实际数据
      */
    public void onSuccess(String result);
    /**
      * @param errorCode 异常码
      * @param errorMsg 失败消息
      */
    public void onFailure(String errorCode, String errorMsg);
}
