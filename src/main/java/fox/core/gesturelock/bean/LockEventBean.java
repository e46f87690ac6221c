/*
 * Result event posted on EventBus by the gesture manager and screens, carrying an int code and a
 * message. It can also carry a gesture password. cancelListener starts as true and is changed only
 * by its setter. toString leaves gesturePswd out.
 */
package fox.core.gesturelock.bean;

/**
 * 手势锁页面发给 JS 回调的结果事件（EventBus）
 */
public class LockEventBean {
    private int code;
    private String msg;
    /**
     * 为 true 时订阅者收到本事件后注销，不再接收后续结果
     */
    private boolean cancelListener = true;
    private String gesturePswd;

    public LockEventBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(boolean cancelListener) {
        this.cancelListener = cancelListener;
    }

    public String getGesturePswd() {
        return gesturePswd;
    }

    public void setGesturePswd(String gesturePswd) {
        this.gesturePswd = gesturePswd;
    }

    @Override
    public String toString() {
        return "LockEventBean{code=" + code + ", msg='" + msg + "', cancelListener=" + cancelListener + "}";
    }
}
