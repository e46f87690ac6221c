/*
 * Callback that receives one event's data as a single string.
 */
package fox.core.util;

/**
 * 事件数据回调
 */
public interface IEventListener {

    void onCallBack(String data);
}
