/*
 * Routes script media calls to Media by method name, in any letter case: photo and video capture,
 * picking, camera query, preview, saving, base64 conversion and pick-with-edit. params and the
 * callback are passed through untouched, so Media answers the callback itself. There is no parsing
 * or taskId check here.
 */
package fox.core.ext.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.LogHelper;

/**
 * 媒体操作接口
 */
@Route(path = "/obnozo_media/MediaNative")
public class MediaNative implements INative {

    private static final String CAPTURE_IMAGE = "captureImage";//拍照
    private static final String PICK = "pick";//图片选择
    private static final String START_VIDEO_CAPTURE = "startVideoCapture"; //视频录制
    private static final String GET_CAMERA = "getCamera";
    private static final String PREVIEW_IAMGE = "previewImage"; //查看图片
    private static final String SAVE = "save"; //保存图片或者视频
    private static final String IMAGEBASE64 = "imageBase64"; //图片base64接口
    /**
     * The method name pickSingleImageWithEdit is dispatched to Media.cropImage.
     */
    private static final String CROP_IMAGE = "pickSingleImageWithEdit"; //图片选择并编辑

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String method, String params, final ICallback callback) {
        try {
            // captureImage, startVideoCapture, pick and previewImage each use a new Media instance
            // per call; getCamera, save, imageBase64 and cropImage are called statically.
            if (CAPTURE_IMAGE.equalsIgnoreCase(method)) {
                Media media = new Media();
                media.captureImage(params, callback);
            } else if (START_VIDEO_CAPTURE.equalsIgnoreCase(method)) {
                Media media = new Media();
                media.startVideoCapture(params, callback);
            } else if (PICK.equalsIgnoreCase(method)) {
                Media media = new Media();
                media.pick(params, callback);
            } else if (GET_CAMERA.equalsIgnoreCase(method)) {
                Media.getCamera(params, callback);
            } else if (PREVIEW_IAMGE.equalsIgnoreCase(method)) {
                Media media = new Media();
                media.previewImage(params, callback);
            } else if (SAVE.equalsIgnoreCase(method)) {
                Media.save(params, callback);
            } else if (IMAGEBASE64.equalsIgnoreCase(method)) {
                Media.imageBase64(params, callback);
            } else if (CROP_IMAGE.equalsIgnoreCase(method)) {
                Media.cropImage(params, callback);
            }
        } catch (Exception e) {
            // Exceptions raised while Media runs in this call answer code 2 with the message. A
            // method name that matches no branch gets no callback.
            String msg = e.getMessage();
            LogHelper.err(MediaNative.class, e.getMessage());
            callback.run("2", msg, "");
        }
    }
}
