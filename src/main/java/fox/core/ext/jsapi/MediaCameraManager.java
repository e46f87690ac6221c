/*
 * Builds a JSON description of one camera for JS callers. It lists photo and video resolutions
 * read from the device camera, plus fixed photo and video formats. getJsCamera picks the first
 * camera whose facing matches the index. It briefly opens that camera to read its parameters, then
 * releases it. Each size is formatted by addSizes. If the camera cannot be opened, the resolution
 * arrays stay empty and only the formats are returned.
 */
package fox.core.ext.jsapi;

import android.hardware.Camera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 摄像头信息：index 1 为主（后置）摄像头，2 为前置摄像头
 */
public class MediaCameraManager {
    private final int index;

    public MediaCameraManager(int index) {
        this.index = index;
    }

    /**
     * {"supportedImageResolutions":["宽*高",...],"supportedVideoResolutions":[...],
     * "supportedImageFormats":["jpg","png"],"supportedVideoFormats":["mp4"]}
     */
    public JSONObject getJsCamera() throws JSONException {
        JSONArray imageResolutions = new JSONArray();
        JSONArray videoResolutions = new JSONArray();
        // Only 2 selects the front camera; 1 and any other value fall back to the back camera.
        int facing = index == 2 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop scans camera ids in order and stops after the first id with the matching
        // facing, whether or not opening it succeeded. If no camera matches, both resolution
        // arrays stay empty.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            Camera camera = null;
            try {
                // Camera.open throws a RuntimeException when the camera is busy or missing. That
                // exception is caught below, so any sizes added before the failure stay in the
                // arrays.
                camera = Camera.open(id);
                Camera.Parameters parameters = camera.getParameters();
                addSizes(imageResolutions, parameters.getSupportedPictureSizes());
                addSizes(videoResolutions, parameters.getSupportedVideoSizes());
            } catch (RuntimeException e) {
                // 摄像头被占用或不可用时只返回格式
            } finally {
                // Release runs in finally so an opened camera is never left held, even when
                // reading its parameters throws.
                if (camera != null) {
                    camera.release();
                }
            }
            break;
        }
        JSONObject jsCamera = new JSONObject();
        jsCamera.put("supportedImageResolutions", imageResolutions);
        jsCamera.put("supportedVideoResolutions", videoResolutions);
        jsCamera.put("supportedImageFormats", new JSONArray().put("jpg").put("png"));
        jsCamera.put("supportedVideoFormats", new JSONArray().put("mp4"));
        return jsCamera;
    }

    /**
     * Appends each size as "width*height", for example "1920*1080". A null list adds nothing.
     */
    private static void addSizes(JSONArray array, List<Camera.Size> sizes) {
        if (sizes == null) {
            return;
        }
        for (Camera.Size size : sizes) {
            array.put(size.width + "*" + size.height);
        }
    }
}
