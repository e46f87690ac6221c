/*
 * Dispatches bridge actions from a web page that manage webviews and page-level events, answering
 * through the given callback. call first pulls an id_wvobj out of the JSON parameter, then looks
 * up the WebViewManager of the calling webview and hands it the callback before branching on the
 * action. View actions (create, open, show, hide, close, reload, pushNewWeb, closeSelf) run on
 * that manager, lookups go through the Platform singleton, and on, off and emit register, remove
 * or post events on the YUEventBus singleton. checkParamStyle is shared by create and open to
 * check the optional style size before anything is created.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.IWebViewManager;
import fox.core.Platform;
import fox.core.WebViewManager;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewNative implements INative {

    /**
     * The class keeps no fields, so there is nothing to prepare; call fetches what it needs from
     * the Platform and YUEventBus singletons on each request.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Each branch answers by running the callback with a code, a message and a payload, and
     * success uses code "0" with "OK". Action names are matched ignoring case, except
     * currentWebview, on, off and emit, which must match exactly. Some paths, such as emit and a
     * successful on, send no reply here.
     */
    @Override
    public void call(String action, String jsonParam, ICallback callback) {
        // Both keep these defaults when parsing fails, so the branches that check them see a null
        // param and an empty id and answer with WEBVIEW_PARAMS_EMPTY.
        JSONObject param = null;
        String idWvobj = "";
        try {
            //解析参数，失败时按空参数继续
            try {
                // Only this exact spelling treats the whole raw parameter as the id; a differently
                // cased getWebviewById still reaches its branch below, but with the id read from
                // JSON as for other actions.
                if ("getWebviewById".equals(action)) {
                    idWvobj = jsonParam;
                } else {
                    param = JsonHelper.parser(jsonParam);
                    //页面id
                    idWvobj = JsonHelper.getString(param, "id_wvobj", "");
                }
            } catch (Exception e) {
                // A parse failure is only printed, so actions that read the raw string themselves,
                // such as on, still reach their branch.
                e.printStackTrace();
            }
            // Shared success payload for the view actions: it echoes the requested id back and
            // stays empty when no id was found. The manager fetched next belongs to the calling
            // webview, not the target, and receives this callback before any branch runs.
            JsonObject result = new JsonObject();
            if (!TextUtils.isEmpty(idWvobj)) {
                result.addProperty("id_wvobj", idWvobj);
            }
            //拿到当前webview的管理器
            WebViewManager manager = (WebViewManager) Platform.getInstance()
                    .getWebViewManagerByid(callback.getWebViewId());
            //用新的回调set进去
            manager.setICallBack(callback);
            //根据ACTION执行相应的操作
            if ("create".equalsIgnoreCase(action)) {
                //创建webview
                String url = JsonHelper.getString(param, "url", "");
                //参数(url地址)是否为空
                if (param == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(idWvobj)) {
                    // create needs a parsed object, a url and an id; param is null whenever
                    // parsing failed above.
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "");
                    return;
                }
                //校验style
                if (!checkParamStyle(param, callback)) {
                    // checkParamStyle has already sent the error reply, so the branch only stops.
                    return;
                }
                //样式
                JSONObject style = JsonHelper.getJSONObject(param, "style");
                //根据url参数创建webview
                manager.createWebView(url, idWvobj, JsonHelper.toMap(style));
                // Sent right after createWebView returns, with the id echoed, e.g.
                // {"id_wvobj":"page2"} for id page2.
                callback.run("0", "OK", result);
            } else if ("show".equalsIgnoreCase(action)) {
                // 显示webview
                //参数是否为空
                if (param == null || TextUtils.isEmpty(idWvobj)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "");
                    return;
                }
                //检查参数索引的页面是否存在
                if (!Platform.getInstance().getWebViewManagerByid(callback.getWebViewId())
                        .webViewIsExist(idWvobj)) {
                    // The lookup uses the same caller id as manager, so the page must be one this
                    // manager reports as existing; otherwise WEBVIEW_NO_EXISTS is sent and nothing
                    // is shown.
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS),
                            "");
                    return;
                }
                //显示页面
                manager.showWebView(idWvobj);
                callback.run("0", "OK", result);
            } else if ("hide".equalsIgnoreCase(action)) {
                //隐藏webview
                //参数是否为空
                if (param == null || TextUtils.isEmpty(idWvobj)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "");
                    return;
                }
                //检查参数索引的页面是否存在
                if (!Platform.getInstance().getWebViewManagerByid(callback.getWebViewId())
                        .webViewIsExist(idWvobj)) {
                    // Same two checks as show, in the same order: missing id first, then unknown
                    // page.
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS),
                            "");
                    return;
                }
                //隐藏
                manager.hideWebView(idWvobj);
                callback.run("0", "OK", result);
            } else if ("reload".equalsIgnoreCase(action)) {
                //刷新webview
                manager.reloadWebView(idWvobj);
                // reload skips both checks, so an empty id goes straight to reloadWebView and
                // success is reported once it returns.
                callback.run("0", "OK", result);
            } else if ("close".equalsIgnoreCase(action)) {
                //关闭webview
                //参数是否为空
                if (param == null || TextUtils.isEmpty(idWvobj)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "");
                    return;
                }
                //检查参数索引的页面是否存在
                if (!Platform.getInstance().getWebViewManagerByid(callback.getWebViewId())
                        .webViewIsExist(idWvobj)) {
                    // close is checked like show and hide before closeWebView runs.
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS),
                            "");
                    return;
                }
                //关闭
                manager.closeWebView(idWvobj);
                callback.run("0", "OK", result);
            } else if ("open".equalsIgnoreCase(action)) {
                //打开webview
                String url = JsonHelper.getString(param, "url", "");
                //参数(url地址)是否为空
                if (param == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(idWvobj)) {
                    // open has the same requirements and style check as create; only the manager
                    // call differs.
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "");
                    return;
                }
                //校验style
                if (!checkParamStyle(param, callback)) {
                    return;
                }
                //样式
                JSONObject style = JsonHelper.getJSONObject(param, "style");
                //根据url参数打开webview
                manager.openWebView(url, idWvobj, JsonHelper.toMap(style));
                callback.run("0", "OK", result);
            } else if ("getWebviewById".equalsIgnoreCase(action)) {
                //根据id查看WebView
                IWebViewManager webViewManager = Platform.getInstance().getWebViewManagerByid(idWvobj);
                // Unlike the other branches, this searches the Platform by the given id rather
                // than the caller's, and replies with that webview's own url and id.
                if (webViewManager != null) {
                    JsonObject object = new JsonObject();
                    object.addProperty("url", webViewManager.getWebViewUrl());
                    object.addProperty("id_wvobj", webViewManager.getWebViewId());
                    callback.run("0", "OK", object);
                    return;
                }
                // A null manager for that id yields WEBVIEW_NO_EXISTS.
                callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS,
                        GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS),
                        "");
            } else if ("all".equalsIgnoreCase(action)) {
                //返回所有webviews
                List<JsonObject> webs = Platform.getInstance().getAllWebViews();
                JsonObject object = new JsonObject();
                // The list is serialized to a string first, so webs arrives as a JSON string
                // inside the reply, not as a nested array, and the page must parse it again.
                object.addProperty("webs", GsonHelper.toJsonString(webs));
                callback.run("0", "OK", object);
            } else if ("pushNewWeb".equalsIgnoreCase(action)) {
                //弹出新的Web窗口
                String url = JsonHelper.getString(param, "url", "");
                //参数(url地址)是否为空
                if (param == null || TextUtils.isEmpty(url)) {
                    // pushNewWeb only needs a url; id_wvobj is optional here.
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "");
                    return;
                }
                //动画
                String animation = param.optString("animation", "2");
                // animation falls back to "2" when absent and is passed on as a string.
                manager.pushNewWebWindow(url, animation);
                callback.run("0", "OK", result);
            } else if ("closeSelf".equalsIgnoreCase(action)) {
                //关闭当前Web窗口
                boolean result1 = manager.closeSelf();
                // WEBVIEW_CLOSE_FAILD is sent when the manager returns false.
                if (result1) {
                    callback.run("0", "OK", result);
                    return;
                }
                callback.run(GlobalCode.WebViewCode.WEBVIEW_CLOSE_FAILD,
                        GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_CLOSE_FAILD),
                        "");
            } else if ("currentWebview".equals(action)) {
                //查看当前webview
                JsonObject object = new JsonObject();
                // Describes the calling webview itself, read from its manager, with the same url
                // and id_wvobj keys as getWebviewById.
                object.addProperty("url", manager.getWebViewUrl());
                object.addProperty("id_wvobj", manager.getWebViewId());
                callback.run("0", "OK", object);
            } else if ("on".equals(action)) {
                //注册事件
                if (TextUtils.isEmpty(callback.getCallbackId())) {
                    // A callback id is required because it is stored in the event object; without
                    // one the request is rejected as bad bridge data.
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
                            "{}");
                    return;
                }
                EventObject eventObject = new EventObject();
                // The whole raw parameter, not a JSON field, is taken as the event name, so a
                // parameter of ready registers an event named ready.
                if (TextUtils.isEmpty(jsonParam)) {
                    callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                            GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                            "{}");
                    return;
                }
                eventObject.setCallbackid(callback.getCallbackId());
                eventObject.setCallback(callback);
                eventObject.setEventName(jsonParam);
                //事件是否注册过
                if (YUEventBus.getInstance().isHasExistWebEvent(eventObject)) {
                    // When the bus reports this event as already registered, EVENT_HAS_EXIST is
                    // sent and nothing is added.
                    callback.run(GlobalCode.EventType.EVENT_HAS_EXIST,
                            GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_HAS_EXIST),
                            "{}");
                    return;
                }
                //注册
                boolean isSuccess = YUEventBus.getInstance().addEventListener(eventObject);
                // A successful registration sends no reply now; the callback travels inside the
                // event object held by the bus.
                if (!isSuccess) {
                    callback.run("2", "failed", "{}");
                }
            } else if ("off".equals(action)) {
                //解除事件
                EventObject eventObject = GsonHelper.toJsonObject(jsonParam, EventObject.class);
                //参数解析是否成功
                if (eventObject == null) {
                    // off, unlike on, expects JSON that GsonHelper maps onto EventObject; a null
                    // result is treated as bad data.
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
                            "{}");
                    return;
                }
                //eventName参数为空
                if (TextUtils.isEmpty(eventObject.getEventName())) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
                            "{}");
                    return;
                }
                //解除注册
                YUEventBus.getInstance().removeWebEventListener(eventObject);
                callback.run("0", "OK", "{}");
            } else if ("emit".equals(action)) {
                //触发事件
                JSONObject jsonObjectParam = JsonHelper.parser(jsonParam);
                // data is only used for the log line below.
                String data = jsonObjectParam.toString();
                LogHelper.info(WebViewNative.class, " data " + data);
                // optString returns an empty string for a missing key, so a missing eventName is
                // caught here.
                if (TextUtils.isEmpty(jsonObjectParam.optString("eventName"))) {
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
                            "{}");
                    return;
                }
                EventObject eventObject = new EventObject();
                eventObject.setEventName(jsonObjectParam.optString("eventName"));
                // getJSONObject throws JSONException when data is missing or not an object, which
                // the outer catch turns into WEBVIEW_PARAM_EXCEPTION; emit itself sends no success
                // reply.
                eventObject.setData(jsonObjectParam.getJSONObject("data"));
                YUEventBus.getInstance().postWebEvent(eventObject);
            } else {
                // Unmatched actions, including a differently cased currentWebview, on, off or
                // emit, fall here.
                callback.run("2", "unknown action", "");
            }
        } catch (JSONException e) {
            // JSON errors from any branch, such as emit without data, map to the parameter
            // exception code.
            callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION,
                    GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION),
                    "");
        } catch (Exception ex) {
            // Any other failure, for example a null manager for the caller's id, is logged and
            // returned as code "2" with the exception message.
            String msg = ex.getMessage();
            LogHelper.err(WebViewNative.class, msg);
            callback.run("2", msg, "");
        }
    }

    /**
     * 校验style的width height
     */
    private boolean checkParamStyle(JSONObject param, ICallback callback) {
        //style参数验证
        JSONObject style = JsonHelper.getJSONObject(param, "style");
        // A missing style is allowed; only a style that is given must carry both sizes.
        if (style != null) {
            String width, height;
            try {
                width = JsonHelper.getString(style, "width", "");
                height = JsonHelper.getString(style, "height", "");
            } catch (JSONException e) {
                // Every rejection sends its own error reply before returning false, so callers
                // only need to stop.
                callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION,
                        GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION),
                        "");
                return false;
            }
            //参数是否为空
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY,
                        GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY),
                        "");
                return false;
            }
            //style参数不合法，如：非数字类型，或是width或height参数为负数时的情况
            int width_ = 0, height_ = 0;
            // Both sizes must be whole positive numbers; a failed parse leaves the value at 0,
            // which the check below rejects.
            try {
                width_ = Integer.parseInt(width);
                height_ = Integer.parseInt(height);
            } catch (NumberFormatException ignore) {
            }
            // E.g. width "320" and height "50%": width_ becomes 320, parsing height throws,
            // height_ stays 0, so the style is rejected; "0" or "-5" fail the same check.
            if (width_ < 1 || height_ < 1) {
                callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION,
                        GlobalCode.WebViewCode.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION),
                        "");
                return false;
            }
        }
        return true;
    }
}
