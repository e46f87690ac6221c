/*
 * Builds a dialog anchored to the bottom of the screen from settings gathered by chained setters,
 * and creates it anew on the UI thread each time show runs. Items are inflated in array order, and
 * each reports its index. The cancel button, the back key and an outside touch all go through the
 * dialog's cancel listener. Choosing an item first removes that listener and then dismisses, so
 * only the item callback fires.
 */
package com.velraria.nativeui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velraria.nativeui.R;

/**
 * 底部选择弹框（iOS 风格）：标题、若干选项和取消按钮。
 * 点击选项回调 onitemClick，点击取消或返回键/点击外部回调 onCancelClick。
 */
public class ActionSheet {

    public interface ItemClikListener {
        void onitemClick(ActionSheet actionSheet, int index);
    }

    public interface CancelListener {
        void onCancelClick(ActionSheet actionSheet);
    }

    private final Activity mActivity;
    private String mTitle;
    private int mTheme = R.style.ActionSheetStyleIOS7;
    /**
     * Starts empty, so a sheet with no items still builds and shows only the title and the cancel
     * button.
     */
    private String[] mItemTexts = new String[0];
    private String mCancelText;
    private ItemClikListener mItemClickListener;
    private CancelListener mCancelListener;
    /**
     * Set only on the UI thread inside show, so it stays null until the posted task has run.
     */
    private Dialog mDialog;

    private ActionSheet(Activity activity) {
        this.mActivity = activity;
    }

    public static ActionSheet init(Activity activity) {
        return new ActionSheet(activity);
    }

    public ActionSheet setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public ActionSheet setTheme(int theme) {
        this.mTheme = theme;
        return this;
    }

    public ActionSheet setItemTexts(String... itemTexts) {
        this.mItemTexts = itemTexts;
        return this;
    }

    public ActionSheet setItemClickListener(ItemClikListener listener) {
        this.mItemClickListener = listener;
        return this;
    }

    public ActionSheet setCancelText(String cancelText, CancelListener listener) {
        this.mCancelText = cancelText;
        this.mCancelListener = listener;
        return this;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * 可在任意线程调用，弹框在 UI 线程创建并显示
     */
    public void show() {
        // Returns before the dialog exists, so getDialog called right after show may still give
        // null or an earlier dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog, and no callback is ever invoked.
                if (mActivity.isFinishing()) {
                    return;
                }
                // Each show builds a new dialog and overwrites this reference, so dismiss only
                // reaches the most recent one.
                mDialog = createDialog();
                mDialog.show();
            }
        });
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(mActivity, mTheme);
        dialog.setContentView(R.layout.nativeui_action_sheet);
        TextView titleView = dialog.findViewById(R.id.actionSheetTitle);
        // An empty or null title hides the title view entirely.
        if (TextUtils.isEmpty(mTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(mTitle);
        }
        LinearLayout items = dialog.findViewById(R.id.actionSheetItems);
        for (int i = 0; i < mItemTexts.length; i++) {
            final int index = i;
            TextView item = (TextView) View.inflate(mActivity, R.layout.nativeui_action_sheet_item, null);
            item.setText(mItemTexts[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the cancel listener removed first, a later cancel of this dialog
                    // reports nothing once an item has been chosen.
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onitemClick(ActionSheet.this, index);
                    }
                }
            });
            items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView cancelView = dialog.findViewById(R.id.actionSheetCancel);
        // Without cancel text, the layout's own text is kept.
        if (!TextUtils.isEmpty(mCancelText)) {
            cancelView.setText(mCancelText);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel, not dismiss, so the button takes the same cancel-listener path as
                // the back key.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mCancelListener != null) {
                    mCancelListener.onCancelClick(ActionSheet.this);
                }
            }
        });
        // Puts the window at the bottom of the screen at full width.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
