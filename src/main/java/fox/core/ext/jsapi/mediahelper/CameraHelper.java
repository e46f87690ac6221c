/*
 * Validates camera options, launches the routed camera screen on the top activity and turns the
 * captured paths into JSON for the script side. A CameraParam built from the call's options is
 * checked by checkParam, then passed to openCamera, which builds the intent on the UI thread and
 * sends the activity result to the given ResultCallBack. After capture, compressImage can shrink
 * an image to a kilobyte limit and convertResultToJsonObject describes the paths through
 * PickHelper. createCameraIntent writes a default format back into the CameraParam it receives.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;
import fox.core.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraHelper
{

    /**
     * Same value as CameraParam.CAMERA_BACK; checkParam and checkIndex accept only "1" and "2".
     */
    public static final String DEFAULT_INDEX = "1";

    /**
     * Fails on the first bad field. An empty filename is not skipped:
     * ParameterCheckUtils.checkFilename returns false for it, so this relies on CameraParam having
     * replaced an empty name with TMP_FILE_DIR. checkFilename also creates the file or directory
     * on disk. format is compared upper-cased, so "png" passes, and a null index fails.
     */
    public static boolean checkParam(CameraParam cameraParam)
    {

        if(!TextUtils.isEmpty(cameraParam.filename)
                && !FileAccessor.getInstance().checkFilePath(cameraParam.filename))
        {
            return false;
        }
        if(!ParameterCheckUtils.checkFilename(cameraParam.filename))
        {
            return false;
        }

        if(!TextUtils.isEmpty(cameraParam.format)
                && !CameraParam.PICFORMATS.contains(cameraParam.format.toUpperCase()))
        {
            return false;
        }

        if(!"1".equals(cameraParam.index) && !"2".equals(cameraParam.index))
            return false;

        if(!TextUtils.isEmpty(cameraParam.sizeType)
                && !CameraParam.SUPPORT_SIZE_TYPE.contains(cameraParam.sizeType))
        {
            return false;
        }

        return true;
    }
    public static boolean checkIndex(String index)
    {
        if("1".equals(index) || "2".equals(index))
            return true;

        return false;
    }

    /**
     * When there is no top activity or it is finishing, nothing starts and the callback gets
     * onError, so the caller can release its guard.
     */
    public static void openCamera(final CameraParam cameraParam, final ResultCallBack callback)
    {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if(null != activity && !activity.isFinishing())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = createCameraIntent(activity, cameraParam);
                    ActivityResult.with(activity)
                            .setOnResultCallBack(callback)
                            .startActivityForResult(intent, MediaConstant.REQUEST_CODE);

                }
            });
        }
        else
            callback.onError(null, "no activity");
    }

    /**
     * Resolves the destination class from ARouter's route table and builds an explicit intent, so
     * the launch can go through ActivityResult with a request code. index "2" gives front=true;
     * anything else gives false. A null or unlisted format is replaced by "JPG" in the CameraParam
     * itself, so the caller sees the changed value afterwards.
     */
    private static Intent createCameraIntent(Context context, CameraParam cameraParam)
    {
        //找到需要跳转的路由的class
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/CameraActivity");
        LogisticsCenter.completion(postcard);//对其参数赋值
        Class<?> destination = postcard.getDestination();//获取路由的class

        final Intent intent = new Intent(context, destination);
        intent.putExtra(CameraParam.PARAM_MODE, cameraParam.mode);
        intent.putExtra(CameraParam.PARAM_FRONT, "2".equals(cameraParam.index));
        intent.putExtra(CameraParam.PARAM_QUALITY, cameraParam.quality);
        intent.putExtra(CameraParam.PARAM_SCALE, cameraParam.scale);
        intent.putExtra(CameraParam.PARAM_MAX_WIDTH, cameraParam.maxWidth);
        intent.putExtra(CameraParam.PARAM_MAX_HEIGHT, cameraParam.maxHeight);
        intent.putExtra(CameraParam.PARAM_MIN_WIDTH, cameraParam.minWidth);
        intent.putExtra(CameraParam.PARAM_MIN_HEIGHT, cameraParam.minHeight);
        intent.putExtra(CameraParam.PARAM_FILE_PATH, cameraParam.filename);
        intent.putExtra(CameraParam.PARAM_OPTIMIZE, cameraParam.optimize);
        if(null == cameraParam.format || !CameraParam.PICFORMATS.contains(cameraParam.format.toUpperCase()))
            cameraParam.format = CameraParam.PICFORMATS.get(0);
        intent.putExtra(CameraParam.PARAM_FORMAT, cameraParam.format);
        intent.putExtra(CameraParam.PARAM_VIDEO_MAXIMUM_DURATION, cameraParam.videoMaximumDuration);

        return intent;
    }

    /**
     * Null or empty input gives an empty object. One path makes capturedFile a single object; two
     * or more make it an array in input order. Entries use the -1 max size, so nothing is
     * compressed in place here. A JSONException is printed and the object is returned as built so
     * far.
     */
    public static JSONObject convertResultToJsonObject(ArrayList<String> resultStringArray, String sizeType) {
        JSONObject data = new JSONObject();
        if(null != resultStringArray && !resultStringArray.isEmpty())
        {
            try
            {
                if(resultStringArray.size() > 1)
                {
                    JSONArray jsonArray = new JSONArray();
                    for(String path : resultStringArray)
                    {
                        jsonArray.put(PickHelper.getPickFileResultJson(path, sizeType));
                    }
                    data.put("capturedFile", jsonArray);
                }
                else
                {
                    data.put("capturedFile",
                            PickHelper.getPickFileResultJson(resultStringArray.get(0), sizeType));
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * maxSize is in kilobytes and -1 turns this off. With maxSize 512, a 614400-byte file (600.0
     * KB) is compressed and a 400 KB file is left alone. A missing file has length 0 and is
     * skipped. Errors are printed, not thrown.
     */
    public static void compressImage(String path, int maxSize, String format) {
        if(maxSize == -1)
            return;

        try
        {
            File file = new File(path);
            if(file.length() / 1024.0 > maxSize)
            {
                Bitmap.CompressFormat compressFormat = BitmapUtil.getCompressFormat(format);
                BitmapUtil.compressImage(path, compressFormat, maxSize);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
