package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the Getui push SDK's GTIntentService: the app's subclass receives the SDK's callbacks. The
 * stand-in's PushManager delivers them as intents (see PushManager.deliver*), which this class hands on.
 */
public abstract class GTIntentService extends IntentService {

    static final String EXTRA_KIND = "gt_kind";
    static final String KIND_CLIENT_ID = "clientId";
    static final String KIND_TRANSMIT = "transmit";
    static final String KIND_ARRIVED = "arrived";
    static final String KIND_CLICKED = "clicked";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        String appid = intent.getStringExtra("appid");
        String taskId = intent.getStringExtra("taskId");
        String messageId = intent.getStringExtra("messageId");
        String pkgName = getPackageName();
        String cid = intent.getStringExtra("clientId");
        // Only client-id, transmit, arrived and clicked intents reach a callback, and any other
        // kind is dropped; onReceiveServicePid, onReceiveOnlineState and onReceiveCommandResult
        // are never called here, though the Getui SDK reports those events to them.
        if (KIND_CLIENT_ID.equals(kind)) {
            onReceiveClientId(this, cid);
        } else if (KIND_TRANSMIT.equals(kind)) {
            onReceiveMessageData(this, new GTTransmitMessage(appid, taskId, messageId, pkgName, cid,
                    intent.getByteArrayExtra("payload")));
        } else if (KIND_ARRIVED.equals(kind) || KIND_CLICKED.equals(kind)) {
            GTNotificationMessage message = new GTNotificationMessage(appid, taskId, messageId, pkgName, cid,
                    intent.getStringExtra("title"), intent.getStringExtra("content"));
            if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(this, message);
            } else {
                onNotificationMessageClicked(this, message);
            }
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
