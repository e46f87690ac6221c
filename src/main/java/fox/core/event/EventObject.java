/*
 * Registration record for one bus listener: event name, callback id, isGlobal flag, payload and
 * the live bridge callback. Equality and hashing use only eventName, so two records for the same
 * event with different callback ids compare equal.
 */
package fox.core.event;

import com.obnozo.framework.callback.ICallback;

import java.util.Objects;

import org.json.JSONObject;

public class EventObject {
  private String eventName;
  private String callbackid;
  /**
   * Defaults to "1", which makes YUEventBus.postEvent deliver only when the caller's webview is
   * not hidden; "0" delivers regardless.
   */
  private String isGlobal = "1";
  /**
   * transient keeps the callback out of Gson serialization and deserialization.
   */
  private transient ICallback callback;
  private JSONObject data;

  public String getIsGlobal() {
    return isGlobal;
  }
  public void setIsGlobal(String isGlobal) {
    this.isGlobal = isGlobal;
  }
  public String getEventName() {
    return this.eventName;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public String getCallbackid() {
    return this.callbackid;
  }

  public void setCallbackid(String callbackid) {
    this.callbackid = callbackid;
  }

  public ICallback getCallback() {
    return this.callback;
  }

  public void setCallback(ICallback callback) {
    this.callback = callback;
  }

  public Object getData() {
    return data;
  }

  public void setData(JSONObject data) {
    this.data = data;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EventObject that = (EventObject) o;
    return eventName.equals(that.eventName);
  }

  @Override
  public int hashCode() {

    return Objects.hash(eventName);
  }
}
