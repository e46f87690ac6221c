/*
 * Bridges script calls to audio recording: call() parses the JSON params, requires a non-empty
 * taskId, then picks a branch by method name (any letter case). Most branches go to the
 * RecorderManager singleton under that taskId; getAudioInfo goes to RecorderDataManager instead.
 * Creating a recorder takes two stages. First checkCreateParam validates the settings and the
 * RECORD_AUDIO permission is requested. Only when the permission is granted does getRecordConfig
 * read the same params again into a RecordConfig for RecorderManager.create. Results go back
 * through the ICallback: 0 for success, 79001 or 79002 for bad params, 52005 for a declined
 * permission, and an exception's code or 2 for failures; an unknown method gets no callback.
 */
package fox.core.ext.jsapi;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.ext.R;
import fox.core.ext.audio.recoder.BaseRecord;
import fox.core.ext.audio.recoder.RecordConfig;
import fox.core.ext.audio.recoder.RecorderDataManager;
import fox.core.ext.audio.recoder.RecorderManager;
import fox.core.ext.audio.recoder.entity.RecorderData;
import fox.core.ext.jsapi.mediahelper.ParameterCheckUtils;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音处理类
 */
@Route(path = "/obnozo_media/AudioRecordNative")
public class AudioRecordNative implements INative {

    /**
     * Method names are matched with equalsIgnoreCase, so any letter case selects the same branch.
     */
    private static final String CREATE = "create"; //创建实例
    private static final String START = "start";
    private static final String PAUSE = "pause";
    private static final String RESUME = "resume";
    private static final String STOP = "stop";
    private static final String ON_RECORDLISTENER = "onRecordListener"; //数据获取
    private static final String GET_AUDIOINFO = "getAudioInfo"; //获取音频数据

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String method, final String params, final ICallback callback) {
        // Exceptions from the branches that run directly become callbacks here; code inside the
        // permission listener catches its own errors.
        try {
            //解析参数
            JSONObject obj = JsonHelper.parser(params);
            //获取taskId
            final String taskId = JsonHelper.getString(obj, "taskId", "");
            //检查会话ID
            if (!checkTaskId(taskId)) {
                // This runs before dispatch, so every method answers 79001 without a taskId.
                callback.run("79001", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            //创建录音实例
            if (CREATE.equalsIgnoreCase(method)) {
                // Validation happens before the permission prompt, so bad params answer 79002
                // without asking for the microphone.
                if (checkCreateParam(params)) {

                    // The create result is reported from this listener, not from call, once the
                    // permission outcome is known.
                    PermissionCallback permissionCallback = new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] perms) {
                            try {
                                // getRecordConfig parses params again, which is why params is
                                // final. JSONException is checked and cannot leave
                                // onPermissionGranted, so it and YUParamsException become
                                // callbacks here.
                                RecorderManager.getInstance().create(taskId, getRecordConfig(params));
                                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                            } catch (YUParamsException e) {
                                callback.run(e.getErrorCode(), e.getMessage(), "");
                            } catch (JSONException e1) {
                                callback.run("2", e1.getMessage(), "");
                            }
                        }

                        @Override
                        public void onPermissionDeclined(String[] perms) {
                            // A declined permission answers 52005, with its message looked up in
                            // GlobalCode.Permission.
                            callback.run("52005", GlobalCode.Permission.getMsgByCode("52005"), "");
                        }
                    };
                    //麦克风权限访问
                    PermissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, StringResUtil.getResString(R.string.audio), permissionCallback);
                } else {
                    callback.run("79002", StringResUtil.getResString(R.string.proxy_param_error), "");
                }
            } else if (START.equalsIgnoreCase(method)) {
                // start, pause, resume and stop pass only the taskId and report success as soon as
                // RecorderManager returns without throwing.
                RecorderManager.getInstance().start(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (PAUSE.equalsIgnoreCase(method)) {
                RecorderManager.getInstance().pause(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (RESUME.equalsIgnoreCase(method)) {
                RecorderManager.getInstance().resume(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (STOP.equalsIgnoreCase(method)) {
                RecorderManager.getInstance().stop(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (ON_RECORDLISTENER.equalsIgnoreCase(method)) {
                // The listener may call back many times: a STOP-state report answers 0 and any
                // other state answers 1, each with the RecorderData as JSON.
                RecorderManager.getInstance().onRecordListener(taskId, new RecorderManager.onRecordListener() {
                    @Override
                    public void onRecordData(RecorderData recorderData) {
                        if (recorderData != null && callback != null) {
                            if (recorderData.getState() == BaseRecord.RecordState.STOP.getState()) {
                                callback.run("0", StringResUtil.getResString(R.string.status_success), GsonHelper.toJsonString(recorderData));
                            } else {
                                callback.run("1", StringResUtil.getResString(R.string.status_success), GsonHelper.toJsonString(recorderData));
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.run(code, msg, "");
                        }
                    }
                });
            } else if (GET_AUDIOINFO.equalsIgnoreCase(method)) {
                // Reads the stored data for the taskId straight from RecorderDataManager and
                // returns it serialized, bypassing RecorderManager.
                RecorderData recorderData = RecorderDataManager.getRecorderData(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), GsonHelper.toJsonString(recorderData));
            }
        } catch (YUParamsException e) {
            callback.run(e.getErrorCode(), e.getMessage(), "");
        } catch (Exception e) {
            String msg = e.getMessage();
            LogHelper.err(MediaNative.class, e.getMessage());
            callback.run("2", msg, "");
        }
    }

    /**
     * Returns false at the first failed rule. Absent keys take defaults before they are checked,
     * so params holding only taskId pass every numeric and format rule: 44100 Hz, 2 channels, a
     * bitrate of 64000 and wav.
     */
    private boolean checkCreateParam(String params) throws JSONException {
        JSONObject obj = JsonHelper.parser(params);
        //获取实例ID
        String taskId = JsonHelper.getString(obj, "taskId", "");
        if (!checkTaskId(taskId)) {
            return false;
        }
        //录音保存路径
        String saveFilePath = JsonHelper.getString(obj, "saveDir", "_doc/audio/");
        // The raw saveDir goes to checkFilePath first. A leading "_" is then converted and a
        // trailing "/" added, so "_doc/rec" becomes the convert2AbsFullPath result plus "/". The
        // full directory string then goes to checkFilename.
        if (!FileAccessor.getInstance().checkFilePath(saveFilePath)) {
            return false;
        } else {
            if (saveFilePath.startsWith("_")) {
                saveFilePath = FileAccessor.getInstance().convert2AbsFullPath(saveFilePath);
            }
            if (!saveFilePath.endsWith("/")) {
                saveFilePath += "/";
            }

            if (!ParameterCheckUtils.checkFilename(saveFilePath)) {
                return false;
            }
        }
        //录制的总时长 单位ms
        long limitDuration = JsonHelper.getLong(obj, "limitDuration", 0);
        // Zero passes; only negative values are rejected.
        if (limitDuration < 0) {
            return false;
        }
        //录制的片段时长 单位ms
        long fragmentDuration = JsonHelper.getLong(obj, "fragmentDuration", 10 * 1000);
        // Zero passes here too; an absent value is 10000 ms for this check.
        if (fragmentDuration < 0) {
            return false;
        }
        //采样率
        int sampleRate = JsonHelper.getInt(obj, "sampleRate", 44100);
        // Only 8000, 16000 and 44100 Hz are accepted.
        if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 44100) {
            return false;
        }
        //录制通道数。
        int numberOfChannels = JsonHelper.getInt(obj, "numberOfChannels", 2);
        if (numberOfChannels != 1 && numberOfChannels != 2) {
            return false;
        }
        //编码比特率。
        int encodeBitRate = JsonHelper.getInt(obj, "encodeBitRate", 64 * 1000);
        // The bitrate bounds depend on the rate and include both ends: 8000 allows 16000–48000,
        // 16000 allows 24000–96000, 44100 allows 64000–320000. The default 64000 fits 16000 and
        // 44100 but not 8000, so sampleRate 8000 with no encodeBitRate returns false.
        if (sampleRate == 8000) {
            if (encodeBitRate < 16000 || encodeBitRate > 48000) {
                return false;
            }
        } else if (sampleRate == 16000) {
            if (encodeBitRate < 24000 || encodeBitRate > 96000) {
                return false;
            }
        } else if (sampleRate == 44100) {
            if (encodeBitRate < 64000 || encodeBitRate > 320000) {
                return false;
            }
        }
        //文件格式。
        String format = JsonHelper.getString(obj, "format", "wav");
        // Only an empty string or exactly lower-case "wav" passes; "WAV" or "mp3" return false.
        if (TextUtils.isEmpty(format) || format.equals("wav")) {
            return true;
        }
        return false;
    }

    /**
     * Fails only for null or a zero-length string; whitespace counts as present.
     */
    private boolean checkTaskId(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the same keys as checkCreateParam without validating them, so it depends on that check
     * having passed for the same params string.
     */
    private RecordConfig getRecordConfig(String params) throws JSONException {
        JSONObject obj = JsonHelper.parser(params);
        JsonHelper.getString(obj, "taskId", "");
        //录音保存路径
        String saveFilePath = JsonHelper.getString(obj, "saveDir", "_doc/audio/");
        if (saveFilePath.startsWith("_")) {
            saveFilePath = FileAccessor.getInstance().convert2AbsFullPath(saveFilePath);
        }
        if (!saveFilePath.endsWith("/")) {
            saveFilePath += "/";
        }
        //录制的总时长 单位ms
        long limitDuration = JsonHelper.getLong(obj, "limitDuration", 0);
        //录制的片段时长 单位ms
        long fragmentDuration = JsonHelper.getLong(obj, "fragmentDuration", 10 * 60 * 1000);
        //采样率
        int sampleRate = JsonHelper.getInt(obj, "sampleRate", 44100);
        //录制通道数。
        int numberOfChannels = JsonHelper.getInt(obj, "numberOfChannels", 2);
        //编码比特率。
        int encodeBitRate = JsonHelper.getInt(obj, "encodeBitRate", 64 * 1000);
        //文件格式。
        String format = JsonHelper.getString(obj, "format", "wav");

        RecordConfig recordConfig = new RecordConfig();
        recordConfig.setSaveDir(saveFilePath);
        recordConfig.setLimitDuration(limitDuration);
        // An absent fragmentDuration arrives here as 600000 ms, the default used in this method.
        recordConfig.setFragmentDuration(fragmentDuration);
        recordConfig.setSampleRate(sampleRate);
        recordConfig.setNumberOfChannels(numberOfChannels);
        recordConfig.setEncodeBitRate(encodeBitRate);
        // A format is set only for "wav". An empty format, which validation lets through, leaves
        // RecordConfig's format at whatever that class sets itself.
        if ("wav".equals(format)) {
            recordConfig.setFormat(RecordConfig.RecordFormat.WAV);
        }
        return recordConfig;
    }
}
