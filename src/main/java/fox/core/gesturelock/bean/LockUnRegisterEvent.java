package fox.core.gesturelock.bean;

/**
 * 手势锁页面关闭时发出，订阅者收到后注销监听
 */
public class LockUnRegisterEvent {
}
