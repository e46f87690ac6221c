/*
 * Callbacks for a tap and a long press on a row, each given the row position.
 */
package cn.com.torlario.yuoa.applet.listener;

import android.view.View;

public interface OnItemClickListener {
    void OnClik(View view, int position);
    void OnLongClik(View view, int position);

}
