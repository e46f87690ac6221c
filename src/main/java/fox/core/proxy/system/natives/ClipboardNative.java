/*
 * Bridges JS clipboard access: setClipboardData copies param as given, and getClipboardData
 * returns the current clip as {"data": …}. Unknown actions and any thrown exception are reported
 * as code "2".
 */
package fox.core.proxy.system.natives;

import android.content.Context;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.util.ClipboardUtil;
import fox.core.util.LogHelper;

import org.json.JSONObject;

public class ClipboardNative implements INative {

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String param, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        try {
            if ("setClipboardData".equalsIgnoreCase(action)) {
                // The raw param string is copied as-is, without JSON parsing.
                ClipboardUtil.copy(context, param);
                callback.run("0", "", "");
            } else if ("getClipboardData".equalsIgnoreCase(action)) {
                String content = ClipboardUtil.getClipContent(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", content);

                callback.run("0", "", jsonObject);
            } else {
                // Unlike some sibling natives, unmatched actions get an explicit "unknown action"
                // reply.
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(ClipboardNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }
}
