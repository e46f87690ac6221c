/*
 * Handles the broadcast fired when a user taps a notification built by LocalNotificationManager.
 * It reads the serialized request from the "msg_data" extra and brings the app forward by starting
 * either the top recorded activity or the package's launch intent. For push messages only, it then
 * posts a PUSH_MESSAGE event whose handler sends a click payload back through the event callback.
 */
package com.obnozo.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.push.bean.CreateMessageBean;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIntentReceive extends BroadcastReceiver {

    private final Class TAG = NotificationIntentReceive.class;

    @Override
    public void onReceive(Context context, Intent intent) {
        String dataStr = intent.getStringExtra("msg_data");
        LogHelper.info(TAG, " NotificationIntentReceive onReceive with params " + dataStr);
        // With no payload nothing is launched and no event is posted.
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }

        final CreateMessageBean createMessageBean = GsonHelper.toJsonObject(dataStr, CreateMessageBean.class);
        Intent launcherIntent;

        // When no activity is recorded, the app's launch intent is used; otherwise the class of
        // the top recorded activity is started again.
        if (Platform.getInstance().getTopRecordActivity()==null){
            launcherIntent = AppUtils.getPackageIntent(context);
        }else{
            launcherIntent = new Intent(context, Platform.getInstance().getTopRecordActivity().getClass());//激活启动的页面,这里可以制定跳转到哪个页面
        }
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launcherIntent);


        LogHelper.info(TAG, " YUEventBus postEvent ");
        // isPushMessage is true only when createNotification was called with pushMessage set.
        if (createMessageBean.isPushMessage){
            YUEventBus.getInstance().postEvent(YUEventType.PUSH_MESSAGE, new IEventListener() {
                @Override
                public void onEventHandler(EventObject object, ICallback callback) {
                    // The payload carries the whole request as a JSON string plus title, subtitle,
                    // body and messageType "click".
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("messageData",GsonHelper.toJsonString(createMessageBean));
                        jsonObject.put("title",createMessageBean.options.title);
                        jsonObject.put("subtitle",createMessageBean.options.subtitle);
                        jsonObject.put("body",createMessageBean.content);
                        jsonObject.put("messageType","click");

                        callback.run(GlobalCode.Push.PUSH_EVENT_CALLBACK, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EVENT_CALLBACK), jsonObject);
                        LogHelper.info(TAG, " YUEventBus postEvent PUSH_MESSAGE with data : " + jsonObject);
                    } catch (JSONException e) {
                        LogHelper.info(TAG, " exception " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
