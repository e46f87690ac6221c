/*
 * Called with the tapped view and row position when a row's delete button is pressed.
 */
package cn.com.torlario.yuoa.applet.listener;

import android.view.View;

public interface OnItemDelClickListener {
    void onClik(View view, int position);
}
