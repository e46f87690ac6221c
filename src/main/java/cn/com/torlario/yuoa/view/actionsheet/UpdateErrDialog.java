/*
 * Collects title, message and listener through chained setters, then builder() creates, fills and
 * shows the dialog. Both buttons go through click(), which dismisses the dialog and then reports 0
 * for close or 1 for send.
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 升级失败提示框，builder() 创建并显示；“关闭”回调 onClick(0)，“发送错误报告”回调 onClick(1)
 */
public class UpdateErrDialog {

    private final Context context;
    private Dialog dialog;
    private String title;
    private String infoMsg;
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onClick(int btnIndex);
    }

    public UpdateErrDialog(Context context) {
        this.context = context;
    }

    public UpdateErrDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateErrDialog setInfoMsg(String infoMsg) {
        this.infoMsg = infoMsg;
        return this;
    }

    public UpdateErrDialog setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Title and message are copied into the views here, so setTitle and setInfoMsg must be called
     * before builder(); later calls do not change the text on screen.
     */
    public UpdateErrDialog builder() {
        dialog = new Dialog(context, R.style.InfoDialog);
        dialog.setContentView(R.layout.view_update_err_dialog);
        // Not cancelable, so the back key does not close it; only the two buttons do.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.update_err_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.update_err_msg)).setText(infoMsg);
        dialog.findViewById(R.id.update_err_close).setOnClickListener(v -> click(0));
        dialog.findViewById(R.id.update_err_send).setOnClickListener(v -> click(1));
        dialog.show();
        return this;
    }

    private void click(int btnIndex) {
        dismiss();
        if (listener != null) {
            listener.onClick(btnIndex);
        }
    }

    public void dismiss() {
        // The guard makes dismiss() a no-op before builder() has run or when the dialog is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
