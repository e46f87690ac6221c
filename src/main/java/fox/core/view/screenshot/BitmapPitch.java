/*
 * Holds one frame of a long WebView capture and crops it according to its place in the sequence.
 * ScreenShot builds one per frame, marks it first, middle or last, may overwrite cutScrollHeight
 * for the last one, and then calls cutBitmap followed by release on each piece while stitching.
 */
package fox.core.view.screenshot;

import android.graphics.Bitmap;

import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;

public class BitmapPitch {

    private final Class TAG = BitmapPitch.class;
    public Bitmap ceilBitmap;
    /**
     * Step height in pixels for a middle crop; for the last frame it is how far the final scroll
     * actually moved.
     */
    public int cutScrollHeight;
    public ScreenShotOpt mScreenShotOpt;
    private boolean isFirstPosition;
    private boolean isLastPosition;


    public BitmapPitch(Bitmap bitmap, ScreenShotOpt shotOpt, int scrollByValue) {
        this.ceilBitmap = bitmap;
        this.mScreenShotOpt = shotOpt;
        this.cutScrollHeight = scrollByValue;
    }


    public void setFirstPosition(boolean position) {
        this.isFirstPosition = position;
    }

    public void setLastPosition(boolean lastPosition) {
        this.isLastPosition = lastPosition;
    }


    /**
     * 全屏截图的时候，分为三个步骤
     * 1、第一张图片剪切的时候要剪掉底部固定的高度
     * 2、middle的图片正常剪切，每次剪切scrollBy这么多高度
     * 3、最后一个，只剪切底部剩余的部分
     */
    public Bitmap cutBitmap() {


        // Margins are in dp and scaled by the density, as the scroll step is.
        float density = DisplayUtil.getDensityDpi();
        int left = (int) (mScreenShotOpt.left * density);
        int top = (int) (mScreenShotOpt.top * density);
        int bottom = (int) (mScreenShotOpt.bottom * density);
        // Example: density 2 with left 5 and right 5 on a 1080-pixel frame gives x 10 and width
        // 1060.
        int width = ceilBitmap.getWidth() - left - (int) (mScreenShotOpt.right * density);
        LogHelper.info(TAG, " bitheight  " + ceilBitmap.getHeight());
        // The first frame keeps everything from row 0 down to the bottom margin, so the top area
        // appears once, at the very top of the result.
        if (isFirstPosition) {
            int height = ceilBitmap.getHeight() - bottom;
            LogHelper.info(TAG, " isFirstPosition " + isFirstPosition + " cutHeight " + height + " cutScrollHeight " + cutScrollHeight);
            return Bitmap.createBitmap(ceilBitmap, left, 0, width, height);
        } else if (isLastPosition) {
            // The last frame keeps only the newly scrolled-in strip plus the bottom area: with
            // frame height 2000, bottom 100 and cutScrollHeight 400, rows 1500 to 1999 are kept.
            int beginTop = (ceilBitmap.getHeight() - cutScrollHeight - bottom);
            LogHelper.info(TAG, " isLastPosition " + isLastPosition + " beginTop " + beginTop + " cutScrollHeight " + cutScrollHeight);
            if (beginTop < ceilBitmap.getHeight() && cutScrollHeight + bottom > 0) {
                return Bitmap.createBitmap(ceilBitmap, left, beginTop, width, cutScrollHeight + bottom);
            } else {
                // Null when the strip height is zero or negative, for example cutScrollHeight 0
                // with no bottom margin.
                return null;
            }

        } else {
            LogHelper.info(TAG, " middle  cutScrollHeight " + cutScrollHeight);
            // A middle frame starts below the top margin and takes exactly one step, which lines
            // up with where the previous frame's crop ended.
            return Bitmap.createBitmap(ceilBitmap, left, top, width, cutScrollHeight);
        }
    }

    /**
     * Recycles the full frame, so cutBitmap can no longer be used on this piece.
     */
    public void release() {
        if (!ceilBitmap.isRecycled()) {
            ceilBitmap.recycle();
        }
    }
}
