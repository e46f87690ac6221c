/*
 * Static helpers that pass push-notification requests to the LocalNotificationManager singleton,
 * fetched afresh on each call. clean wraps its result as a JSON string. createMessage reports back
 * through the given callback. remove turns the string parameter into an integer id before
 * delegating. Exceptions from parsing and from the manager are passed up to the caller.
 */
package com.obnozo.push.jsapi;

import android.content.Context;

import com.obnozo.push.bussiness.INotificationCallBack;
import com.obnozo.push.notification.LocalNotificationManager;

import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfo {
    /**
     * 清除所有通知消息
     */
    public static String clean(Context context)
    {
        LocalNotificationManager.getInstance().cleanNofications(context);
        // The result is true whenever cleanNofications returns normally; an unchecked exception
        // from it would leave this method before any JSON is built.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 创建一个通知消息
     */
    public static void createMessage(Context context, String params, INotificationCallBack callBack)
    {

        LogHelper.info(PushInfo.class, "createMessage  params: " + params);
        // Passes the application context instead of the given one, unlike the other helpers in
        // this class.
        LocalNotificationManager.getInstance().createNotification(context.getApplicationContext(), params, callBack);
    }

    /**
     * 设置动态notification
     * @throws JSONException
     */
    public static void setAutoNotification(Context context, String params) throws JSONException{

        LogHelper.info(PushInfo.class, "setAutoNotification  params: " + params);
        LocalNotificationManager.getInstance().setAutoNotification(context, params);
    }

    /**
     * 移除通知
     */
    public static void remove(Context context, String params) throws Exception{
        LogHelper.info(PushInfo.class, "remove msg params " + params);
        try {
            // params must be a bare decimal id: "12" removes id 12, while "abc" or null throws
            // NumberFormatException, which PushNative reports as a parameter error.
            LocalNotificationManager.getInstance().removeNotificationById(context, Integer.parseInt(params));
        } catch (NumberFormatException e) {
            throw e;
        }
        catch (Exception e2) {
            throw e2;
        }
    }

    /**
     * 获取正在显示的notification集合
     */
    public static String getAllMessage()
    {
        return LocalNotificationManager.getInstance().getAllMessage();
    }
}
