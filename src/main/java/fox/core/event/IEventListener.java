package fox.core.event;

import com.obnozo.framework.callback.ICallback;

/**
 * 统一给每个事件告知事件更新的接口
 */
public interface IEventListener {
    /**
     * 推送事件给每个事件监听的处理
     */
    void onEventHandler(EventObject eventObject, ICallback callback);
}
