package fox.core.gesturelock.lock;

/**
 * openUnlock 的结果订阅者基类：子类用 @Subscribe 接收 LockEventBean，由 GestureLockManager 注册到 EventBus
 */
public abstract class ILockCallBack {
}
