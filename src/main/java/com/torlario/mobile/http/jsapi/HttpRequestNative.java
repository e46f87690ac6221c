/*
 * Routed native module that serves two actions. request parses the JSON parameter as HttpInputData
 * with a JsonObject type argument and hands it to the shared Volley client. It then relays
 * progress, success and error through the callback as a code, a message and an escaped JSON copy
 * of the result. doCancel reads a URL and asks the client to cancel by it, and any other action
 * answers code 2.
 */
package com.torlario.mobile.http.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mini.box_http.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.client.YUHttpVolleyClient;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.cons.GlobalCode;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;
import fox.core.util.StringUtil;
import fox.core.util.json.GsonHelper;

import java.lang.reflect.Type;

/**
 * 用于解析http的请求 的参数并进行请求
 */
@Route(path = "/obnozo_http/HttpRequestNative")
public class HttpRequestNative implements INative {

    /**
     * Nothing is set up here, so call does all the work.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String param, final ICallback callback) throws YUParamsException {
        if ("request".equals(action)) {
            LogHelper.info(HttpRequestNative.class, "http with param " + param);
            // The anonymous subclass keeps the generic argument at runtime, so the parser gets the
            // full type.
            Type type = new TypeToken<HttpInputData<JsonObject>>() {
            }.getType();
            HttpInputData inputData = (HttpInputData) ParseUtil.getParserFactory().getObject(param, type);
            YUHttpVolleyClient.getInstance().sendHttpRequest(inputData, new IHttpClientCallback() {
                @Override
                public void onSuccess(HttpResultData httpResultData) {
                    String result = GsonHelper.toJsonString(httpResultData);
                    callback.run("0", "OK", StringUtil.stringJsonEscape(result, true));
                }

                @Override
                public void onError(HttpResultData httpResultData) {
                    String result = GsonHelper.toJsonString(httpResultData);
                    // On error the callback code and message come from the result itself rather
                    // than a fixed value.
                    callback.run(httpResultData.getStatusCode(), httpResultData.getMessage(),
                            StringUtil.stringJsonEscape(result, true));
                }

                @Override
                public void onProgress() {
                    // Code 1 with an empty object reports progress, so one callback can be run
                    // several times for a request before its final result.
                    callback.run("1", null, "{}");
                }
            });
        } else if ("doCancel".equals(action)) {
            HttpInputData inputData = (HttpInputData) ParseUtil.getParserFactory().getObject(param, HttpInputData.class);
            if (null == inputData || TextUtils.isEmpty(inputData.getUrl())) {
                callback.run(GlobalCode.HttpCode.HTTP_PARAM_ERROR, StringResUtil.getResString(R.string.http_param_error), "{}");
            } else {
                // OK is sent as soon as this call returns, whether or not any request matched the
                // URL.
                YUHttpVolleyClient.getInstance().cancelHttpRequest(inputData.getUrl());
                callback.run("0", "OK", "{}");
            }
        } else {
            callback.run("2", "unknown action", "{}");
        }
    }
}
