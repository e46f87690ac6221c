/*
 * Builds and posts local status-bar notifications from a JSON request and keeps a record of each
 * one it posts. createNotification parses the request and, if options.delay is set, waits on a
 * Handler. showNotification then picks an id, builds the notification through
 * getNotificationBuilder, stores a NotificationBean under the id's decimal string, and posts the
 * notification once the large icon has loaded or failed to load. The map mNotificationBeans and
 * preNotificationId are shared by id selection, cover mode, removal, cleaning and getAllMessage.
 * On Android 8.0 and later, createNotificationChannel has to run before posting so that both
 * channel ids used by the builder exist.
 */
package com.obnozo.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obnozo.push.base.R;
import com.obnozo.push.bean.CreateMessageBean;
import com.obnozo.push.bean.NotificationBean;
import com.obnozo.push.bean.PushMessage;
import com.obnozo.push.bean.ResultBean;
import com.obnozo.push.bussiness.INotificationCallBack;
import com.obnozo.push.service.NotificationIntentReceive;

import fox.core.IBitmap;
import fox.core.cons.GlobalCode;
import fox.core.util.AppUtils;
import fox.core.util.BitmapUtil;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationManager {

    /**
     * The runtime class is passed to LogHelper as the log tag.
     */
    private final Class TAG = getClass();

    private static LocalNotificationManager mInstance = null;
    //存放notificationBean，方便管理
    private Map<String, NotificationBean> mNotificationBeans = new LinkedHashMap<>();
    //notificationId
    private int preNotificationId;

    private String channelId = "voiceNotification";
    private String channelIdNoVoice = "VoiceNotification";
    private CharSequence channelName = "voiceNotification";
    private CharSequence channelNameNoVoice = "noVoiceNotification";

    /**
     * Creates the shared instance on first use; the notification map and last id live on this one
     * instance, so every caller must go through here to see the same records.
     */
    public static LocalNotificationManager getInstance() {
        if (mInstance == null) {
            synchronized (LocalNotificationManager.class) {
                mInstance = new LocalNotificationManager();
            }
        }
        return mInstance;
    }

    /******下面是创建channel代码块开始******/

    /**
     * 创建通知渠道
     *
     * @param context
     */
    public void createNotificationChannel(Context context) {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id and the builder's own defaults apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createVoiceChannel(context);
            createNoVoiceChannel(context);
        }
    }

    /**
     * 创建有声音channel
     *
     * @param context
     */
    private void createVoiceChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // IMPORTANCE_DEFAULT lets the channel play sound; this is the channel chosen when
            // options.sound is "system".
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("Notifications normal");
            channel.enableVibration(true);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建没有声音channel
     *
     * @param context
     */
    private void createNoVoiceChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelIdNoVoice, channelNameNoVoice, importance);
            channel.setDescription("Notifications with no voice");
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Clearing the sound makes this the silent channel, while vibration stays enabled; its
            // id differs from channelId only in letter case, and the system keys channels by id.
            channel.setSound(null, null);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /******创建channelend******/


    public void createNotification(final Context context, boolean pushMessage, boolean isOnlinemsg, String params, INotificationCallBack iNotificationCallBack) {
        final CreateMessageBean createMessageBean = GsonHelper.toJsonObject(params, CreateMessageBean.class);
        // A null bean, empty content or missing options is rejected through onFaild before any id
        // or map entry is touched.
        if (createMessageBean == null || TextUtils.isEmpty(createMessageBean.content) || createMessageBean.options == null) {
            iNotificationCallBack.onFaild(GlobalCode.Push.PUSH_EMPTY_EXCEPTION_PARAMS, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EMPTY_EXCEPTION_PARAMS), "");
        } else {
            // These flags travel inside the bean serialized into the tap intent, where
            // NotificationIntentReceive reads isPushMessage.
            createMessageBean.isPushMessage=pushMessage;
            createMessageBean.isOnline=isOnlinemsg;
            // options.delay is in seconds: a delay of 3 becomes a 3000 ms postDelayed, and zero or
            // a negative value shows the notification at once.
            int delay = createMessageBean.options.delay;
            if (delay > 0) {
                //需要延时显示通知栏
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.info(LocalNotificationManager.class, "delay arrived");
                        showNotification(context, createMessageBean, iNotificationCallBack);
                    }
                }, delay * 1000);
            } else {
                showNotification(context, createMessageBean, iNotificationCallBack);
            }
        }
    }

    /**
     * Treats the request as a non-push, online message, so tapping it starts the app but posts no
     * PUSH_MESSAGE event.
     */
    public void createNotification(final Context context, String params, INotificationCallBack iNotificationCallBack) {
        createNotification(context,false,true,params,iNotificationCallBack);
    }

    private void showNotification(final Context context, final CreateMessageBean createMessageBean, final INotificationCallBack iNotificationCallBack) {
        LogHelper.info(TAG, "create notification with params = " + createMessageBean.toString());
        try {
            CreateMessageBean.MessageOptions options = createMessageBean.options;
            // With cover set and at least one stored record, the last id is reused, so the system
            // replaces that notification; otherwise a fresh random id is taken. After
            // cleanNofications the map is empty, so cover still gets a new random id rather than
            // 0.
            preNotificationId = createMessageBean.options.cover && mNotificationBeans.size() > 0 ? preNotificationId : getRandomNotificationId();
            // The builder must be created after the id is chosen, because getNotificationBuilder
            // uses preNotificationId as the PendingIntent request code.
            final NotificationCompat.Builder notificationCompatBuilder = getNotificationBuilder(context, createMessageBean, createMessageBean.content);
            // Under cover the same key is written again, so the old bean is replaced and the map
            // does not grow.
            mNotificationBeans.put("" + preNotificationId, getNotificationBean(createMessageBean, options, notificationCompatBuilder));
            LogHelper.info(TAG, "random notification id " + preNotificationId);
            // The callbacks use this local copy because preNotificationId can be changed by
            // another request before the icon callback runs.
            final int notificationId = preNotificationId;
            // The notification is posted only inside these callbacks, so success is reported after
            // notify, and the message text says whether the requested icon or a default one was
            // used.
            BitmapUtil.loadBitmapByGlide(context, options.icon, 100, 100, new IBitmap() {
                @Override
                public void bitMapCallBack(Bitmap bitmap) {
                    notificationCompatBuilder.setLargeIcon(bitmap);
                    NotificationManagerCompat.from(context.getApplicationContext()).notify(notificationId, notificationCompatBuilder.build());
                    iNotificationCallBack.onSuccess(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, ResourseUtil.getStringById(createMessageBean.options.cover ? R.string.push_cover_msg_success : R.string.push_create_msg_success), GsonHelper.toJsonString(new ResultBean(true, "" + notificationId)));
                }

                @Override
                public void bitMapFaildCallBack(String errMsg) {
                    //使用应用图标显示
                    Drawable appDrawable = AppUtils.getApplicationIcon(context);
                    BitmapDrawable bd;
                    if (appDrawable instanceof BitmapDrawable) {
                        bd = (BitmapDrawable) appDrawable;
                        notificationCompatBuilder.setLargeIcon(bd.getBitmap());
                    } else {
                        // Used when the app has no bitmap icon to fall back on.
                        notificationCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_small));
                    }
                    NotificationManagerCompat.from(context.getApplicationContext()).notify(notificationId, notificationCompatBuilder.build());
                    iNotificationCallBack.onSuccess(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, ResourseUtil.getStringById(createMessageBean.options.cover ? R.string.push_use_default_icon : R.string.push_create_msg_use_default_icon), GsonHelper.toJsonString(new ResultBean(true, "" + notificationId)));
                }
            });
        } catch (Exception e) {
            // Failures while building are reported as PUSH_EXCEPTION_PARAMS with an empty id in
            // the result.
            iNotificationCallBack.onFaild(GlobalCode.Push.PUSH_EXCEPTION_PARAMS, e.getMessage(), GsonHelper.toJsonString(new ResultBean(false, "")));
            e.printStackTrace();
        }
    }

    /**
     * The PushMessage keeps the id as a string equal to the map key, so getAllMessage output can
     * be matched against removeNotificationById arguments.
     */
    private NotificationBean getNotificationBean(CreateMessageBean jsonObject, CreateMessageBean.MessageOptions messageOptions, NotificationCompat.Builder notificationCompatBuilder) {
        NotificationBean notificationBean = new NotificationBean();
        notificationBean.notificationId = preNotificationId;//系统栏的通知id
        notificationBean.builder = notificationCompatBuilder;
        notificationBean.notificationId = preNotificationId;
        PushMessage pushMessage = new PushMessage();
        pushMessage.content = jsonObject.content;
        pushMessage.payload = jsonObject.payload;
        pushMessage.title = messageOptions.title;
        pushMessage.notificationId = "" + preNotificationId;
        notificationBean.pushMessage = pushMessage;
        return notificationBean;
    }

    /**
     * 通知栏构建函数
     *
     * @param context
     * @return
     */
    private NotificationCompat.Builder getNotificationBuilder(Context context, CreateMessageBean createMessageBean, String content) {
        // TextUtils.equals tolerates null, so a missing sound value, like any value other than
        // "system", selects the silent channel; "system" also sets DEFAULT_ALL for devices below
        // API 26.
        boolean systemVoice = TextUtils.equals("system", createMessageBean.options.sound);
        String title = createMessageBean.options.title;
        String subTitle = createMessageBean.options.subtitle;
        long when = createMessageBean.options.when;
        // An empty or null title falls back to the application name.
        title = TextUtils.isEmpty(title) ? AppUtils.getAppName(context) : title;
        final NotificationCompat.Builder builder;
        if (systemVoice) {
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId).setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelIdNoVoice);
        }
        Intent intent = new Intent(context, NotificationIntentReceive.class);
        // The whole request, flags included, is serialized so the receiver can rebuild it when the
        // user taps.
        intent.putExtra("msg_data", GsonHelper.toJsonString(createMessageBean));//放入通知的数据

        // Using the notification id as request code keeps each notification's PendingIntent
        // separate, and FLAG_UPDATE_CURRENT refreshes the extras when cover reuses an id.
        PendingIntent pi = PendingIntent.getBroadcast(context, preNotificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel dismisses the notification when tapped; that does not remove its entry
        // from mNotificationBeans.
        builder.setContentText(content)
                .setContentTitle(title)
                .setSubText(subTitle)
                .setWhen(when)
                .setSmallIcon(R.drawable.push_small)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder;
    }

    public void setAutoNotification(Context context, String data) throws JSONException {
        // getBoolean throws JSONException if "notify" is missing or not a boolean, so nothing is
        // saved in that case; the flag is stored under "autoNotify".
        JSONObject jsonObject = new JSONObject(data);
        boolean showNotification = jsonObject.getBoolean("notify");
        PreferencesUtil.getInstance().init(context).saveParam("autoNotify", showNotification);
    }

    /**
     * cancelAll removes every notification this app has posted, not only those in the map;
     * resetting the id to 0 together with the empty map makes the next cover request use a new
     * random id.
     */
    public void cleanNofications(Context context) {
        LogHelper.info(LocalNotificationManager.class, " cleanNofications");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
        notificationManager.cancelAll();
        mNotificationBeans.clear();
        preNotificationId = 0;
    }

    /**
     * 根据NotificationId删除指定的系统提示栏的消息
     *
     * @param context
     * @param notificationId
     */
    public void removeNotificationById(final Context context, final int notificationId) throws Exception {
        // An empty map yields PUSH_EXCEPTION_PARAMS and an unknown id
        // PUSH_EXCEPTION_NO_NOTIFICATION, so only ids created by this manager can be cancelled
        // here.
        if (mNotificationBeans.size() <= 0) {
            throw new Exception(GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS));
        } else if (!mNotificationBeans.containsKey("" + notificationId)) {
            throw new Exception(GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION));
        } else {
            mNotificationBeans.remove("" + notificationId);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
            notificationManager.cancel(notificationId);
        }
    }

    public String getAllMessage() {
        // The array is sized to the map and filled in insertion order, so messages come out oldest
        // first; a replaced cover entry keeps its original position.
        PushMessage[] pushMessages = new PushMessage[mNotificationBeans.size()];
        int i = 0;
        for (Map.Entry<String, NotificationBean> entry : mNotificationBeans.entrySet()) {
            pushMessages[i++] = entry.getValue().pushMessage;
        }
        return GsonHelper.toJsonString(pushMessages);
    }

    /**
     * 生成随机notificationId
     *
     * @return int
     */
    private int getRandomNotificationId() {
        Random rand = new Random();
        // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE - 1; an id already used as a map key
        // triggers another draw by recursion.
        int temp = rand.nextInt(Integer.MAX_VALUE);
        if (mNotificationBeans.containsKey("" + temp)) {
            return getRandomNotificationId();
        } else {
            return temp;
        }
    }
}
