/*
 * Compound title bar that inflates its layout into itself and routes clicks on the back, left and
 * right views to one replaceable listener. Button texts and the listener are set after
 * construction. Until a listener is set, clicks do nothing, because each handler checks for null.
 */
package cn.com.torlario.yuoa.applet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 编辑页标题栏：返回、左按钮、右按钮
 */
public class AppHeadBar extends RelativeLayout {

    private TextView mLeftBtn;
    private TextView mRightBtn;
    private OnMenuBtnClickListener mListener;

    /**
     * Only this constructor is defined, so the bar can be created from XML but not with new
     * AppHeadBar(context) alone.
     */
    public AppHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's views under this RelativeLayout, and the
        // findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_app_head_bar, this, true);
        mLeftBtn = findViewById(R.id.head_bar_left);
        mRightBtn = findViewById(R.id.head_bar_right);
        findViewById(R.id.head_bar_back).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBackClick(v);
            }
        });
        mLeftBtn.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onLeftClick(v);
            }
        });
        mRightBtn.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRightClick(v);
            }
        });
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setOnMenuClickListener(OnMenuBtnClickListener listener) {
        mListener = listener;
    }

    /**
     * 按钮点击回调，子类按需重写
     */
    public static class OnMenuBtnClickListener {
        public void onRightClick(View v) {
        }

        public void onLeftClick(View v) {
        }

        public void onBackClick(View v) {
        }
    }
}
