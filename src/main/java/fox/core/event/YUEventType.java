/*
 * Enumerates the native events forwarded to the JS side. Each constant is bound to the event-name
 * string that JS listeners register with, and getEventName returns it.
 */
package fox.core.event;

/**
 * 系统支持的事件类型，eventName 即 JS 端监听使用的事件名
 */
public enum YUEventType {
    NET_CHANGE("netChange"),
    BACK_BUTTON("backButton"),
    FOREG_ROUND("foreground"),
    BACK_GROUND("background"),
    PUSH_MESSAGE("pushMessage"),
    USER_CAPTURE_SCREEN("userCaptureScreen"),
    KEYBOARD_HEIGHT_CHANGE("keyboardHeightChange");

    private final String eventName;

    YUEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
