/*
 * Opens the routed crop screen from the top activity and returns its result through a
 * ResultCallBack. crop checks the activity and posts to the UI thread, and createCropIntent builds
 * the explicit intent from ARouter's route table.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;

public class CropImageHelper {

    public static final int CROP_TYPE_CAMERA = 0;
    public static final int CROP_TYPE_GALLERY = 1;
    private static final String URI_CROP = "torlario://open.crop";

    /**
     * cropType is CROP_TYPE_CAMERA (0) or CROP_TYPE_GALLERY (1). The ratio extra is left out when
     * ratio is null or empty. The intent is built with the platform context, while the launch
     * itself goes through the activity in crop.
     */
    private static Intent createCropIntent(int cropType, String ratio) {
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/CropImageActivity");
        LogisticsCenter.completion(postcard);//对其参数赋值
        Class<?> destination = postcard.getDestination();//获取路由的class

        final Intent intent = new Intent(Platform.getInstance().getContext(), destination);
        intent.putExtra("cropType", cropType);
        if (!TextUtils.isEmpty(ratio)) {
            intent.putExtra("ratio", ratio);
        }
        return intent;
    }

    /**
     * With no live top activity, nothing opens and the callback gets an error.
     */
    public static void crop(final int cropType, final String ratio, final ResultCallBack callback) {
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if (null != activity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = createCropIntent(cropType,ratio);
                    // The crop result reaches callback under MediaConstant.REQUEST_CODE.
                    ActivityResult.with(activity)
                            .setOnResultCallBack(callback)
                            .startActivityForResult(intent, MediaConstant.REQUEST_CODE);
                }
            });
        } else {
            callback.onError(null, "no activity");
        }
    }
}
