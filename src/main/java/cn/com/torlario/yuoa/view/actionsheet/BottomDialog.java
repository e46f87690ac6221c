/*
 * Wraps a bottom-anchored, full-width Dialog holding three text items and a cancel button.
 * builder() must run first, since every other method uses the dialog or items it creates. The
 * setters return this for chaining, and show() displays the dialog. An item click reports the
 * item's index and current text to the listener but does not dismiss the dialog; the cancel button
 * calls dismiss().
 */
package cn.com.torlario.yuoa.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 底部菜单：最多三个菜单项（标题为空则隐藏）和“取消”
 */
public class BottomDialog {

    private final Context context;
    private Dialog dialog;
    private TextView[] items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int menuIndex, String menuName);
    }

    public BottomDialog(Context context) {
        this.context = context;
    }

    public BottomDialog builder() {
        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(R.layout.view_bottom_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Array position becomes the menuIndex passed to the listener, so the three ids must stay
        // in this order.
        items = new TextView[]{dialog.findViewById(R.id.bottom_item1), dialog.findViewById(R.id.bottom_item2),
                dialog.findViewById(R.id.bottom_item3)};
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            // The listener field is read at click time, so setOnItemClickListener works whether it
            // is called before or after builder().
            items[i].setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(index, items[index].getText().toString());
                }
            });
        }
        dialog.findViewById(R.id.bottom_cancel).setOnClickListener(v -> dismiss());
        return this;
    }

    public BottomDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public BottomDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BottomDialog setItemsTitle(String title1, String title2, String title3) {
        String[] titles = {title1, title2, title3};
        for (int i = 0; i < items.length; i++) {
            items[i].setText(titles[i]);
            // A null or empty title hides its item. For example, ("Camera", "Album", null) shows
            // two items and drops the third.
            items[i].setVisibility(TextUtils.isEmpty(titles[i]) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public BottomDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
