/*
 * Detects app-wide foreground and background transitions by counting started activities, and
 * reports them as tracking events. onActivityStarted raises the count; the first start that does
 * not follow a configuration change marks the foreground, records the start time, sends a
 * "before-switch" event and posts FOREG_ROUND, and the first start ever also sends "app-startup".
 * onActivityStopped lowers the count; at zero it sends "after-switch" with the time spent in the
 * foreground and posts BACK_GROUND. Each event builds its JSON on the calling thread, then adds
 * appId and other fields on YuExecutors before handing the result to
 * ModuleRouterManager.eventTrack.
 */
package fox.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.com.torlario.yuoa.SplashActivity;
import cn.com.torlario.yuoa.utils.AppUpdateUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.app.checkroot.PrisonBreakChecker;
import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DeviceInfo;
import fox.core.util.DisplayUtil;
import fox.core.util.TelephonyUtil;

import java.util.Locale;
import java.util.TimeZone;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to true on entering the foreground and to false on leaving it.
     */
    private boolean isAppForeground = false;
    /**
     * Ensures "app-startup" is sent once for each monitor instance; MainApplication registers a
     * single instance in the main process.
     */
    private boolean isAppStartUp = false;

    /**
     * Wall-clock milliseconds at the latest foreground entry, used for useTime and startTime in
     * the "after-switch" event.
     */
    private long startTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every created activity is registered with Platform; onActivityDestroyed undoes this.
        Platform.getInstance().registerActivity(activity);
    }

    private void freshLanguage() {
        INative language = (INative) ARouter.getInstance().build("/obnozo_language/MultiLanguageNative").navigation();
        // The null check skips the language call when navigation yields no instance.
        if (language != null) {
            try {
                language.call("changeAppLanguage", "", null);
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count rises on every start and falls on every stop. For example, A starts (count 1,
        // foreground), B starts (2), A stops (1): no transition happens.
        activityReferences += 1;
        // The flag comes from the previous stop, so an activity recreated after a configuration
        // change brings the count back to 1 without counting as a new foreground entry.
        if (activityReferences == 1 && ! isActivityChangingConfigurations) {
            isAppForeground = true;
            startTime = System.currentTimeMillis();
            eventTraceAppForeground();
            // The handler passed with the event answers through its callback with fixed values.
            YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND, (object,callback)->{
                callback.run("0","OK","");
            });
        }
        if (! isAppStartUp) {
            isAppStartUp = true;
            eventTraceAppStartUp();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The update check runs only while exactly one activity is started and it is not
        // SplashActivity. When moving from A to B, B resumes while A is still started (count 2),
        // so no check runs.
        if (activityReferences == 1 && ! (activity instanceof SplashActivity)) {
            AppUpdateUtil.INSTANCE.check();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {


        // The flag is read before the decrement, so stopping an activity that is being recreated
        // does not count as going to the background, and the next start sees the same flag.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        activityReferences -= 1;
        if (activityReferences == 0 && ! isActivityChangingConfigurations) {
            isAppForeground = false;
            // For example, a start at 1,000,000 ms and a stop at 1,045,000 ms give a useTime of
            // 45000.
            eventTraceAppBackground(System.currentTimeMillis()-startTime);
            YUEventBus.getInstance().postEvent(YUEventType.BACK_GROUND, (object,callback)->{
                callback.run("0","OK","");
            });
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Platform.getInstance().unRegisterActivity(activity);

        Platform.getInstance().getTopRecordActivity();
    }

    /**
     * The config-change flag from the last stop, read by the next start.
     */
    private boolean isActivityChangingConfigurations = false;

    /**
     * The number of activities that have started but not yet stopped.
     */
    private int activityReferences = 0;

    private void eventTraceAppStartUp() {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject eventId = new JsonObject();
        eventId.addProperty("eventId", "app-startup");

        JsonObject eventInfo = new JsonObject();
        // The properties object is attached before it is filled; fields added later, including
        // those added on the executor thread, still appear when the event is serialized.
        eventId.add("properties", eventInfo);
        eventInfo.addProperty("ostype", "Android");
        eventInfo.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventInfo.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventInfo.addProperty("time", String.valueOf(System.currentTimeMillis()));

        eventInfo.addProperty("brand", Build.BRAND);
        // imei holds the same readDeviceId value as deviceId.
        eventInfo.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
        eventInfo.addProperty("resolution", DisplayUtil.getScreenWidth() + " * " +
                DisplayUtil.getScreenHeight());
        eventInfo.addProperty("osversion", Build.VERSION.RELEASE);
        eventInfo.addProperty("iccId", TelephonyUtil.getIccId());
        Locale locale = context.getResources().getConfiguration().locale;
        eventInfo.addProperty("country", locale.getCountry());
        eventInfo.addProperty("phoneNo", TelephonyUtil.getNumber());
        eventInfo.addProperty("devicemodel", Build.MODEL);
        eventInfo.addProperty("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
        eventInfo.addProperty("carrier", TelephonyUtil.getOperator(context));
        // Longitude and latitude are always sent as empty strings.
        eventInfo.addProperty("longitude", "");
        eventInfo.addProperty("latitude", "");
        eventInfo.addProperty("imsi", TelephonyUtil.getIMSI());

        // The appId, root flag and network type are added on the executor, and only then is the
        // whole event serialized and passed to eventTrack.
        YuExecutors.getInstance().execute(()->{
            // A fixed default id is used when "appId_ebank" is not configured.
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
            eventInfo.addProperty("appId", appId);
            eventInfo.addProperty("isRoot", PrisonBreakChecker.isRoot()?"1":"0");
            int currentType = DeviceInfo.getCurrentType(context);
            String accesstype = Constants.NetType.getNetTypeName(currentType);
            eventInfo.addProperty("accesstype", accesstype);

            ModuleRouterManager.eventTrack(eventId.toString(), true);
        },"eventTraceAppStartUp");
    }

    /**
     * Carries only the basic fields plus appId, and passes false as eventTrack's second argument,
     * where the other three event methods pass true.
     */
    private void eventTraceAppExit() {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject eventId = new JsonObject();
        eventId.addProperty("eventId", "app-exit");

        JsonObject eventInfo = new JsonObject();
        eventId.add("properties", eventInfo);
        eventInfo.addProperty("ostype", "Android");
        eventInfo.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventInfo.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventInfo.addProperty("time", String.valueOf(System.currentTimeMillis()));

        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
            eventInfo.addProperty("appId", appId);


            ModuleRouterManager.eventTrack(eventId.toString(), false);
        },"eventTraceAppExit");

    }

    /**
     * Sent when the started-activity count goes from 0 to 1, and carries only the basic fields
     * plus appId.
     */
    private void eventTraceAppForeground() {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject eventId = new JsonObject();
        eventId.addProperty("eventId", "before-switch");

        JsonObject eventInfo = new JsonObject();
        eventId.add("properties", eventInfo);
        eventInfo.addProperty("ostype", "Android");
        eventInfo.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventInfo.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventInfo.addProperty("time", String.valueOf(System.currentTimeMillis()));

        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
            eventInfo.addProperty("appId", appId);

            ModuleRouterManager.eventTrack(eventId.toString(), true);
        },"eventTraceAppForeground");
    }

    /**
     * useTime is the time spent in the foreground, and startTime is the moment that foreground
     * span began.
     */
    private void eventTraceAppBackground(long useTime) {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject eventId = new JsonObject();
        eventId.addProperty("eventId", "after-switch");

        JsonObject eventInfo = new JsonObject();
        eventId.add("properties", eventInfo);
        eventInfo.addProperty("ostype", "Android");
        eventInfo.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventInfo.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventInfo.addProperty("time", String.valueOf(System.currentTimeMillis()));
        eventInfo.addProperty("useTime",String.valueOf(useTime));
        eventInfo.addProperty("startTime",String.valueOf(startTime));

        YuExecutors.getInstance().execute(()->{
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
            eventInfo.addProperty("appId", appId);

            ModuleRouterManager.eventTrack(eventId.toString(), true);
        },"eventTraceAppBackground");
    }


}
