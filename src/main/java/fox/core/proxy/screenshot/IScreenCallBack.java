package fox.core.proxy.screenshot;

/**
 * 网页截图结果监听，注册到 EventBus 接收 ScreenShotBackEvent
 */
public interface IScreenCallBack {
    void onMessageEvent(ScreenShotBackEvent event);
}
