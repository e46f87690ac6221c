/*
 * Sets the preview orientation of a legacy Camera so that the preview matches the display's
 * current rotation.
 */
package fox.core.ext.camera;

import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 相机预览方向
 */
public class CameraHelper {

    /**
     * 按相机安装角度与屏幕旋转设置预览方向；camera 为空时不处理
     */
    public static void setCameraDisplayOrientation(Camera camera, int cameraId, WindowManager windowManager) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // For a front camera, sensor 270 with rotation 0 gives 270, mirrored to 90. For a back
        // camera, sensor 90 with rotation 90 gives (90-90+360)%360 = 0.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // 前置镜像
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
