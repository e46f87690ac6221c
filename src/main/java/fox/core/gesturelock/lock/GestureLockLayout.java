/*
 * Custom ViewGroup that lays out an N×N square grid of dot views and records which dots a finger
 * crosses. onTouchEvent adds dots to mChoose through chooseAt and redraws the connecting lines in
 * dispatchDraw. On finger-up, onDrawEnd checks the dot count and the number of direction changes,
 * then reports through the listener for the current mode. Reset mode treats a drawing as the first
 * entry while mAnswer is empty, and otherwise compares it with mAnswer. Only setAnswer fills
 * mAnswer, so the listener must call it after the first drawing. mLockViews and the child views
 * share one index order, so index i is always dot number i+1.
 */
package fox.core.gesturelock.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import fox.core.gesturelock.R;

/**
 * 手势锁布局：N×N 个点（ILockView），手指划过的点按顺序记录，点的编号从 1 开始（左上角为 1，按行递增）。
 * 模式 0：设置手势，绘制两次并比较；模式 2：自定义，每次绘制完成都回调。
 */
public class GestureLockLayout extends ViewGroup {

    /**
     * 设置（重置）手势模式
     */
    public static final int RESET_MODE = 0;
    /**
     * 自定义手势模式
     */
    public static final int CUSTOM_MODE = 2;

    /**
     * Defaults are a 3×3 grid, at least 4 dots per drawing and no required turns.
     */
    private int mDotCount = 3;
    private int mMinCount = 4;
    private int mMinBreak = 0;
    private int mMode = RESET_MODE;
    private boolean isHidePath = false;

    /**
     * 设置模式下第一次绘制的答案
     */
    private List<Integer> mAnswer = new ArrayList<>();
    /**
     * 本次绘制依次连接的点的编号
     */
    private final List<Integer> mChoose = new ArrayList<>();
    /**
     * Parallel to the child views: setDotCount adds both in the same order.
     */
    private final List<ILockView> mLockViews = new ArrayList<>();

    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch position, used to draw the trailing line from the last chosen dot to the finger.
     */
    private float mLastX;
    private float mLastY;
    private boolean isTouching = false;

    private OnLockResetListener mOnLockResetListener;
    private OnLockCustomListener mOnLockCustomListener;

    public GestureLockLayout(Context context) {
        this(context, null);
    }

    public GestureLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(ConvertUtils.dp2px(context, 3));
        mPathPaint.setColor(ContextCompat.getColor(context, R.color.color_gesture_touch_inner_circle_finger));
        // Builds the default 3×3 dots so the layout works before any setter runs.
        setDotCount(mDotCount);
    }

    public int getDotCount() {
        return mDotCount;
    }

    /**
     * 设置每行（列）点的数量，重新生成 N×N 个点
     */
    public void setDotCount(int dotCount) {
        // Rebuilds the whole grid; for example, 4 gives 16 dots numbered 1 to 16. Each new dot
        // takes the current hide-path flag. The reset clears a selection that could point at
        // removed dots.
        mDotCount = dotCount;
        removeAllViews();
        mLockViews.clear();
        for (int i = 0; i < dotCount * dotCount; i++) {
            NudeLockView lockView = new NudeLockView(getContext());
            lockView.setIsHidePath(isHidePath);
            mLockViews.add(lockView);
            addView(lockView.getView());
        }
        resetGesture();
    }

    public int getMinCount() {
        return mMinCount;
    }

    public void setMinCount(int minCount) {
        mMinCount = minCount;
    }

    public int getMinBreak() {
        return mMinBreak;
    }

    public void setMinBreak(int minBreak) {
        mMinBreak = minBreak;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public List<Integer> getAnswer() {
        return mAnswer;
    }

    public void setAnswer(List<Integer> answer) {
        // The list is copied so later changes by the caller do not affect it. Null or empty puts
        // reset mode back to expecting a first drawing.
        mAnswer = answer == null ? new ArrayList<Integer>() : new ArrayList<>(answer);
    }

    /**
     * 隐藏轨迹：不画连线，点也不显示选中状态
     */
    public void setIsHidePath(boolean isHidePath) {
        // Dots built later by setDotCount pick up the flag as well.
        this.isHidePath = isHidePath;
        for (ILockView lockView : mLockViews) {
            if (lockView instanceof NudeLockView) {
                ((NudeLockView) lockView).setIsHidePath(isHidePath);
            }
        }
        invalidate();
    }

    public void setOnLockResetListener(OnLockResetListener listener) {
        mOnLockResetListener = listener;
    }

    public void setOnLockCustomListener(OnLockCustomListener listener) {
        mOnLockCustomListener = listener;
    }

    /**
     * 清除本次绘制（保留设置模式下的第一次答案）
     */
    public void resetGesture() {
        // Clears only the current drawing; mAnswer is kept for the second entry in reset mode.
        mChoose.clear();
        isTouching = false;
        for (ILockView lockView : mLockViews) {
            lockView.onNoFinger();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid is a square of the smaller dimension. If one dimension is 0, the other is used.
        // For example, 1080×1500 gives a 1080 square with 360-pixel cells.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        int cell = mDotCount > 0 ? size / mDotCount : 0;
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDotCount <= 0) {
            return;
        }
        // Cells come from the laid-out width with integer division. With 1000 pixels and 3 dots,
        // each cell is 333 and 1 pixel stays empty.
        int cell = (r - l) / mDotCount;
        for (int i = 0; i < getChildCount(); i++) {
            // Dots fill row by row; with N=3, child 5 sits in row 1, column 2, which is dot 6.
            int row = i / mDotCount;
            int column = i % mDotCount;
            getChildAt(i).layout(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN discards the previous drawing; MOVE extends it only after a DOWN; UP or
        // CANCEL ends it once.
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetGesture();
                isTouching = true;
                chooseAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouching) {
                    chooseAt(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTouching) {
                    isTouching = false;
                    invalidate();
                    onDrawEnd();
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true keeps this view receiving the rest of the touch sequence.
        return true;
    }

    /**
     * 手指所在位置落在某个点的圆内时选中该点（每个点只选一次）
     */
    private void chooseAt(float x, float y) {
        // A dot is hit within a radius of one third of its cell width; a 300-pixel cell gives a
        // 100-pixel radius. At most one new dot is added per touch event, and a dot already chosen
        // is skipped, so each number appears once.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float cx = (child.getLeft() + child.getRight()) / 2f;
            float cy = (child.getTop() + child.getBottom()) / 2f;
            float radius = child.getWidth() / 3f;
            int number = i + 1;
            if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius && !mChoose.contains(number)) {
                mChoose.add(number);
                mLockViews.get(i).onFingerTouch();
                return;
            }
        }
    }

    /**
     * 拐点数：连线方向改变的次数
     */
    private int getBreakCount(List<Integer> choose) {
        // Each step's direction is reduced by the gcd, so 1→3 (dx 2) counts as the same direction
        // as 1→2 (dx 1). On a 3×3 grid, the path 1,2,3,6,9 has steps (1,0),(1,0),(0,1),(0,1),
        // giving 1 turn. The path 1,5,9 gives 0.
        int count = 0;
        int lastDx = 0;
        int lastDy = 0;
        for (int i = 1; i < choose.size(); i++) {
            int from = choose.get(i - 1) - 1;
            int to = choose.get(i) - 1;
            int dx = to % mDotCount - from % mDotCount;
            int dy = to / mDotCount - from / mDotCount;
            int gcd = gcd(Math.abs(dx), Math.abs(dy));
            dx /= gcd;
            dy /= gcd;
            if (i > 1 && (dx != lastDx || dy != lastDy)) {
                count++;
            }
            lastDx = dx;
            lastDy = dy;
        }
        return count;
    }

    /**
     * Euclid's algorithm; gcd(2,0) is 2. A zero result is raised to 1, so the division above never
     * divides by zero.
     */
    private static int gcd(int a, int b) {
        return b == 0 ? Math.max(a, 1) : gcd(b, a % b);
    }

    /**
     * A touch that chose no dot ends silently. The copy passed to listeners is not changed when
     * resetGesture later clears mChoose.
     */
    private void onDrawEnd() {
        if (mChoose.isEmpty()) {
            return;
        }
        List<Integer> choose = new ArrayList<>(mChoose);
        // The dot count is checked before turns; either failure marks the dots unmatched and
        // reports only to the current mode's listener.
        if (choose.size() < mMinCount) {
            showResult(false);
            if (mMode == CUSTOM_MODE && mOnLockCustomListener != null) {
                mOnLockCustomListener.onConnectCountUnmatched(choose.size(), mMinCount);
            } else if (mMode == RESET_MODE && mOnLockResetListener != null) {
                mOnLockResetListener.onConnectCountUnmatched(choose.size(), mMinCount);
            }
            return;
        }
        int breakCount = getBreakCount(choose);
        if (breakCount < mMinBreak) {
            showResult(false);
            if (mMode == CUSTOM_MODE && mOnLockCustomListener != null) {
                mOnLockCustomListener.onBreakNotEnough(breakCount, mMinBreak);
            } else if (mMode == RESET_MODE && mOnLockResetListener != null) {
                mOnLockResetListener.onBreakNotEnough(breakCount, mMinBreak);
            }
            return;
        }
        if (mMode == CUSTOM_MODE) {
            showResult(true);
            if (mOnLockCustomListener != null) {
                mOnLockCustomListener.onDrawFinish(choose);
            }
        } else if (mMode == RESET_MODE) {
            if (mAnswer.isEmpty()) {
                showResult(true);
                if (mOnLockResetListener != null) {
                    mOnLockResetListener.onFirstPasswordFinished(choose);
                }
            } else {
                // List equality is order-sensitive, so 1,2,3 does not match 3,2,1.
                boolean matched = mAnswer.equals(choose);
                showResult(matched);
                if (mOnLockResetListener != null) {
                    mOnLockResetListener.onSetPasswordFinished(matched, choose);
                }
            }
        }
    }

    /**
     * Dot numbers start at 1, so number-1 is the view index.
     */
    private void showResult(boolean matched) {
        for (Integer number : mChoose) {
            ILockView lockView = mLockViews.get(number - 1);
            if (matched) {
                lockView.onFingerUpMatched();
            } else {
                lockView.onFingerUpUnmatched();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isHidePath || mChoose.isEmpty()) {
            return;
        }
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < mChoose.size(); i++) {
            View child = getChildAt(mChoose.get(i) - 1);
            float cx = (child.getLeft() + child.getRight()) / 2f;
            float cy = (child.getTop() + child.getBottom()) / 2f;
            if (i > 0) {
                canvas.drawLine(lastX, lastY, cx, cy, mPathPaint);
            }
            lastX = cx;
            lastY = cy;
        }
        if (isTouching) {
            canvas.drawLine(lastX, lastY, mLastX, mLastY, mPathPaint);
        }
    }

    /**
     * 设置模式的回调
     */
    public interface OnLockResetListener {
        /**
         * 连接的点数不足
         */
        void onConnectCountUnmatched(int connectCount, int minCount);

        /**
         * 第一次绘制完成
         */
        void onFirstPasswordFinished(List<Integer> answerList);

        /**
         * 拐点数不足
         */
        void onBreakNotEnough(int currentBreakCount, int minBreak);

        /**
         * 第二次绘制完成，isMatched 表示与第一次是否一致
         */
        void onSetPasswordFinished(boolean isMatched, List<Integer> answerList);
    }

    /**
     * 自定义模式的回调
     */
    public interface OnLockCustomListener {
        /**
         * Custom-mode counterparts of the reset listener's count and turn failures, with the same
         * arguments.
         */
        void onConnectCountUnmatched(int connectCount, int minCount);

        void onBreakNotEnough(int currentBreakCount, int minBreak);

        /**
         * 每次绘制完成，answerList 为依次连接的点的编号（从 1 开始）
         */
        void onDrawFinish(List<Integer> answerList);
    }
}
