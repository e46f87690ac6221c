/*
 * ARouter provider for HTTP calls. sendHttpRequest takes a prepared HttpInputData and reports
 * through IHttpClientCallback. sendMultipartRequest takes a url, form parameters and headers, and
 * reports a string result or an error code and message through IHttpCallBack. cancelHttpRequest
 * cancels requests by tag.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obnozo.framework.callback.IHttpCallBack;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.http.HttpInputData;

import java.util.Map;

public interface IYUHttpVolleyClient extends IProvider {
    void sendHttpRequest(HttpInputData inputData, IHttpClientCallback callBack) throws YUParamsException;
    void sendMultipartRequest(String url, Map<String, Object> params, Map<String, String> headrs, IHttpCallBack callBack);
    /**
     * <p>
     * 根据tag来取消相应请求
     * </p>
     */
    void cancelHttpRequest(String tag);
}
