/*
 * Shows or hides the soft keyboard on the top activity and manages a keyboard height listener for
 * the page. Only the four-argument call does work; the interface's three-argument call is empty.
 * For "onKeyboardHeightChange" it first registers an event listener under the page's eventName
 * through EventListenerNative, then starts KeybordUtil's height watching. For
 * "offKeyboardHeightChange" it hands the raw params to KeybordUtil.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.event.EventListenerNative;
import fox.core.event.EventObject;
import fox.core.proxy.utils.KeybordUtil;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardNative implements INative {

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String params, ICallback callback) {
    }

    public void call(final String action, final String params, final String ICallbackId, final ICallback callback) {
        // Fetched once before dispatch, so every branch acts on the activity that is on top at
        // call time.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            if ("showSoftKeybord".equalsIgnoreCase(action)) {
                KeybordUtil.showSoftKeybord(activity);
                callback.run("0", "", "");
            } else if ("hideSoftKeybord".equalsIgnoreCase(action)) {
                KeybordUtil.hideSoftKeybord(activity);
                callback.run("0", "", "");
            } else if ("onKeyboardHeightChange".equalsIgnoreCase(action)) {
                JSONObject jsonObject = JsonHelper.parser(params);
                String eventName = JsonHelper.getString(jsonObject, "eventName", null);
                EventObject eventObject = new EventObject();
                // The EventObject is serialised with Gson and sent as the params of an
                // "addEventListener" call. It carries isGlobal "0" and the page's eventName, with
                // null as JsonHelper's fallback.
                eventObject.setIsGlobal("0");
                eventObject.setEventName(eventName);
                String eventString = GsonHelper.toJsonString(eventObject);
                EventListenerNative eventListenerNative = new EventListenerNative();
                try {
                    // The wrapper returns the caller's callback id, webview id and hidden-webview
                    // check, so the registration stays tied to the original caller.
                    eventListenerNative.call("addEventListener", eventString, ICallbackId, new ICallback() {
                        @Override
                        public void run(String s, String s1, Object o) {
                            // A failed registration is passed on with its own error code.
                            if (!"0".equals(s) && !"1".equals(s)) {
                                callback.run(s, s1, o);
                                return;
                            }
                            try {
                                // For codes "0" and "1", the payload goes to the caller with code
                                // "1" only when it parses as a non-empty JSON object: '{}' is
                                // dropped and '{"a":1}' is sent. A payload that is not JSON text,
                                // such as "", throws here and is only printed.
                                JSONObject newJsonObject = new JSONObject(o.toString());
                                if (newJsonObject.length() != 0)
                                    callback.run("1", "", o);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public String getCallbackId() {
                            return callback.getCallbackId();
                        }

                        @Override
                        public String getWebViewId() {
                            return callback.getWebViewId();
                        }

                        @Override
                        public boolean isAHideWebView(String s) {
                            return callback.isAHideWebView(s);
                        }
                    });
                } catch (YUParamsException e) {
                    // A registration failure is only printed, and the height watching below still
                    // starts.
                    e.printStackTrace();
                }
                KeybordUtil.onKeyboardHeightChange(activity);
            } else if ("offKeyboardHeightChange".equalsIgnoreCase(action)) {
                // The raw params string is passed through unparsed.
                KeybordUtil.offKeyboardHeightChange(params);
                callback.run("0", "", "");
            } else {
                // Any other action name, compared ignoring case, is answered with "2".
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(KeyboardNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }
}
