/*
 * Releases the camera and liveness strategy held by a LivenessCapture when a run ends. It first
 * clears surface readiness and then detaches the camera callbacks and stops the preview. If a
 * camera is held, it is released and nulled in a finally block even when stopping fails. It then
 * unregisters the capture from the surface holder and resets and drops the strategy, swallowing
 * any throwable.
 */
package com.baidu.liantian.liveness;

import com.baidu.liantian.common.ErrorCodes;
import com.baidu.liantian.util.SdkUtils;

public class CameraReleaser implements Runnable {

    public final LivenessCapture owner;

    public CameraReleaser(LivenessCapture owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            LivenessCapture.setSurfaceReady(owner, false);

            if (owner.camera != null) {
                try {
                    owner.camera.setErrorCallback(null);
                    owner.camera.setPreviewCallback(null);
                    owner.camera.stopPreview();
                } catch (Throwable e) {
                    int error = ErrorCodes.code;
                } finally {
                    // Runs after the try, so the camera is released even when stopPreview throws.
                    SdkUtils.releaseCamera(owner.camera);
                    owner.camera = null;
                }
            }

            if (owner.surfaceHolder != null) {
                owner.surfaceHolder.removeCallback(owner);
            }

            if (owner.livenessStrategy != null) {
                owner.livenessStrategy.reset();
                owner.livenessStrategy = null;
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }
    }
}
