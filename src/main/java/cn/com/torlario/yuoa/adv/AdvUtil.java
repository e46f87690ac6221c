/*
 * Fetches the front-page notices and questionnaires, keeps them in two static lists shared with
 * AdvActivity, and reports which notices were shown. getAdvData posts with no parameters, parses
 * the "notice" and "ques" arrays with Gson, stores them and hands the notices to the callback. On
 * failure it delivers an empty list and leaves the stored lists as they were.
 * saveQuestionnaireFilled posts the IDs as a JSON array and ignores the reply, and clear empties
 * both lists.
 */
package cn.com.torlario.yuoa.adv;

import android.text.TextUtils;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvUtil {

    /**
     * Replaced rather than mutated by getAdvData, so code holding the earlier list keeps the
     * earlier items.
     */
    public static List<AdvNotice> notices = new ArrayList<>();

    public static List<Ques> ques = new ArrayList<>();

    public interface OnResultCallback {
        void onResult(List<AdvNotice> notices);
    }

    public static void getAdvData(OnResultCallback callback) {

        String url = YUOAConfig.URL_NOTIFICATION_APP + "/questionnaireApp/queryQuestionnaireInfoInFrontPage";

        Map<String, Object> params = new HashMap<>();

        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                // Starts empty, so an empty body, a missing "notice" array or an unparseable body
                // all yield an empty notice list.
                List<AdvNotice> dList = new ArrayList<>();
                ques = new ArrayList<>();
                if (!TextUtils.isEmpty(onResponse)) {
                    try {
                        JSONObject obj = new JSONObject(onResponse);
                        JSONArray arr = obj.optJSONArray("notice");
                        if (arr != null && arr.length() > 0) {
                            Gson gson = new Gson();
                            dList = gson.fromJson(arr.toString(), new TypeToken<List<AdvNotice>>() {
                            }.getType());
                        }
                        JSONArray quesArr = obj.optJSONArray("ques");
                        if (quesArr != null && quesArr.length() > 0) {
                            Gson gson = new Gson();
                            // ques holds only what this response lists; it was emptied above.
                            ques = gson.fromJson(quesArr.toString(), new TypeToken<List<Ques>>() {
                            }.getType());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notices = dList;
                // The callback receives the same list object now stored in notices.
                callback.onResult(dList);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onResult(new ArrayList<>());
            }
        });
    }

    public static void saveQuestionnaireFilled(List<String> allIds) {
        Map<String, Object> params = new HashMap<>();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < allIds.size(); i++) {
                JSONObject quesObj = new JSONObject();
                quesObj.put("quesId", allIds.get(i));
                array.put(quesObj);
            }
            // Example: IDs ["a","b"] are sent as filled = [{"quesId":"a"},{"quesId":"b"}]; an
            // empty list sends [].
            params.put("filled", "" + array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = YUOAConfig.URL_NOTIFICATION_APP + "/questionnaireApp/savePubTQuesFilled";
        // Both outcomes are ignored, so a failed report is not retried.
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {

            }
        });

    }

    /**
     * Clears the current lists in place, so every holder of these list objects sees them empty.
     */
    public static void clear() {
        notices.clear();
        ques.clear();
    }

}
