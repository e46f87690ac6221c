/*
 * A progress dialog that neither the back key nor an outside touch can close, so the code that
 * shows it must also dismiss it.
 */
package cn.com.torlario.yuoa.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 加载进度框
 */
public class LoadingDialog extends Dialog {

    private final TextView mMsg;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.view_loading_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Looked up after setContentView, because before that the dialog has no such view.
        mMsg = findViewById(R.id.loading_msg);
    }

    public LoadingDialog setMessage(String message) {
        mMsg.setText(message);
        return this;
    }
}
