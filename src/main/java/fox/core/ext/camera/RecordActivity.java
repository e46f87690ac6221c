/*
 * Full-screen portrait camera screen that either saves one JPEG still or records a video to a file
 * path given by the caller, then returns the outcome to the launching activity as a result Intent.
 * onCreate reads options and size limits from the launching Intent. The surface callbacks drive
 * the camera: surfaceCreated opens and configures it, surfaceChanged binds and starts the preview,
 * and surfaceDestroyed releases it. The main button takes a picture or toggles recording,
 * depending on the "deviceType" extra. Each success and failure path ends in setResult(int,
 * Object), which also finishes the activity.
 */
package fox.core.ext.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.alibaba.android.arouter.facade.annotation.Route;

import fox.core.ext.R;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered with ARouter so callers can launch the screen through this route path.
 */
@Route(path = "/obnozo_media/RecordActivity")
public class RecordActivity extends Activity {
    /**
     * Message code that mHandler turns into an auto-focus pass. It is posted after camera setup,
     * after the preview starts and on every touch.
     */
    private final static int MSG_AUTO_FOCUS = 100;

    private static boolean debug = false;
    /**
     * Result code returned to the caller on any failure, with the exception message as the
     * payload.
     */
    private static int ERROR = 2;

    /**
     * JPEG quality for stills (the intent default is 100). A value of -1 also selects the low
     * video profile in getVideoQuality.
     */
    private int quality;
    /**
     * Recorder size limit in bytes; -1 means no limit is set.
     */
    private long maxFileSize;
    /**
     * Which camera facing to open. change() flips it before looking for a matching camera.
     */
    private boolean front;
    private String path;
    /**
     * Recording limit in seconds; startRecorder multiplies it by 1000 for MediaRecorder.
     */
    private int maxDuration;
    /**
     * Index passed to Camera.open. It keeps its previous value (0 at first) when no camera has the
     * wanted facing.
     */
    private int cameraId;
    /**
     * True only between a successful MediaRecorder.start and the following stopRecorder. While it
     * is true, camera switching is blocked and the button stops recording.
     */
    private boolean mStartedFlg = false;
    private Camera camera;
    private MediaRecorder mRecorder;
    private CircleButton start;
    private CircleButton change;
    private SurfaceHolder holder;
    private Chronometer clock;
    private OrientationEventListener mOrientationListener;

    /**
     * Size bounds from the intent, where -1 means unset. setCameraParams fills in unset maximums
     * on its first call, and those values then persist across camera switches.
     */
    private int maxWidth= -1,maxHeight= -1,minWidth= -1,minHeight= -1;
    /**
     * Factor applied to the largest supported picture dimension when the caller gives no maximum.
     */
    private double scale;

    /**
     * Focus requests from background threads and listeners are funnelled through this handler, so
     * doAutoFocus runs on the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_FOCUS) {
                doAutoFocus();
            }
        }
    };

    /**
     * Takes no action; only the JPEG callback does work with the captured data.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] _data, Camera _camera) {
        }
    };

    /**
     * Receives the compressed JPEG bytes after takePicture completes.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera _camera) {
            handlePictureData(data, _camera);
        }
    };

    /**
     * Writes the JPEG bytes to path and returns the path as the result. On failure it returns the
     * exception message instead. setResult finishes the activity before the finally block stops
     * the preview.
     */
    private void handlePictureData(byte[] data, Camera _camera) {
        try {
            FileAccessor fileAccessor = FileAccessor.getInstance();
            fileAccessor.setRawContentAsBytes(new File(path), data);
            setResult(RESULT_OK, path);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            LogHelper.err(RecordActivity.class, e.getMessage());
            setResult(ERROR, errorMsg);
        } finally {
            camera.stopPreview();
        }
    }

    /**
     * Puts the payload under the "deviceResult" extra, as a byte array or otherwise as a String. A
     * null payload is stored as a null String. Every call finishes the activity, so each result
     * ends the screen.
     */
    private void setResult(int code, Object res) {
        LogHelper.err(RecordActivity.class, "camera result: code:" + code);
        Intent data = new Intent();
        if (res instanceof byte[]) {
            data.putExtra("deviceResult", (byte[]) res);
        } else {
            data.putExtra("deviceResult", (String) res);
        }
        setResult(code, data);
        finish();
    }

    /**
     * Chooses a picture size and a preview size within the min/max bounds and closest in shape to
     * the screen. It then sets JPEG quality and display orientation and applies everything in one
     * setParameters call. Finally it schedules a delayed auto-focus.
     */
    private void setCameraParams(Camera _camera, int surfaceViewWidth, int surfaceViewHeight) {
        Camera.Parameters cameraParams = _camera.getParameters();

        List<Camera.Size> pictureSizeList = cameraParams.getSupportedPictureSizes();
        // After sorting, the code treats the last picture size as the largest and the first as the
        // fallback.
        Collections.sort(pictureSizeList, new CameraSizeComparator(true));

        int picSizeListLen = pictureSizeList.size();
        Camera.Size maxPicSize = null;
        if (picSizeListLen > 0) {
            // With no maximum given, both maximums become the larger side of the last size times
            // scale. For example, 4000x3000 with scale 0.5 gives maxWidth = maxHeight = 2000. If
            // only one maximum is given, the other copies it.
            if (maxHeight == -1 && maxWidth == -1) {
                maxPicSize = pictureSizeList.get(picSizeListLen - 1);
                int tmpMax = 0;
                if(maxPicSize.width > maxPicSize.height) {
                	tmpMax = maxPicSize.width;
                } else {
                	tmpMax = maxPicSize.height;
                }
                maxHeight = maxWidth = (int) (tmpMax * scale);
            } else if (maxWidth == -1) {
                maxWidth = maxHeight;
            } else if (maxHeight == -1) {
                maxHeight = maxWidth;
            }
            // A minimum above its maximum would exclude every size, so it drops to 0. For example,
            // minHeight 3000 with maxHeight 2000 becomes 0.
            if(minHeight > maxHeight) {
            	minHeight = 0;
            }
            if(minWidth > maxWidth) {
            	minWidth = 0;
            }

            List<Camera.Size> givenArrayList = new ArrayList<Camera.Size>();

            // Keeps only sizes within all four bounds, and logs every size with its width/height
            // ratio against the screen ratio.
            for (Camera.Size size : pictureSizeList) {
                if (size.height >= minHeight && size.width >= minWidth) {
                    if (size.height <= maxHeight && size.width <= maxWidth) {
                        givenArrayList.add(size);
                    }
                }
                int width = size.width;
                int height = size.height;
                float aaa = (float) size.width / size.height;
                LogHelper.info(RecordActivity.class, "pictureSizeList size.width=" + width + "  size.height=" + height + "  ratio=" + aaa + "  expect ratio=" + (float) surfaceViewWidth / surfaceViewHeight);
            }
            // When nothing fits the bounds, the first entry of the sorted list is used so a size
            // is always set.
            if (givenArrayList.size() == 0) {
                LogHelper.info(RecordActivity.class, "can not find picture size, so get default size");
                givenArrayList.add(pictureSizeList.get(0));
            }
            // The target ratio is screen width over height; a 1080x1920 screen gives 0.5625.
            Camera.Size properSize = getProperSize(givenArrayList, (float) surfaceViewWidth / surfaceViewHeight);
            if (properSize != null) {
                cameraParams.setPictureSize(properSize.width, properSize.height);
            }
        }

        List<Camera.Size> previewSizeList = cameraParams.getSupportedPreviewSizes();
        Collections.sort(previewSizeList, new CameraSizeComparator(false));
        int previewSizeListLen = previewSizeList.size();
        if (previewSizeListLen > 0) {
            // Preview bounds are clamped to the first sorted preview size. Maximums cannot exceed
            // its dimensions, and a minimum drops to 0 when that dimension does not exceed it. For
            // example, a first size of 1920x1080 with maxWidth 2000 gives tmpMaxWidth 1920, and
            // minHeight 1080 gives tmpMinHeight 0.
            Camera.Size maxPreSize = previewSizeList.get(0);
            int tmpMaxWidth = maxPreSize.width <= maxWidth ? maxPreSize.width : maxWidth;
            int tmpMaxHeight = maxPreSize.height <= maxHeight ? maxPreSize.height : maxHeight;
            int tmpMinWidth = maxPreSize.width <= minWidth ? 0 : minWidth;
            int tmpMinHeight = maxPreSize.height <= minHeight ? 0 : minHeight;
            List<Camera.Size> givenArrayList = new ArrayList<Camera.Size>();
            for (Camera.Size size : previewSizeList) {
                if (size.height >= tmpMinHeight && size.width >= tmpMinWidth) {
                    if (size.height <= tmpMaxHeight && size.width <= tmpMaxWidth) {
                        givenArrayList.add(size);
                    }
                }
                int width = size.width;
                int height = size.height;
                float aaa = (float) size.width / size.height;
                LogHelper.info(RecordActivity.class, "previewSizeList size.width=" + width + "  size.height=" + height + "  ratio=" + aaa + "  expect ratio=" + (float) surfaceViewWidth / surfaceViewHeight);
            }
            // Same fallback as for pictures: the first sorted preview size is used when none fits.
            if (givenArrayList.size() == 0) {
                LogHelper.info(RecordActivity.class, "can not find preview size, so get default size");
                givenArrayList.add(previewSizeList.get(0));
            }
            Camera.Size properSize = getProperSize(givenArrayList, (float) surfaceViewWidth / surfaceViewHeight);
            if (properSize != null) {
                cameraParams.setPreviewSize(properSize.width, properSize.height);
            }
        }

        // Quality and orientation are set on the same Parameters object, so the setParameters call
        // below commits them together with both chosen sizes.
        cameraParams.setJpegQuality(quality);
        CameraHelper.setCameraDisplayOrientation(_camera, cameraId, getWindowManager());
        _camera.setParameters(cameraParams);

        // Waits 500 ms on a background thread, then posts the focus request to the main handler.
        // This delays focusing without blocking the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
            }
        }.start();
    }

    /**
     * Returns the first size whose width/height ratio lies within 0.2 of the target. Otherwise it
     * returns the size with the smallest difference, and ties go to the later entry because of <=.
     * For example, with target 0.75, 1.78 (diff 1.03) and then 1.33 (diff 0.58) give 1.33. It
     * returns null only for an empty list, which the callers here never pass.
     */
    private Camera.Size getProperSize(List<Camera.Size> pictureSizeList, float screenRatio) {
        Camera.Size result = null;
        float currentDiff = Float.MAX_VALUE;
        for (Camera.Size size : pictureSizeList) {
            float currentRatio = (float) size.width / size.height;
            float ratioDiff = Math.abs(currentRatio - screenRatio);
            if (ratioDiff <= 0.2f) {
                result = size;
                break;
            } else {
                if (ratioDiff <= currentDiff) {
                    currentDiff = ratioDiff;
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * Returns the default display's size in pixels, used as the target shape for size selection.
     */
    private DisplayMetrics getScreenMetrix(Context c) {
        WindowManager WM = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Selects the first camera index with the wanted facing, then opens and configures that
     * camera. Any failure releases a partly opened camera and ends the screen with ERROR.
     */
    private void openCamera() {
        int cammeraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cammeraCount; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (!front && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
            if (front && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        camera = null;
        try {
            camera = Camera.open(cameraId);
            DisplayMetrics outMetrics = getScreenMetrix(RecordActivity.this);
            setCameraParams(camera, outMetrics.widthPixels, outMetrics.heightPixels);
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            LogHelper.error(RecordActivity.class, e.getMessage(), e);
            setResult(ERROR, e.getMessage());
        }
    }

    /**
     * Runs before setContentView because Android requires window features to be requested before
     * content is set.
     */
    public void initScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Uses the low profile when quality is -1 or the front camera is active, and the high profile
     * otherwise.
     */
    private int getVideoQuality(int quality) {
        int recorderQuality = CamcorderProfile.QUALITY_HIGH;
        if (quality == -1 || front) {
            recorderQuality = CamcorderProfile.QUALITY_LOW;
        }
        return recorderQuality;
    }

    /**
     * The recorder is created once and reused, because stopRecorder resets it to the unconfigured
     * state. Hitting the size or duration limit calls stopRecorder, which returns the path as the
     * result.
     */
    private void startRecorder() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        stopRecorder();
                    } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecorder();
                    }
                }
            });
        }
        try {
            // The camera must be unlocked before MediaRecorder can use it. A failure is only
            // logged, and setup continues.
            camera.unlock();
        } catch (Exception e) {
            LogHelper.error(RecordActivity.class, e.getMessage(), e);
        }
        try {
        	// Order matters: MediaRecorder needs its audio and video sources set before
        	// setProfile, and the output file set before prepare.
        	mRecorder.setCamera(camera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            int cameraQuality = getVideoQuality(quality);
            CamcorderProfile profile = CamcorderProfile.get(cameraQuality);
            mRecorder.setProfile(profile);
            mRecorder.setPreviewDisplay(holder.getSurface());
            // Creates missing parent directories so MediaRecorder can create the output file.
            File file = new File(path);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            mRecorder.setOutputFile(path);
            // Converts seconds to milliseconds; for example, 30 becomes 30000.
            if (maxDuration != -1) {
                mRecorder.setMaxDuration(maxDuration * 1000);
            }
            if (maxFileSize != -1) {
                mRecorder.setMaxFileSize(maxFileSize);
            }
            mRecorder.prepare();
            mRecorder.start();
            // The stop icon and the clock, reset to zero, appear only after recording has actually
            // started.
            start.setImageResource(R.drawable.stop);
            clock.setVisibility(View.VISIBLE);
            clock.setBase(SystemClock.elapsedRealtime());
            clock.start();
            mStartedFlg = true;
        } catch (Exception e) {
            LogHelper.error(RecordActivity.class, e.getMessage(), e);
            setResult(ERROR, e.getMessage());
        }
    }

    private void pauseRecorder() {
        // Pausing a recording is not supported; nothing to do.
    }

    /**
     * Acts only while recording. On success it returns the file path, which finishes the activity.
     * The flag is cleared even when stop fails.
     */
    private void stopRecorder() {
        if (mStartedFlg) {
            try {
                mRecorder.stop();
                mRecorder.reset();
                start.setImageResource(R.drawable.start);
                clock.setVisibility(View.INVISIBLE);
                clock.stop();
                setResult(RESULT_OK, path);
            } catch (Exception e) {
                LogHelper.error(RecordActivity.class, e.getMessage(), e);
                setResult(ERROR, e.getMessage());
            }
            mStartedFlg = false;
        }
    }

    /**
     * Capture errors are only logged and the screen stays open; results come later through
     * jpegCallback.
     */
    private void takePicture() {
        try {
            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
        } catch (Throwable t) {
            LogHelper.error(RecordActivity.class, t.getMessage(), t);
        }
    }

    /**
     * Switches to auto-focus mode and runs one focus pass. On success it cancels the pass and
     * moves to continuous-picture focus, except on one device model, which stays in auto mode. Any
     * exception, including one from a null camera, is only logged.
     */
    @SuppressWarnings("deprecation")
    private void doAutoFocus() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera _camera) {
                    if (success) {
                        _camera.cancelAutoFocus();
                        // Build.MODEL is compared with a single model name; only that model keeps
                        // FOCUS_MODE_AUTO.
                        if (!Build.MODEL.equals("KORIDY H30")) {
                            Camera.Parameters parameters = _camera.getParameters();
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            _camera.setParameters(parameters);
                        } else {
                            Camera.Parameters parameters = _camera.getParameters();
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            _camera.setParameters(parameters);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogHelper.error(RecordActivity.class, e.getMessage(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initScreen runs before super.onCreate and setContentView so the window features are
        // requested in time.
        initScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        final String deviceType = intent.getStringExtra("deviceType");
        // Only the exact value "recorder" selects video mode; a missing or different value means
        // still capture.
        final boolean recorder = "recorder".equals(deviceType);

        front = intent.getBooleanExtra("front", false); // default rear
        path = intent.getStringExtra("path"); //file path
        quality = intent.getIntExtra("quality", 100); // default 100%
        maxDuration = intent.getIntExtra("videoMaximumDuration", -1); // default no limit
        maxFileSize = intent.getLongExtra("maxFileSize", -1); // default no limit
        // Size bounds default to -1 (unset), and scale defaults to 1.
        maxWidth = intent.getIntExtra("maxWidth", -1);
        maxHeight = intent.getIntExtra("maxHeight", -1);
        minWidth = intent.getIntExtra("minWidth", -1);
        minHeight = intent.getIntExtra("minHeight", -1);
        scale = intent.getDoubleExtra("scale", 1);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_surface_view);
        holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            // Reapplies display orientation, binds the preview to the surface, starts it and
            // requests focus. A binding failure ends the screen with ERROR.
            public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
                if (camera != null) {
                    CameraHelper.setCameraDisplayOrientation(camera, cameraId, getWindowManager());
                    try {
                        camera.setPreviewDisplay(surfaceholder);
                        camera.startPreview();
                        mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
                    } catch (IOException e) {
                        LogHelper.error(RecordActivity.class, e.getMessage(), e);
                        setResult(ERROR, e.getMessage());
                    }
                }
            }

            // Opens a camera only when none is held, so a surface recreated after surfaceDestroyed
            // reopens one.
            public void surfaceCreated(SurfaceHolder holder) {
                if (camera == null) {
                    openCamera();
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        });
        // Every touch requests a focus pass. Returning false leaves the event unconsumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
                return false;
            }
        });
        start = (CircleButton) findViewById(R.id.start);
        start.setImageResource(R.drawable.start);
        clock = (Chronometer) findViewById(R.id.clock);
        // In video mode the button toggles recording based on mStartedFlg. Otherwise each press
        // takes a picture.
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (recorder) {
                    if (!mStartedFlg) {
                        startRecorder();
                    } else {
                        stopRecorder();
                    }
                } else {
                    takePicture();
                }
            }
        });
        change = (CircleButton) findViewById(R.id.change);
        change.setImageResource(R.drawable.change);
        change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                change();
            }
        });

        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                LogHelper.info(RecordActivity.class, "Orientation changed to " + orientation);
                if (ORIENTATION_UNKNOWN == orientation) {
                    return;
                }
                // Refreshes the camera display orientation on each sensor event that has a known
                // angle.
                CameraHelper.setCameraDisplayOrientation(camera, cameraId, getWindowManager());
                // Round the counter-rotation to the nearest multiple of 90 degrees
                int rotation = (360 - orientation + 45) / 90 * 90;
                // For example, orientation 100 gives (360 - 100 + 45) / 90 * 90 = 270. An
                // orientation near 0 gives 360 rather than 0.
                start.rotate(rotation);
            }
        };
        // The listener is enabled only when the device can report orientation.
        if (mOrientationListener.canDetectOrientation()) {
            LogHelper.info(RecordActivity.class, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            LogHelper.info(RecordActivity.class, "Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onDestroy() {
        // The camera is not released here; surfaceDestroyed handles that.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * Ignored while recording. It flips front and finds the first camera with the new facing. It
     * then closes the current camera, opens and configures the new one on the same holder, and
     * restarts the preview. If no camera has that facing, front stays flipped and the current
     * camera keeps running.
     */
    private void change() {
        if (mStartedFlg) {
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cammeraCount = Camera.getNumberOfCameras();
        front = !front;
        for (int i = 0; i < cammeraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera.stopPreview();
                camera.release();
                camera = null;
                camera = Camera.open(i);
                cameraId = i;
                // setCameraParams reuses the maximum bounds fixed on its first call, so the new
                // camera is held to the same limits.
                setCameraParams(camera, getScreenMetrix(RecordActivity.this).widthPixels, getScreenMetrix(RecordActivity.this).heightPixels);
                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    LogHelper.error(RecordActivity.class, e.getMessage(), e);
                }
                camera.startPreview();
                break;
            } else if (!front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera.stopPreview();
                camera.release();
                camera = null;
                camera = Camera.open(i);
                cameraId = i;
                setCameraParams(camera, getScreenMetrix(RecordActivity.this).widthPixels, getScreenMetrix(RecordActivity.this).heightPixels);
                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    LogHelper.error(RecordActivity.class, e.getMessage(), e);
                }
                camera.startPreview();
                break;
            }
        }
    }
}
