/*
 * Checks camera parameters for video recording, starts the recording screen that an ARouter route
 * resolves to, and turns the string the recording returns into JSON. openVideo launches on the UI
 * thread of the top recorded activity and reports through the callback when there is none.
 * createVideoIntent maps every parameter onto extras and works out the output file path from
 * filename.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoHelper {

    /**
     * A non-empty filename must pass FileAccessor's path check, and every filename also goes
     * through ParameterCheckUtils.checkFilename. A format, when given, is lowercased before it is
     * looked up in VIDEOFORMATS, so letter case in the request does not matter. index must be
     * exactly "1" or "2", and videoMaximumDuration must be at least 1.
     */
    public static boolean checkParam(CameraParam cameraParam) {
        if (!TextUtils.isEmpty(cameraParam.filename)) {
            if (!FileAccessor.getInstance().checkFilePath(cameraParam.filename))
                return false;
        }
        if (!ParameterCheckUtils.checkFilename(cameraParam.filename))
            return false;
        if (!TextUtils.isEmpty(cameraParam.format) && !CameraParam.VIDEOFORMATS.contains(cameraParam.format.toLowerCase()))
            return false;
        if (!"1".equals(cameraParam.index) && !"2".equals(cameraParam.index))
            return false;
        return cameraParam.videoMaximumDuration >= 1;
    }

    public static void openVideo(final CameraParam cameraParam, final ResultCallBack callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        // Without a usable activity, onError gets a null first argument and the text "no
        // activity".
        if(activity == null || activity.isFinishing()) {
            callback.onError(null, "no activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = createVideoIntent(cameraParam);
                ActivityResult.with(activity).setOnResultCallBack(callback).startActivityForResult(intent, 100);
            }
        });
    }

    private static Intent createVideoIntent(CameraParam cameraParam){
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/RecordActivity");
        LogisticsCenter.completion(postcard);
        Class<?> destination = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(), destination);

        intent.putExtra("mode", cameraParam.mode);
        // index "2" sends true for the front camera, and "1" sends false.
        intent.putExtra("front", "2".equals(cameraParam.index));
        intent.putExtra("quality", cameraParam.quality);
        intent.putExtra("scale", cameraParam.scale);
        intent.putExtra("maxWidth", cameraParam.maxWidth);
        intent.putExtra("maxHeight", cameraParam.maxHeight);
        intent.putExtra("minWidth", cameraParam.minWidth);
        intent.putExtra("minHeight", cameraParam.minHeight);

        // A filename ending in "/" is created as a directory first. For a directory, the recording
        // gets a name made of the current milliseconds plus the first VIDEOFORMATS entry, inside
        // that directory. For an existing file, it gets the same kind of name in that file's
        // parent instead of reusing the file. Any other filename is used as given. For "/a/v/" the
        // result is "/a/v/<millis>." followed by the first format, whatever format was requested.
        File file = new File(cameraParam.filename);
        if (cameraParam.filename.endsWith("/"))
            file.mkdirs();
        String resultFilename;
        if (file.isDirectory())
            resultFilename = new File(file, System.currentTimeMillis() + "." + CameraParam.VIDEOFORMATS.get(0)).getAbsolutePath();
        else if (file.exists())
            resultFilename = new File(file.getParent(), System.currentTimeMillis() + "." + CameraParam.VIDEOFORMATS.get(0)).getAbsolutePath();
        else {
            resultFilename = cameraParam.filename;
        }

        intent.putExtra("path", resultFilename);
        intent.putExtra("optimize", cameraParam.optimize);
        intent.putExtra("format", cameraParam.format);
        intent.putExtra("videoMaximumDuration", cameraParam.videoMaximumDuration);
        intent.putExtra("deviceType", "recorder");
        return intent;
    }

    /**
     * A null input gives an empty object. Otherwise the object built by
     * PickHelper.getPickFileResultJson goes under "capturedFile". A JSONException is printed and
     * leaves the object empty.
     */
    public static JSONObject convertResultToJsonObject(String resultString) {
        //  最终返回的json
        JSONObject resultJson = new JSONObject();
        if (resultString != null){
            try {
                JSONObject captured = PickHelper.getPickFileResultJson(resultString, null);
                resultJson.put("capturedFile", captured);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultJson;
    }

}
