/*
 * Launches the routed photo picker, copies picked files into a chosen directory and describes each
 * file as JSON for the script side. picSelect starts the picker on the UI thread and hands the
 * result to a ResultCallBack; copyToSandboxDir then copies the returned paths, and
 * convertPicSelectorResultToJsonObject builds the "tempFiles" array. getPickFileResultJson tells
 * images from other files by decoding only the image bounds. It reads video metadata for
 * non-images, and for images it may shrink the file in place and write a "compress_" copy beside
 * it. CameraHelper reuses getPickFileResultJson for camera output.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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

public class PickHelper
{
    public static final String FILTER_IMAGE = "image";
    public static final String FILTER_VIDEO = "video";
    public static final String FILTER_NONE = "none";
    public static final String DEFAULT_MAX_NUMBER = "9";
    public static final String DEFAULT_SIZE_TYPE = CameraParam.TYPE_ORIGIN_AND_COMPRESS;
    public static final String DEFAULT_PICK_DIR = "_doc/gallery/";

    /**
     * -1 means getPickFileResultJson does no in-place compression.
     */
    public static final int DEFAULT_MAX_SIZE = -1;
    /**
     * Prefix of the copy written by createCompressPicture, so a.jpg gets compress_a.jpg.
     */
    public static final String THUMBNBIL_PREFIX = "compress_";


    /**
     * Fails on the first bad value. An empty path also fails, because checkFilename returns false
     * for it. A non-empty path must pass FileAccessor's check and is then created on disk by
     * checkFilename. An empty filter or sizeType is accepted; otherwise filter must be "image",
     * "video" or "none" and sizeType "0", "1" or "2".
     */
    public static boolean checkParam(int maximum, String filter, String path, String sizeType)
    {
        if(maximum < 1)
        {
            return false;
        }

        if(!TextUtils.isEmpty(path)
                && !FileAccessor.getInstance().checkFilePath(path))
        {
            return false;
        }
        if(!ParameterCheckUtils.checkFilename(path))
        {
            return false;
        }

        if(!TextUtils.isEmpty(filter)
                && !FILTER_IMAGE.equals(filter)
                && !FILTER_VIDEO.equals(filter)
                && !FILTER_NONE.equals(filter))
        {
            return false;
        }

        if(!TextUtils.isEmpty(sizeType)
                && !CameraParam.SUPPORT_SIZE_TYPE.contains(sizeType))
        {
            return false;
        }

        return true;
    }

    /**
     * With no live top activity, the picker never opens and the callback gets an error.
     */
    public static void picSelect(final boolean multiSelect, final int maximum, final String filter, final ResultCallBack callback)
    {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if(null != activity && !activity.isFinishing())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = createPicSelectorIntent(multiSelect, maximum, filter);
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
     * multiSelect becomes select_count_mode 1, and single select becomes 0. The target class comes
     * from ARouter's route table, so an explicit intent can be started for a result.
     */
    private static Intent createPicSelectorIntent(boolean multiSelect, int maximum, String filter)
    {

        Postcard postcard = ARouter.getInstance().build("/obnozo_media/PhotoPickerActivity");
        LogisticsCenter.completion(postcard);//对其参数赋值
        Class<?> destination = postcard.getDestination();//获取路由的class

        final Intent intent = new Intent(Platform.getInstance().getContext(), destination);
        intent.putExtra("max_select_count", maximum);
        intent.putExtra("select_count_mode", multiSelect ? 1 : 0);
        intent.putExtra("filter", filter);

        return intent;
    }

    /**
     * A dirPath ending in "/" is the target directory; otherwise its parent is used, so
     * "x/y/a.jpg" copies into "x/y". Each file keeps its name unless an earlier copy in this call
     * has the same name. In that case the name gets the count of copies so far as a prefix: two
     * picked a.jpg files become a.jpg and 1_a.jpg. A file that fails to copy is printed and left
     * out, so the result can be shorter than the input. Null or empty input gives an empty list.
     */
    public static ArrayList<String> copyToSandboxDir(String dirPath, ArrayList<String> resultStringArray)
    {
        String parentDir;
        if(dirPath.endsWith("/"))
        {
            parentDir = dirPath;
        }
        else
        {
            File file = new File(dirPath);
            parentDir = file.getParent();
        }
        ArrayList<String> reslut = new ArrayList<>();
        if(null != resultStringArray && !resultStringArray.isEmpty())
        {
            for(String path : resultStringArray)
            {
                try
                {
                    File pathFile = FileAccessor.getInstance().createNewFile(path);
                    String name = pathFile.getName();
                    for (String copied : reslut) {
                        if (new File(copied).getName().equals(name)) {
                            // 同名文件不覆盖前一个
                            name = reslut.size() + "_" + name;
                            break;
                        }
                    }
                    //进入沙盒的实际文件名不一定是从gallery选择的，二级目录决定了需要进入的文件夹名
                    File sandBoxFile = FileAccessor.getInstance().createNewFile(new File(parentDir, name).getPath());
                    FileAccessor.getInstance().copyFile(pathFile.getPath(), sandBoxFile.getPath());
                    reslut.add(sandBoxFile.getPath());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return reslut;
    }

    /**
     * Called with the image path as both arguments, so the image's own directory is used: /d/a.jpg
     * gives /d/compress_a.jpg. The copy, not the source, is compressed by BitmapUtil. Returns null
     * for an empty path, a file that does not decode as an image, or any failure.
     */
    private static String createCompressPicture(String thumbnailDirPath, String srcPath)
    {
        String parentDir;
        if(thumbnailDirPath.endsWith("/"))
        {
            parentDir = thumbnailDirPath;
        }
        else
        {
            File file = new File(thumbnailDirPath);
            parentDir = file.getParent();
        }
        String result = null;
        if(!TextUtils.isEmpty(srcPath) && isImageFile(srcPath))
        {
            try
            {
                File pathFile = FileAccessor.getInstance().createNewFile(srcPath);
                //压缩图以前缀命名，放在目标目录下
                File sandBoxFile = FileAccessor.getInstance().createNewFile(new File(parentDir, THUMBNBIL_PREFIX + pathFile.getName()).getPath());
                FileAccessor.getInstance().copyFile(pathFile.getPath(), sandBoxFile.getPath());

                BitmapUtil.compressImage(sandBoxFile.getPath(), 0.5, 50.0);
                result = sandBoxFile.getPath();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Decodes only the header. BitmapFactory leaves outWidth at -1 when the file cannot be
     * decoded, so any decodable image counts, whatever its extension.
     */
    private static boolean isImageFile(String path)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if(options.outWidth != -1)
            return true;

        return false;
    }

    /**
     * Null or empty input gives an empty object; otherwise tempFiles holds one entry per path, in
     * order. A JSONException is printed, and tempFiles is then absent.
     */
    public static JSONObject convertPicSelectorResultToJsonObject(ArrayList<String> resultStringArray, String sizeType, int maxSize)
    {
        JSONObject data = new JSONObject();
        if(null != resultStringArray && !resultStringArray.isEmpty())
        {
            try
            {
                JSONArray jsonArray = new JSONArray();
                for(String result : resultStringArray)
                {
                    jsonArray.put(getPickFileResultJson(result, sizeType, maxSize));
                }
                data.put("tempFiles", jsonArray);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 选择的文件可能是图片或者视频
     * */
    static JSONObject getPickFileResultJson(String path, String sizeType, int maxSize) throws JSONException
    {
        File file = new File(path);
        JSONObject fileObject = new JSONObject();

        // Files that do not decode as images, such as videos, get the size in bytes with a "B"
        // suffix (e.g. "2048B"), a relative path and name. They then get width and height as
        // strings and duration in whole seconds, so 12500 ms gives "12". If the metadata cannot be
        // read, the error is printed and some or all of those three keys are missing.
        if(!isImageFile(path))
        {
            String size = file.length() + "B";
            fileObject.put("size", size);
            fileObject.put("path", FileAccessor.getInstance().convert2RelPath(file.getPath()));
            fileObject.put("name", file.getName());

                // The retriever is released in finally even when reading or parsing fails.
                MediaMetadataRetriever mmr = null;
                try
                {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    fileObject.put("width", width);
                    fileObject.put("height", height);
                    fileObject.put("duration", String.valueOf(Integer.parseInt(duration) / 1000));
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if(mmr != null)
                    {
                        try
                        {
                            mmr.release();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
        }
        else
        {
            /*指定了最大大小时先压缩原图，之后按压缩后的文件取大小*/
            if(maxSize != -1)
            {
                try
                {
                    // JPEG is used whatever the file's extension.
                    BitmapUtil.compressImage(path, Bitmap.CompressFormat.JPEG, maxSize);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                file = new File(path);
            }

            // All four name keys are first written as empty strings, so every image entry has them
            // whichever sizeType branch runs.
            String size = file.length() + "B";
            fileObject.put("size", size);
            fileObject.put("path", "");
            fileObject.put("name", "");
            fileObject.put("compressPath", "");
            fileObject.put("compressName", "");

            // sizeType "0" fills only path and name, and "1" fills only the compressed fields. Any
            // other value, including "2", the empty string or null, fills both.
            if(CameraParam.TYPE_ORIGIN.equals(sizeType)) //原图
            {
                fileObject.put("path", FileAccessor.getInstance().convert2RelPath(file.getPath()));
                fileObject.put("name", file.getName());
            }
            else if(CameraParam.TYPE_COMPRESS.equals(sizeType)) //缩略图
            {
                // If the compressed copy cannot be made, compressPath and compressName stay empty
                // strings.
                String compressPath = createCompressPicture(path, path);
                if(compressPath != null)
                {
                    File compressFile = new File(compressPath);
                    fileObject.put("compressPath", FileAccessor.getInstance().convert2RelPath(compressPath));
                    fileObject.put("compressName", compressFile.getName());
                }
            }
            else
            {
                fileObject.put("path", FileAccessor.getInstance().convert2RelPath(file.getPath()));
                fileObject.put("name", file.getName());
                //生成压缩图
                String compressPath = createCompressPicture(path, path);
                if(compressPath != null)
                {
                    File compressFile = new File(compressPath);
                    fileObject.put("compressPath", FileAccessor.getInstance().convert2RelPath(compressPath));
                    fileObject.put("compressName", compressFile.getName());
                }
            }
        }

        return fileObject;
    }

    /**
     * Used by CameraHelper; DEFAULT_MAX_SIZE means the image is not compressed in place.
     */
    static JSONObject getPickFileResultJson(String path, String sizeType) throws JSONException
    {
        return getPickFileResultJson(path, sizeType, DEFAULT_MAX_SIZE);
    }
}
