/*
 * Handles page navigation and usage reporting for the web container. "openPage" opens either a web
 * address or an in-app page with parameters. "closeSelf" finishes the top activity when it is a
 * MyWebActivity. "setPageUsedTimePoint" forwards a page's stay time to Statics. pageParams is a
 * static value shared by openPage and setPageUsedTimePoint, and each call of either overwrites it.
 * None of the methods call iCallback.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.plugin.H5Plugin;

import org.json.JSONObject;

public class WebPlugin implements H5Plugin {
    public static final String NICKNAME="WebPlugin";
    /**
     * Holds the last page parameters as a JSON string; empty input is normalised to "{}".
     */
    public static String pageParams="{}";

    @Override
    public void call(String method, String params, ICallback iCallback) throws YUParamsException {
        final Context context=Platform.getInstance().getContext().getApplicationContext();
        if ("openPage".equals(method)) {
            try {
                if(!TextUtils.isEmpty(params)) {
                    JSONObject obj = new JSONObject(params);
                    pageParams=obj.optString("pageParams");//传递参数
                    if(TextUtils.isEmpty(pageParams))pageParams="{}";

                    boolean transStatusBar = true; //是否透明状态栏
                    JSONObject statusBarObj= obj.optJSONObject("statusBar");
                    // transStatusBar stays true unless statusBar is present and its transStatusBar
                    // is false.
                    if(statusBarObj!=null)transStatusBar= statusBarObj.optBoolean("transStatusBar",true);

                    final String pageId = obj.optString("pageId");
                    if (!TextUtils.isEmpty(pageId)) {
                        // Any pageId beginning with "http", which covers "https", is opened as a
                        // web address with the status-bar flag. Other ids are opened with
                        // pageParams instead.
                        if(pageId.startsWith("http")||pageId.startsWith("https")){
                            WebPageUtil.openWebPage(context, pageId,transStatusBar);
                        }else {
                            // The static value is copied before posting to the UI thread, so a
                            // later call that changes WebPlugin.pageParams cannot alter what this
                            // page receives.
                            final String pageParams=WebPlugin.pageParams;
                            Platform.getInstance().runOnUiThread(() ->
                                    WebPageUtil.openWebPage(context, pageId,pageParams));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("closeSelf".equals(method)){
            try {
                // Only a top activity that is a MyWebActivity is finished; otherwise nothing
                // happens.
                if(Platform.getInstance().getTopRecordActivity() instanceof MyWebActivity)
                    Platform.getInstance().getTopRecordActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("setPageUsedTimePoint".equals(method)){//上传页面使用时间
            try {
                if(!TextUtils.isEmpty(params)) {
                    JSONObject obj = new JSONObject(params);
                    pageParams=obj.optString("pageParams");
                    if(TextUtils.isEmpty(pageParams))pageParams="{}";

                    String userNo = obj.optString("userNo");
                    String pageId = obj.optString("pageId");
                    String menuName = obj.optString("menuname");
                    String startTime = obj.optString("start_time");
                    String stayTime = obj.optString("stay_time");
                    // stay_time is parsed as a long, e.g. "1500" gives 1500. A missing or
                    // non-numeric value throws, is caught below, and nothing is recorded.
                    Statics.pageTime(userNo, pageId, "", menuName, ""+startTime, Long.parseLong(stayTime),context.getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }

}
