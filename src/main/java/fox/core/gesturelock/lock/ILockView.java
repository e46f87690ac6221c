/*
 * One dot in the gesture grid: supplies its view and switches its look for idle, touched, matched
 * or unmatched states.
 */
package fox.core.gesturelock.lock;

import android.view.View;

/**
 * 手势锁中每个点的视图
 */
public interface ILockView {

    View getView();

    /**
     * 没有手指触摸
     */
    void onNoFinger();

    /**
     * 手指触摸到该点
     */
    void onFingerTouch();

    /**
     * 手指抬起，手势正确
     */
    void onFingerUpMatched();

    /**
     * 手指抬起，手势错误
     */
    void onFingerUpUnmatched();
}
