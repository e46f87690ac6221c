/*
 * Supplies text-only header and footer views to BaseRefreshLayout. Their labels follow the
 * callbacks: an idle hint, a release hint once past the threshold, and an in-progress label during
 * a refresh or load.
 */
package com.lornenor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lornenor.contract.FootContract;
import com.lornenor.contract.HeadContract;

/**
 * 带文字头部/底部的刷新布局
 */
public class DaisyRefreshLayout extends BaseRefreshLayout {

    public DaisyRefreshLayout(Context context) {
        this(context, null);
    }

    public DaisyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both views must be installed here, because the base class calls the header and the
        // footer when a refresh or load ends.
        setHeadView(new HeadView(context));
        setFootView(new FootView(context));
    }

    private static TextView styled(TextView view, String text) {
        // Converts 16 dp to pixels for the current screen, for example 32 px at density 2.0, and
        // uses it on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, view.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    static class HeadView extends TextView implements HeadContract {
        HeadView(Context context) {
            super(context);
            styled(this, "下拉刷新");
        }

        @Override
        public void onRefresh() {
            setText("正在刷新...");
        }

        @Override
        public void onPullEnable(boolean enable) {
            // setRefreshing(false) calls this with false, which restores the idle label after a
            // refresh.
            setText(enable ? "松开刷新" : "下拉刷新");
        }
    }

    static class FootView extends TextView implements FootContract {
        FootView(Context context) {
            super(context);
            styled(this, "上拉加载");
        }

        @Override
        public void onLoadMore() {
            setText("正在加载...");
        }

        @Override
        public void onPushEnable(boolean enable) {
            setText(enable ? "松开加载" : "上拉加载");
        }
    }
}
