/*
 * Callback for one HTTP request, with a progress signal and success and error results carried in
 * HttpResultData.
 */
package com.obnozo.framework.callback;

import com.obnozo.framework.http.HttpResultData;

/**
 * HTTP返回函数接口
 */

public interface IHttpClientCallback {
    public void onProgress();

    public void onSuccess(HttpResultData result);

    public void onError(HttpResultData result);
}
