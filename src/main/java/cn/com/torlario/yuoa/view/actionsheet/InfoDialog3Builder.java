/*
 * Unlike the other dialogs here, build() returns a new Dialog without showing it, so the caller
 * must call show(). Each call creates a fresh dialog wired to the same listener field.
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;

import cn.com.torlario.yuoa.R;

/**
 * 检查更新超时(稍后再试)提示框；“重试”回调 onClick(1)
 */
public class InfoDialog3Builder {

    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onClick(int which);
    }

    public InfoDialog3Builder setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog build(Context context) {
        Dialog dialog = new Dialog(context, R.style.InfoDialog);
        dialog.setContentView(R.layout.view_info_dialog3);
        // Retry dismisses first, then passes 1 to the listener if one is set.
        dialog.findViewById(R.id.info3_retry).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(1);
            }
        });
        return dialog;
    }
}
