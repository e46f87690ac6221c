/*
 * Checks an HttpInputData, picks a Volley queue from its SSL flag and the stored ssl_verify_type
 * setting, and sends GET and POST to HttpRequestManager after HttpSecurityUtils rewrites the
 * headers and body. The three queues are static and created lazily inside a synchronized method,
 * so all instances share them and cancelHttpRequest can reach requests sent by any caller. Queue
 * failures and unknown methods go to the callback as an HttpResultData with code 50404 instead of
 * being thrown, while a missing URL or method throws YUParamsException. Multipart uploads take a
 * separate path with their own listener type and always use the non-verifying queue.
 */
package com.torlario.mobile.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obnozo.config.R;
import com.obnozo.framework.callback.IHttpCallBack;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUExceptionCode;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.IYUHttpVolleyClient;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.multipart.MultipartEntity;
import com.torlario.mobile.http.multipart.MultipartRequest;
import com.torlario.mobile.http.security.HttpSecurityUtils;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered with ARouter under this path.
 */
@Route(path = "/obnozo_http/YUHttpVolleyClient")
public class YUHttpVolleyClient implements IYUHttpVolleyClient {


    /**
     * Values of the ssl_verify_type preference: 0 makes HTTPS requests fail with a certificate
     * exception and -1 selects the weak queue. Any other value, including the empty default,
     * selects the normal verifying queue.
     */
    private static final String SSL_NO_VERIFY = "0";
    private static final String SSL_WEAK_VERIFY = "-1";


    // 队列为各实例共用，取消请求才能找到其他实例发出的请求
    //不进行证书校验（http 请求）
    private static volatile RequestQueue noVerifyRequestQueue;

    //正常证书校验
    private static volatile RequestQueue requestQueue;

    //弱校验，不报错但没有取消校验
    private static volatile RequestQueue weakRequestQueue;


    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization ensures it is created once.
     */
    private static class SingletonHolder {
        private static final YUHttpVolleyClient INSTANCE = new YUHttpVolleyClient();
    }


    public static YUHttpVolleyClient getInstance() {
        return YUHttpVolleyClient.SingletonHolder.INSTANCE;
    }


    @Override
    public void init(Context context) {

    }


    /**
     * @param sslverify
     * @return 获取请求队列
     */
    public static synchronized RequestQueue getRequestQueue(boolean sslverify) throws CertificateNotYetValidException, CertificateExpiredException {
        Context context = Platform.getInstance().getApplicationContext();

        LogHelper.info(YUHttpVolleyClient.class, " getRequestQueue sslverify " + sslverify);


        // The preference is read on every call, so a change affects which queue the next request
        // uses. A queue that has already been built is reused as it is.
        String sslVerifyType = ConfigPreference.getInstance().getString("ssl_verify_type", "");

        if (sslverify) {//https 请求
            if (SSL_NO_VERIFY.equals(sslVerifyType)) {
                throw new CertificateNotYetValidException("证书无效");
            } else if (SSL_WEAK_VERIFY.equals(sslVerifyType)) {//不报错校验，但是没有取消校验

                if (weakRequestQueue == null) {
                    // Same arguments as the normal queue except the last flag, which is what sets
                    // weak and normal apart.
                    weakRequestQueue = YUVolley.newRequestQueue(context, -1, true,
                            R.raw.ca_root, true);
                }

                return weakRequestQueue;

            } else {  //为正式模式


                if (requestQueue == null) {
                    requestQueue = YUVolley.newRequestQueue(context, -1, true, R.raw.ca_root, false);
                }
                return requestQueue;
            }

        } else {//http 请求


            if (noVerifyRequestQueue == null) {
                // A plain Volley queue with none of the custom certificate setup the HTTPS queues
                // get.
                noVerifyRequestQueue = Volley.newRequestQueue(context);
            }

            return noVerifyRequestQueue;
        }

    }


    @Override
    public void sendHttpRequest(final HttpInputData inputData, final IHttpClientCallback callback) throws YUParamsException {


        final String method = inputData.getMethod();
        if (!isVerifyParams(inputData)) {
            throw new YUParamsException(YUExceptionCode.YU_NETWORK_PARAMS.getErrorCode(), YUExceptionCode.YU_NETWORK_PARAMS.getMessage());
        }


        RequestQueue requestQueue;
        try {
            // Example: sslVerify true with ssl_verify_type 0 throws here. The callback then gets
            // code 50404 with the exception message, and nothing is queued.
            requestQueue = getRequestQueue(inputData.sslVerify);
        } catch (CertificateNotYetValidException | CertificateExpiredException e) {
            LogHelper.info(YUHttpVolleyClient.class, " exception CertificateNotYetValidException 1");
            callback.onError(getErrorHttpResultData("50404", e.getMessage()));
            return;
        }

        if (method.equals("GET")) {//GET请求
            // Headers are rebuilt for the GET method from the input data before they are sent.
            HashMap<String, String> map = HttpSecurityUtils.resetEncodeHeader("GET", inputData);
            // A timeout field of 0 selects the 20 s default; otherwise getTimeout() is multiplied
            // by 1000, e.g. 15 becomes 15000 ms.
            if (inputData.timeout == 0) {
                HttpRequestManager.doGet(requestQueue, inputData.getUrl(), map, callback);
            } else {
                HttpRequestManager.doGet(requestQueue, inputData.getUrl(), map, inputData.getTimeout() * 1000, callback);
            }
        } else if (method.equals("POST")) {// POST请求
            // The parameter object is turned into text with toString, then passed through
            // getEncodeContent with the input's encrypt flag before it is posted.
            String postContent = inputData.getParameter().toString();
            HashMap<String, String> map = HttpSecurityUtils.resetEncodeHeader("POST", inputData);
            String content = HttpSecurityUtils.getEncodeContent(postContent, inputData.getIsEncrypt());
            if (inputData.timeout == 0) {
                HttpRequestManager.doPost(requestQueue, inputData.getUrl(), content, map, callback);
            } else {
                HttpRequestManager.doPost(requestQueue, inputData.getUrl(), content, map, inputData.getTimeout() * 1000, callback);
            }

        } else if (method.equals("PUT")) {// PUT请求
            HttpRequestManager.doPut();
        } else if (method.equals("DELETE")) {// DELETE请求
            HttpRequestManager.doDelete();
        } else if (method.equals("HEAD")) {// HEAD请求
            HttpRequestManager.doHeader();
        } else if (method.equals("OPTIONS")) {// OPTIONS请求
        } else if (method.equals("TRACE")) {// TRACE请求
        } else if (method.equals("PATCH")) {
            HttpRequestManager.doPatch();// PATCH请求
        } else {
            // Method names are compared case-sensitively, so any name not listed, such as
            // lowercase get, is reported as error 50404.
            callback.onError(getErrorHttpResultData("50404", "UNKNOW ERROR"));
        }

    }

    private HttpResultData getErrorHttpResultData(String errorCode, String errorMsg) {
        HttpResultData outputData = new HttpResultData();
        outputData.setStatusCode(errorCode);
        outputData.setMessage(errorMsg);
        return outputData;
    }


    @Override
    public void sendMultipartRequest(String url, Map<String, Object> multipartMap, final Map<String, String> header, final IHttpCallBack listener) {
        // Only byte[] and String values become parts; values of other types are left out, and a
        // null map sends an empty entity.
        MultipartEntity multipartEntity = new MultipartEntity();
        if (multipartMap != null) {
            for (Map.Entry<String, Object> entry : multipartMap.entrySet()) {
                if (entry.getValue() instanceof byte[]) {
                    multipartEntity.addBinaryPart(entry.getKey(), (byte[]) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    multipartEntity.addStringPart(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        sendMultipartRequest(url, multipartEntity, header, listener);
    }

    /**
     * 以多媒体形式向服务器提交请求
     *
     * @param url      路径
     * @param mult     上传内容体
     * @param listener 回调
     */
    private void sendMultipartRequest(String url, MultipartEntity mult, final Map<String, String> header, final IHttpCallBack listener) {
        MultipartRequest multipartRequest = new MultipartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        // Both a null error and a missing network response are reported with code
                        // -1 and the text timeout exception.
                        if (error == null) {
                            listener.onFailure("-1", "timeout exception");
                            return;
                        }
                        if (error.networkResponse == null) {
                            listener.onFailure("-1", "timeout exception");
                            return;
                        }
                        // Otherwise the HTTP status and the raw body, decoded with the platform
                        // charset, are passed on, e.g. 500 and the server's error text.
                        listener.onFailure(error.networkResponse.statusCode + "", error.networkResponse.data == null ? "null" : new String(error.networkResponse.data));

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's header map is sent without change.
                return header;
            }
        };
        multipartRequest.setmMultiPartEntity(mult);
        // Ten-second timeout with no retries.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                1000 * 10,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        multipartRequest.setRetryPolicy(retryPolicy);
        try {
            // Multipart uploads always use the non-verifying queue, so the ssl_verify_type
            // preference plays no part here.
            getRequestQueue(false).add(multipartRequest);
        } catch (CertificateNotYetValidException | CertificateExpiredException e) {
            LogHelper.info(YUHttpVolleyClient.class, " exception CertificateNotYetValidException 2");
            listener.onFailure("50400", e.getMessage());
        }
    }

    @Override
    public void cancelHttpRequest(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Every queue that has been created is searched, because the caller does not say which
            // queue the request went to.
            for (RequestQueue queue : new RequestQueue[]{noVerifyRequestQueue, requestQueue, weakRequestQueue}) {
                if (queue != null) {
                    HttpRequestManager.doCancel(queue, url);
                }
            }

        }
    }

    /**
     * Only checks that URL and method are non-empty; the method's value is matched later by the
     * dispatch in sendHttpRequest.
     */
    private boolean isVerifyParams(HttpInputData inputData) {
        if (TextUtils.isEmpty(inputData.getUrl())) {
            return false;
        }

        if (TextUtils.isEmpty(inputData.getMethod())) {
            return false;
        }

        return true;
    }


}
