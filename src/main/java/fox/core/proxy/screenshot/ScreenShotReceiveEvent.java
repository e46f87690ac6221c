package fox.core.proxy.screenshot;

/**
 * 网页截图请求事件（EventBus），由截图参数中 webViewId 对应的 YuWebView 处理
 */
public class ScreenShotReceiveEvent {
    public ScreenShotOpt screenShotOpt;
}
