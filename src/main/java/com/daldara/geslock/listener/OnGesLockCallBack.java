/*
 * Three callbacks a gesture-lock screen uses to hand button presses, finished patterns and the
 * avatar view back to its host.
 */
package com.daldara.geslock.listener;

import android.view.View;
import android.widget.ImageView;

/**
 * 手势界面结果回调：按钮点击（"more"/"next"）、手势结果（gesActionType 0 设置 1 验证 2 修改）、加载头像
 */
public interface OnGesLockCallBack {

    void onClick(View v, String action);

    void onResult(int gesActionType, String result);

    void onLoadIcon(ImageView avatar);
}
