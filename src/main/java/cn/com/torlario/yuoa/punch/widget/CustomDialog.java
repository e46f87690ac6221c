/*
 * Dialog with fluent setters: each sets method updates one view from the fixed layout and returns
 * this, so the calls can be chained before show. The optional note field is read back with
 * getExtInfo, which a confirm listener can call before dismissing the dialog.
 */
package cn.com.torlario.yuoa.punch.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 打卡提示框：标题、内容、可选的备注输入框、取消/确定按钮
 */
public class CustomDialog extends Dialog {
    private TextView mTitle, mMessage;
    private EditText mExt;
    private Button mCancel, mConfirm;

    public CustomDialog(Context context) {
        super(context, R.style.PunchCustomDialog);
        setContentView(R.layout.dialog_punch_custom);
        mTitle = findViewById(R.id.dialog_title);
        mMessage = findViewById(R.id.dialog_message);
        mExt = findViewById(R.id.dialog_ext);
        mCancel = findViewById(R.id.dialog_cancel);
        mConfirm = findViewById(R.id.dialog_confirm);
        // The back key and taps outside the dialog do not close it. It closes only when code in a
        // button listener dismisses it, so a listener that never calls dismiss leaves the dialog
        // open.
        setCancelable(false);
    }

    public CustomDialog setsTitle(String title) {
        mTitle.setText(title);
        // An empty or null title hides the title view instead of leaving a blank line.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog setsMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * 显示备注输入框
     */
    public CustomDialog showExtMsg(boolean show, String hint) {
        mExt.setVisibility(show ? View.VISIBLE : View.GONE);
        mExt.setHint(hint);
        return this;
    }

    public CustomDialog setsCancel(String text, View.OnClickListener listener) {
        mCancel.setText(text);
        mCancel.setOnClickListener(listener);
        return this;
    }

    public CustomDialog setsConfirm(String text, View.OnClickListener listener) {
        mConfirm.setText(text);
        mConfirm.setOnClickListener(listener);
        return this;
    }

    /**
     * 备注内容
     */
    public String getExtInfo() {
        return mExt.getText().toString().trim();
    }
}
