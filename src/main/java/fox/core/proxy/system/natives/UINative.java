/*
 * Handles native UI requests by action name: action sheets, a waiting dialog, toasts, switching
 * the native tab and opening a native page. call reads the JSON param for the action, checks its
 * fields, and either hands the callback to a NativeUiUtil or DialogUtil helper or replies itself
 * with "0". Bad or missing fields reply with GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS and an
 * unhandled action replies "2". Sheets, toasts, the waiting dialog and new pages are shown from
 * the top recorded activity in Platform.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velraria.nativeui.util.DialogUtil;
import com.velraria.nativeui.util.NativeUiUtil;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.INativeRouterBehavior;
import fox.core.Platform;
import fox.core.WebViewManager;
import fox.core.cons.GlobalCode;
import fox.core.util.AppUtils;
import fox.core.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UINative implements INative {

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(final String action, final String param, ICallback callback) {
        // Read once per call; openNativePage fetches it again when starting the page.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            if ("actionSheet".equalsIgnoreCase(action)) {
                try {
                    JSONObject json = JsonHelper.parser(param);
                    String title = JsonHelper.getString(json, "title", null);
                    String cancel = JsonHelper.getString(json, "cancel", null);
                    // buttons is required: getJSONArray throws if it is absent or not an array,
                    // and the inner catch reports that. title and cancel default to null when
                    // missing.
                    JSONArray jsonArray = json.getJSONArray("buttons");
                    int length = jsonArray.length();
                    // Between 2 and 8 buttons inclusive are accepted, so a list of 1 or 9 is
                    // rejected before any sheet is shown.
                    if (length < 2 || length > 8) {
                        String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                        String msg = GlobalCode.UI.getMsgByCode(code);
                        callback.run(code, msg, "");
                        return;
                    }
                    String[] buttons = new String[length];
                    for (int i = 0; i < length; i++) {
                        buttons[i] = jsonArray.getString(i);
                    }
                    // The callback is passed on, so the reply comes from NativeUiUtil rather than
                    // this method.
                    NativeUiUtil.showActionSheet(activity, title, buttons, cancel, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                    String msg = GlobalCode.UI.getMsgByCode(code);
                    callback.run(code, msg, "");
                }
            } else if ("showWaiting".equalsIgnoreCase(action)) {
                // The raw param string goes to DialogUtil unparsed, and DialogUtil answers the
                // callback.
                DialogUtil.getInstance().show(activity, param, callback);
            } else if ("closeWaiting".equalsIgnoreCase(action)) {
                DialogUtil.getInstance().dismiss(callback);
            } else if ("toast".equalsIgnoreCase(action)) {
                String message;
                JSONObject styles;
                try {
                    JSONObject json = JsonHelper.parser(param);
                    message = JsonHelper.getString(json, "message", null);
                    styles = JsonHelper.getJSONObject(json, "styles");
                    NativeUiUtil.showToast(activity, message, styles);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                    String msg = GlobalCode.UI.getMsgByCode(code);
                    callback.run(code, msg, "");
                    // Returning here keeps the success reply below from following the error reply.
                    return;
                }
                // Success is reported after showToast returns.
                callback.run("0", "", "");
            } else if ("selectTab".equalsIgnoreCase(action)) {
                JSONObject data = JsonHelper.parser(param);
                if (!data.has("index")) {
                    String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                    String msg = GlobalCode.UI.getMsgByCode(code);
                    callback.run(code, msg, "");
                } else {
                    Object index = data.get("index");
                    // Only a JSON integer passes, so {"index":1} switches tabs while "1" or 1.5
                    // are rejected.
                    if (!(index instanceof Integer)) {
                        String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                        String msg = GlobalCode.UI.getMsgByCode(code);
                        callback.run(code, msg, "");
                    } else {
                        // The WebView that issued the call is looked up by the callback's id,
                        // given the callback and closed before the native router switches to the
                        // tab.
                        WebViewManager manager = (WebViewManager) Platform.getInstance()
                                .getWebViewManagerByid(callback.getWebViewId());
                        manager.setICallBack(callback);
                        manager.closeSelf();
                        INativeRouterBehavior iNativeRouterBehavior = Platform.getInstance().getmINativeRouters();
                        iNativeRouterBehavior.changeTo((Integer) index);
                        callback.run("0", "OK", "");
                    }
                }
            }else if("openNativePage".equalsIgnoreCase(action)){
                JSONObject data = JsonHelper.parser(param);
                if (!data.has("className")){
                    String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                    String msg = GlobalCode.UI.getMsgByCode(code);
                    callback.run(code, msg, "");
                } else {
                    Object className = data.get("className");
                    if (!(className instanceof String)){
                        String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                        String msg = GlobalCode.UI.getMsgByCode(code);
                        callback.run(code, msg, "");
                    }else {
                        // The name is prefixed and used as an intent action, so "Home" becomes
                        // "com.obnozo.router.Home". It is checked first so that an unresolvable
                        // name answers a parameter error instead of being started.
                        String str = "com.obnozo.router." + className.toString();
                        boolean avaliable = AppUtils.isAvaliable(str);
                        if (!avaliable){
                            String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
                            String msg = GlobalCode.UI.getMsgByCode(code);
                            callback.run(code, msg, "");
                            return;
                        }
                        Intent intent = new Intent(str);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // params may be any JSON value and is passed as its JSON text, so {"id":3}
                        // arrives as the string extra "{\"id\":3}".
                        if (data.has("params")){
                            intent.putExtra("params",data.get("params").toString());
                        }
                        Platform.getInstance().getTopRecordActivity().startActivity(intent);
                        callback.run("0", "OK", "");
                    }
                }
            }else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Exceptions not handled inside a branch are printed and reported with the UI
            // parameter error code.
            e.printStackTrace();
            String code = GlobalCode.UI.UI_PARAM_EXCEPTION_ERROR_PARAMS;
            String msg = GlobalCode.UI.getMsgByCode(code);
            callback.run(code, msg, "");
        }
    }
}
