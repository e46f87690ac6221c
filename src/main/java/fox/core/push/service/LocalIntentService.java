/*
 * Receives push SDK callbacks and turns them into app events. Pass-through messages are shown as
 * local notifications when the autoNotify preference allows it, and they are posted as
 * PUSH_MESSAGE events whether or not the text parses as JSON. Notification arrival and click are
 * posted the same way, with messageType "receive" or "click". Pass-through messages and arrivals
 * also trigger a "cid-receive" tracking event, which a background task sends once an app id is
 * available. The service is also the callback for local notifications, but its success and failure
 * hooks do nothing.
 */
package fox.core.push.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.push.bussiness.INotificationCallBack;
import com.obnozo.push.bussiness.MessageObject;
import com.obnozo.push.notification.LocalNotificationManager;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.BadgeNumberUtil;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalIntentService extends GTIntentService implements INotificationCallBack {

    private static final Class TAG = LocalIntentService.class;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogHelper.info(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        LogHelper.info(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);
        // A null payload skips both the notification and the event post, but the cid tracking
        // event below is still sent.
        if (payload == null) {
            LogHelper.info(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform's default charset.
            String data = new String(payload);
            LogHelper.info(TAG, "receiver msg content = " + data);
            sendNotification(data);
        }
        LogHelper.info(TAG, "----------------------------------------------------------------------------------------------");
        eventPushCidReceive(cid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogHelper.info(TAG, "onReceiveClientId -> " + "clientid = " + clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogHelper.info(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogHelper.info(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, final GTNotificationMessage message) {
        LogHelper.info(TAG, "onNotificationMessageArrived -> " + "appid = " + message.getAppid() + "\ntaskid = " + message.getTaskId() + "\nmessageid = " + message.getMessageId() + "\npkg = " + message.getPkgName() + "\ncid = " + message.getClientId() + "\ntitle = " + message.getTitle() + "\ncontent = " + message.getContent());
        // Only when the manufacturer string equals "Xiaomi", ignoring case, is the launcher badge
        // set, and it is always set to the fixed string "2" whatever the message count.
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            BadgeNumberUtil badgeNumberUtil = new BadgeNumberUtil();
            badgeNumberUtil.setXiaoMiBadge(context, "2");
        }
        // The listener runs when the bus dispatches the event, so foreground state is read at
        // dispatch time, not at arrival. "content" is added to messageData only when the body is
        // non-empty.
        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject eventObject, ICallback iCallback) {
                MessageObject msg = new MessageObject(AppUtils.appIsForeGround() ? "foreground" : "background");
                msg.body = message.getContent();
                if (!TextUtils.isEmpty(msg.body)) {
                    msg.messageData.addProperty("content", msg.body);
                }
                msg.title = message.getTitle();
                msg.messageType = "receive";
                iCallback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK),
                        GsonHelper.toJsonString(msg));
            }
        });
        // Unlike a click, an arrival also fires the tracking event.
        eventPushCidReceive(message.getClientId());
    }

    @Override
    public void onNotificationMessageClicked(Context context, final GTNotificationMessage message) {
        LogHelper.info(TAG, "onNotificationMessageClicked -> " + "appid = " + message.getAppid() + "\ntaskid = " + message.getTaskId() + "\nmessageid = " + message.getMessageId() + "\npkg = " + message.getPkgName() + "\ncid = " + message.getClientId() + "\ntitle = " + message.getTitle() + "\ncontent = " + message.getContent());
        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject eventObject, ICallback iCallback) {
                // Same shape as the arrival event except messageType, which here is "click".
                MessageObject msg = new MessageObject(AppUtils.appIsForeGround() ? "foreground" : "background");
                msg.body = message.getContent();
                if (!TextUtils.isEmpty(message.getContent())) {
                    msg.messageData.addProperty("content", message.getContent());
                }
                msg.title = message.getTitle();
                msg.messageType = "click";
                iCallback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK,
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK),
                        GsonHelper.toJsonString(msg));
            }
        });
    }

    @Override
    public void onSuccess(String code, String msg, String data) {

    }

    @Override
    public void onFaild(String code, String errMsg, String data) {

    }

    /**
     * The finally block posts the message once; if msg is not valid JSON, msgObject stays null and
     * the raw text is the body.
     */
    private void sendNotification(final String msg) {
        JSONObject optionJson = null;
        JSONObject msgObject = null;
        try {
            // Non-JSON text throws here, leaving both objects null. Text that parses but lacks an
            // "options" object throws on the next line, so msgObject is set, optionJson stays null
            // and no local notification is made.
            msgObject = new JSONObject(msg);
            optionJson = msgObject.getJSONObject("options");
            // autoNotify defaults to true when it was never stored, and the cast expects a stored
            // Boolean.
            boolean autoNotify = (boolean) PreferencesUtil.getInstance().init(getApplicationContext()).getParam("autoNotify", true);

            if (autoNotify) {
                // Notification creation is posted to the main thread, with or without an activity on screen.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The notification manager receives the raw text, not the parsed object,
                        // with this service as its callback.
                        LocalNotificationManager.getInstance().createNotification(getApplicationContext(), true, AppUtils.appIsForeGround(), msg, LocalIntentService.this);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            eventPost(msg, optionJson, msgObject);
        }
    }

    /**
     * Builds the event body only when the bus dispatches. For non-JSON text, the body is the raw
     * text and title, type and subtitle stay unset. For JSON, the body is the "content" field,
     * messageData.content holds the whole raw text, and title and subtitle come from options.
     */
    private void eventPost(final String msg, final JSONObject optionJson, final JSONObject msgObject) {
        YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
            @Override
            public void onEventHandler(EventObject eventObject, ICallback iCallback) {
                try {

                    MessageObject msg2 = new MessageObject(AppUtils.appIsForeGround() ? "foreground" : "background");
                    if (msgObject == null) {
                        msg2.body = msg;
                    } else {
                        // A missing "content", or an options object lacking "title" or "subtitle",
                        // throws. The exception is logged and no callback runs. For example,
                        // {"content":"hi","options":{"title":"t"}} fails at subtitle, so the
                        // listener delivers nothing.
                        msg2.body = msgObject.getString("content");
                        if (!TextUtils.isEmpty(msg)) {
                            msg2.messageData.addProperty("content", msg);
                        }
                        // When options was absent, title and subtitle are null, but messageType is
                        // still "receive".
                        msg2.title = optionJson == null ? null : optionJson.getString("title");
                        msg2.messageType = "receive";
                        msg2.subtitle = optionJson == null ? null : optionJson.getString("subtitle");
                    }
                    iCallback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK,
                            GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK),
                            GsonHelper.toJsonString(msg2));
                } catch (JSONException e) {
                    LogHelper.info(TAG, " exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The event {"eventId":"cid-receive","properties":{ostype, deviceId, clintId}} is built on the
     * caller's thread. The app id is added later in a pooled task named "eventPushCidReceive", and
     * the event is sent from there.
     */
    private void eventPushCidReceive(String cid) {
        LogHelper.info(LocalIntentService.class, " eventPushCidReceive ");
        final Context context = Platform.getInstance().getApplicationContext();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventId", "cid-receive");
        final JsonObject properties = new JsonObject();
        jsonObject.add("properties", properties);
        properties.addProperty("ostype", "Android");
        properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        properties.addProperty("clintId", cid);
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // wait until the app id has been configured
                String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
                // The lookup passes "10000004" as its default, so the loop keeps waiting only
                // while a stored value is empty. It re-reads once per second with no limit on
                // attempts.
                while (TextUtils.isEmpty(appId)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the task exits without sending
                        // the event.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
                }
                // properties is the same object already nested in jsonObject, so adding appId here
                // changes the serialized event.
                properties.addProperty("appId", appId);
                ModuleRouterManager.eventTrack(jsonObject.toString(), true);
            }
        }, "eventPushCidReceive");
    }
}
