/*
 * Keeps each task's fragment list and running totals as one JSON string in preferences, under a
 * key built from the task id. putFile reads the stored record, appends a fragment and writes the
 * whole record back. getRecorderData reads it, and clear empties it so the next read starts fresh.
 * Each update is a full read-modify-write with no locking.
 */
package fox.core.ext.audio.recoder;

import android.content.Context;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.ext.audio.recoder.entity.RecorderData;
import fox.core.ext.audio.recoder.entity.RecorderFragment;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;

import java.io.File;
import java.util.ArrayList;

public class RecorderDataManager {


    private static final String AUDIO_DATA_KEY = "audio_data_key_";

    /**
     * 文件保存本地
     */
    public static void putFile(String taskId, String extension, File tmpFile, long fragmentDuration, int state) {

        // Null comes back only for an empty task id, and then a blank record is started.
        RecorderData recorderData = getRecorderData(taskId);
        if (recorderData == null) {
            recorderData = new RecorderData();
        }

        ArrayList<RecorderFragment> fragmentList = recorderData.getFragments();
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }

        recorderData.setTaskId(taskId);
        // Totals grow per fragment: after fragments of 600000 ms and 1200 ms the total time is
        // 601200 ms, and the size adds each file's byte length as it is on disk now.
        recorderData.setTotalTime(recorderData.getTotalTime() + fragmentDuration);
        recorderData.setTotalSize(recorderData.getTotalSize() + tmpFile.length());
        recorderData.setState(state);

        // Order is zero-based and equals the number of fragments already saved, so the first
        // fragment is 0.
        int order = fragmentList.size();
        RecorderFragment completeFragment = new RecorderFragment(order, extension,
                tmpFile.length(), tmpFile.getAbsolutePath(), fragmentDuration);
        recorderData.setLastFragment(completeFragment);
        fragmentList.add(completeFragment);
        recorderData.setFragments(fragmentList);

        Context context = Platform.getInstance().getApplicationBaseContext();
        // The whole record, with every fragment, is rewritten on each save.
        PreferencesUtil.getInstance().init(context).saveParam(AUDIO_DATA_KEY + taskId, GsonHelper.toJsonString(recorderData));
    }

    /**
     * 清除任务已保存的分片（同一 taskId 重新创建时）
     */
    public static void clear(String taskId) {
        Context context = Platform.getInstance().getApplicationBaseContext();
        // An empty string makes the next getRecorderData return a new blank record.
        PreferencesUtil.getInstance().init(context).saveParam(AUDIO_DATA_KEY + taskId, "");
    }

    public static RecorderData getRecorderData(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }

        Context context = Platform.getInstance().getApplicationBaseContext();
        String jsonStr = (String) PreferencesUtil.getInstance().init(context).getParam(AUDIO_DATA_KEY + taskId, "");
        // With nothing stored, a new empty record is returned rather than null.
        RecorderData recorderData = new RecorderData();
        if (!TextUtils.isEmpty(jsonStr)) {
            recorderData = GsonHelper.toJsonObject(jsonStr, RecorderData.class);
        }
        return recorderData;
    }


}
