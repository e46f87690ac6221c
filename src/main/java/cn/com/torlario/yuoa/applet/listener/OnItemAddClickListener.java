/*
 * Called with the tapped view and row position when a row's add button is pressed.
 */
package cn.com.torlario.yuoa.applet.listener;

import android.view.View;

/**
 * Item的ImageView的监听器接口
 */
public interface OnItemAddClickListener {
    void onClick(View view, int position);
}
