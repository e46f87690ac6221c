/*
 * Adds text watermarks to an image file for the "addWatermark" action, which is matched ignoring
 * case. The parameters give the watermark lines, a position, a font size and the file path, and
 * all of these go to BitmapUtil.addWatermark. Any exception is answered with code "2" and its
 * message.
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.BitmapUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageNative implements INative {

    private static final String ACTION_ADD_WARTERMARK = "addWatermark";

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String params, ICallback callback) {
        try {
            // 根据不用的action调用不同的方法
            if (ACTION_ADD_WARTERMARK.equalsIgnoreCase(action)) {
                JSONObject paramsObj   = JsonHelper.parser(params);
                // getJSONArray throws when "watermarks" is missing or not an array, and that ends
                // in the catch below with code "2".
                JSONArray  watermark   = paramsObj.getJSONArray("watermarks");
                int        markLength  = watermark.length();
                String[]   watermarks  = new String[markLength];
                for (int i = 0; i < markLength; i++) {
                    watermarks[i] = watermark.getString(i);
                }
                // JsonHelper is given 10 as the fallback for x and y and -1 for fontSize; these
                // values are passed on unchanged.
                float x = (float) JsonHelper.getDouble(paramsObj, "x", 10);
                float y = (float) JsonHelper.getDouble(paramsObj, "y", 10);
                float stringSize = (float) JsonHelper.getDouble(paramsObj, "fontSize", -1);
                String imagePath = JsonHelper.getString(paramsObj, "path", "");
                // An empty path is answered before BitmapUtil is reached.
                if (imagePath.length() == 0) {
                    callback.run("2", "file not exist", "");
                    return;
                }
                BitmapUtil.addWatermark(imagePath, watermarks, x, y, stringSize);
                // On success the data is the same path that was passed in.
                callback.run("0", "", imagePath);
            }
        } catch (Exception e) {
            String errMigg = e.getMessage();
            callback.run("2", errMigg, "");
        }
    }
}
