/*
 * Checks image-preview arguments and opens the preview screen that an ARouter route resolves to.
 * checkParam validates the arguments. previewImageGo takes the top recorded activity, builds an
 * explicit intent on its UI thread and starts it for a result handled through ActivityResult with
 * the given callback.
 */
package fox.core.ext.jsapi.mediahelper;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;

import java.util.ArrayList;

public class PreviewImageHelper {

    public final static String INDICATOR_DEFAULT = "default"; // 默认指示器
    private final static String INDICATOR_NUMBER = "number";  // 数字指示器
    private final static String INDICATOR_NONE = "none";      // 没有指示器

    /**
     * Accepts only a non-empty list in which every path passes FileAccessor.checkFilePath. The
     * current index is 1-based and must lie within the list: for 3 photos it can be 1 to 3, and 0
     * or 4 fail. The indicator must equal one of the three constants, so a null indicator fails.
     */
    public static boolean checkParam(int current, String indicator, ArrayList<String> photos) {
        if(photos == null || photos.isEmpty())
            return false;
        if(current < 1 || current > photos.size())
            return false;
        for (int i = 0; i < photos.size(); i++) {
            String path = photos.get(i);
            if (!FileAccessor.getInstance().checkFilePath(path))
                return false;
        }
        return INDICATOR_DEFAULT.equals(indicator) || INDICATOR_NUMBER.equals(indicator) || INDICATOR_NONE.equals(indicator);
    }

    public static void previewImageGo(final int current, final ArrayList<String> photos, final String indicator, final ResultCallBack callback) {
        // When there is no top activity, or it is finishing, this returns without calling the
        // callback.
        final Activity activity = Platform.getInstance().getTopRecordActivity();
        if(activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = createPreviewImageIntent(current, photos, indicator);
                ActivityResult.with(activity).setOnResultCallBack(callback).startActivityForResult(intent, 100);
            }
        });
    }

    private static Intent createPreviewImageIntent(int current, ArrayList<String> photos, String indicator){
        Postcard postcard = ARouter.getInstance().build("/obnozo_media/PhotoPreviewActivity");
        // completion fills the postcard's destination class from the route table, and the explicit
        // Intent below needs that class.
        LogisticsCenter.completion(postcard);
        Class<?> destination = postcard.getDestination();
        Intent intent = new Intent(Platform.getInstance().getContext(), destination);
        // A null list leaves the photos extra out, but current and indicator are always put.
        if(photos != null)
            intent.putExtra("extra_photos", photos);
        intent.putExtra("extra_current_item", current);
        intent.putExtra("extra_indicator", indicator);
        return intent;
    }

}
