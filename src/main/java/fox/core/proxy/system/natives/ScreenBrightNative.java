/*
 * Controls screen settings for the page: brightness, keeping the screen on, screenshot
 * notification and blocking screenshots on the top activity. The four-argument call asks for
 * READ_EXTERNAL_STORAGE first, and only when it is granted passes everything to invoke, which
 * dispatches on the action name ignoring case. The three-argument interface call does nothing.
 * Brightness and wake-lock changes run on the UI thread. Screenshot notification pairs a
 * ScreenShot registration with an event listener, and the off action removes both.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.event.EventListenerNative;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.proxy.utils.ScreenShot;
import fox.core.proxy.utils.YumpDisableScreenShotUtils;
import fox.core.util.BrightUtil;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕常亮类
 */

public class ScreenBrightNative implements INative {

    @Override
    public void init(Context context) {

    }

    /**
     * Every action waits for the permission result, including ones that use no storage; a refusal
     * answers "2" with a localized message and invoke never runs.
     */
    public void call(final String action, final String params, final String iCallbackId, final ICallback callback) {
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                invoke(action, params, iCallbackId, callback);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("2", ResourseUtil.getStringById(R.string.proxy_permission_no_file), "");
            }
        };

        PermissionHelper.requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new String[]{ResourseUtil.getStringById(fox.core.R.string.read_phone_storage)},
                permissionCallback);
    }

    @Override
    public void call(String action, String params, ICallback callback) {

    }

    /**
     * Callers get "0" on success, GlobalCode.Screen codes with their messages for empty params or
     * exceptions, and "2" for an unknown action.
     */
    public void invoke(final String action, final String params, final String iCallbackId, final ICallback callback) {
        // Taken once on the calling thread and captured by the UI-thread runnables below.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            if ("setBrightness".equalsIgnoreCase(action)) {
                // Null or empty params stop here with the empty-params code before any parsing.
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }

                JSONObject jsonObject = JsonHelper.parser(params);
                // A missing "value" falls back to 0 through JsonHelper, and the double is narrowed
                // to float before the UI thread applies it.
                final float b = (float) JsonHelper.getDouble(jsonObject, "value", 0);
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BrightUtil.setScreenBrightness(activity, b);
                        // The success answer is sent only after the brightness has been set on the
                        // UI thread.
                        callback.run("0", "", "");
                    }
                });
            } else if ("getBrightness".equalsIgnoreCase(action)) {
                // The brightness is read on the calling thread and answered from the UI thread.
                // put returns the same object, which becomes the data, e.g. {"value":0.5}.
                final float b = BrightUtil.getScreenBrightness(activity);
                final JSONObject jsonObject = new JSONObject();
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A JSONException from put is only printed, and the caller then gets
                            // no answer.
                            callback.run("0", "", jsonObject.put("value", b));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("setWakelock".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }

                // Parsing happens inside the runnable, so a parse error there never reaches the
                // outer catch. It is answered from the runnable with the screen exception code.
                Platform.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = JsonHelper.parser(params);
                            // An empty object such as "{}" gets the empty-params code instead of
                            // being treated as a request.
                            if (jsonObject != null && jsonObject.length() == 0) {
                                callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                                return;
                            }
                            // A missing keepScreenOn falls back to false, so setWakelock receives
                            // false.
                            boolean isWakeLock = JsonHelper.getBoolean(jsonObject, "keepScreenOn", false);
                            BrightUtil.setWakelock(activity, isWakeLock);
                            callback.run("0", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS), "");
                        }
                    }
                });
            } else if ("onUserCaptureScreen".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }

                // The ScreenShot singleton is registered with the application context. Each shot
                // posts a USER_CAPTURE_SCREEN event on YUEventBus, and the event's handler answers
                // "0" with empty data.
                ScreenShot mScreenShot = ScreenShot.getInstance();
                mScreenShot.register(activity.getApplicationContext(), new ScreenShot.CallbackListener() {
                    @Override
                    public void onShot(String imagePath) {
                        YUEventBus.getInstance().postEvent(YUEventType.USER_CAPTURE_SCREEN, new IEventListener() {
                            @Override
                            public void onEventHandler(EventObject eventObject, ICallback iCallback) {
                                iCallback.run("0", "", "");
                            }
                        });
                    }
                });

                JSONObject jsonObject = JsonHelper.parser(params);
                // eventName uses null as JsonHelper's fallback and is wrapped with isGlobal "0",
                // the same way as the keyboard height listener.
                String eventName = JsonHelper.getString(jsonObject, "eventName", null);
                EventObject eventObject = new EventObject();
                eventObject.setIsGlobal("0");
                eventObject.setEventName(eventName);
                String eventString = GsonHelper.toJsonString(eventObject);
                EventListenerNative eventListenerNative = new EventListenerNative();
                try {
                    // Events for eventName reach the caller with code "1". Unlike the keyboard
                    // listener, every payload is forwarded, empty or not. A failed registration
                    // is passed on with its own error code.
                    eventListenerNative.call("addEventListener", eventString, iCallbackId, new ICallback() {
                        @Override
                        public void run(String s, String s1, Object o) {
                            if (!"0".equals(s) && !"1".equals(s)) {
                                callback.run(s, s1, o);
                                return;
                            }
                            callback.run("1", "", o);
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
                    // A registration failure is only printed, and the ScreenShot registration made
                    // above stays in place.
                    e.printStackTrace();
                }
            } else if ("offUserCaptureScreen".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_IS_EMPTY_PARAMS), "");
                    return;
                }

                JSONObject jsonObject = JsonHelper.parser(params);
                // The key is the lowercase "callbackid", and it names the bus listener to remove.
                String callbackId = JsonHelper.getString(jsonObject, "callbackid", null);
                ScreenShot mScreenShot = ScreenShot.getInstance();
                // There is one ScreenShot instance, so this unregisters it whatever callbackid is
                // given.
                mScreenShot.unregister();
                YUEventBus.getInstance().removeEventListener(callbackId);
                callback.run("0", "", "");
            } else if ("disableScreenShot".equalsIgnoreCase(action)) {
                // Both screenshot toggles fetch the top activity again instead of using the one
                // read at the start, and answer "0" with "OK".
                YumpDisableScreenShotUtils.disableScreenShotUtils(Platform.getInstance().getTopRecordActivity());
                callback.run("0", "OK", "");

            } else if ("enableScreenShot".equalsIgnoreCase(action)) {
                YumpDisableScreenShotUtils.enableScreenShotUtils(Platform.getInstance().getTopRecordActivity());
                callback.run("0", "OK", "");
            } else {
                // Unknown actions answer a plain "2", unlike the GlobalCode codes used elsewhere
                // in this method.
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(ScreenBrightNative.class, e.getMessage());
            // Failures on the calling thread, such as a parse error in setBrightness or
            // onUserCaptureScreen, get the screen exception code instead of "2".
            callback.run(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS, GlobalCode.Screen.getMsgByCode(GlobalCode.Screen.SCREEN_EXCEPTION_ERROR_PARAMS), "");
        }
    }
}
