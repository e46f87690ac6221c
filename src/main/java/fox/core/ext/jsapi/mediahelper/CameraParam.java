/*
 * Parses the "options" object of a camera call into fields with defaults and clamps, for
 * CameraHelper to check and copy into the camera intent. Static lists hold the accepted picture
 * formats, the video format and the size types that the checkParam methods compare against. The
 * PARAM_ names serve both as option keys and as intent extra keys.
 */
package fox.core.ext.jsapi.mediahelper;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import fox.core.file.FileAccessor;
import fox.core.util.json.JsonHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraParam
{

    public static final String PARAM_SIZETYPE = "sizeType";
    public static final String PARAM_FILE_NAME = "filename";
    public static final String PARAM_FRONT = "front";
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_QUALITY = "quality";
    public static final String PARAM_SCALE = "scale";
    public static final String PARAM_MAX_WIDTH = "maxWidth";
    public static final String PARAM_MAX_HEIGHT = "maxHeight";
    public static final String PARAM_MIN_WIDTH = "minWidth";
    public static final String PARAM_MIN_HEIGHT = "minHeight";
    public static final String PARAM_FILE_PATH = "path";
    public static final String PARAM_OPTIMIZE = "optimize";
    public static final String PARAM_FORMAT = "format";
    public static final String PARAM_DEVICE_RESULT = "deviceResult";
    public static final String PARAM_VIDEO_MAXIMUM_DURATION = "videoMaximumDuration";
    public static final String PARAM_INDEX = "index";
    public static final String PARAM_MIN_SIZE = "minSize";
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    /**
     * Size types: "0" original only, "1" compressed copy only, "2" both;
     * PickHelper.getPickFileResultJson branches on these.
     */
    static String TYPE_ORIGIN = "0";
    static String TYPE_COMPRESS = "1";
    static String TYPE_ORIGIN_AND_COMPRESS = "2";
    static ArrayList<String> SUPPORT_SIZE_TYPE = new ArrayList<>();

    static
    {
        SUPPORT_SIZE_TYPE.add(TYPE_ORIGIN);
        SUPPORT_SIZE_TYPE.add(TYPE_COMPRESS);
        SUPPORT_SIZE_TYPE.add(TYPE_ORIGIN_AND_COMPRESS);
    }

    /**
     * Default output directory, used when no filename is given; computed once at class load from
     * FileAccessor's doc path.
     */
    public static final String TMP_FILE_DIR =
            FileAccessor.getInstance().getsDocFullPath() + "gallery/";

    String sizeType; //图片模式
    String filename;//输入路径
    String index;
    String mode;
    boolean optimize;
    int videoMaximumDuration;

    double scale;
    /**
     * Kilobyte limit for CameraHelper.compressImage, read from the "minSize" option, 512 when
     * absent.
     */
    int maxSize;
    /**
     * Instance initializers run after the static block below has filled PICFORMATS, so this is
     * "JPG".
     */
    String format = PICFORMATS.get(0);
    static ArrayList<String> PICFORMATS;
    static ArrayList<String> VIDEOFORMATS;
    static
    {
        PICFORMATS = new ArrayList<>();
        PICFORMATS.add("JPG");
        PICFORMATS.add("PNG");
        PICFORMATS.add("JPEG");
        VIDEOFORMATS = new ArrayList<>();
        VIDEOFORMATS.add("mp4");
    }

    static int DEFAULT_VIDEO_DURATION = 10;
    static final String CAMERA_BACK = "1";
    static final String CAMERA_FRONT = "2";
    int quality;

    int maxWidth;
    int maxHeight;
    int minWidth;
    int minHeight;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IMAGE, VIDEO})
    public @interface MediaType {

    }

    /**
     * mediaType picks the default format: "JPG" for IMAGE, "mp4" otherwise, and only image formats
     * are upper-cased. Example: {"options":{"quality":0,"scale":2}} gives quality 30, scale 1,
     * index "1", sizeType "2", filename TMP_FILE_DIR and a 10 second video limit. If reading
     * "options" throws a JSONException it is printed and the fields keep their initial values, so
     * format stays "JPG" while filename, index and sizeType stay null.
     */
    public CameraParam(JSONObject jsonParam, @MediaType int mediaType)
    {
        try
        {
            JSONObject jsonObject = jsonParam.getJSONObject("options");
            String path = JsonHelper.getString(jsonObject, PARAM_FILE_NAME, "");//入参
            // Paths starting with "_" are converted by FileAccessor.convert2AbsFullPath; any other
            // value is kept unchanged.
            if(!TextUtils.isEmpty(path) && path.startsWith("_"))
            {
                this.filename = FileAccessor.getInstance().convert2AbsFullPath(path);
            }
            else
                this.filename = path;

            this.format = JsonHelper.getString(jsonObject, PARAM_FORMAT, "");
            this.index = JsonHelper.getString(jsonObject, PARAM_INDEX, "");

            String videoMaximumDurationString =
                    JsonHelper.getString(jsonObject, PARAM_VIDEO_MAXIMUM_DURATION, "");
            // No value gives the 10 second default; a non-numeric value such as "abc" becomes -1.
            if(TextUtils.isEmpty(videoMaximumDurationString))
                this.videoMaximumDuration = DEFAULT_VIDEO_DURATION;
            else
                try
                {
                    this.videoMaximumDuration = Integer.parseInt(videoMaximumDurationString);
                }
                catch(NumberFormatException e)
                {
                    this.videoMaximumDuration = -1;
                }

            this.sizeType = JsonHelper.getString(jsonObject, PARAM_SIZETYPE, "");

            this.optimize = JsonHelper.getBoolean(jsonObject, PARAM_OPTIMIZE, false);
            this.mode = JsonHelper.getString(jsonObject, PARAM_MODE, "");
            this.quality = JsonHelper.getInt(jsonObject, PARAM_QUALITY, 100);
            this.scale = JsonHelper.getDouble(jsonObject, PARAM_SCALE, 1.0);
            this.maxWidth = JsonHelper.getInt(jsonObject, PARAM_MAX_WIDTH, -1);
            this.maxHeight = JsonHelper.getInt(jsonObject, PARAM_MAX_HEIGHT, -1);
            this.minWidth = JsonHelper.getInt(jsonObject, PARAM_MIN_WIDTH, -1);
            this.minHeight = JsonHelper.getInt(jsonObject, PARAM_MIN_HEIGHT, -1);
            this.maxSize = JsonHelper.getInt(jsonObject, PARAM_MIN_SIZE, 512);

            if(TextUtils.isEmpty(filename))
                filename = TMP_FILE_DIR;

            if(TextUtils.isEmpty(format))
            {
                if(mediaType == IMAGE)
                    format = PICFORMATS.get(0);
                else
                    format = VIDEOFORMATS.get(0);
            }

            if(mediaType == IMAGE)
            {
                format = format.toUpperCase();
            }

            if(TextUtils.isEmpty(index))
            {
                index = CAMERA_BACK;
            }

            if(TextUtils.isEmpty(sizeType))
            {
                sizeType = TYPE_ORIGIN_AND_COMPRESS;
            }

            // Quality above 100 becomes 100 and 0 or below becomes 30; scale above 1 becomes 1 and
            // 0 or below becomes 0.3, so 0.5 passes unchanged.
            if(quality > 100)
                quality = 100;
            if(quality <= 0)
                quality = 30;
            if(scale > 1)
                scale = 1;
            if(scale <= 0)
                scale = 0.3;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public String getFormat() {
        return format;
    }

    public String getSizeType() {
        return sizeType;
    }
}
