/*
 * Runs silent (no-action) face liveness on camera frames, given either as a Bitmap or as an NV21
 * byte array, and reports each step as a status. The first frame after start or reset only plays a
 * prompt; later frames are detected on the calling thread and turned into a DetectResult by the
 * FrameTracker, then handled by processDetectResult. That method ends the session on a no-face or
 * tracker timeout, caches cropped and source images of good frames until getCacheImageNum is
 * reached, and then scores liveness once against liveScoreThreshold. Statuses go through
 * dispatchStatus, which only saves a status image and calls the strategy callback when the sound
 * player reports it played. setFaceConfig and setLivenessStrategyConfig must be called before
 * frames arrive, because detection reads faceConfig, previewRect and detectRect.
 */
package com.baidu.idl.face.platform.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.common.SoundPlayer;
import com.baidu.idl.face.platform.common.StatisticsLogger;
import com.baidu.idl.face.platform.image.ImageExtractor;
import com.baidu.idl.face.platform.listener.ISecurityCallback;
import com.baidu.idl.face.platform.model.DetectResult;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultLivenessStrategy implements ILivenessStrategy {

    private Context context;
    private ISecurityCallback securityCallback;
    private int previewDegree;
    private Rect previewRect;
    private Rect detectRect;
    private FaceConfig faceConfig;
    private ILivenessStrategyCallback strategyCallback;
    private ILivenessViewCallback viewCallback;
    /**
     * Set by the first livenessStrategy call, which only prompts, so that first frame is never
     * detected; reset() clears it so the prompt plays again.
     */
    private boolean started = false;
    private final FrameTracker frameTracker;
    private final SoundPlayer soundPlayer;
    private final ImageExtractor imageExtractor;
    /**
     * Set on a timeout or an OK completion; once true, new frames are not submitted and a frame
     * already in processDetectResult is destroyed unused.
     */
    private volatile boolean stopped;
    /**
     * True once the liveness score has been computed or OK has completed; after that, each face
     * frame re-reports pass or fail from the stored liveScore instead of scoring again.
     */
    private volatile boolean collectionDone = false;
    private volatile boolean soundEnabled = true;
    /**
     * Counts frames whose face crop succeeded; it is also the index embedded in the cached image
     * keys.
     */
    private int cachedImageCount = 0;
    /**
     * Zero means no timed run of no-face frames is in progress; otherwise it is the wall-clock
     * start of the current run.
     */
    private long firstNoFaceTime = 0;
    private float liveScore;
    private float liveScoreThreshold;
    /**
     * Each of the three maps uses keys that end in a millisecond timestamp, and the maps are
     * passed by reference to onCollectCompletion.
     */
    private HashMap<String, ImageInfo> bestSrcSilenceImages = new HashMap<String, ImageInfo>();
    private HashMap<String, ImageInfo> bestCropSilenceImages = new HashMap<String, ImageInfo>();
    private HashMap<String, ImageInfo> collectedImages = new HashMap<String, ImageInfo>();
    /**
     * Resolved tip strings per status, so each resource is loaded once per instance.
     */
    private Map<FaceStatusNewEnum, String> tipsCache = new HashMap<FaceStatusNewEnum, String>();
    /**
     * Static, so every instance shares it; a submit call drops its frame while any detection is
     * counted as running.
     */
    private static volatile int activeTasks = 0;

    @Override
    public void setISecurityCallback(ISecurityCallback callback) {
        securityCallback = callback;
    }

    /**
     * Wraps one NV21 frame; run() detects it and then releases the shared counter.
     */
    private class FrameTask implements Runnable {

        private byte[] data;

        public FrameTask(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            detectFrame(data);
            activeTasks--;
        }
    }

    /**
     * Bitmap counterpart of FrameTask, with the same counter handling.
     */
    private class BitmapTask implements Runnable {

        private Bitmap bitmap;

        public BitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            detectBitmap(bitmap);
            activeTasks--;
        }
    }

    /**
     * 提交 Bitmap 图片检测，已有检测进行中时丢弃该帧
     *
     * @param bitmap
     */
    private void submitBitmap(Bitmap bitmap) {
        // Frame dropping happens here: a frame that arrives while a detection is counted as active
        // is discarded rather than queued.
        if (activeTasks > 0) {
            return;
        }
        activeTasks++;
        // run() is called directly, not on another thread, so detection finishes before this
        // method returns.
        new BitmapTask(bitmap).run();
    }

    /**
     * 提交 byte[] 图片检测，已有检测进行中时丢弃该帧
     *
     * @param data
     */
    private void submitFrame(byte[] data) {
        if (activeTasks > 0) {
            return;
        }
        activeTasks++;
        new FrameTask(data).run();
    }

    /**
     * 构造方法
     *
     * @param ctx 上下文
     */
    public DefaultLivenessStrategy(Context ctx) {
        // 初始化日志
        StatisticsLogger.init();
        // Session metadata logged at construction: SDK tag, API level, version, device and start
        // time.
        StatisticsLogger.log("ca", "Baidu-IDL-FaceSDK5.2");
        StatisticsLogger.log("system", Build.VERSION.SDK_INT);
        StatisticsLogger.log("version", "5.2");
        StatisticsLogger.log("device", Build.MODEL + " " + Build.MANUFACTURER);
        StatisticsLogger.log("stm", System.currentTimeMillis());
        context = ctx;
        frameTracker = new FrameTracker();
        soundPlayer = new SoundPlayer(ctx);
        imageExtractor = new ImageExtractor();
    }

    /**
     * 设置活体配置类
     *
     * @param config 配置类
     */
    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    /**
     * 策略主流程
     *
     * @param bmp 活体图帧
     */
    @Override
    public void livenessStrategy(Bitmap bmp) {
        // The first frame only shows the "stay in frame" prompt and is not detected.
        if (!started) {
            started = true;
            // 首帧先提示用户
            dispatchStatus(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame, null);
            return;
        }
        if (!stopped) {
            // detect
            submitBitmap(bmp);
        }
    }

    /**
     * 策略主流程
     *
     * @param image 活体图帧
     */
    @Override
    public void livenessStrategy(byte[] image) {
        // Same first-frame handling as the Bitmap overload.
        if (!started) {
            started = true;
            // 首帧先提示用户
            dispatchStatus(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame, null);
            return;
        }
        if (!stopped) {
            // detect
            submitFrame(image);
        }
    }

    /**
     * 设置活体阈值
     *
     * @param threshold 活体阈值
     */
    @Override
    public void setLiveScoreThreshold(float threshold) {
        liveScoreThreshold = threshold;
    }

    /**
     * 设置View回调
     *
     * @param viewCallback 视图回调接口
     */
    public void setViewCallback(ILivenessViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * 设置功能开关（暂时不用）
     *
     * @param flag true打开；false关闭
     */
    @Override
    public void setIsFrameExtraction(boolean flag) {

    }

    /**
     * 设置预览区域、检测区域及策略回调，动作列表不使用
     *
     * @param livenessArray 动作列表
     */
    @Override
    public void setLivenessStrategyConfig(List<LivenessTypeEnum> livenessArray,
                                          List<String> livenessDesArray, Rect previewRect, Rect facePreviewRect,
                                          ILivenessStrategyCallback callback) {
        // previewRect supplies the NV21 width and height in detectFrame, and detectRect is the
        // region FrameTracker.track checks faces against; the action lists are ignored.
        this.previewRect = previewRect;
        this.detectRect = facePreviewRect;
        strategyCallback = callback;
    }

    /**
     * 设置活体语音开关
     *
     * @param flag true打开；false关闭
     */
    @Override
    public void setLivenessStrategySoundEnable(boolean flag) {
        soundEnabled = flag;
    }

    /**
     * 重置策略状态
     */
    @Override
    public void reset() {
        // liveScore keeps its value across reset.
        cachedImageCount = 0;
        // Clears per-session state so a new collection can start; the tracker itself is not reset
        // here.
        collectionDone = false;
        firstNoFaceTime = 0;
        if (soundPlayer != null) {
            soundPlayer.reset();
        }
        if (bestCropSilenceImages != null) {
            bestCropSilenceImages.clear();
        }
        if (bestSrcSilenceImages != null) {
            bestSrcSilenceImages.clear();
        }
        if (collectedImages != null) {
            collectedImages.clear();
        }
        // With started false, the next frame plays the prompt again before detection resumes.
        started = false;
        stopped = false;
    }

    @Override
    public void setPreviewDegree(int previewDegree) {
        this.previewDegree = previewDegree;
    }

    /**
     * 检测 Bitmap 图片中的人脸并处理检测结果
     */
    private void detectBitmap(Bitmap bmp) {
        // Wraps the bitmap for the SDK; the instance is destroyed on most paths of
        // processDetectResult.
        BDFaceImageInstance imageInstance = new BDFaceImageInstance(bmp);
        FaceInfo[] faceInfo = FaceSDKManager.getInstance().detect(imageInstance);
        if (securityCallback != null) {
            securityCallback.getFaceInfoForSecurity(faceInfo);
        }
        DetectResult detectResult = buildResult(faceInfo, imageInstance);

        processDetectResult(detectResult, imageInstance);
    }

    /**
     * 检测 NV21 图片中的人脸并处理检测结果
     *
     * @param image
     */
    private void detectFrame(byte[] image) {
        BDFaceImageInstance imageInstance = null;
        // The rotation passed to the SDK depends on the camera: the front camera gets 360 -
        // previewDegree and the back camera gets 180 - previewDegree, so a previewDegree of 90
        // gives 270 and 90 respectively.
        if (!faceConfig.isOpenBackCamera()) {
            imageInstance = new BDFaceImageInstance(image, previewRect.width(),
                    previewRect.height(),
                    BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV21,
                    (360 - previewDegree),
                    faceConfig.getIsMirror());
        } else {
            imageInstance = new BDFaceImageInstance(image, previewRect.width(),
                    previewRect.height(),
                    BDFaceSDKCommon.BDFaceImageType.BDFACE_IMAGE_TYPE_YUV_NV21,
                    (180 - previewDegree),
                    faceConfig.getIsMirror());
        }
        FaceInfo[] faceInfo = FaceSDKManager.getInstance().detect(imageInstance);
        // The security callback sees the raw SDK faces before they are converted and tracked.
        if (securityCallback != null) {
            securityCallback.getFaceInfoForSecurity(faceInfo);
        }

        DetectResult detectResult = buildResult(faceInfo, imageInstance);

        processDetectResult(detectResult, imageInstance);
    }

    /**
     * 处理检测数据
     *
     * @param detectResult  检测结果
     * @param imageInstance
     */
    private void processDetectResult(DetectResult detectResult, BDFaceImageInstance imageInstance) {

        // Guards the later destroy calls; buildResult also returns null only when the instance is
        // null.
        if (imageInstance == null) {
            return;
        }

        // A frame that was detected while another path set stopped is dropped here.
        if (stopped) {
            imageInstance.destory();
            return;
        }

        FaceExtInfo faceExtInfo = null;
        if (detectResult != null && detectResult.getFaceExtInfos() != null
                && detectResult.getFaceExtInfos().length > 0) {
            // Only the first extracted face is used for scoring and cropping.
            faceExtInfo = detectResult.getFaceExtInfos()[0];
            long currentTime = System.currentTimeMillis();
            StatisticsLogger.logTime("ftm", currentTime);
        } else {
            // Counts a faceless frame; if its status is also no-face or out-of-frame, noFaceFrame
            // runs a second time below.
            if (frameTracker != null) {
                frameTracker.noFaceFrame();
            }
        }
        if (faceExtInfo == null) {
            if (frameTracker == null) {
                imageInstance.destory();
                return;
            }
            if (detectResult != null && (detectResult.getStatus() ==
                    FaceStatusNewEnum.DetectRemindCodeNoFaceDetected ||
                    detectResult.getStatus() ==
                            FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame)) {
                frameTracker.noFaceFrame();
                // Example: with getTimeDetectModule of 10000 ms and a run starting at t=1000, a
                // faceless frame at t=11001 gives 10001 > 10000, which stops the session with a
                // timeout.
                if (firstNoFaceTime != 0) {
                    long now = System.currentTimeMillis();
                    long intervalTime = now - firstNoFaceTime;
                    long maxTime = faceConfig.getTimeDetectModule();
                    if (intervalTime > maxTime) {
                        stopped = true;
                        FaceStatusNewEnum faceStatusNewEnum = FaceStatusNewEnum.DetectRemindCodeTimeout;
                        // 保存状态图
                        saveStatusImage(faceStatusNewEnum, imageInstance);
                        imageInstance.destory();
                        notifyCompletion(faceStatusNewEnum);
                        return;
                    }
                } else {
                    firstNoFaceTime = System.currentTimeMillis();
                }
            } else {
                // Any other faceless status breaks the run, so the no-face timer starts over.
                firstNoFaceTime = 0;
            }
            // Separate from the no-face timer: the tracker's own timeout can also end the session.
            boolean isTimeout = frameTracker.isTimedOut();
            if (isTimeout) {
                // 保存状态图
                saveStatusImage(FaceStatusNewEnum.DetectRemindCodeTimeout, imageInstance);
                imageInstance.destory();
                stopped = true;
                notifyCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout);
                return;
            }
            // A faceless frame is reported as "no face detected" whatever status the tracker
            // returned.
            dispatchStatus(FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, imageInstance);
            imageInstance.destory();
            return;
        }

        if (frameTracker == null) {
            imageInstance.destory();
            return;
        }

        if (collectionDone) {
            notifyLiveScore(liveScore);
            // A score equal to the threshold passes.
            FaceStatusNewEnum faceStatusNewEnum = liveScore >= liveScoreThreshold ?
                    FaceStatusNewEnum.OK : FaceStatusNewEnum.FaceLivenessSilentNoPass;
            dispatchStatus(faceStatusNewEnum, imageInstance);
            imageInstance.destory();
            return;
        }

        if (detectResult == null) {
            return;
        }

        FaceStatusNewEnum status = detectResult.getStatus();
        // Only frames the tracker accepts as OK are cached or scored; other statuses fall through
        // to the timeout check and dispatch.
        if (status == FaceStatusNewEnum.OK) {
            long currentTime = System.currentTimeMillis();
            StatisticsLogger.logTime("btm", currentTime);
            // 活体过程先缓存 CacheImageNum 帧图片，之后再计算活体分值
            if (cachedImageCount < faceConfig.getCacheImageNum()) {
                boolean result = cacheImage(imageInstance, faceExtInfo, cachedImageCount);
                if (result) {
                    cachedImageCount++;
                }
            } else {
                collectionDone = true;
                // 获取活体分值
                liveScore = FaceSDKManager.getInstance().silentLive(imageInstance, faceExtInfo.getmLandmarks());
                notifyLiveScore(liveScore);
                // 收集图片完成之后返回活体值
                FaceStatusNewEnum faceStatusNewEnum = liveScore >= liveScoreThreshold ?
                        FaceStatusNewEnum.OK : FaceStatusNewEnum.FaceLivenessSilentNoPass;
                // If this dispatch is OK and the sound plays, notifyCompletion marks the session
                // stopped.
                dispatchStatus(faceStatusNewEnum, imageInstance);
            }
            imageInstance.destory();
            return;
        } else {
            // 此处做超时判断
            if (frameTracker.isTimedOut()) {
                stopped = true;
                imageInstance.destory();
                notifyCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout);
                return;
            }
        }
        // Plays and reports the tracker's status, such as a pose or quality hint, for this frame.
        dispatchStatus(status, imageInstance);
        imageInstance.destory();
    }

    /**
     * 通知活体分值
     *
     * @param liveScore
     */
    private void notifyLiveScore(final float liveScore) {
        if (viewCallback != null) {
            viewCallback.setLiveScore(liveScore);
        }
    }

    /**
     * 图片缓存
     *
     * @param instance
     * @param faceExtInfo
     * @param index
     * @return 是否抠图成功并已缓存
     */
    private boolean cacheImage(BDFaceImageInstance instance, FaceExtInfo faceExtInfo, int index) {
        // The tracker's current score is stored only in the cached image keys.
        float quality = frameTracker.getScore();
        imageExtractor.setFaceConfig(faceConfig);
        // 根据人脸关键点抠取人脸图片
        BDFaceImageInstance cropInstance =
                FaceSDKManager.getInstance().cropFace(instance, faceExtInfo.getmLandmarks(),
                        faceConfig.getCropHeight(), faceConfig.getCropWidth());
        // A failed crop returns false, so the counter does not advance and the same index is tried
        // again on the next OK frame.
        if (cropInstance == null) {
            return false;
        }
        saveBestCropImage(faceExtInfo, cropInstance, index, quality);
        // The crop is destroyed once its image is extracted; the source image comes from the
        // uncropped frame, which the caller still owns.
        cropInstance.destory();
        saveSrcSilenceImage(faceExtInfo, instance, index, quality);
        return true;
    }

    /**
     * 播报状态提示，播报成功时保存状态图并回调
     *
     * @param status    状态
     * @param instance  图片
     * @return 是否已播报
     */
    private boolean dispatchStatus(FaceStatusNewEnum status, BDFaceImageInstance instance) {
        boolean result = false;
        if (status != null) {
            // The flag is applied before each play, so a change of setLivenessStrategySoundEnable
            // takes effect on the next status.
            soundPlayer.setEnabled(soundEnabled);
            // Everything else depends on this return value: when play returns false, no status
            // image is saved and the strategy callback is not called, including for OK.
            result = soundPlayer.play(status);
            if (result) {
                StatisticsLogger.logEvent(status.name());
                // 保存状态图
                saveStatusImage(status, instance);
                notifyCompletion(status);
            }
        }
        return result;
    }

    /**
     * 动作完成回调
     *
     * @param status 状态码
     */
    private void notifyCompletion(FaceStatusNewEnum status) {
        // End time is logged for a timeout; for OK it is logged in the branch below.
        if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            long endTime = System.currentTimeMillis();
            StatisticsLogger.logTime("etm", endTime);
        }
        if (strategyCallback != null) {
            HashMap<String, ImageInfo> bc = null;
            HashMap<String, ImageInfo> bg = null;
            String msg = "";
            // Only OK hands over the best crop and source maps and ends the session; other
            // statuses pass null for both maps along with the status images.
            if (status == FaceStatusNewEnum.OK) {
                stopped = true;
                collectionDone = true;
                long endTime = System.currentTimeMillis();
                StatisticsLogger.logTime("etm", endTime);
                StatisticsLogger.logTime("finish", 1);
                msg = getTipText(status);
                bc = bestCropSilenceImages;
                bg = bestSrcSilenceImages;
                strategyCallback.onCollectCompletion(status, msg, bc, bg,
                        collectedImages, -1);
            } else {
                msg = getTipText(status);
                strategyCallback.onCollectCompletion(status, msg, bc, bg,
                        collectedImages, -1);
            }
        }
    }

    /**
     * 获取状态对应的文案
     *
     * @param status 状态码
     */
    private String getTipText(FaceStatusNewEnum status) {
        String tip = "";
        try {
            // Only a positive resource id is cached, so a status without a tip is looked up again
            // each time and yields an empty string.
            if (tipsCache.containsKey(status)) {
                tip = tipsCache.get(status);
            } else {
                int id = FaceEnvironment.getTipsId(status);
                if (id > 0) {
                    tip = context.getResources().getString(id);
                    tipsCache.put(status, tip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tip;
    }

    /**
     * 保存状态图
     *
     * @param status
     * @param instance
     */
    private void saveStatusImage(FaceStatusNewEnum status, BDFaceImageInstance instance) {
        if (instance == null) {
            return;
        }

        if (collectedImages == null) {
            return;
        }
        // 状态图数量上限
        if (collectedImages.size() > 100) {
            return;
        }

        ArrayList<ImageInfo> binaryImages = imageExtractor.extractImages(instance);
        if (binaryImages == null || binaryImages.size() <= 0) {
            return;
        }
        // The key is the status name followed by the millisecond time, so two saves of one status
        // in the same millisecond keep only the later image.
        collectedImages.put(status + "" + System.currentTimeMillis(), binaryImages.get(0));
    }


    /**
     * 保存剪切的活体图片
     *
     * @param faceExtInfo
     * @param cropInstance
     */
    private void saveBestCropImage(FaceExtInfo faceExtInfo, BDFaceImageInstance cropInstance,
                                   int index, float quality) {
        ArrayList<ImageInfo> binaryCropImages =
                imageExtractor.extractCropImages(faceExtInfo, cropInstance);
        if (binaryCropImages == null || binaryCropImages.size() <= 0) {
            return;
        }
        // Example key: index 0 with quality 0.85 gives "bestCropSilenceImage_0_0.85_" followed by
        // the millisecond time.
        bestCropSilenceImages.put("bestCropSilenceImage_" + index + "_" + quality
                        + "_" + System.currentTimeMillis(),
                binaryCropImages.get(0));
    }

    /**
     * 保存原图的活体图片
     *
     * @param faceExtInfo
     * @param instance
     */
    private void saveSrcSilenceImage(FaceExtInfo faceExtInfo, BDFaceImageInstance instance,
                                     int index, float quality) {
        ArrayList<ImageInfo> binarySrcImages =
                imageExtractor.extractSrcImages(faceExtInfo, instance);
        if (binarySrcImages == null || binarySrcImages.size() <= 0) {
            return;
        }
        // Keyed like the crop image, so crop and source entries from one frame share index and
        // quality.
        bestSrcSilenceImages.put("bestSrcSilenceImage_" + index + "_" + quality +
                        "_" + System.currentTimeMillis(),
                binarySrcImages.get(0));
    }

    /**
     * 构造检测结果数据
     *
     * @return 检测结果，图片为空时返回null
     */
    private DetectResult buildResult(FaceInfo[] faceInfo, BDFaceImageInstance instance) {

        if (null == instance) {
            return null;
        }
        DetectResult detectResult = new DetectResult();
        // 生成faceExtInfo
        FaceExtInfo[] faceExtInfos = imageExtractor.extractFaceInfos(faceInfo);

        // 检测状态判断
        FaceStatusNewEnum faceStatusNewEnum = frameTracker.track(faceExtInfos, detectRect,
                false, faceConfig);

        detectResult.setFaceExtInfos(faceExtInfos);
        detectResult.setStatus(faceStatusNewEnum);
        detectResult.setTimestamp(System.currentTimeMillis());
        return detectResult;
    }
}
