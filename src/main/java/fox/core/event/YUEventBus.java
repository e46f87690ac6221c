/*
 * Process-wide registry of event listeners keyed by callback id. EventListenerNative adds and
 * removes entries. Native code calls postEvent with an IEventListener that decides how to answer
 * each matching entry, while postWebEvent answers each matching entry directly with a payload.
 * Entries can also be dropped by webview id or by event name. The mutating and posting methods
 * synchronize on this instance, so a post never sees the map half-updated by one of them.
 */
package fox.core.event;

import android.text.TextUtils;

import fox.core.util.LogHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 事件管理：提供注册、取消注册、发布指定事件的功能
 */
public class YUEventBus {
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile YUEventBus globalEventManager;
  /**
   * The key is the callback id and the value is its record, so one callback id maps to at most one
   * event.
   */
  private volatile Map<String, EventObject> eventSubject = new HashMap<>();
  /**
   * Not currently used; removeEventListener locks on this instance.
   */
  private volatile Map<String, String> eventNameMap = new IdentityHashMap<String, String>();

  //线程安全的单例模式
  public static YUEventBus getInstance() {
    if (globalEventManager == null) {
      synchronized (YUEventBus.class) {
        if (globalEventManager == null) {
          globalEventManager = new YUEventBus();
        }
      }
    }
    return globalEventManager;
  }

  /**
   * 注册这个事件的监听事件(可以是系统事件如NET_CHANGE，或jsBridge传送的tag事件)
   */
  public synchronized boolean addEventListener(EventObject eventEntity) {
    // put replaces any earlier record registered under the same callback id.
    this.eventSubject.put(eventEntity.getCallbackid(), eventEntity);
    String isGlobal = eventEntity.getIsGlobal();
    // getCallback must be non-null here; EventListenerNative sets it before calling.
    String callbackid = eventEntity.getCallback().getCallbackId();
    String webviewid = eventEntity.getCallback().getWebViewId();

    int size = this.eventSubject.size();
    LogHelper.info(YUEventBus.class, " addEventListener" + isGlobal + " callid " + callbackid
        + "\n webview id " + webviewid + "\n size " + size);
    if (this.eventSubject.containsKey(eventEntity.getCallbackid())) {
      return true;
    } else {
      removeEventListener(eventEntity.getCallbackid());

      return false;
    }
  }

  /**
   * 取消事件监听对象
   */
  public boolean removeEventListener(String callbackid) {
    // Returns true whenever the id is absent afterwards, including when it was never registered.
    synchronized (this) {
      if (this.eventSubject.containsKey(callbackid)) {
        this.eventSubject.remove(callbackid);
      }
      if (this.eventSubject.containsKey(callbackid)) {
        return false;
      } else {
        return true;
      }
    }

  }

  /**
   * 取消事件监听对象
   */
  public synchronized boolean removeWebEventListener(EventObject eventEntity) {
    int preSize = this.eventSubject.size();
    LogHelper.info(YUEventBus.class, " before removeWebEventListener has " + preSize + " eventobject");
    for (Iterator<Map.Entry<String, EventObject>> it = this.eventSubject.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, EventObject> item = it.next();
      // An empty callback id on the probe removes every entry with that event name. Otherwise only
      // the entry matching both the name and the key is removed. The method reports true in every
      // case.
      if (TextUtils.isEmpty(eventEntity.getCallbackid())) {
        if (TextUtils.equals(item.getValue().getEventName(), eventEntity.getEventName())) {
          it.remove();
        }
      } else {
        if (TextUtils.equals(item.getValue().getEventName(), eventEntity.getEventName())
            && TextUtils.equals(item.getKey(), eventEntity.getCallbackid())
            ) {
          it.remove();
        }
      }
    }
    int size = this.eventSubject.size();
    LogHelper.info(YUEventBus.class, " after removeWebEventListener has " + size + " eventobject");
    return true;
  }
  /**
   * 判断事件是否已经存在
   */
  public boolean isHasExistEvent(EventObject eventEntity) {
    // Unsynchronized read of the map, checked by callback id only.
    return eventSubject.containsKey(eventEntity.getCallbackid());
  }

  /**
   * 判断当前webview是否存在存在事件
   */
  public synchronized boolean isHasExistWebEvent(EventObject eventEntity) {
    // True when the probe's callback id is registered and any entry, not necessarily that one,
    // carries the probe's event name. For example, entries a→X and b→Y with probe {a, Y} give
    // true.
    if (this.eventSubject.containsKey(eventEntity.getCallbackid())) {
      Collection<EventObject> eventObjects = eventSubject.values();
      Iterator<EventObject> it = eventObjects.iterator();
      while (it.hasNext()) {
        EventObject eventObject = it.next();
        if (TextUtils.equals(eventObject.getEventName(), eventEntity.getEventName())) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * The listener runs synchronously while this lock is held, once per entry whose name equals the
   * type's event name.
   */
  public synchronized void postEvent(YUEventType eventType, IEventListener eventListener) {
    if (eventListener == null) {
      return;
    }
    Collection<EventObject> eventObjects = eventSubject.values();
    for (EventObject eventObject : eventObjects) {
      if (!eventType.getEventName().equals(eventObject.getEventName())) {
        continue;
      }
      // "0" in any case delivers whatever the webview state. Any other value, including the
      // default "1", delivers only when the callback reports its webview is not hidden.
      if ("0".equalsIgnoreCase(eventObject.getIsGlobal())) {
        eventListener.onEventHandler(eventObject, eventObject.getCallback());
      } else {
        boolean isHide = eventObject.getCallback().isAHideWebView(eventObject.getCallback().getWebViewId());
        String eventName = eventObject.getEventName();
        String webViewId = eventObject.getCallback().getWebViewId();
        LogHelper.info(YUEventBus.class, "  isHide " + isHide + " eventName " + eventName + " webviewid " + webViewId);
        if (!isHide) {
          eventListener.onEventHandler(eventObject, eventObject.getCallback());
        }
      }

    }

  }

  /**
   * Synchronized on this instance. getData must be non-null, and every matching entry gets code "1" whatever
   * its isGlobal or visibility.
   */
  public synchronized void postWebEvent(EventObject eventEntity) {
    Collection<EventObject> eventObjects = eventSubject.values();
    for (EventObject eventObject : eventObjects) {
      if (!eventEntity.getEventName().equals(eventObject.getEventName())) {
        continue;
      }
      String s = eventEntity.getData().toString();
      LogHelper.info(YUEventBus.class, "  postwebevent " + s);
      eventObject.getCallback().run("1", "OK", eventEntity.getData());
    }
  }

  public synchronized void removeEventByWebView(String webviewid) {
    int preSize = this.eventSubject.size();
    LogHelper.info(YUEventBus.class, " before remove event by webviewid= " + webviewid + " has " + preSize + " event ");
    for (Iterator<Map.Entry<String, EventObject>> it = this.eventSubject.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, EventObject> item = it.next();
      // Matches the callback's webview id case-insensitively. Entries are removed through the
      // iterator so the loop raises no concurrent-modification error.
      if (webviewid.equalsIgnoreCase(item.getValue().getCallback().getWebViewId())) {
        it.remove();
      }
    }
    int size = this.eventSubject.size();
    LogHelper.info(YUEventBus.class, " after remove event by webviewid= " + webviewid + " has " + size + " event ");

  }

}
