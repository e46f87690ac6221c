/*
 * Opens a web page from a tapped push notification only later. A bus listener takes the page URL
 * from the notification payload and stores it in SharedPreferences. getPushMsg later reads, clears
 * and opens it. The store holds one URL, so a newer tap replaces an older one, and clearPushMsg
 * drops the URL without opening it.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;

import org.json.JSONObject;

/**
 * 推送消息工具: 离线推送点开应用时先保存消息地址, 进入首页后再打开
 */
public class GtPushUtil {
    private static final String PUSH_MSG_URL = "pushMsgUrl";
    private static final String PUSH_LISTENER_ID = "GtPushUtil_pushMessage";

    /**
     * 个推 clientId（未注册时为空，调用方改用 "TORLARIO_"+设备号）
     */
    public static String getClientId(Context context) {
        return com.igexin.sdk.PushManager.getInstance().getClientid(context);
    }

    /**
     * 保存离线推送消息中的页面地址
     */
    public static void savePushMsg(Context context, String url) {
        SPUtils.put(context, PUSH_MSG_URL, url);
    }

    /**
     * 有保存的推送消息时打开其页面 (只打开一次)
     */
    public static void getPushMsg(Context context) {
        String url = (String) SPUtils.get(context, PUSH_MSG_URL, "");
        if (!TextUtils.isEmpty(url)) {
            // Clears the URL before opening it, so a second call, or a failure while opening, does
            // not open the same page again.
            clearPushMsg(context);
            WebPageUtil.openWebPage(context, url);
        }
    }

    /**
     * 丢弃保存的推送消息
     */
    public static void clearPushMsg(Context context) {
        SPUtils.put(context, PUSH_MSG_URL, "");
    }

    /**
     * 注册全局推送消息监听: 用户点开的推送, 保存其中的页面地址 (content 中的 url), 进入首页后打开
     */
    public static void addPushMsgListener(final Application application) {
        EventObject eventObject = new EventObject();
        eventObject.setIsGlobal("0");
        eventObject.setEventName(YUEventType.PUSH_MESSAGE.getEventName());
        eventObject.setCallbackid(PUSH_LISTENER_ID);
        eventObject.setCallback(new ICallback() {
            @Override
            public void run(String status, String message, Object payload) {
                try {
                    // The URL is nested three levels deep. The payload is JSON whose messageData
                    // is a JSON string, whose content is another JSON string that holds url; each
                    // level is parsed separately.
                    JSONObject msg = new JSONObject(String.valueOf(payload));
                    // Only notification taps count. Any other messageType, including a missing
                    // one, returns without saving anything.
                    if (!"click".equals(msg.optString("messageType"))) {
                        return;
                    }
                    // 通知栏点击时 messageData 为 JSON 字符串
                    String data = msg.optString("messageData");
                    JSONObject messageData = TextUtils.isEmpty(data) ? null : new JSONObject(data);
                    String content = messageData == null ? "" : messageData.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        String url = new JSONObject(content).optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            // Uses the Application passed at registration, the only Context
                            // available inside this callback.
                            savePushMsg(application, url);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON at any level is logged and ignored, and any URL saved earlier
                    // stays untouched.
                    LogUtil.e("GtPushUtil", "push message: " + e.getMessage());
                }
            }

            @Override
            public String getCallbackId() {
                return PUSH_LISTENER_ID;
            }

            @Override
            public String getWebViewId() {
                return null;
            }

            @Override
            public boolean isAHideWebView(String webViewId) {
                return false;
            }
        });
        YUEventBus.getInstance().addEventListener(eventObject);
    }
}
