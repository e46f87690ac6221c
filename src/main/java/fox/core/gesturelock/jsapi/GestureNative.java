/*
 * Routed bridge entry point that checks JSON params from script and hands gesture-lock actions to
 * the GestureLockManager singleton, answering through the framework ICallback. openUnlock is
 * asynchronous: it passes the manager an ILockCallBack whose EventBus subscriber methods relay
 * each LockEventBean to the callback. Those methods unregister the object when an event asks to
 * stop listening or a LockUnRegisterEvent arrives. clearGestureInfo, currentGesture and
 * clearGestureErrorTimes need a non-empty string userIdentify and answer once, while closeUnlock
 * reads no params. Bad params are answered with the gesture-lock params-exception code and an
 * empty payload.
 */
package fox.core.gesturelock.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.gesturelock.GestureLockManager;
import fox.core.gesturelock.bean.LockEventBean;
import fox.core.gesturelock.bean.LockUnRegisterEvent;
import fox.core.gesturelock.lock.ILockCallBack;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/obnozo_gesturelock" + "/GestureNative")
public class GestureNative implements INative {

    public GestureNative() {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String params, final ICallback callback) {
        LogHelper.info(GestureNative.class, " call GestureNative action = " + action);
        if ("openUnlock".equalsIgnoreCase(action)) {
            // Malformed JSON in params lands in the JSONException catch below and is reported as a
            // params error.
            try {
                JSONObject jsonObject = new JSONObject(params);
                // Both unlockType and userIdentify must be present before any type check runs.
                if (!JsonHelper.hasKeyInJSON("unlockType", jsonObject) || !JsonHelper.hasKeyInJSON("userIdentify", jsonObject)) {
                    callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                    return;
                }

                // The same string is parsed a second time. Presence is tested on jsonObject and
                // values are read from jsonParams, and jsonObject is the object the manager
                // receives.
                JSONObject jsonParams = new JSONObject(params);
                Object userIdentify = jsonParams.get("userIdentify");
                Object unlockType = jsonParams.get("unlockType");

                // Both values must be JSON strings. For example, {"userIdentify":123} fails here
                // even though the key exists, because get returns an Integer.
                if (!(userIdentify instanceof String) || !(unlockType instanceof String)) {
                    callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                    return;
                }
                String userIndetify = jsonParams.getString("userIdentify");
                // An empty userIdentify is rejected; an empty unlockType is not.
                if (TextUtils.isEmpty(userIndetify)) {
                    callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                    return;
                }


                // The optional keys maxErrorTimes, gesturePswd and isHidePath are checked only
                // when present, and then each must be a string, for example "5" rather than 5, or
                // "true" rather than true.
                if (JsonHelper.hasKeyInJSON("maxErrorTimes", jsonObject)) {
                    Object maxErrorTimes = jsonParams.get("maxErrorTimes");
                    if (!(maxErrorTimes instanceof String)) {
                        callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                        return;
                    }
                }

                if (JsonHelper.hasKeyInJSON("gesturePswd", jsonObject)) {
                    Object gesturePswd = jsonParams.get("gesturePswd");
                    if (!(gesturePswd instanceof String)) {
                        callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                        return;
                    }
                }

                if (JsonHelper.hasKeyInJSON("isHidePath", jsonObject)) {
                    Object isHidePath = jsonParams.get("isHidePath");
                    if (!(isHidePath instanceof String)) {
                        callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                        return;
                    }
                }


                // Results arrive as events rather than direct calls, so one openUnlock can make
                // the callback fire more than once.
                ILockCallBack iLockCallBack = new ILockCallBack() {

                    @Subscribe(threadMode = ThreadMode.MAIN)
                    public void onMessageEvent(LockEventBean lockEventBean) {
                        // Unregistering happens before the result is relayed, so the event that
                        // asks to stop is still reported.
                        if (lockEventBean.getCancelListener()) {
                            //已取消cancelListener属性,不再接受监听,注册结束
                            EventBus.getDefault().unregister(this);
                        }
                        // The integer code is compared as text with the bridge success code. Any
                        // other code is passed on with its own message.
                        if (TextUtils.equals("" + lockEventBean.getCode(), GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS)) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("gesturePswd", lockEventBean.getGesturePswd());

                            // A success without gesturePswd replies with an empty payload.
                            // Otherwise the payload is an object holding only gesturePswd.
                            if (TextUtils.isEmpty(lockEventBean.getGesturePswd())) {
                                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), "");
                            } else {
                                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), jsonObject);
                            }

                        } else {
                            callback.run(String.valueOf(lockEventBean.getCode()), lockEventBean.getMsg(), "");
                        }

                    }


                    @Subscribe(threadMode = ThreadMode.MAIN)
                    public void onUnRegisterEvent(LockUnRegisterEvent lockUnRegisterEvent) {
                        // Lets the listener be ended without a result event.
                        EventBus.getDefault().unregister(this);
                    }
                };
                GestureLockManager manager = GestureLockManager.Companion.getInstance();
                // The first parsed object, including any optional keys, goes to the manager as it
                // is.
                manager.openUnlock(iLockCallBack, jsonObject);
            } catch (JSONException e) {
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }
        } else if ("clearGestureInfo".equalsIgnoreCase(action)) {

            JsonObject jsonObject = GsonHelper.toJsonObject(params, JsonObject.class);
            // A missing userIdentify is answered at once, before the try block.
            if (!jsonObject.has("userIdentify")) {
                //请求参数错误code：
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }
            JsonElement userIdentify = jsonObject.get("userIdentify");
            String userName = "";
            try {
                // Gson's getAsString also accepts a number, turning 123 into "123". So the
                // instanceof String check on the org.json value is what rejects a non-string id,
                // and an exception from either parse ends in the params error.
                userName = userIdentify.getAsString();
                JSONObject jsonParams = new JSONObject(params);
                Object userIdentify1 = jsonParams.get("userIdentify");
                if (TextUtils.isEmpty(userName) || !(userIdentify1 instanceof String)) {
                    callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                    return;
                }

                GestureLockManager manager = GestureLockManager.Companion.getInstance();
                // Success is reported as soon as the call returns; nothing from the manager is
                // checked.
                manager.clearGestureInfo(jsonObject);
                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), "");
            } catch (Exception e) {
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }

        } else if ("currentGesture".equalsIgnoreCase(action)) {

            // Checks params the same way as clearGestureInfo, but here the object the manager
            // returns becomes the success payload.
            JsonObject jsonObject = GsonHelper.toJsonObject(params, JsonObject.class);
            if (!jsonObject.has("userIdentify")) {
                //请求参数错误code：
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }
            JsonElement userIdentify = jsonObject.get("userIdentify");
            String userName = "";
            try {
                JSONObject jsonParams = new JSONObject(params);
                Object userIdentify1 = jsonParams.get("userIdentify");
                userName = userIdentify.getAsString();
                if (TextUtils.isEmpty(userName) || !(userIdentify1 instanceof String)) {
                    callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                    return;
                }
                GestureLockManager manager = GestureLockManager.Companion.getInstance();
                JsonObject jsonUserName = manager.currentGesture(jsonObject);
                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), jsonUserName);
            } catch (Exception e) {
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }
        } else if ("clearGestureErrorTimes".equalsIgnoreCase(action)) {

            // Checks params the same way as clearGestureInfo; success is reported once the manager
            // call returns.
            JsonObject jsonObject = GsonHelper.toJsonObject(params, JsonObject.class);
            if (!jsonObject.has("userIdentify")) {
                //请求参数错误code：
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }
            JsonElement userIdentify = jsonObject.get("userIdentify");
            String userName = "";
            try {
                userName = userIdentify.getAsString();
                JSONObject jsonParams = new JSONObject(params);
                Object userIdentify1 = jsonParams.get("userIdentify");
                if (TextUtils.isEmpty(userName) || !(userIdentify1 instanceof String)) {
                    callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                    return;
                }
                GestureLockManager manager2 = GestureLockManager.Companion.getInstance();
                manager2.clearGestureErrorTimes(jsonObject);
                callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), "");
            } catch (Exception e) {
                callback.run(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS), "");
                return;
            }
        } else if ("closeUnlock".equals(action)) {
            GestureLockManager manager3 = GestureLockManager.Companion.getInstance();
            manager3.closeUnlock();
            callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), "");

        } else {
            // 未知的action
            callback.run("2", "unknown action", "");
        }
    }

}
