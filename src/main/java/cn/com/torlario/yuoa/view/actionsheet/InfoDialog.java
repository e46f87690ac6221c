/*
 * Creates and immediately shows a dialog from a fixed layout whose OK button dismisses it. There
 * is no callback, and builder() is the only method that uses the stored context.
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;

import cn.com.torlario.yuoa.R;

/**
 * 忘记密码说明弹框，builder() 创建并显示
 */
public class InfoDialog {

    private final Context context;
    private Dialog dialog;

    public InfoDialog(Context context) {
        this.context = context;
    }

    public InfoDialog builder() {
        dialog = new Dialog(context, R.style.InfoDialog);
        dialog.setContentView(R.layout.view_info_dialog);
        dialog.findViewById(R.id.info_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return this;
    }
}
