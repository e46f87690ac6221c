/*
 * onStarted fires on touch down, onProgress after each new point, and onComplete on release.
 */
package com.daldara.geslock.listener;

/**
 * GestureLockView 绘制过程回调；结果为依次连接的点序号（0-8）组成的字符串
 */
public interface OnGestureLockListener {

    void onStarted();

    void onProgress(String progress);

    void onComplete(String result);
}
