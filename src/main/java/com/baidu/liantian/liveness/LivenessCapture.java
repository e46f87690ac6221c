/*
 * Runs one face-liveness capture session from start to result. start schedules a background task
 * that notifies onBegin, loads configuration, notifies onBeginCollectFaceInfo and posts a
 * PreviewStarter to the UI thread, which opens the camera with this object as preview and error
 * callback. Each preview frame goes to onPreviewFrame, which creates the strategy for processType
 * on the first frame and then feeds it frames. The strategy reports through StrategyCallback. On
 * success the top-scored images go into base64Map and DataBuildTask turns them into a RequestInfo.
 * finish sets the stopped and collectDone flags, reports onEnd on the UI thread and posts a
 * CameraReleaser. Each step checks those two flags, so anything arriving after the end is dropped.
 */
package com.baidu.liantian.liveness;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.ISecurityCallback;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.utils.APIUtils;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.liantian.ac.FaceProcessCallback;
import com.baidu.liantian.ac.FaceProcessConfig;
import com.baidu.liantian.ac.FaceProcessType;
import com.baidu.liantian.ac.IFaceProcessInfo;
import com.baidu.liantian.ac.RequestInfo;
import com.baidu.liantian.common.ErrorCodes;
import com.baidu.liantian.util.ConfigStore;
import com.baidu.liantian.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements the surface, preview-frame and camera-error callbacks itself, so the same instance is
 * registered with the holder and the camera and must be removed from both when the run ends.
 */
public class LivenessCapture implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.ErrorCallback, ISecurityCallback, FaceControl {

    // context
    public ContextHolder session;
    /**
     * Application context from the activity, used for system services and the config store.
     */
    public Context context;
    // sound
    public volatile boolean soundEnabled = true;
    // for process
    public FaceProcessCallback callback;
    /**
     * Used to post work to the UI thread; finish nulls it, so later posts from other paths are
     * guarded by null checks or land in a catch.
     */
    public Activity activity;
    /**
     * Preview display for the camera; finish unregisters this object and nulls it.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Built on the first preview frame, not in start; CameraReleaser resets and nulls it.
     */
    public ILivenessStrategy livenessStrategy;
    // 活检步骤采集
    public FaceProcessType processType;
    public FaceConfig faceConfig;
    public IFaceProcessInfo processInfo;
    /**
     * Set by stop and by finish; every scheduled step and callback checks it first, so work queued
     * before the end does nothing afterwards.
     */
    public boolean stopped;
    /**
     * Set when the strategy reports OK or when finish runs; once true, frames are no longer passed
     * to the strategy.
     */
    public boolean collectDone = false;

    /**
     * Filled by buildRequestInfo and handed to onEnd only when the end code is 1.
     */
    public RequestInfo requestInfo;
    /**
     * Picture time to base64 text for the selected images; two images with the same time keep only
     * the later one.
     */
    public Map<Long, String> base64Map;

    // screen info  start
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Shared config store for this context, obtained in the constructor.
     */
    public ConfigStore sessionStore;
    // screen info  end

    // preview info start
    public boolean surfaceReady = false;
    /**
     * Preview size chosen in PreviewStarter, then overwritten with the size the camera reports
     * after setParameters.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Rotation from getDisplayOrientation; it is passed to the strategy when the strategy is
     * created and again whenever the preview is reconfigured.
     */
    public int previewDegree;
    // preview info end

    // camera info  start
    public int cameraId;
    public Camera camera;
    /**
     * Cached after the first read and re-read after each setParameters, so a reconfiguration
     * starts from the values the camera accepted.
     */
    public Camera.Parameters cameraParameters;
    // camera info  end

    public ViewCallback viewCallback;
    public StrategyCallback strategyCallback;
    /**
     * previewRect and faceRect are set by PreviewStarter and passed both to onConfigCamera and to
     * the strategy configuration.
     */
    public Rect previewRect = new Rect();
    public Rect faceRect = new Rect();
    /**
     * Number of top-scored images kept; selectTopImages treats a negative value as 1 and caps it
     * at the number of images available.
     */
    public int frameCount = 1;
    /**
     * Time of the first image picked by selectTopImages; it is set only while still 0.
     */
    public long firstFrameTime = 0;
    /**
     * Replaced by the strategy's best-frame map on each collect callback, handed to onEnd, then
     * cleared and nulled.
     */
    public Map<String, ImageInfo> imageMap = new HashMap<>();

    /**
     * Only stores references here; no camera or strategy work happens until start.
     */
    public LivenessCapture(ContextHolder session, Activity activity, SurfaceHolder surfaceHolder,
                           FaceProcessCallback callback, IFaceProcessInfo processInfo, FaceProcessType processType
            , int frameCount) {
        this.session = session;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.surfaceHolder = surfaceHolder;
        this.callback = callback;
        this.sessionStore = ConfigStore.getInstance(context);
        this.sessionStore.getWindowSize();
        this.processInfo = processInfo;
        this.processType = processType;
        this.frameCount = frameCount;
    }

    /**
     * Must be called once to begin. Everything except the preview setup runs on a core pool
     * thread, and the preview is posted to the UI thread.
     */
    public void start() {
        try {
            // A result other than 1 is taken as a scheduling failure and ends the run with -304.
            int scheduleResult = ThreadPoolManager.getInstance().executeOnCore(new Runnable() {
                @Override
                public void run() {
                    try {
                        // stop may be called from another thread while this task runs, so stopped
                        // is checked again before each step.
                        if (stopped) {
                            return;
                        }

                        // 通知开始
                        if (!stopped && callback != null && activity != null) {
                            // The callback is checked again inside the runnable because finish may
                            // null it before the UI thread runs this.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onBegin();
                                    }
                                }
                            });
                        }

                        if (stopped) {
                            return;
                        }
                        // Must run before PreviewStarter, which reads faceConfig and the screen
                        // size, and before the first frame, which needs strategyCallback.
                        initConfig(LivenessCapture.this);

                        // 通知开始采集
                        if (!stopped && callback != null && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (callback != null) {
                                        callback.onBeginCollectFaceInfo();
                                    }
                                }
                            });
                        }

                        // 开始预览
                        if (stopped) {
                            return;
                        }
                        // The camera is opened and configured on the UI thread.
                        PreviewStarter previewStarter = new PreviewStarter(LivenessCapture.this);
                        try {
                            activity.runOnUiThread(previewStarter);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            finish(-310);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        finish(-306);
                    }
                }
            });

            // Only a failure to schedule is caught here; a failure inside the task ends the run
            // through its own catch with -306.
            if (scheduleResult != 1) {
                finish(-304);
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }
    }

    // 取消任务
    @Override
    public void stop() {
        // Returns if stopped is already set. Setting stopped before finish lets finish still run
        // its cleanup once.
        try {
            if (stopped) {
                return;
            }
            stopped = true;
            finish(-102);
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }
    }

    /**
     * Changes only a strategy that already exists; a strategy built later takes soundEnabled,
     * which initConfig sets.
     */
    @Override
    public void setSoundEnabled(boolean enabled) {
        try {
            if (livenessStrategy != null) {
                livenessStrategy.setLivenessStrategySoundEnable(enabled);
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }
    }

    // 实施 ISecurityCallback

    @Override
    public void getFaceInfoForSecurity(FaceInfo[] infoList) {
    }

    // 实施 SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * The first preview start comes from start. This path only rebuilds the camera setup when a
     * preview is already running, for example after a size change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (stopped) {
            return;
        }
        if (holder.getSurface() == null) {
            return;
        }

        // PreviewStarter sets surfaceReady to true only after startPreview succeeds, so a change
        // that arrives mid-setup does not post a second starter.
        if (surfaceReady) {
            // 预览已启动时重新配置相机
            try {
                activity.runOnUiThread(new PreviewStarter(this));
            } catch (Throwable e) {
                e.printStackTrace();
                finish(-310);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // 实施 Camera.PreviewCallback

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Called by the camera for each preview frame on the thread that opened it. Any throwable
        // here ends the run with -308.
        try {
            if (collectDone || stopped) {
                return;
            }

            // The strategy is created on the first frame, after PreviewStarter has set
            // previewDegree and both rects.
            if (livenessStrategy == null && !collectDone && !stopped) {
                if (viewCallback == null) {
                    viewCallback = new ViewCallback();
                }

                // 按 FaceProcessType 的声明顺序：静默、动作、炫彩
                switch (processType.ordinal()) {
                    case 0:
                        livenessStrategy = FaceSDKManager.getInstance().getSilenceLiveStrategyModule(viewCallback);
                        break;
                    case 1:
                        livenessStrategy = FaceSDKManager.getInstance().getActionLiveStrategyModule(viewCallback);
                        break;
                    case 2:
                        livenessStrategy = FaceSDKManager.getInstance().getColorLiveStrategyModule(viewCallback);
                        break;
                }

                // Configuration order: frame extraction, security callback, rotation, sound, then
                // the liveness types, colour list, rects and result callback, then the score
                // threshold.
                livenessStrategy.setIsFrameExtraction(FaceProcessConfig.isFrameExtraction());
                livenessStrategy.setISecurityCallback(this);
                livenessStrategy.setPreviewDegree(previewDegree);
                livenessStrategy.setLivenessStrategySoundEnable(soundEnabled);


                // The action list and random count from FaceProcessConfig decide which liveness
                // actions faceConfig returns for this run.
                livenessStrategy.setLivenessStrategyConfig(faceConfig.getLivenessTypeList(FaceProcessConfig.getActionLists(), FaceProcessConfig.getRandomCount()),
                        faceConfig.getLivenessColorTypeList(), previewRect,
                        faceRect, strategyCallback);
                livenessStrategy.setLiveScoreThreshold(FaceProcessConfig.getLiveScoreThreshold());
            }

            // Checked again because the strategy's callbacks can set collectDone or stopped during
            // setup.
            if (livenessStrategy != null && !collectDone && !stopped) {
                livenessStrategy.livenessStrategy(data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            finish(-308);
        }
    }

    // 实施 Camera.ErrorCallback

    @Override
    public void onError(int error, Camera camera) {
        // Any camera error ends the run with -310, the same code used for preview setup failures.
        finish(-310);
    }

    // 内部方法 初始化各种配置
    public static void initConfig(LivenessCapture capture) {
        capture.faceConfig = FaceSDKManager.getInstance().getFaceConfig();

        AudioManager am = (AudioManager) capture.context.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sound is on only when the music stream volume is above 0 and the config enables sound;
        // for example, volume 0 gives false whatever the config says.
        capture.soundEnabled = streamVolume > 0 ? capture.faceConfig.isSound() : false;

        if (capture.strategyCallback == null) {
            // Created once and reused by every strategy built for this capture.
            capture.strategyCallback = capture.new StrategyCallback();
        }

        // The screen size in pixels feeds the preview size choice and the face rect radius in
        // PreviewStarter.
        DisplayMetrics outMetrics = new DisplayMetrics();
        capture.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        capture.screenWidth = outMetrics.widthPixels;
        capture.screenHeight = outMetrics.heightPixels;
    }

    // 结束流程并释放资源
    public final void finish(int errorCode) {
        try {
            // Flags are set first so that frames and strategy callbacks already queued return
            // early.
            collectDone = true;
            stopped = true;

            // Later runnables posted by repeated calls find callback null and skip, so the first
            // one to run decides what onEnd reports.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // requestInfo is passed only on success; every other code reports null
                        // with whatever best frames were collected.
                        if (errorCode == 1) {
                            callback.onEnd(errorCode, requestInfo, imageMap);
                        } else {
                            callback.onEnd(errorCode, null, imageMap);
                        }
                        callback = null;
                        if (imageMap != null) {
                            imageMap.clear();
                            imageMap = null;
                        }
                    }
                }
            });

            try {
                // The camera is torn down on the UI thread, where PreviewStarter set it up.
                activity.runOnUiThread(new CameraReleaser(this));
            } catch (Throwable e) {
                int error = ErrorCodes.code;
            }

            if (surfaceHolder != null) {
                surfaceHolder.removeCallback(this);
                surfaceHolder = null;
            }
            // After this a repeated call throws at the first runOnUiThread and the catch absorbs
            // it, so only the two flags change.
            activity = null;
            if (session != null) {
                // The session's control is cleared only if it still points to this capture, so a
                // newer capture in the same session is left alone.
                if (session.control != null && this == session.control) {
                    session.control = null;
                }

                session = null;
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }
    }

    /**
     * Passes strategy UI events on to the process callback; once finish has nulled the callback,
     * these do nothing.
     */
    public class ViewCallback implements ILivenessViewCallback {
        @Override
        public void animStop() {
            try {
                if (callback != null) {
                    callback.animStop();
                }
            } catch (Throwable e) {
                int error = ErrorCodes.code;
            }
        }

        @Override
        public void setBackgroundColor(int color1, int color2) {
            if (callback != null) {
                callback.setBackgroundColor(color1, color2);
            }
        }

        @Override
        public void setCurrentLiveType(LivenessTypeEnum livenessType) {
            try {
                if (callback != null) {
                    callback.setCurrentLiveType(livenessType);
                }
            } catch (Throwable e) {
                int error = ErrorCodes.code;
            }
        }

        @Override
        public void setFaceInfo(FaceExtInfo faceInfo) {
            try {
                if (callback != null) {
                    callback.setFaceInfo(faceInfo);
                }
            } catch (Throwable e) {
                int error = ErrorCodes.code;
            }
        }

        @Override
        public void setLiveScore(float liveScore) {
            if (callback != null) {
                callback.setLiveScore(liveScore);
            }
        }

        @Override
        public void viewReset() {
            try {
                if (callback != null) {
                    callback.viewReset();
                }
            } catch (Throwable e) {
                int error = ErrorCodes.code;
            }
        }

        /**
         * Video recording requests from the strategy are ignored.
         */
        @Override
        public void startRecordVideo(boolean isRecordVideo) {

        }
    }

    /**
     * Receives the strategy's result for each step and decides whether the run continues, succeeds
     * or ends with a failure code.
     */
    public class StrategyCallback implements ILivenessStrategyCallback {
        @Override
        public void onCollectCompletion(FaceStatusNewEnum faceStatusNewEnum, String message,
                                        HashMap<String, ImageInfo> bestImageMap, HashMap<String, ImageInfo> alignImageMap,
                                        HashMap<String, ImageInfo> bestFrameMap, int index) {
            try {
                // The strategy may report again after success or cancel; those reports are
                // dropped.
                if (collectDone || stopped) {
                    return;
                }

                // An empty or null best-frame map leaves the previous imageMap in place.
                if (imageMap != null && bestFrameMap != null && bestFrameMap.size() > 0) {
                    imageMap.clear();
                    imageMap.putAll(bestFrameMap);
                }

                // On success collectDone is set at once, so no more frames reach the strategy
                // while the data is built.
                if (faceStatusNewEnum == FaceStatusNewEnum.OK) {
                    collectDone = true;
                    // Must run before clearImageBase64, because it reads the image text out of
                    // these same ImageInfo objects.
                    Map images = selectTopImages(LivenessCapture.this, bestImageMap, alignImageMap);
                    if (images != null) {
                        base64Map = images;
                    } else {
                        finish(-305);
                    }
                    if (callback != null) {
                        clearImageBase64(LivenessCapture.this, bestImageMap, alignImageMap);
                        callback.onCollectCompletion(faceStatusNewEnum, message, bestImageMap,
                                alignImageMap, index);
                    }

                    // The request data is built on a pool thread, and that task calls finish with
                    // the build result.
                    DataBuildTask dataBuildTask = new DataBuildTask();
                    int scheduleResult = ThreadPoolManager.getInstance().executeOnCore(dataBuildTask);
                    if (scheduleResult != 1) {
                        finish(-304);
                    }
                } else if (faceStatusNewEnum == FaceStatusNewEnum.DetectRemindCodeTimeout) {
                    if (callback != null) {
                        callback.onCollectCompletion(faceStatusNewEnum, message, null, null, index);
                    }
                    finish(-401);
                } else if (faceStatusNewEnum == FaceStatusNewEnum.AuraColorError) {
                    if (callback != null) {
                        callback.onCollectCompletion(faceStatusNewEnum, message, null, null, index);
                    }
                    finish(-402);
                } else if (faceStatusNewEnum == FaceStatusNewEnum.AuraLivenessScoreError) {
                    if (callback != null) {
                        callback.onCollectCompletion(faceStatusNewEnum, message, null, null, index);
                    }
                    finish(-403);
                } else if (faceStatusNewEnum == FaceStatusNewEnum.FaceLivenessSilentNoPass) {
                    if (callback != null) {
                        callback.onCollectCompletion(faceStatusNewEnum, message, null, null, index);
                    }
                    finish(-404);
                } else {
                    // Any other status is a progress report: it is forwarded and the run goes on.
                    if (callback != null) {
                        callback.onCollectCompletion(faceStatusNewEnum, message, null, null, index);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                finish(-307);
            }
        }
    }

    /**
     * Builds the request from base64Map after a successful collection, notifying onBeginBuildData
     * on the UI thread first.
     */
    public class DataBuildTask implements Runnable {
        @Override
        public void run() {
            try {
                if (stopped) {
                    return;
                }
                if (!stopped && callback != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onBeginBuildData();
                            }
                        }
                    });
                }

                if (stopped) {
                    return;
                }

                // Returns 1 or -301, which is passed straight to finish, so onEnd gets requestInfo
                // only when images were selected.
                int requestState = buildRequestInfo();

                finish(requestState);
            } catch (Throwable e) {
                e.printStackTrace();
                finish(-309);
            }
        }
    }

    /**
     * Static setter that returns the value just stored.
     */
    public static boolean setSurfaceReady(LivenessCapture capture, boolean val) {
        capture.surfaceReady = val;
        return capture.surfaceReady;
    }

    /**
     * Picks the image map by output type (0 selects the aligned map, any other value the best map)
     * and sorts it by score, highest first. It keeps count entries, keyed by picture time.
     * Example: frameCount 3 with 5 entries keeps the top 3; frameCount -1 keeps 1; frameCount 0
     * returns an empty map, which later makes buildRequestInfo return -301. It returns null for a
     * null or empty map or on any throwable, such as a malformed key.
     */
    public static Map selectTopImages(LivenessCapture capture, HashMap<String, ImageInfo> bestImageMap, HashMap<String, ImageInfo> alignImageMap) {
        try {
            HashMap<String, ImageInfo> imageInfoMap = capture.faceConfig.getOutputImageType() == 0 ? alignImageMap : bestImageMap;

            if (imageInfoMap != null && imageInfoMap.size() > 0) {
                List<Map.Entry<String, ImageInfo>> entryList = new ArrayList<Map.Entry<String, ImageInfo>>(imageInfoMap.entrySet());
                Collections.sort(entryList, new ScoreComparator(capture));

                if (entryList.size() > 0) {
                    int count = capture.frameCount < 0 ? 1 : capture.frameCount;
                    // count is the smaller of the requested number and the number of entries.
                    count = count > entryList.size() ? entryList.size() : count;

                    Map<Long, String> base64Map = new HashMap<>();

                    for (int i = 0; i < count; i++) {
                        // key 的第 4 段为时间，缺失时取当前时间
                        String[] keyArray = entryList.get(i).getKey().split("_");
                        // Long.valueOf throws on a non-numeric fourth segment, which sends the
                        // whole call to the catch and returns null.
                        long picTime = keyArray.length > 3 ? Long.valueOf(keyArray[3]) : System.currentTimeMillis();
                        if (capture.firstFrameTime == 0) {
                            capture.firstFrameTime = picTime;
                        }

                        String picBase64 = entryList.get(i).getValue().getSecBase64();

                        if (!TextUtils.isEmpty(picBase64)) {
                            // Line breaks and tabs are removed so each image is a single unbroken
                            // string in the JSON array.
                            picBase64 = picBase64.replace("\n", "").replace("\t", "").replace("\r", "");
                        }

                        base64Map.put(picTime, picBase64);
                    }

                    return base64Map;
                }
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }

        return null;
    }

    /**
     * Combines the display rotation with the camera's mounting angle. Front camera mounted at 270
     * with display rotation 0 gives (270+0)%360 = 270, mirrored to (360-270)%360 = 90. Back camera
     * mounted at 90 with rotation 90 gives (90-90+360)%360 = 0. Any throwable gives 0.
     */
    public static int getDisplayOrientation(LivenessCapture capture, Context context) {
        int displayOrientation;
        try {
            int screenDegree;
            // 获取 窗口管理器 ==> 获取 默认窗口显示区域 ==> 获取 窗口显示区域的角度
            switch (capture.activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    screenDegree = 90;
                    break;
                case Surface.ROTATION_180:
                    screenDegree = 180;
                    break;
                case Surface.ROTATION_270:
                    screenDegree = 270;
                    break;
                default:
                    screenDegree = 0;
                    break;
            }
            // Used only when the Gingerbread check fails, in which case the camera info is not
            // read.
            int visualDegree = (0 - screenDegree + 360) % 360;

            if (APIUtils.hasGingerbread()) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(capture.cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The front camera image is mirrored, so the angles are added and then
                    // inverted.
                    displayOrientation = (info.orientation + screenDegree) % 360;
                    displayOrientation = (360 - displayOrientation) % 360;
                } else {
                    displayOrientation = (info.orientation - screenDegree + 360) % 360;
                }
            } else {
                displayOrientation = visualDegree;
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
            displayOrientation = 0;
        }

        return displayOrientation;
    }

    /**
     * Returns 1 after wrapping every selected image in a JSON array, and -301 when base64Map is
     * empty or on any throwable, including a null map. Images follow HashMap iteration order,
     * which is not tied to time or score.
     */
    public int buildRequestInfo() {
        int errorCode = -301;
        try {
            if (base64Map.size() > 0) {
                JSONArray arrayBest = new JSONArray();
                for (String base64 : base64Map.values()) {
                    arrayBest.put(base64);
                }
                requestInfo = new RequestInfo(arrayBest, null);
                errorCode = 1;
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
            return -301;
        }
        return errorCode;
    }

    /**
     * Blanks the base64 field on every ImageInfo in both maps before they are handed to the
     * process callback; the capture argument is not used.
     */
    public static void clearImageBase64(LivenessCapture capture, HashMap<String, ImageInfo> bestImageMap, HashMap<String, ImageInfo> alignImageMap) {
        try {
            if (bestImageMap != null && bestImageMap.size() > 0) {
                for (ImageInfo imageInfo : bestImageMap.values()) {
                    imageInfo.setBase64("");
                }
            }

            if (alignImageMap != null && alignImageMap.size() > 0) {
                for (ImageInfo imageInfo : alignImageMap.values()) {
                    imageInfo.setBase64("");
                }
            }
        } catch (Throwable e) {
            int error = ErrorCodes.code;
        }
    }
}
