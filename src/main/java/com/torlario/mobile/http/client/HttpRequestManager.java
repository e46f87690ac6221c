/*
 * Builds Volley GET and POST requests and turns each outcome into one HttpResultData handed to an
 * IHttpClientCallback. Each call creates a fresh HttpResultData, and its IRequstInfoListener fills
 * it in. Response headers and status code go in first, then the parsed JSON body on success, or
 * the mapped exception's code, headers and message on failure. Every request is tagged with the
 * MD5 of its URL, so doCancel can find it later by computing the same tag from the same URL. The
 * retry policy always has zero retries and a backoff multiplier of 1, so only the timeout changes
 * from call to call.
 */
package com.torlario.mobile.http.client;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.google.gson.JsonObject;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.common.IRequstInfoListener;
import com.torlario.mobile.http.common.YUJsonObjectRequest;
import com.torlario.mobile.http.exception.YUHttpException;
import com.torlario.mobile.http.exception.YUHttpExceptionEngine;
import com.torlario.mobile.http.security.HttpSecurityUtils;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.security.sign.MD5Util;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 包含不同的请求方式
 * 1.GET
 * 2.POST
 * 3.PUT
 * 4.DELETE
 * 5.HEAD
 * 6.OPTIONS
 * 7.TRACE
 * 8.PATCH
 */
public class HttpRequestManager {

    /**
     * 当前类名
     */
    private static Class TAG      = HttpRequestManager.class;
    /**
     * 请求时间(20秒)
     */
    private static int TIMEOUT    = 20 * 1000;
    /**
     * 重试次数
     */
    private static int RETRY_NUM  = 0;
    /**
     * 回退乘数
     */
    private static float BACKOFF_MULT = 1f;

    /**
     * The class is used only through its static package-level methods.
     */
    private HttpRequestManager() {
    }

    /**
     * get请求
     */
    static void doGet(RequestQueue requestQueue, String url, final Map<String, String> requestMap,
                      final IHttpClientCallback callback) {
        // Uses the class default of 20000 ms; YUHttpVolleyClient picks this overload when the
        // input timeout is 0.
        doGet(requestQueue, url, requestMap, TIMEOUT, callback);
    }

    /**
     * get请求
     */
    static void doGet(RequestQueue requestQueue, String url, final Map<String, String> requestMap, int timeout,
                      final IHttpClientCallback callback) {
        // All listener callbacks below write into this one object, so the header and status they
        // record are what the caller's callback receives.
        final HttpResultData outputData = new HttpResultData();
        YUJsonObjectRequest stringRequest = new YUJsonObjectRequest(Request.Method.GET, url, new IRequstInfoListener() {
            @Override
            public Map<String, String> setRequestHeader() {
                // The header map prepared by HttpSecurityUtils in YUHttpVolleyClient is sent as
                // the request headers without further change.
                return requestMap;
            }

            @Override
            public void getResponseHeader(Map<String, String> headerMap) {
                outputData.setHeader(headerEscape(headerMap));
            }

            @Override
            public void responseStatueCode(int statusCode) {
                outputData.setStatusCode(String.valueOf(statusCode));
            }

            @Override
            public void response(Object object) {
                // The delivered object is turned back into text and reparsed with Gson, so the
                // data set on the result is a JsonObject.
                JsonObject obj = GsonHelper.toJsonObject(object.toString(), JsonObject.class);
                outputData.setData(obj);
                try {

                    // An exception thrown by the caller's onSuccess is caught and only logged, so
                    // it does not turn into an onError call.
                    callback.onSuccess(outputData);
                } catch (Exception e) {

                    LogHelper.info(TAG, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The engine maps the VolleyError to a code, headers and message; this code
                // replaces any status recorded earlier by responseStatueCode.
                YUHttpException httpException = YUHttpExceptionEngine.handlerException(error);
                outputData.setStatusCode(httpException.getErrorCode());
                outputData.setHeader(httpException.getHeader());
                outputData.setMessage(httpException.getMessage());
                callback.onError(outputData);
            }

            @Override
            public void onCance() {
                // A cancelled request is reported through onError with the message onCance, and no
                // status code is set here.
                outputData.setMessage("onCance");
                callback.onError(outputData);
            }
        });
        // With RETRY_NUM 0 the request is tried once and times out after the given milliseconds,
        // e.g. 20000 for the default.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, RETRY_NUM, BACKOFF_MULT));
        // The MD5 tag of the URL lets doCancel find this request by URL later.
        stringRequest.setTag(getTag(url));
        requestQueue.add(stringRequest);
    }

    /**
     * post请求
     */
    static void doPost(RequestQueue requestQueue, String url, final String obj, final Map<String, String> requestMap,
                       final IHttpClientCallback callback) {
        doPost(requestQueue, url, obj, requestMap, TIMEOUT, callback);
    }

    /**
     * post请求
     */
    static void doPost(RequestQueue requestQueue, String url, final String obj, final Map<String, String> requestMap, int requestTime,
                       final IHttpClientCallback callback) {
        final HttpResultData outputData = new HttpResultData();
        LogHelper.info(TAG, "");
        // The Content-Type header decides below whether the body goes out as form fields or as
        // JSON; requestMap must not be null because get is called on it directly.
        final String contentType = requestMap.get("Content-Type");
        Request request;
        IRequstInfoListener listener = new IRequstInfoListener() {
            @Override
            public Map<String, String> setRequestHeader() {
                return requestMap;
            }

            @Override
            public void getResponseHeader(Map<String, String> headerMap) {
                outputData.setHeader(headerEscape(headerMap));
            }

            @Override
            public void responseStatueCode(int statusCode) {
                outputData.setStatusCode(String.valueOf(statusCode));
            }

            @Override
            public void response(Object object) {
                JsonObject obj = GsonHelper.toJsonObject(object.toString(), JsonObject.class);
                String str = obj.toString();
                LogHelper.info(HttpRequestManager.class, " http request success response " + str);
                outputData.setData(obj);
                // checkSercurity passes when the stored response headers are non-empty and have
                // either no code entry or code 0. The working key is saved only when that holds
                // and the request also carried a non-empty consult header.
                boolean workSecrityIsOk = checkSercurity(outputData.getHeader());
                if (workSecrityIsOk && !TextUtils.isEmpty(requestMap.get("consult"))) {
                    HttpSecurityUtils.saveWorkingKey();
                }
                // endRequestTime is set before getRequestTime is read, so the logged cost has both
                // timestamps available.
                outputData.endRequestTime = System.currentTimeMillis();
                long costTime = outputData.getRequestTime();
                LogHelper.info(HttpRequestManager.class, " http request success by url = " + url + " costtime " + costTime);
                try {
                    callback.onSuccess(outputData);
                } catch (Exception e) {
                    LogHelper.info(TAG, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response arrived, e.g. on a timeout, so the
                // code header is logged only when a response exists.
                if (error.networkResponse != null) {
                    String code = error.networkResponse.headers.get("code");
                    LogHelper.info(HttpRequestManager.class, " error code " + code);
                }

                YUHttpException httpException = YUHttpExceptionEngine.handlerException(error);
                outputData.setStatusCode(httpException.getErrorCode());
                outputData.setHeader(httpException.getHeader());
                outputData.setMessage(httpException.getMessage());

                outputData.endRequestTime = System.currentTimeMillis();
                LogHelper.info(HttpRequestManager.class, " http request errors  by url = " + url + " \n content " + obj.toString());
                String errorCode = httpException.getErrorCode();
                String msg = httpException.getLocalizedMessage();

                LogHelper.info(HttpRequestManager.class, " http request error code = " + errorCode + " error msg = " + msg);
                callback.onError(outputData);
            }

            @Override
            public void onCance() {
                outputData.setMessage("onCance");
                callback.onError(outputData);
            }
        };
        // Example: Content-Type application/x-www-form-urlencoded; charset=UTF-8 contains the form
        // type, so obj is parsed into a string map and sent as form fields. A missing or different
        // type sends obj as a JSON POST body.
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            Map<String, String> params = ParseUtil.getParserFactory().getStringMap(obj);
            request = new FormRequest(url, params, listener);
        } else {

            request = new YUJsonObjectRequest(Request.Method.POST, url, obj, listener);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(requestTime, RETRY_NUM, BACKOFF_MULT));
        request.setTag(getTag(url));
        // The start time is taken just before queueing, so the success and error handlers measure
        // time spent in the queue and on the network.
        outputData.startRequestTime = System.currentTimeMillis();
        long startRequestTime = outputData.startRequestTime;
        LogHelper.info(HttpRequestManager.class, " http request start by url = " + url + " startRequestTime " + startRequestTime + " \n content " + obj.toString());
        requestQueue.add(request);
    }

    /**
     * put
     */
    static void doPut() {

    }

    /**
     * delete
     */
    static void doDelete() {

    }

    /**
     * head
     */
    static void doHeader() {

    }

    /**
     * patch
     */
    static void doPatch() {

    }

    static void doCancel(RequestQueue requestQueue, String url) {
        // cancelAll(Object) matches tags by identity; the tag is a newly built string, so match by value
        final String tag = getTag(url);
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // A null tag, produced when MD5 is unavailable, matches nothing, so nothing is
                // cancelled.
                return tag != null && tag.equals(request.getTag());
            }
        });
    }

    /**
     * Hashes the URL bytes in the platform default charset with MD5. If MD5 is unavailable the tag
     * stays null, and that request cannot be cancelled by URL.
     */
    private static String getTag(String url) {
        String tag = null;
        try {
            tag = MD5Util.digestMD5(url.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return tag;
    }

    private static HashMap<String, String> headerEscape(Map<String, String> headerMap) {
        HashMap<String, String> resultHeader = new HashMap<>();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key);
                if (value != null) {
                    // Each double quote gets a backslash in front, e.g. ab"c becomes ab\"c.
                    // Entries with null values are dropped, and a null map gives an empty map.
                    String newValue = value.replaceAll("\"", "\\\\\"");
                    resultHeader.put(key, newValue);
                }
            }
        }
        return resultHeader;
    }

    /**
     * Null or empty headers fail. Headers without a code key pass. When code is present, only the
     * exact string 0 passes: code 0 gives true, code 401 gives false, and a null value becomes the
     * text null and fails.
     */
    static boolean checkSercurity(Map<String, String> headerMap) {

        boolean flag = true;
        if (headerMap == null || headerMap.size() == 0) {
            flag = false;
            return flag;
        }
        if (headerMap.containsKey("code")) {
            String code = String.valueOf(headerMap.get("code"));
            flag = code.equals("0");
        }
        return flag;
    }
}
