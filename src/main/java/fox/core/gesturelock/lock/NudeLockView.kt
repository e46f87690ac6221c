/*
 * Draws one square gesture-lock node whose look follows a state code set through the ILockView
 * callbacks. Each callback stores a code and calls postInvalidate, and onDraw then picks the
 * drawing: a filled circle when idle, or a filled circle plus a stroked ring for touch and both
 * release results. The hide-path flag forces the idle drawing whatever the state. The radii are
 * worked out again from the width on each draw.
 */
package fox.core.gesturelock.lock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import fox.core.gesturelock.R

class NudeLockView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : View(context, attrs), ILockView {

    /**
     * State codes are 0 idle, 1 touched, 2 released and matched, 3 released and unmatched; any
     * other value draws nothing.
     */
    private var mCurrentState = 0

    private var mPaint: Paint? = null
    private var mInnerRadius = 0f
    private var mOuterRadius = 0f
    private var isHidePath = false

    init {
        init(context)
    }

    fun setIsHidePath(isHidePath: Boolean) {
        this.isHidePath = isHidePath
    }

    fun init(context: Context?) {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mWidth = MeasureSpec.getSize(widthMeasureSpec)
        val mHeigth = MeasureSpec.getSize(heightMeasureSpec)
        // Uses the smaller spec size for both sides, so a 300 by 200 spec measures 200 by 200.
        val size = if (mWidth > mHeigth) mHeigth else mWidth
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val interval = 10.0f
        val centerX = width / 2f
        val centerY = height / 2f
        // Moves the origin to the centre so every circle is drawn at (0, 0).
        canvas.translate(centerX, centerY)
        // Half the width less a 10 px margin, split in three; a width of 200 gives (100 - 10) / 3
        // = 30.
        mInnerRadius = (centerX - interval) / 3
        mOuterRadius = (centerX - interval) / 3

        // With the path hidden, touched and result states look the same as idle.
        if (isHidePath) {
            drawNoFinger(canvas)
        } else {
            when (mCurrentState) {
                0 -> drawNoFinger(canvas)
                1 -> drawFingerTouch(canvas)
                2 -> drawFingerUpMatched(canvas)
                3 -> drawFingerUpUnmatched(canvas)
            }
        }
    }

    /**
     * 没有手指触摸
     *
     * @param canvas
     */
    private fun drawNoFinger(canvas: Canvas) {
        mPaint!!.style = Paint.Style.FILL
        mPaint!!.color = ContextCompat.getColor(context, R.color.color_gesture_circle_no_finger)
        canvas.drawCircle(0f, 0f, mInnerRadius, mPaint!!)
    }

    /**
     * 手指触摸到屏幕
     *
     * @param canvas
     */
    private fun drawFingerTouch(canvas: Canvas) {
        // 绘制内圆
        mPaint!!.style = Paint.Style.FILL
        mPaint!!.color = ContextCompat.getColor(context, R.color.color_gesture_touch_inner_circle_finger)
        canvas.drawCircle(0f, 0f, mInnerRadius, mPaint!!)
        // 绘制外环
        mPaint!!.color = ContextCompat.getColor(context, R.color.color_gesture_touch_outter_circle_finger)
        mPaint!!.style = Paint.Style.STROKE
        // Ring thickness comes from mOuterRadius, so it grows with the view size.
        mPaint!!.strokeWidth = ConvertUtils.dp2px(context, mOuterRadius)
        canvas.drawCircle(0f, 0f, mOuterRadius, mPaint!!)
    }

    /**
     * 绘制手指抬起，并且手势密码正确
     *
     * @param canvas
     */
    private fun drawFingerUpMatched(canvas: Canvas) {
        // Shares the touch drawing, so a match looks the same as a touch.
        drawFingerTouch(canvas)
    }

    /**
     * 绘制手指抬起，并且手势密码错误
     *
     * @param canvas
     */
    private fun drawFingerUpUnmatched(canvas: Canvas) {
        // Also shares the touch drawing, so a mismatch cannot be told apart from a match.
        drawFingerTouch(canvas)
    }

    override fun getView(): View {
        return this
    }

    override fun onNoFinger() {
        mCurrentState = 0
        // postInvalidate works from any thread and redraws later on the UI thread.
        postInvalidate()
    }

    override fun onFingerTouch() {
        mCurrentState = 1
        postInvalidate()
    }

    override fun onFingerUpMatched() {
        mCurrentState = 2
        postInvalidate()
    }

    override fun onFingerUpUnmatched() {
        mCurrentState = 3
        postInvalidate()
    }
}
