/*
 * Captures a WebView to a file without scrolling it frame by frame. In long mode the whole page is
 * recorded as a Picture on the calling thread and drawn on a pool thread into one bitmap the
 * height of the scroll range; in normal mode the visible view is drawn on the calling thread and
 * cropped by the scaled margins on a pool thread. Either way the bitmap is saved to the option's
 * path and reported through IScreenShot from the pool thread, with onError on a failed save. On
 * Flyme ROMs a long capture also posts a scroll animation of the recorded offset to the view's
 * thread.
 */
package fox.core.view.screenshot;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;

import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BitmapUtil;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.util.RomUtils;
import fox.core.view.YuWebView;

public class NativeScreenShot {


    private final Class TAG = NativeScreenShot.class;
    private YuWebView xWalkCommonWebView;
    private IScreenShot iScreenShot;
    private ScreenShotOpt mScreenShotOpt;
    /**
     * Offset reached by the previous animation frame, so each update scrolls only the difference;
     * it starts at 0.
     */
    private int preScrollY;

    public NativeScreenShot(ScreenShotOpt screenShotOpt, YuWebView xWalkCommonWebView, IScreenShot iScreenShot) {
        this.xWalkCommonWebView = xWalkCommonWebView;
        this.iScreenShot = iScreenShot;
        this.mScreenShotOpt = screenShotOpt;
    }


    public void captureScreen() {

        xWalkCommonWebView.setNotCutting(false);

        final int width = xWalkCommonWebView.getWidth();

        if (mScreenShotOpt.isLong.equals("1")) {
            // The size and the offset are read on the calling thread before the work moves to the
            // pool.
            final int wholeHeight = xWalkCommonWebView.computeVerticalScrollRange();
            final int scrollY = xWalkCommonWebView.getPositionY();
            final Picture snapShot = ((WebView) xWalkCommonWebView.getView()).capturePicture();
            YuExecutors.getInstance().execute(() -> {

                Bitmap bitmap = Bitmap.createBitmap(width, wholeHeight,
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                LogHelper.info(NativeScreenShot.class, " scrollY " + scrollY);
                snapShot.draw(canvas);
                if (RomUtils.isFlyme()) {
                    // The scroll animation must run on the view's thread, hence post rather than a
                    // direct call from the pool thread.
                    xWalkCommonWebView.post(() -> animalWebScroll(scrollY));
                }
                try {
                    BitmapUtil.saveBitmap(bitmap, mScreenShotOpt.getAsbPath());
                    // onResult receives the full-page bitmap uncropped; the margins are not
                    // applied in long mode.
                    iScreenShot.onResult(mScreenShotOpt.getAsbPath(), bitmap);
                } catch (Exception err) {
                    iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                    err.printStackTrace();
                }

            }, "capturePicture");

        } else {
            // The view is drawn on the calling thread; only cropping and saving move to the pool.
            int height = xWalkCommonWebView.getHeight();

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            canvas.save();
            canvas.clipRect(0, 0, width, height);
            xWalkCommonWebView.draw(canvas);
            canvas.restore();
            YuExecutors.getInstance().execute(() -> {
                // Margins are dp scaled by density: at density 3, left 10 and right 10 trim 30
                // pixels from each side of a 1080-wide bitmap, leaving 1020.
                Bitmap resultBit = Bitmap.createBitmap(bitmap, (int) (mScreenShotOpt.left * DisplayUtil.getDensityDpi()), (int) (mScreenShotOpt.top * DisplayUtil.getDensityDpi())
                        , (int) (bitmap.getWidth() - mScreenShotOpt.left * DisplayUtil.getDensityDpi() - mScreenShotOpt.right * DisplayUtil.getDensityDpi())
                        , (int) (bitmap.getHeight() - mScreenShotOpt.top * DisplayUtil.getDensityDpi() - mScreenShotOpt.bottom * DisplayUtil.getDensityDpi()));

                try {
                    BitmapUtil.saveBitmap(resultBit, mScreenShotOpt.getAsbPath());
                    iScreenShot.onResult(mScreenShotOpt.getAsbPath(), resultBit);
                    // The uncropped source is recycled only after a successful save and report.
                    bitmap.recycle();
                } catch (Exception err) {
                    LogHelper.info(TAG, " save bitmap error " + err.getMessage());
                    iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION));
                    err.printStackTrace();
                }
            }, "captureshort");
        }
    }


    /**
     * 当截图结束之后，需要webview复位到截图之前的位置
     */
    private void animalWebScroll(int scrollDistance) {
        // Scrolls the view down by scrollDistance in linear steps, with a duration taken from the
        // distance bands below: 1200 pixels falls in the 1000 to 1500 band and takes 500 ms.
        LogHelper.info(TAG, " animalWebScroll scrollDistance " + scrollDistance + " current positionY " + xWalkCommonWebView.getPositionY());
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, scrollDistance);
        int durationTime;
        if (scrollDistance < 500) {
            durationTime = 200;
        } else if (scrollDistance < 1000) {
            durationTime = 350;
        }else if (scrollDistance < 1500) {
            durationTime = 500;
        }else if(scrollDistance < 2000){
            durationTime = 650;
        }else if(scrollDistance < 3000) {
            durationTime = 800;
        }else if(scrollDistance < 4000){
            durationTime = 1000;
        }else{
            durationTime = 1200;
        }
        LogHelper.info(NativeScreenShot.class," duration time " + durationTime);
        valueAnimator.setDuration(durationTime);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // Once the page cannot scroll further down the animation stops, so a distance past the
            // end is cut short.
            if (xWalkCommonWebView.canScrollVertically(1)) {
                LogHelper.info(TAG, " value scrolly " + value);
                xWalkCommonWebView.scrollBy(0, value - preScrollY);
                preScrollY = value;
            } else {
                valueAnimator.cancel();
            }

        });
        valueAnimator.start();
    }

    /**
     * Callbacks for the capture result; in this class both are called from the pool thread.
     */
    public interface IScreenShot {
        void onError(String err_code, String err_reason);
        void onResult(String path, Bitmap result);
    }
}
