/*
 * Lays out one content child with a header above it and a footer below it, all shifted by a single
 * offset, and turns vertical drags at the content's edges into that offset. onInterceptTouchEvent
 * decides when a drag belongs to this layout. onTouchEvent then moves the offset and tells the
 * header or footer whether a release would trigger. On release the layout either parks at the
 * header or footer height or snaps back to 0. While refreshing or loading, touches pass to the
 * content until setRefreshing(false) ends both states. Subclasses supply the header and footer
 * through setHeadView and setFootView.
 */
package com.lornenor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lornenor.contract.FootContract;
import com.lornenor.contract.HeadContract;

/**
 * 下拉刷新 / 上拉加载容器：包住一个可滚动的子 View，头部实现 HeadContract，底部实现 FootContract。
 * 内容到顶后继续下拉露出头部，拉过头部高度松手即刷新；到底后上拉露出底部（需开启加载更多）。
 */
public abstract class BaseRefreshLayout extends ViewGroup {

    /**
     * Cached first child that is neither the header nor the footer; see getTarget.
     */
    private View mTarget;
    private View mHeadView;
    private View mFootView;
    private HeadContract mHead;
    private FootContract mFoot;

    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mEnableLoadMore = true;

    /**
     * Minimum travel in pixels before a move counts as a drag.
     */
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /** >0 下拉距离，<0 上拉距离 */
    private int mOffset;
    /**
     * Shared by header and footer. It is true once the current pull or push has passed that view's
     * height, meaning a release would trigger.
     */
    private boolean mPullEnable;

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The intersection bound lets one object serve both as the laid-out view and as the callback
     * target.
     */
    protected <H extends View & HeadContract> void setHeadView(H head) {
        mHeadView = head;
        mHead = head;
        addView(head);
    }

    protected <F extends View & FootContract> void setFootView(F foot) {
        mFootView = foot;
        mFoot = foot;
        addView(foot);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
    }

    /**
     * 设置刷新状态；true 时停在头部高度并回调刷新，false 时收起
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // Repeated true calls are ignored, so the callbacks fire once per refresh.
            if (mRefreshing) {
                return;
            }
            mRefreshing = true;
            // Parks the layout with the header fully shown. Before the first measure pass the
            // header's measured height is 0, so the offset stays at 0.
            moveTo(mHeadView.getMeasuredHeight());
            mHead.onRefresh();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else if (mRefreshing || mLoading) {
            mRefreshing = false;
            mLoading = false;
            mHead.onPullEnable(false);
            mFoot.onPushEnable(false);
            moveTo(0);
        }
    }

    private View getTarget() {
        if (mTarget == null) {
            // Header and footer are excluded by identity, so the target is the first other child,
            // found once and then cached.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeadView && child != mFootView) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content fills the padded area exactly. Header and footer get the full width and
            // their own natural height.
            if (child == getTarget()) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // All three children shift by mOffset: the header ends where the content starts, and the
        // footer starts where the content ends. With mOffset 100 and an 80 px header, the header
        // spans paddingTop+20 to paddingTop+100.
        int top = getPaddingTop() + mOffset;
        View target = getTarget();
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (mHeadView != null) {
            mHeadView.layout(left, top - mHeadView.getMeasuredHeight(), left + mHeadView.getMeasuredWidth(), top);
        }
        if (mFootView != null && target != null) {
            int bottom = top + target.getMeasuredHeight();
            mFootView.layout(left, bottom, left + mFootView.getMeasuredWidth(), bottom + mFootView.getMeasuredHeight());
        }
    }

    /**
     * Offset changes take effect through a new layout pass rather than by moving the views
     * directly.
     */
    private void moveTo(int offset) {
        mOffset = offset;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // There is no interception while refreshing or loading, or when there is no content child,
        // so the content keeps handling touches.
        if (target == null || mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Pulling down counts only when the content cannot scroll further up. Pushing up
                // counts only when load-more is enabled and the content cannot scroll further
                // down.
                if (dy > mTouchSlop && !target.canScrollVertically(-1)) {
                    mDragging = true;
                } else if (dy < -mTouchSlop && mEnableLoadMore && !target.canScrollVertically(1)) {
                    mDragging = true;
                }
                mLastY = ev.getY();
                break;
            default:
                mDragging = false;
                break;
        }
        // Once this returns true, the rest of the gesture arrives in onTouchEvent, and mDownY
        // still holds the position of the original down event.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are declined while refreshing or loading, so the parked offset is left alone.
        if (mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                // Claims the down event so that the move and up events follow when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // 阻尼：手指移动距离的一半
                int offset = (int) ((ev.getY() - mDownY) / 2);
                // Upward travel is clamped to 0 when load-more is off. A finger 200 px below
                // mDownY gives offset 100; 200 px above gives -100, or 0 with load-more disabled.
                if (offset < 0 && !mEnableLoadMore) {
                    offset = 0;
                }
                // Remembers whether the previous offset was a pull, so crossing from pull to push
                // can clear the shared flag first.
                boolean wasPull = mOffset >= 0;
                moveTo(offset);
                if (offset >= 0) {
                    setPullEnable(mHead, offset >= mHeadView.getMeasuredHeight());
                } else {
                    if (wasPull) {
                        // Clears the header's ready state. Without this, mPullEnable could still
                        // be true from the pull, and the footer check below would see no change.
                        setPullEnable(mHead, false);
                    }
                    if (mFoot != null) {
                        // Passing null routes the change to the footer. With a 60 px footer, an
                        // offset of -60 or lower makes a release start loading.
                        setPullEnable(null, -offset >= mFootView.getMeasuredHeight());
                    }
                }
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The flag is read and reset before acting, so the next gesture starts from
                // not-ready.
                boolean enable = mPullEnable;
                mPullEnable = false;
                if (mOffset > 0 && enable) {
                    setRefreshing(true);
                } else if (mOffset < 0 && enable) {
                    // Load-more parks at the footer height and notifies only the footer;
                    // mRefreshListener is not called for it.
                    mLoading = true;
                    moveTo(-mFootView.getMeasuredHeight());
                    mFoot.onLoadMore();
                } else {
                    // Released short of the threshold, or at offset 0: snap back.
                    moveTo(0);
                }
                return true;
            default:
                return false;
        }
    }

    private void setPullEnable(HeadContract head, boolean enable) {
        // Callbacks fire only when the shared flag changes, not on every move.
        if (mPullEnable == enable) {
            return;
        }
        mPullEnable = enable;
        if (head != null) {
            head.onPullEnable(enable);
        } else {
            mFoot.onPushEnable(enable);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
