/*
 * Builds a themed alert dialog from a fixed layout. Builder setters only record values in one
 * AlertParams. create() makes a dialog and has AlertParams.apply fill the layout's icon, title,
 * close button, content, buttons and size from those values. The same AlertParams stays attached
 * as the click handler for the positive, negative and close views. On a click it calls the
 * matching listener, then dismisses the dialog unless dismissal was blocked. Listeners and the
 * prevent-dismiss flag are read at click time, so Builder calls made after create() still change
 * them for that dialog.
 */
package com.velraria.nativeui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.velraria.nativeui.R;

/**
 * Constructors are package-private, so code outside this package gets instances only from
 * Builder.create() or show().
 */
public class YuAlertDialog extends Dialog {

    /**
     * Defaults to the library's own dialog theme.
     */
    YuAlertDialog(@NonNull Context context) {
        this(context, R.style.Theme_YU_Dialog);
    }

    YuAlertDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    /**
     * Theme 0 makes Dialog fall back to the context's default dialog theme rather than the library
     * theme the one-argument constructor uses; cancelable and the cancel listener are then applied
     * to the new dialog.
     */
    YuAlertDialog(@NonNull Context context, boolean cancelable,
            @Nullable OnCancelListener cancelListener) {
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public static class Builder {

        /**
         * Every setter writes here and create() hands it to apply(), so all dialogs from one
         * Builder share this object, including its click handling.
         */
        private AlertParams mParams;

        public Builder(Context context) {
            mParams = new AlertParams(context);
        }

        /**
         * 设置标题
         *
         * @param title 标题--CharSequence
         * @return
         */
        public Builder setTitle(CharSequence title) {
            mParams.mTitle = title;
            return this;
        }

        /**
         * 设置标题
         *
         * @param titleId 资源ID
         * @return
         */
        public Builder setTitle(@StringRes int titleId) {
            // String resources are resolved at once through the builder's context, not at apply
            // time.
            mParams.mTitle = mParams.mContext.getText(titleId);
            return this;
        }

        /**
         * 设置内容
         *
         * @param message 内容CharSequence
         * @return
         */
        public Builder setMessage(CharSequence message) {
            mParams.mMessage = message;
            return this;
        }

        /**
         * 设置内容
         *
         * @param messageId 资源ID
         * @return
         */
        public Builder setMessage(@StringRes int messageId) {
            mParams.mMessage = mParams.mContext.getText(messageId);
            return this;
        }

        /**
         * 设置自定义View
         *
         * @param view 自定义View
         * @return
         */
        public Builder setView(View view) {
            // Setting mViewResId to 0 instead of null still sends apply() down the custom-view
            // path, where the non-null view is used and the id is ignored.
            mParams.mView = view;
            mParams.mViewResId = 0;
            return this;
        }

        /***
         * 设置自定义view
         * @param viewId xml资源ID
         * @return
         */
        public Builder setView(@LayoutRes int viewId) {
            // Clearing mView makes applyView() inflate this layout id instead.
            mParams.mView = null;
            mParams.mViewResId = viewId;
            return this;
        }

        /***
         * 设置确定按钮文本和点击事件
         * @param textId 按钮text资源Id
         * @param listener 点击事件
         * @return
         */
        public Builder setPositiveButton(@StringRes int textId,
                DialogInterface.OnClickListener listener) {
            // Resolves the text now and delegates, so both overloads end in the same two fields.
            return setPositiveButton(mParams.mContext.getText(textId), listener);
        }

        /****
         * 设置确定按钮文本和点击事件
         * @param text 文本
         * @param listener 点击事件
         * @return
         */
        public Builder setPositiveButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            mParams.mPositiveButtonText = text;
            mParams.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * 设置取消按钮文本和点击事件
         *
         * @param textId   资源文本ID
         * @param listener 点击事件
         */
        public Builder setNegativeButton(@StringRes int textId,
                DialogInterface.OnClickListener listener) {
            return setNegativeButton(mParams.mContext.getText(textId), listener);
        }

        /**
         * 设置取消按钮文本和点击事件
         *
         * @param text     文本
         * @param listener 点击事件
         */
        public Builder setNegativeButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            mParams.mNegativeButtonText = text;
            mParams.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * 设置x关闭的显示与隐藏
         *
         * @param enable true,显示；false，透明不可点击
         * @return
         */
        public Builder setCloseButtonEnable(boolean enable) {
            mParams.mCloseButtonEnable = enable;
            return this;
        }

        /**
         * 设置是否阻止弹出框的销毁，当设置为true,只能通过自定义关闭
         *
         * @param enable
         * @return
         */
        public Builder setPreventDismiss(boolean enable) {
            // Read in AlertParams.onClick, so it also covers the close button, not only the
            // positive and negative buttons.
            mParams.mPreventDismiss = enable;
            return this;
        }

        /**
         * 设置icon
         *
         * @param iconId 资源ID
         * @return
         */
        public Builder setIcon(@DrawableRes int iconId) {
            // Only used when no Drawable is set; a Drawable from setIcon(Drawable) wins whichever
            // setter is called first.
            mParams.mIconRes = iconId;
            return this;
        }

        /***
         * 设置icon
         * @param icon Drawable
         * @return
         */
        public Builder setIcon(Drawable icon) {
            mParams.mIcon = icon;
            return this;
        }

        /**
         * 设置根布局的宽高
         *
         * @param width  宽，单位是px
         * @param height 高，单位是px
         * @return
         */
        public Builder setLayout(int width, int height) {
            // Only used when both values are non-zero; if either is 0, apply() ignores both and
            // falls back to a screen-based default width.
            mParams.mRootLayoutWidth = width;
            mParams.mRootLayoutHeight = height;
            return this;
        }

        /**
         * Same as create() followed by Dialog.show().
         */
        public YuAlertDialog show() {
            YuAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public YuAlertDialog create() {
            // Uses the one-argument constructor, so the library theme applies.
            YuAlertDialog dialog = new YuAlertDialog(mParams.mContext);
            mParams.apply(dialog);
            return dialog;
        }
    }


    /**
     * 保存弹窗参数，并统一处理弹窗内控件的点击事件
     */
    private static class AlertParams implements View.OnClickListener {
        /**
         * Fractions of the screen used by default sizing: the width is always 80% when no size is
         * set, while the height is capped at 80% only when the content would be taller than the
         * screen.
         */
        private static final float WIDTH_PERCENT = 0.8f;
        private static final float HEIGHT_PERCENT = 0.8f;
        //上下文参数
        private Context mContext;
        //布局加载器
        private LayoutInflater mInflater;
        //Icon
        private Drawable mIcon;
        //Icon资源ID
        private int mIconRes;
        //标题
        private CharSequence mTitle;
        //内容
        private CharSequence mMessage;
        //自定义布局
        private View mView;
        //自定义view布局文件资源ID
        private Integer mViewResId;
        //确认按钮
        private CharSequence mPositiveButtonText;
        //取消按钮
        private CharSequence mNegativeButtonText;
        //关闭按钮
        private boolean mCloseButtonEnable;
        //阻止弹窗的销毁
        private boolean mPreventDismiss;
        //确认事件
        private DialogInterface.OnClickListener mPositiveButtonListener;
        //取消事件
        private DialogInterface.OnClickListener mNegativeButtonListener;
        //记录弹窗
        private YuAlertDialog mDialog;
        //自定义根布局的宽高px
        private int mRootLayoutWidth;
        /**
         * Both stay 0 until setLayout() is called, and 0 selects the default sizing in apply().
         */
        private int mRootLayoutHeight;

        /**
         * 构造方法实例化布局加载器
         *
         * @param context
         */
        public AlertParams(Context context) {
            this.mContext = context;
            // The inflater is bound to the builder's context and is used only for custom layout
            // ids.
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * 组装
         *
         * @param dialog
         */
        public void apply(YuAlertDialog dialog) {
            // Kept for onClick(), which reports and dismisses this dialog; a later apply() on the
            // same params replaces it.
            mDialog = dialog;
            // The views looked up below come from this layout, and each findViewById call relies
            // on the id existing in it.
            dialog.setContentView(R.layout.yu_layout_dialog);
            //icon
            if (mIcon == null && mIconRes > 0) mIcon = mContext.getResources().getDrawable(mIconRes);
            // A null icon is set and then hidden with GONE, so no space is kept for it.
            ImageView iconView = dialog.findViewById(android.R.id.icon);
            iconView.setImageDrawable(mIcon);
            iconView.setVisibility(mIcon != null ? View.VISIBLE : View.GONE);
            //title
            TextView titleView = dialog.findViewById(android.R.id.title);
            titleView.setText(mTitle);
            // A null or empty title collapses the title view.
            boolean showTitle = !TextUtils.isEmpty(mTitle);
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            //close
            View view = dialog.findViewById(R.id.close);
            view.setOnClickListener(this);
            // INVISIBLE rather than GONE hides the close button but keeps its space in the layout;
            // its listener is attached either way.
            view.setVisibility(mCloseButtonEnable ? View.VISIBLE : View.INVISIBLE);
            //内容
            ViewStub viewStub = dialog.findViewById(R.id.dialogContent);
            // A custom view takes precedence over a message; with neither, the ViewStub is left
            // uninflated and takes no space.
            if (mView != null || mViewResId != null) applyView(viewStub);
            else if (mMessage != null) applyMessage(viewStub);
            //buttons
            LinearLayout buttons = dialog.findViewById(R.id.buttons);
            Button positiveButton = buttons.findViewById(R.id.positive);
            positiveButton.setText(mPositiveButtonText);
            positiveButton.setOnClickListener(this);
            // Button text is set even when empty, and visibility alone decides whether each button
            // shows.
            positiveButton.setVisibility(TextUtils.isEmpty(mPositiveButtonText) ? View.GONE : View.VISIBLE);
            Button negativeButton = buttons.findViewById(R.id.negative);
            negativeButton.setText(mNegativeButtonText);
            negativeButton.setOnClickListener(this);
            negativeButton.setVisibility(TextUtils.isEmpty(mNegativeButtonText) ? View.GONE : View.VISIBLE);
            // Counts the visible buttons: 0 hides the whole bar, 1 hides the divider, and 2 shows
            // both buttons with the divider.
            int num = (negativeButton.getVisibility() == View.VISIBLE ? 1 : 0)
                    + (positiveButton.getVisibility() == View.VISIBLE ? 1 : 0);
            buttons.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
            if (num < 2)
                buttons.findViewById(R.id.btnDivider).setVisibility(View.GONE);
            //重置最外层的宽高
            View rootView = dialog.findViewById(R.id.dialog);
            // A custom size is used only when both dimensions are set; for example, setLayout(600,
            // 0) falls through to the default branch.
            if (mRootLayoutHeight == 0 || mRootLayoutWidth == 0) {
                int height = dialog.getContext().getResources().getDisplayMetrics().heightPixels;
                int width = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
                // Example: on a 1080x1920 px screen the default width is 864 px.
                int defWidth = (int) (width * WIDTH_PERCENT);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                params.width = defWidth;
                // Measures at the fixed width with a very large AT_MOST height, so the content
                // reports its natural height before the dialog is shown.
                rootView.measure(View.MeasureSpec.makeMeasureSpec(defWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1 << 29, View.MeasureSpec.AT_MOST));
                // Continuing the example, a measured height of 2000 px exceeds 1920, so the height
                // becomes 1536 px; at 1200 px the layout's own height is kept.
                int h = rootView.getMeasuredHeight();
                if (h > height)
                    params.height = (int) (height * HEIGHT_PERCENT);
            } else {
                // Explicit sizes are in pixels and replace both layout dimensions without
                // measuring.
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                params.height = mRootLayoutHeight;
                params.width = mRootLayoutWidth;
            }
        }

        private void applyView(ViewStub viewStub) {
            View view = mView;
            // A custom layout is inflated without a parent, so it takes the stub's layout params
            // below instead of params from its own root.
            if (view == null) view = mInflater.inflate(mViewResId, null, false);
            ViewGroup.LayoutParams params = viewStub.getLayoutParams();
            ViewGroup parent = (ViewGroup) viewStub.getParent();
            // Removing the stub and inserting the view at the stub's index keeps the content in
            // the same position among its siblings.
            int index = parent.indexOfChild(viewStub);
            parent.removeView(viewStub);
            parent.addView(view, index, params);
        }

        private void applyMessage(ViewStub viewStub) {
            // The message layout's root must be a TextView, because inflate() returns that root
            // and it is cast directly.
            viewStub.setLayoutResource(R.layout.yu_layout_dialog_message);
            TextView messageView = (TextView) viewStub.inflate();
            messageView.setText(mMessage);
        }

        @Override
        public void onClick(View v) {
            // The close button has no listener branch and, like the other buttons, only reaches
            // the dismiss step.
            int id = v.getId();
            if (id == R.id.positive) {
                if (mPositiveButtonListener != null)
                    mPositiveButtonListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
            } else if (id == R.id.negative) {
                if (mNegativeButtonListener != null)
                    mNegativeButtonListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
            }
            // The listener runs first, then the dialog is dismissed unless prevent-dismiss is set;
            // with it set, only code that calls dismiss on the dialog closes it.
            if (mDialog != null && !mPreventDismiss) mDialog.dismiss();
        }
    }
}
