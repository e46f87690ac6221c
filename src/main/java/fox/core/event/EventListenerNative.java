/*
 * Bridge entry point that registers and removes event listeners on YUEventBus for a web caller.
 * handlerEventCallback parses the JSON params into an EventObject. For addEventListener it
 * validates isGlobal, duplicates and the event name, then stores the caller's callback so later
 * posts on the bus can answer it. A successful add sends no immediate reply; failures and removals
 * are answered through the callback. Adding or removing a NET_CHANGE listener also registers or
 * unregisters the device network receiver.
 */
package fox.core.event;

import android.content.Context;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListenerNative implements INative {

  @Override
  public void init(Context context) {

  }

  @Deprecated
  @Override
  public void call(final String action, final String params, final ICallback callback) {
    // Passes a null callbackId, which handlerEventCallback always answers with "2"/"failed".
    handlerEventCallback(action, params, null, callback);
  }

  public void call(final String action, final String params, final String callbackId,
      final ICallback callback) throws YUParamsException {
    handlerEventCallback(action, params, callbackId, callback);
  }

  private void handlerEventCallback(String action, String params, String callbackId,
      ICallback callback) {
    if (callbackId == null || params == null) {

      callback.run("2", "failed", "{}");
      return;
    }
    // Parsed before the action check so both branches can read eventName and callbackid from
    // params.
    EventObject eventEntity = GsonHelper.toJsonObject(params, EventObject.class);
    if ("addEventListener".equals(action)) { // 添加事件监听

      try {
        JSONObject temp = new JSONObject(params);
        // An absent isGlobal key is accepted and leaves the EventObject default. A present one
        // must be exactly "1" or "0", so an empty string or a value such as "true" is rejected as
        // bad data.
        if (temp.has("isGlobal")) {
          String isGlobal = JsonHelper.getString(temp, "isGlobal", "");
          if (TextUtils.isEmpty(isGlobal)) {
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
                "{}");
            return;
          } else {
            if (!(TextUtils.equals(isGlobal, "1") || TextUtils.equals(isGlobal, "0"))) {
              callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                  GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
                  "{}");
              return;
            }
          }
        }
      } catch (JSONException e) {
        callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),
            "{}");
        return;
      }
      eventEntity.setCallbackid(callbackId);
      eventEntity.setCallback(callback);

      // The duplicate check uses the callbackId only, so a second add with the same id is refused
      // even for a different event name.
      if (YUEventBus.getInstance().isHasExistEvent(eventEntity)) {
        callback.run(GlobalCode.EventType.EVENT_HAS_EXIST,
            GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_HAS_EXIST),
            "{}");
        return;

      }
      if (!isValidEvent(eventEntity)) {
        callback.run(GlobalCode.EventType.EVENT_NOT_SUPPORT,
            GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_NOT_SUPPORT),
            "{}");
        return;
      }
      boolean result = YUEventBus.getInstance().addEventListener(eventEntity);
      LogHelper.info(getClass(), "addEventListener  action : " + action + " name "
          + eventEntity.getEventName() + " callbackId " + callbackId);
      if (result) {
        // 网络变化事件需注册网络监听
        if (TextUtils
            .equals(eventEntity.getEventName(), YUEventType.NET_CHANGE.getEventName())) {
          DeviceInfo.registerNetChangeRecver();
        }
        // Success returns without invoking the callback. It stays registered and is run later by
        // postEvent or postWebEvent.
        return;
      } else {
        callback.run("2", "failed", "{}");
      }
    } else if ("removeEventListener".equals(action)) { //删除事件监听
      // Removal is keyed by the callbackid inside params, not the callbackId argument, and an id
      // with no entry still counts as success. Actions other than add and remove get no reply at
      // all.
      String callbackId2 = eventEntity.getCallbackid();
      boolean result = YUEventBus.getInstance().removeEventListener(callbackId2);
      if (result) {
        callback.run("0", "OK", "{}");
        if (TextUtils
            .equals(eventEntity.getEventName(), YUEventType.NET_CHANGE.getEventName())) {
          DeviceInfo.unregisterNetChangeRecver();
        }
      } else {
        callback.run("2", "failed", "{}");
      }
    }
  }

  /**
   * 根据eventName,判断是否是系统支持的事件
   */
  private boolean isValidEvent(EventObject eventEntity) {
    if (eventEntity == null || TextUtils.isEmpty(eventEntity.getEventName())) {
      return false;
    }
    // Exact, case-sensitive match against each YUEventType's event name.
    boolean result = false;
    YUEventType[] eventTypes = YUEventType.values();
    for (int i = 0; i < eventTypes.length; i++) {
      YUEventType eventType = eventTypes[i];
      if (eventEntity.getEventName().equals(eventType.getEventName())) {
        return true;
      }
    }

    return result;

  }
}
