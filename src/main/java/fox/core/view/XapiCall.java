/*
 * Receives calls from page JavaScript through three call overloads and forwards each one to
 * YuWebView's bridge. A JSON string is unpacked in stages. The one-argument form reads callbackid.
 * The two-argument form reads classname, action and data. The four-argument form passes them to
 * callNative.
 */
package fox.core.view;

import android.webkit.JavascriptInterface;

import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview native调用接口方法
 */
public class XapiCall {

    YuWebView yuWebView = null;

    public XapiCall(YuWebView yuWebView) {
        this.yuWebView = yuWebView;
    }

    /**
     * 统一调用方法
     * parmas formate:
     * {
     * classname:"XXX",
     * action:"local",
     * callbackid:"ssxxxddfdff8787xxx",
     * data
     * }
     */
    @JavascriptInterface
    public boolean call(String params) {
        // Returns false for a null-object string or unparsable JSON. Otherwise it returns the
        // two-argument result, which is always true.
        if (JsonHelper.isNullObject(params)) return false;
        JSONObject json;
        String callbackid = "";
        try {
            json = JsonHelper.parser(params);
            callbackid = JsonHelper.getString(json, "callbackid", null);
            return call(params, callbackid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public boolean call(String params, String callbackid) {
        JSONObject json = null;
        String nickName = null;
        String action = null;
        String sparams = null;
        try {
            // A JSONException while parsing or reading is logged and callNative is skipped, but
            // true is still returned.
            if (!JsonHelper.isNullObject(params))
                json = JsonHelper.parser(params);
            nickName = JsonHelper.getString(json, "classname", null);
            action = JsonHelper.getString(json, "action", null);
            sparams = JsonHelper.getString(json, "data", null);
            LogHelper.info(getClass(), "JsString====================" + nickName + " action " + action + " callbackid " + callbackid);

            call(nickName, action, sparams, callbackid);
        } catch (JSONException e) {
            LogHelper.info(getClass(), " exception " + e.getMessage());
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 统一调用方法
     *
     * @param nickName
     * @param action
     * @param params
     */
    @JavascriptInterface
    public boolean call(String nickName, String action, String params, String callbackid) {
        LogHelper.info(getClass(), "JsString====================" + nickName + " action " + action + " callbackid " + callbackid);
        // Returns true whatever callNative does with the request.
        yuWebView.getmYuWebViewBridge().callNative(nickName, action, params, callbackid);
        return true;
    }
}
