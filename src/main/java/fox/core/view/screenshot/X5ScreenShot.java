/*
 * Captures a web view as a bitmap, saves it to the options' path and reports it through
 * IScreenShot. captureShot posts to the view's queue, then takes either the whole scrollable page
 * or the visible area cropped by margins. Both paths fall back to NativeScreenShot when
 * getX5WebViewExtension returns null; otherwise the drawing runs on a YuExecutors task. The native
 * route sets setNotCutting(true) before passing its outcome on, as cancleCut also does.
 */
package fox.core.view.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import fox.core.cons.GlobalCode;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.threadpool.YuExecutors;
import fox.core.util.BitmapUtil;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.view.YuWebView;

public class X5ScreenShot {
    /**
     * Used as the log source when the extension is missing.
     */
    private final Class TAG = X5ScreenShot.class;
    IScreenShot iScreenShot;
    ScreenShotOpt mScreenShotOpt;
    private YuWebView xWalkCommonWebView;

    public X5ScreenShot(ScreenShotOpt screenShotOpt, YuWebView xWalkCommonWebView, IScreenShot screenShot) {
        this.xWalkCommonWebView = xWalkCommonWebView;
        this.iScreenShot = screenShot;
        this.mScreenShotOpt = screenShotOpt;
    }

    /**
     * Returns nothing; the outcome arrives only through iScreenShot. isLong must be non-null and
     * is compared to "1" ignoring case, so any other value, such as "0" or "true", takes the short
     * capture.
     */
    public void captureShot() {

        xWalkCommonWebView.post(() -> {
            if (mScreenShotOpt.isLong.equalsIgnoreCase("1"))
                getLongCapture();
            else
                getShortCapture();
        });

    }

    private void getLongCapture() {
        // Without the X5 extension, fall back to drawing the view natively
        if (xWalkCommonWebView.getX5WebViewExtension() == null) {
            LogHelper.info(TAG, " xwalwebview x5 extension getLongCapture isnull ");
            getNativeCapture();
            return;
        }

        YuExecutors.getInstance().execute(() -> {
            // The bitmap spans the full scroll range, not just the view's on-screen size.
            int wholeWidth = xWalkCommonWebView.computeHorizontalScrollRange();
            int wholeHeight = xWalkCommonWebView.computeVerticalScrollRange();
            Bitmap x5bitmap = Bitmap.createBitmap(wholeWidth, wholeHeight, Bitmap.Config.ARGB_8888);

            Canvas x5canvas = new Canvas(x5bitmap);
            // Maps content coordinates onto the scroll range; for example, a scroll height of 2160
            // over a content height of 1080 scales the canvas vertically by 2.0.
            x5canvas.scale((float) wholeWidth / xWalkCommonWebView.getContentWidth(), (float) (wholeHeight) / xWalkCommonWebView.getContentHeight());
            // The whole-page snapshot finishes through the Runnable, which then saves the bitmap
            // and reports it; a failure there recycles the bitmap and reports
            // WEBVIEW_LOAD_EXCEPTION.
            xWalkCommonWebView.getX5WebViewExtension().snapshotWholePage(x5canvas, false, false, new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapUtil.saveBitmap(x5bitmap, mScreenShotOpt.getAsbPath());
                        iScreenShot.onResult(mScreenShotOpt.getAsbPath(), x5bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        x5bitmap.recycle();
                        iScreenShot.onError(GlobalCode.ApplicationCode.WEBVIEW_LOAD_EXCEPTION, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.WEBVIEW_LOAD_EXCEPTION));
                    }
                }
            });

        }, "getLongCapture");
    }

    private void getShortCapture() {
        // Without the X5 extension, fall back to drawing the view natively
        if (xWalkCommonWebView.getX5WebViewExtension() == null) {
            LogHelper.info(TAG, " xwalwebview x5 extension isnull ");
            getNativeCapture();
            return;
        }
        YuExecutors.getInstance().execute(() -> {
            int wholeWidth = xWalkCommonWebView.computeHorizontalScrollRange();
            int wholeHeight = xWalkCommonWebView.computeVerticalScrollRange();
            int width = xWalkCommonWebView.getWidth();
            int height = xWalkCommonWebView.getHeight();
            LogHelper.info(X5ScreenShot.class, " wholeWidth " + wholeWidth + " wholeHeight " + wholeHeight + " width " + width + " height " + height);
            // Sized to the view itself with RGB_565, since only the visible area is drawn.
            Bitmap x5bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas x5canvas = new Canvas(x5bitmap);
            x5canvas.scale((float) wholeWidth / xWalkCommonWebView.getContentWidth(), (float) (wholeHeight) / xWalkCommonWebView.getContentHeight());
            try {
                xWalkCommonWebView.getX5WebViewExtension().snapshotVisible(x5canvas, false, false, false, false);
                // Crop the visible snapshot by the requested margins
                Bitmap resultBit = Bitmap.createBitmap(x5bitmap, (int) (mScreenShotOpt.left * DisplayUtil.getDensityDpi()), (int) (mScreenShotOpt.top * DisplayUtil.getDensityDpi()), (int) (x5bitmap.getWidth() - mScreenShotOpt.left * DisplayUtil.getDensityDpi() - mScreenShotOpt.right * DisplayUtil.getDensityDpi()), (int) (x5bitmap.getHeight() - mScreenShotOpt.top * DisplayUtil.getDensityDpi() - mScreenShotOpt.bottom * DisplayUtil.getDensityDpi()));
                // The crop multiplies each margin by DisplayUtil.getDensityDpi(); with left and
                // right of 10, a factor of 3 and a width of 1080, it starts at x 30 and is 1020
                // wide. Once cropped, the full snapshot is released and only resultBit is saved
                // and returned.
                x5bitmap.recycle();
                x5bitmap = null;
                BitmapUtil.saveBitmap(resultBit, mScreenShotOpt.getAsbPath());
                iScreenShot.onResult(mScreenShotOpt.getAsbPath(), resultBit);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in snapshot, crop or save, such as margins exceeding the bitmap,
                // ends here.
                iScreenShot.onError(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR, GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR));
            }
        }, "getShortCapture");
    }

    /**
     * Public so callers can force the native drawing path directly.
     */
    public void getNativeCapture() {
        NativeScreenShot nativeScreenShot = new NativeScreenShot(mScreenShotOpt, xWalkCommonWebView, new NativeScreenShot.IScreenShot() {
            @Override
            public void onResult(String path, Bitmap bitmap) {
                // The cutting flag is reset on success and failure alike, and the outer callback
                // is skipped when it is null.
                xWalkCommonWebView.setNotCutting(true);
                if (iScreenShot != null)
                    iScreenShot.onResult(path, bitmap);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                xWalkCommonWebView.setNotCutting(true);
                if (iScreenShot != null)
                    iScreenShot.onError(errorCode, errorMsg);
            }
        });
        nativeScreenShot.captureScreen();
    }

    /**
     * Only resets the view's flag; a capture task already submitted to the executor still runs.
     */
    public void cancleCut() {
        xWalkCommonWebView.setNotCutting(true);
    }

    /**
     * Receives the saved path with its bitmap, or an error code with its message.
     */
    public interface IScreenShot {
        void onResult(String path, Bitmap bitmap);

        void onError(String errorCode, String errorMsg);
    }
}
