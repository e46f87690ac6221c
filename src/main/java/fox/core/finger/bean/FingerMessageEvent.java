package fox.core.finger.bean;

/**
 * 指纹弹框发出的事件：-1 取消，0 失败，1 成功，2 指纹已改变，3 切换到密码，4 已锁定
 */
public class FingerMessageEvent {

    public int code;

    public FingerMessageEvent(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "FingerMessageEvent{code=" + code + "}";
    }
}
