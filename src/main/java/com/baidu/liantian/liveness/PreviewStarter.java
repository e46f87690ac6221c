/*
 * Opens and configures the camera for a LivenessCapture and starts its preview on the UI thread;
 * start and surfaceChanged post it there. It picks the first camera facing the configured
 * direction, falling back to index 0. It then sets orientation and preview size, derives the
 * preview and face rects, applies the parameters and lets the process callback adjust the camera.
 * Finally it reads back the real preview size, attaches the holder and callbacks and starts the
 * preview. Any throwable ends the run with -310.
 */
package com.baidu.liantian.liveness;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;

import com.baidu.liantian.camera.PreviewSizeSelector;

public class PreviewStarter implements Runnable {

    public final LivenessCapture owner;

    public PreviewStarter(LivenessCapture owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.stopped) {
                return;
            }

            // Registers the owner so that later surface changes reach surfaceChanged.
            if (owner.surfaceHolder != null) {
                owner.surfaceHolder.addCallback(owner);
            }

            // A camera opened by an earlier run is reused, so a reconfiguration only redoes the
            // parameter steps.
            if (owner.camera == null && !owner.stopped) {
                boolean openBackCamera = owner.faceConfig.isOpenBackCamera();
                Camera dfCamera = null;
                if (!owner.stopped) {
                    int cameraNumber = Camera.getNumberOfCameras();
                    if (cameraNumber != 0) {
                        int i;
                        // The loop exits at the first camera whose facing matches the config; if
                        // none matches, i ends equal to cameraNumber.
                        for (i = 0; i < cameraNumber; i++) {
                            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                            Camera.getCameraInfo(i, cameraInfo);
                            if (openBackCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                break;
                            } else if (!openBackCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                break;
                            }
                        }

                        if (i < cameraNumber) {
                            dfCamera = Camera.open(i);
                            owner.cameraId = i;
                        } else {
                            // With no camera of the wanted facing, camera 0 is opened instead.
                            dfCamera = Camera.open(0);
                            owner.cameraId = 0;
                        }
                    }
                }
                owner.camera = dfCamera;
            }

            // With no cameras at all, dfCamera stays null and setup stops here without ending the
            // run.
            if (owner.camera == null) {
                return;
            }

            if (owner.cameraParameters == null) {
                owner.cameraParameters = owner.camera.getParameters();
            }

            // The preview is stopped before parameters change, and surfaceReady is cleared so
            // surfaceChanged does not post another starter meanwhile.
            owner.camera.stopPreview();
            LivenessCapture.setSurfaceReady(owner, false);

            owner.cameraParameters.setPictureFormat(ImageFormat.JPEG);

            int displayOrientation = LivenessCapture.getDisplayOrientation(owner, owner.context);
            owner.camera.setDisplayOrientation(displayOrientation);
            // The same angle is used for the on-screen preview and as the rotation parameter for
            // pictures.
            owner.cameraParameters.set("rotation", displayOrientation);

            owner.previewDegree = displayOrientation;

            // The preview size is chosen against the screen size found in initConfig.
            Point preview = PreviewSizeSelector.selectPreviewSize(owner.cameraParameters, new Point(owner.screenWidth, owner.screenHeight));
            owner.previewWidth = preview.x;
            owner.previewHeight = preview.y;

            if (owner.livenessStrategy != null) {
                owner.livenessStrategy.setPreviewDegree(owner.previewDegree);
            }

            // Height goes in the width slot, so the rect describes the preview as displayed after
            // rotation.
            owner.previewRect.set(0, 0, owner.previewHeight, owner.previewWidth);

            // 人脸框：以预览中心为基准，半宽取屏幕宽度与预览高度的较小者
            int diameter = owner.screenWidth;
            int picHeight = owner.previewHeight;
            int picWidth = owner.previewWidth;
            // The int divisions here truncate before the value becomes a float.
            float radius = diameter / 2;
            radius = radius - 0.33F * radius;
            float centerX = picHeight / 2;
            float centerY = picWidth / 2;
            centerY = centerY - 0.1F * centerY;
            if (centerX <= radius) {
                radius = centerX;
            }
            float halfHeight = 0.2F * radius + radius;
            owner.faceRect.set((int) (centerX - radius), (int) (centerY - halfHeight),
                    (int) (centerX + radius), (int) (centerY + halfHeight));

            // The parameters are applied once, and the process callback can then change the camera
            // directly.
            owner.cameraParameters.setPreviewSize(owner.previewWidth, owner.previewHeight);

            // 配置相机参数
            owner.camera.setParameters(owner.cameraParameters);

            // 通知相机配置
            if (owner.callback != null) {
                owner.callback.onConfigCamera(owner.camera, owner.previewRect, owner.faceRect);
            }

            // The parameters are read back because the camera or the callback may change them, so
            // the owner keeps the preview size actually in use.
            owner.cameraParameters = owner.camera.getParameters();
            owner.previewWidth = owner.cameraParameters.getPreviewSize().width;
            owner.previewHeight = owner.cameraParameters.getPreviewSize().height;

            // 设置上预览Holder
            owner.camera.setPreviewDisplay(owner.surfaceHolder);
            //设置相机错误回调
            owner.camera.setErrorCallback(owner);
            // 设置预览回调用
            owner.camera.setPreviewCallback(owner);

            // stop may have run during setup; in that case the preview is not started.
            if (owner.stopped) {
                return;
            }
            // 开始预览
            owner.camera.startPreview();
            // Set only after the preview has started, which lets surfaceChanged reconfigure it
            // from now on.
            LivenessCapture.setSurfaceReady(owner, true);
        } catch (Throwable e) {
            e.printStackTrace();
            owner.finish(-310);
        }
    }
}
