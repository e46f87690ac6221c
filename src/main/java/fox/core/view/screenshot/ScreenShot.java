/*
 * Builds a long WebView screenshot by scrolling and capturing frame after frame, or a normal one
 * from a single cropped frame. captureScreen scrolls to the top on the first step, waits 200 ms
 * and requests a bitmap asynchronously; the callback stores each frame as a BitmapPitch and starts
 * animalWebScroll, whose end handler calls captureScreen again, so the two form a loop.
 * shotProgressStatus drives the loop: 1 for the first frame, 2 for middle frames, and 3 once the
 * page cannot scroll further, when all pieces are cropped, stitched, saved and reported. cancleCut
 * sets destorySut, which the callback and the animation listeners check to stop the loop and free
 * the pieces.
 */
package fox.core.view.screenshot;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.util.BitmapUtil;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.view.YuWebView;
import fox.core.view.YuWebViewGetBitmapCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * webview截图
 * <p>
 * 长截图的时候，首先滚动到最顶部，然后分段截图并逐段滚动，
 * 每段按边距裁剪掉顶部和底部固定的部分，最后一段只取剩余的底部部分，再按顺序拼接。
 * <p>
 * 正常截图的话，只需要按边距裁剪一次就可以了
 */


public class ScreenShot {

    private final Class TAG = ScreenShot.class;
    private YuWebView xWalkCommonWebView;
    private int scrolledValue = 0;  //记录当前webview滚动到了什么地方
    /**
     * 1 means the next frame is the first, 2 a middle frame, and 3 the final frame; resetCut puts
     * it back to 1.
     */
    private int shotProgressStatus = 1;
    private IScreenShot iScreenShot;
    private ScreenShotOpt mScreenShotOpt;
    private List<BitmapPitch> bitmapPitches = new ArrayList();
    /**
     * How far the final animation moved before reaching the bottom; resetWebAttr sets it and it
     * becomes the last piece's strip height.
     */
    private int lastScrollY = 0;
    /**
     * Overwritten for each long-mode frame with the view height minus the scaled top and bottom
     * margins.
     */
    private int scrollByValue = 1000;
    /**
     * Total distance the animations have scrolled since the capture began; it is also used to
     * scroll back when no positive recorded position exists.
     */
    private int preScrollY = 0;
    private boolean destorySut;
    int index = 0;

    public ScreenShot(ScreenShotOpt screenShotOpt, YuWebView xWalkCommonWebView, IScreenShot iScreenShot) {
        this.xWalkCommonWebView = xWalkCommonWebView;
        this.iScreenShot = iScreenShot;
        this.mScreenShotOpt = screenShotOpt;
    }

    public void appendBitmapPitch(BitmapPitch bitmapPitch) {
        this.bitmapPitches.add(bitmapPitch);
    }

    public void captureScreen() {
        // Clearing the flag here is why onAnimationEnd checks it before calling back in; otherwise
        // a cancelled capture would start again.
        destorySut = false;
        // Only the first step of a long capture scrolls to the top; later steps capture wherever
        // the previous animation left the view.
        if (shotProgressStatus == 1) {
            //截图之前，判断是否需要将整个页面滚动到顶部
            if (mScreenShotOpt.isLong.equalsIgnoreCase("1")) {
                boolean canUp = xWalkCommonWebView.canScrollVertically(-1);
                if (canUp) {
                    xWalkCommonWebView.startRecordPositionY();
                    xWalkCommonWebView.scrollTo(0, 0);
                }
            }
        }
        // The capture is posted 200 ms later rather than taken at once, giving the scroll above
        // time to take effect before the frame is drawn.
        xWalkCommonWebView.postDelayed(() -> {
            xWalkCommonWebView.setNotCutting(false);
            xWalkCommonWebView.captureBitmapAsync(xWalkGetBitmapCallback);
        }, 200);


    }

    private YuWebViewGetBitmapCallback xWalkGetBitmapCallback = new YuWebViewGetBitmapCallback() {
        @Override
        public void onFinishGetBitmap(Bitmap bitmap) {
            // A capture that finishes after cancellation discards the stored pieces instead of
            // continuing the loop.
            if (destorySut) {
                xWalkCommonWebView.setNotCutting(true);
                for (BitmapPitch cpitch : bitmapPitches) {
                    if (cpitch.ceilBitmap == null || cpitch.ceilBitmap.isRecycled()) continue;
                    cpitch.release();
                }
                return;
            }else{
                if (mScreenShotOpt.isLong.equalsIgnoreCase("1")) {
                    //如果截图的时候是整个webview的，需要每次截取一部分图片，然后按照顺序拼起来
                    //需要注意的是webview底部有banner的时候，底部的banner和按钮部分要截取掉继续scrollby
                    //在最后一次截图的时候，截取到banner之前裁剪并且只要底部的部分
                    // Each scaled margin is truncated on its own, as BitmapPitch cuts them, so pieces join exactly.
                    scrollByValue = xWalkCommonWebView.getHeight() - (int) (mScreenShotOpt.top * DisplayUtil.getDensityDpi()) - (int) (mScreenShotOpt.bottom * DisplayUtil.getDensityDpi());
                    // Example: view height 2000, density 2, top 50 and bottom 75 give a step of
                    // 2000 − 100 − 150 = 1750; the first piece keeps rows 0 to 1849, the view
                    // scrolls 1750, and the next piece, starting at view row 100, begins at page
                    // row 1850, exactly where the first ended.
                    BitmapPitch ceilBitmap = new BitmapPitch(bitmap, mScreenShotOpt, scrollByValue);
                    appendBitmapPitch(ceilBitmap);

                    if (shotProgressStatus == 1) {    //第一次截图的时候，要处理边距，处理固定的高度
                        // Starting the scroll sets the status to 2, so the following frames are
                        // middle frames until the bottom is reached.
                        animalWebScroll(scrollByValue);
                        ceilBitmap.setFirstPosition(true);
                        ceilBitmap.setLastPosition(false);
                    } else if (shotProgressStatus == 3) {
                        xWalkCommonWebView.setNotCutting(true);
                        ceilBitmap.setFirstPosition(false);
                        ceilBitmap.setLastPosition(true);
                        // The last frame's strip is only the partial distance of the final scroll,
                        // not a full step.
                        ceilBitmap.cutScrollHeight = lastScrollY;
                        Bitmap resultBitmap = null;

                        //拼接图片，然后做保存
                        for (BitmapPitch cpitch : bitmapPitches) {
                            resultBitmap = BitmapUtil.addBitmap(resultBitmap, cpitch.cutBitmap());
                            cpitch.release();
                        }
                        try {
                            BitmapUtil.saveBitmap(resultBitmap, mScreenShotOpt.getAsbPath());
                            LogHelper.info(TAG, " ScreenShot 1");
                            iScreenShot.onResult(mScreenShotOpt.getAsbPath(), resultBitmap);

                            //截图完毕之后，要把截图之前的位置让webview回退到相对的位置
                            LogHelper.info(TAG, " positionY " + xWalkCommonWebView.getPositionY());
                            // A positive recorded position is restored directly; otherwise the
                            // view moves back by the total the animations scrolled.
                            if (xWalkCommonWebView.getPositionY() > 0) {
                                xWalkCommonWebView.scrollTo(0, xWalkCommonWebView.getPositionY());
                            } else {
                                xWalkCommonWebView.scrollBy(0, -preScrollY);
                            }
                            bitmapPitches.clear();
                        } catch (Exception err) {
                            LogHelper.info(TAG, " save bitmap error " + err.getMessage());
                            iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                            err.printStackTrace();
                        }
                        // Runs after a successful save and after a failed one alike, so the next
                        // captureScreen starts again from status 1.
                        resetCut();
                    } else {
                        animalWebScroll(scrollByValue);
                        ceilBitmap.setFirstPosition(false);
                        ceilBitmap.setLastPosition(false);
                    }
                } else {   //非长截图时，只需要按边距裁剪一次
                    xWalkCommonWebView.setNotCutting(true);
                    // Normal mode trims the scaled margins from all four sides of the single
                    // frame.
                    Bitmap resultBit = Bitmap.createBitmap(bitmap, (int) (mScreenShotOpt.left * DisplayUtil.getDensityDpi()), (int) (mScreenShotOpt.top * DisplayUtil.getDensityDpi())
                            , (int) (bitmap.getWidth() - mScreenShotOpt.left * DisplayUtil.getDensityDpi() - mScreenShotOpt.right * DisplayUtil.getDensityDpi())
                            , (int) (bitmap.getHeight() - mScreenShotOpt.top * DisplayUtil.getDensityDpi() - mScreenShotOpt.bottom * DisplayUtil.getDensityDpi()));

                    try {
                        BitmapUtil.saveBitmap(resultBit, mScreenShotOpt.getAsbPath());
                        iScreenShot.onResult(mScreenShotOpt.getAsbPath(), resultBit);
                        // The uncropped frame is recycled only after a successful save and report.
                        bitmap.recycle();
                    } catch (Exception err) {
                        LogHelper.info(TAG, " save bitmap error " + err.getMessage());
                        iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                        err.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Scrolls down by scrollDistance over 2000 ms, then captures the next frame from
     * onAnimationEnd; the status becomes 2 as soon as a scroll starts.
     */
    private void animalWebScroll(final int scrollDistance) {
        shotProgressStatus = 2;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, scrollDistance);
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android calls onAnimationEnd after cancel as well, so this handler also runs
                // when the bottom is reached early; a cancelled capture stops here instead of
                // looping.
                if (destorySut) return;
                // If more page remains, the full step is added to the committed total; if not,
                // this was the final partial scroll and resetWebAttr prepares the last frame.
                if (xWalkCommonWebView.canScrollVertically(1)) {
                    scrolledValue = scrolledValue + scrollDistance;
                } else {
                    resetWebAttr();
                }
                captureScreen();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (destorySut) {
                    valueAnimator.cancel();
                    return;
                }
                int value = (int) animation.getAnimatedValue();
                if (xWalkCommonWebView.canScrollVertically(1)) {
                    // preScrollY and scrolledValue + value are both totals from the start, so scY
                    // is only this update's increment: with scrolledValue 1750 and value rising 0,
                    // 600, 1750, it scrolls 0, then 600, then 1150.
                    int scY = scrolledValue + value - preScrollY;
                    LogHelper.info(TAG, " scrolly " + scY);
                    xWalkCommonWebView.scrollBy(0, scY);
                    preScrollY = scrolledValue + value;
                } else {
                    // Stopping at the bottom leaves preScrollY at the true scrolled total, which
                    // resetWebAttr uses to find the final distance.
                    valueAnimator.cancel();
                }

            }
        });
        valueAnimator.start();
    }

    //重置该状态，为最后一次截图做准备
    private void resetWebAttr() {
        // Example: after one full step of 1750 the final animation stops at a total of 2150,
        // giving lastScrollY 400.
        lastScrollY = preScrollY - scrolledValue;
        shotProgressStatus = 3;
        scrolledValue = 0;
    }

    private void resetCut() {
        // Frees each stored frame not yet recycled and returns the scroll state to its start;
        // lastScrollY and scrollByValue are set again before their next use.
        for (BitmapPitch cpitch : bitmapPitches) {
            if (cpitch.ceilBitmap == null || cpitch.ceilBitmap.isRecycled()) continue;
            cpitch.release();
        }
        bitmapPitches.clear();
        shotProgressStatus = 1;
        scrolledValue = 0;
        preScrollY = 0;
    }

    public void cancleCut() {
        // Sets the flags and releases the collected pieces, so a later capture starts over.
        xWalkCommonWebView.setNotCutting(true);
        destorySut = true;
        resetCut();
    }

    /**
     * Receives the saved path and bitmap, or an error code and message when saving fails.
     */
    public interface IScreenShot {
        void onError(String err_code, String err_reason);

        void onResult(String path, Bitmap result);
    }
}
