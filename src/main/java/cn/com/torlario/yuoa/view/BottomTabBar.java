/*
 * Builds a four-tab bar by inflating its layout into itself and wiring each tab's click to
 * switchTab with that tab's position in TAB_IDS. switchTab updates the selected state and then
 * forwards the index to the single listener. setUnReadToDoCount drives a separate badge view.
 */
package cn.com.torlario.yuoa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torlario.yuoa.R;

/**
 * 首页底部导航：0 待办（带未读角标）、1 应用、2 社区、3 我的
 */
public class BottomTabBar extends LinearLayout {

    /**
     * Order here fixes each tab's index: positions 0 through 3 are what switchTab and the listener
     * receive.
     */
    private static final int[] TAB_IDS = {R.id.tab_todo, R.id.tab_applet, R.id.tab_community, R.id.tab_mine};

    private final View[] tabs = new View[TAB_IDS.length];
    private TextView mToDoBadge;
    private OnTabBarClickListener mListener;

    public interface OnTabBarClickListener {
        void onClick(int index);
    }

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_tab_bar, this, true);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            tabs[i] = findViewById(TAB_IDS[i]);
            // Each lambda captures its own final copy of the position, because the loop variable
            // itself cannot be captured.
            tabs[i].setOnClickListener(v -> switchTab(index));
        }
        mToDoBadge = findViewById(R.id.tab_todo_badge);
    }

    public void setOnTabBarClickListener(OnTabBarClickListener listener) {
        mListener = listener;
    }

    /**
     * 选中并通知监听；社区页另开页面，不改变选中项
     */
    public void switchTab(int index) {
        // Index 2 leaves the current selection untouched, yet the listener below still fires for
        // it. Any other value selects only the matching tab, so an index outside 0-3 deselects all
        // four.
        if (index != 2) {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(i == index);
            }
        }
        if (mListener != null) {
            mListener.onClick(index);
        }
    }

    /**
     * 待办角标，0 隐藏
     */
    public void setUnReadToDoCount(int count) {
        if (count <= 0) {
            mToDoBadge.setVisibility(View.GONE);
        } else {
            // Counts above 99 are capped in the text: 5 shows "5", while 150 shows "99+".
            mToDoBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            mToDoBadge.setVisibility(View.VISIBLE);
        }
    }
}
