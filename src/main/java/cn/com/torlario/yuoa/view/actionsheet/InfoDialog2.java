/*
 * builder() creates and shows the dialog at once. Its cancel button only dismisses, while confirm
 * dismisses and then reports 1 to the listener.
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;

import cn.com.torlario.yuoa.R;

/**
 * 开启指纹登录提示框，builder() 创建并显示；“开启”回调 onClick(1)
 */
public class InfoDialog2 {

    private final Context context;
    private Dialog dialog;
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onClick(int which);
    }

    public InfoDialog2(Context context) {
        this.context = context;
    }

    public InfoDialog2 builder() {
        dialog = new Dialog(context, R.style.InfoDialog);
        dialog.setContentView(R.layout.view_info_dialog2);
        dialog.findViewById(R.id.info2_cancel).setOnClickListener(v -> dialog.dismiss());
        // The listener is read when confirm is tapped, so chaining setOnMenuClickListener after
        // builder() still takes effect.
        dialog.findViewById(R.id.info2_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(1);
            }
        });
        dialog.show();
        return this;
    }

    public InfoDialog2 setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        return this;
    }
}
