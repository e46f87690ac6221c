/*
 * Bridges script calls to audio playback: call() parses the JSON params, requires a non-empty
 * taskId, then picks a branch by method name (any letter case) and forwards it to the PlayManager
 * singleton. create hands PlayManager the fragment list for a taskId; every other method passes
 * only that taskId, so it acts on whatever PlayManager holds under it. Each branch answers through
 * the ICallback with a code, message and data string. Bad parameters answer 79001 or 79002, and
 * exceptions answer with their own code or 2. A method name that matches no branch gets no
 * callback at all.
 */
package fox.core.ext.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.ext.R;
import fox.core.ext.audio.play.PlayManager;
import fox.core.ext.audio.play.entity.PlayerData;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;
import fox.core.util.StringResUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放接口
 */
@Route(path = "/obnozo_media/AudioPlayNative")
public class AudioPlayNative implements INative {

    /**
     * Method names are compared with equalsIgnoreCase, so "START" or "Start" reach the same branch
     * as "start".
     */
    private static final String CREATE = "create"; //创建播放实例
    private static final String START = "start";  //开始播放
    private static final String PAUSE = "pause";
    private static final String RESUME = "resume";
    private static final String STOP = "stop";
    private static final String SEEK_TO = "seekTo";
    private static final String ON_PROGRESS = "onProgress";

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String method, String params, final ICallback callback) {
        // Exceptions thrown below, including those from PlayManager, are turned into a callback
        // here rather than reaching the caller.
        try {
            //解析参数
            JSONObject obj = JsonHelper.parser(params);
            //获取taskId
            String taskId = JsonHelper.getString(obj, "taskId", "");
            //检查会话ID
            if (!checkTaskId(taskId)) {
                // This check runs before the method dispatch, so every method, even an unknown
                // one, answers 79001 when taskId is missing or empty.
                callback.run("79001", StringResUtil.getResString(R.string.proxy_param_empty), "");
                return;
            }
            //创建播放实例
            if (CREATE.equalsIgnoreCase(method)) {
                // checkCreateParam parses params again and also requires fragments to be a
                // non-empty JSON array in which each entry passes FileAccessor.checkFilePath.
                if (checkCreateParam(params)) {
                    // The cast holds because checkCreateParam returned true only after
                    // optJSONArray found a JSONArray under fragments.
                    JSONArray objArray = (JSONArray) obj.opt("fragments");
                    List<String> resList = (ArrayList<String>) GsonHelper.toJsonObject(objArray.toString(), new TypeToken<ArrayList<String>>() {}.getType());

                    ArrayList<String> fragments = new ArrayList<>();
                    // An entry starting with "_", such as "_doc/a.mp3", is replaced by the result
                    // of convert2AbsFullPath; any other entry is passed to PlayManager unchanged.
                    for (String f : resList) {
                        if (f.startsWith("_")) {
                            fragments.add(FileAccessor.getInstance().convert2AbsFullPath(f));
                        } else {
                            fragments.add(f);
                        }
                    }

                    PlayManager.getInstance().create(taskId, fragments);
                    callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                } else {
                    callback.run("79002", StringResUtil.getResString(R.string.proxy_param_error), "");
                }
            } else if (START.equalsIgnoreCase(method)) {
                // mode defaults to "Phone". Only Phone or Speaker are accepted, in any letter
                // case, and they are passed on as written, so "speaker" reaches PlayManager in
                // lower case.
                String mode = JsonHelper.getString(obj, "mode", "Phone");
                if ("Phone".equalsIgnoreCase(mode) || "Speaker".equalsIgnoreCase(mode)) {
                    PlayManager.getInstance().start(taskId, mode);
                    callback.run("0", StringResUtil.getResString(R.string.status_success), "");
                } else {
                    callback.run("79002", StringResUtil.getResString(R.string.proxy_param_error), "");
                }
            } else if (PAUSE.equalsIgnoreCase(method)) {
                PlayManager.getInstance().pause(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (RESUME.equalsIgnoreCase(method)) {
                PlayManager.getInstance().resume(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (STOP.equalsIgnoreCase(method)) {
                PlayManager.getInstance().stop(taskId);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            } else if (ON_PROGRESS.equalsIgnoreCase(method)) {
                // duration is 1000 when absent and is handed to PlayManager with a listener. This
                // branch never answers directly; each report from the listener calls back again.
                long duration = JsonHelper.getLong(obj, "duration", 1000L);
                PlayManager.getInstance().onProgress(taskId, duration, new PlayManager.OnProgressListener() {
                    @Override
                    public void onProgress(PlayerData playerData) {
                        if (playerData != null && callback != null) {
                            // A report in the STOP state answers 0 and any other state answers 1,
                            // so the script side can tell the stopped report from the ones before
                            // it; both carry the PlayerData as JSON.
                            if (playerData.getState() == PlayManager.PlayState.STOP.getState()) {
                                callback.run("0", StringResUtil.getResString(R.string.status_success), GsonHelper.toJsonString(playerData));
                            } else {
                                callback.run("1", StringResUtil.getResString(R.string.status_success), GsonHelper.toJsonString(playerData));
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
            } else if (SEEK_TO.equalsIgnoreCase(method)) {
                // position defaults to 0 and is passed on without any range check.
                int position = JsonHelper.getInt(obj, "position", 0);
                PlayManager.getInstance().seekTo(taskId, position);
                callback.run("0", StringResUtil.getResString(R.string.status_success), "");
            }
        } catch (YUParamsException e) {
            // Parameter exceptions keep their own error code and message.
            callback.run(e.getErrorCode(), e.getMessage(), "");
        } catch (Exception e) {
            String msg = e.getMessage();
            LogHelper.err(MediaNative.class, e.getMessage());
            // Any other failure answers code 2 with the exception's message.
            callback.run("2", msg, "");
        }
    }

    /**
     * Only null or a zero-length string fails, because TextUtils.isEmpty checks length; a
     * whitespace-only taskId passes.
     */
    private boolean checkTaskId(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false, rather than throwing, when taskId is missing, fragments is missing or empty,
     * or an entry is rejected; a JSONException from parsing still reaches call's catch.
     */
    private boolean checkCreateParam(String params) throws JSONException {
        JSONObject obj = JsonHelper.parser(params);
        //获取实例ID
        String taskId = JsonHelper.getString(obj, "taskId", "");
        if (!checkTaskId(taskId)) {
            return false;
        }

        //获取音频片段
        JSONArray objArray = obj.optJSONArray("fragments");
        if (objArray == null) {
            return false;
        }
        // A converted list that is null or empty, as from "[]", is rejected.
        List<String> objs = (List<String>) GsonHelper.toJsonObject(objArray.toString(), new TypeToken<List<String>>() {}.getType());
        if (objs == null || objs.isEmpty()) {
            return false;
        }

        // Paths are checked in their raw form, before call applies the underscore conversion.
        for (int i = 0; i < objs.size(); i++) {
            if (!FileAccessor.getInstance().checkFilePath(objs.get(i))) {
                return false;
            }
        }

        return true;
    }
}
