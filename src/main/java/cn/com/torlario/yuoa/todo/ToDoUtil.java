package cn.com.torlario.yuoa.todo;

import android.text.TextUtils;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ToDoUtil {

    /**
     * Sends no parameters and returns nothing; the count arrives later through onResultCallback.
     */
    public static void getUserToDoNum(OnResultCallback onResultCallback) {
        Map<String, Object> params = new HashMap<>();
        String url = YUOAConfig.URL_BASE + "torlarioApp/torlarioTodo/getTodoApprovalMenu";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                // Only the not-logged-in message is logged; any other failure produces no output.
                if ("用户未登录，请先登录".equals(errMsg)) {
                    LogUtil.d(errMsg);
                }


            }

            @Override
            public void onSucceed(String response) {
                try {

                    int totalNum = 0;
                    if (!TextUtils.isEmpty(response)) {

                        String jsonStr = response;
                        Object json = new JSONTokener(jsonStr).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject object = (JSONObject) json;

                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) json;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject menuObj = jsonArray.getJSONObject(i);
                                    JSONArray childrenArr = menuObj.optJSONArray("children");

                                    if (childrenArr != null && childrenArr.length() > 0) {
                                        for (int j = 0; j < childrenArr.length(); j++) {
                                            JSONObject subObj = childrenArr.getJSONObject(j);
                                            // optString returns "" for a missing key, which
                                            // Integer.valueOf rejects, so that child is skipped:
                                            // children with "4", "x" and "1" give 5.
                                            String todoNum = subObj.optString("todoNum");
                                            try {
                                                int todoN = Integer.valueOf(todoNum);
                                                totalNum = totalNum + todoN;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                                // Reached only for a non-empty array. The count comes from
                                // children alone, since top-level menus add nothing here.
                                onResultCallback.onResult(totalNum);
                            }
                        }
                    } else {
                        onResultCallback.onResult(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Receives the summed to-do count; getUserToDoNum lists the cases where it is never called.
     */
    public interface OnResultCallback {
        void onResult(int unreadCount);
    }
}
