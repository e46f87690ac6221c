/*
 * Sends the app's HTTP requests and file downloads through a process-wide OkHttp client and
 * reports each outcome to an OnRequestCallBack as either a success string or an error code with a
 * message. initOkHttp must run first, since it installs the shared client and stores the Context
 * that postLogin, postLoginOld and post2 use for their network check. postLogin and post2 turn a
 * parameter map into JSON, encrypt it and post it as one form field, then unwrap the code, msg and
 * data fields of the reply. postLoginOld posts plain form fields and passes the raw body on, and
 * downloadFile writes a response body to a local path.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public enum ItServiceUtil {

    /**
     * The single constant makes this a process-wide singleton, so the stored context and the
     * installed client are shared by every caller.
     */
    INSTANCE;

    /**
     * Set only by initOkHttp; the three post methods read it for NetworkUtil.isNetAvailable, while
     * downloadFile does not use it.
     */
    private Context context;

    public void initOkHttp(Context context) {
        this.context = context;
        // A 30 s connect timeout and a 40 s read timeout; OkHttpUtils.initClient makes this the
        // client behind every OkHttpUtils request below.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(40000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 登录接口
     *
     * @param params
     * @param callBack
     */
    public void postLogin(String url, Map<String, Object> params, final OnRequestCallBack callBack) {

        // With no network the request is never built, and the caller gets code -1 at once, on the
        // calling thread.
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不可以用,请检查网络...");
            return;
        }
        Map<String, String> data = new HashMap<>();
        String json = "";
        // If mapping or encryption throws, json stays "" and the request is still sent with an
        // empty field.
        try {
            JSONObject obj = ItServiceUtil.mapToJSON(params);
            json = DESUtil.encrypt(obj.toString(), YUOAConfig.LOGIN_SID);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String mUrl = "";
        // The "http" prefix also matches "https", so absolute URLs pass through unchanged;
        // anything else is treated as a path under YUOAConfig.URL_YUSYAPP.
        if (url.startsWith("http")) {
            mUrl = url;
        } else {
            mUrl = YUOAConfig.URL_YUSYAPP + url;
        }
        // The server receives the whole encrypted payload as the single form field "json".
        data.put("json", json);
        ((PostFormBuilder) OkHttpUtils
                .post()
                .url(mUrl))
                .params(data)
                .build()
                .execute(new StringCallback() {

                    // Transport and HTTP errors are logged with their detail, but the caller only
                    // sees code -1 and a fixed message.
                    @Override
                    public void onError(Call call, Exception e, int requestCode) {
                        LogUtil.e(requestCode + "请求失败onError：" + e.getMessage());
                        callBack.onFailed(-1, "请求失败，请稍后重试...");
                    }

                    @Override
                    public void onResponse(String response, int requestCode) {
                        // The reply is parsed as plain JSON; optInt gives 0 when "code" is absent,
                        // so a reply without a code counts as success.
                        try {
                            JSONObject respObj = new JSONObject(response);
                            String msg = respObj.optString("msg");
                            int code = respObj.optInt("code");
                            if (code == 0) {
                                // If "data" is missing or not an object, optJSONObject returns
                                // null, toString throws, and the catch below reports -1.
                                JSONObject obj = respObj.optJSONObject("data");
                                callBack.onSucceed(obj.toString());
                            } else {
                                callBack.onFailed(code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFailed(-1, "处理请求出错...");
                        }
                    }
                });
    }

    /**
     * Map转换成JSON
     *
     * @param tempData
     * @return
     */
    public static JSONObject mapToJSON(Map<String, Object> tempData) {
        // Each map entry becomes a top-level key; an entry that put rejects is skipped after its
        // stack trace is printed, and the rest still go in.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> mapEntry : tempData.entrySet()) {
            String mapKey = mapEntry.getKey();
            Object mapValue = mapEntry.getValue();
            try {
                jsonObject.put(mapKey, mapValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * JSON转换成Map
     *
     * @param jsonObject
     * @return
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) {
        // The copy is shallow: nested objects and arrays stay as the JSONObject or JSONArray
        // instances that opt returns.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.opt(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * @param str
     * @return 判断是否是json结构
     */
    public static boolean isJsonString(String str) {
        // Only the first and last characters after trimming are checked, not full syntax; for
        // example "{abc}" gives true, while null or "" gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            str = str.trim();
            if (str.startsWith("{") && str.endsWith("}")) {
                result = true;
            } else if (str.startsWith("[") && str.endsWith("]")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 下载文件到指定的本地路径
     *
     * @param downUrl
     * @param pathWithName
     * @param params
     * @param callBack
     */
    public void downloadFile(String downUrl, final String pathWithName, Map<String, String> params,
                             final OnRequestCallBack callBack) {
        try {

            // mkdir creates only the last missing directory level, so higher levels must already
            // exist; a path with no parent makes getParentFile return null, which ends in the
            // catch below.
            final File locFile = new File(pathWithName);
            if (!locFile.getParentFile().exists()) {
                locFile.getParentFile().mkdir();
            }
            final String fName = locFile.getName();
            final String fileDir = locFile.getParentFile().getAbsolutePath();
            String url = downUrl;
            // The params are posted as form fields, and the per-request timeouts match the 30 s
            // and 40 s set in initOkHttp.
            OkHttpUtils.post().params(params).url(url).build().readTimeOut(40000L)
                    .connTimeOut(30000L).execute(new FileCallBack(fileDir, fName) {

                @Override
                public void onBefore(Request request, int id) {

                }

                // Progress is not passed on to callBack.
                @Override
                public void inProgress(float progress, long total, int id) {

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    callBack.onFailed(-1, "下载失败" + e.getMessage());
                }

                @Override
                public void onResponse(File file, int id) {
                    // The caller gets back the requested path string, not the File object.
                    callBack.onSucceed(pathWithName);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailed(-1, "下载失败" + e.getMessage());
        }
    }

    /**
     * 登录接口
     *
     * @param params
     * @param callBack
     */
    public void postLoginOld(String url, Map<String, String> mParams,
                             final OnRequestCallBack callBack) {

        // Unlike postLogin, nothing is encrypted: mParams are posted as ordinary form fields.
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不可以用,请检查网络...");
            return;
        }

        String mUrl = "";
        if (url.startsWith("http")) {
            mUrl = url;
        } else {
            mUrl = YUOAConfig.URL_YUSYAPP + url;
        }

        ((PostFormBuilder) OkHttpUtils
                .post()
                .url(mUrl))
                .params(mParams)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int requestCode) {
                        callBack.onFailed(-1, "请求失败，请稍后重试...");
                    }

                    @Override
                    public void onResponse(String response, int requestCode) {
                        try {
                            // No parsing is done here; any non-empty body counts as success, and
                            // only an empty body is reported as -1.
                            if (!TextUtils.isEmpty(response)) {
                                callBack.onSucceed(response);
                            } else {
                                callBack.onFailed(-1, "处理请求出错...");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFailed(-1, "处理请求出错...");
                        }
                    }
                });
    }


    /**
     * 默认的json请求方法
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void post2(String url, Map<String, Object> params,
                      final OnRequestCallBack callBack) {
        // The url is used as given, with no URL_YUSYAPP prefix for relative paths.
        if (!NetworkUtil.isNetAvailable(context)) {
            callBack.onFailed(-1, "网络不可以用,请检查网络...");
            return;
        }
        Map<String, String> data = new HashMap<>();
        String json = "";
        try {
            // The caller's params map is changed: eight yusysSystemCoreParam0 to 7 entries are put
            // into it, overwriting any same-named keys, so it must be mutable. They must be added
            // before mapToJSON, or the server would not receive them.
            String userNo = LoginUserInfo.userNo;
            String loginname = LoginUserInfo.loginName;
            String torlarioId = LoginUserInfo.torlarioId;
            String tokenNum = LoginUserInfo.tokenNum;
            String versionName = LoginUserInfo.versionNum;
            params.put("yusysSystemCoreParam0", userNo);//userNo
            params.put("yusysSystemCoreParam1", loginname);//loginName
            params.put("yusysSystemCoreParam2", torlarioId);//torlarioId
            params.put("yusysSystemCoreParam3", versionName);//versionName
            params.put("yusysSystemCoreParam4", tokenNum);//tokenNum
            params.put("yusysSystemCoreParam5", "Android");//deviceType
            params.put("yusysSystemCoreParam6", LoginUserInfo.YX_SEID);//YX_SEID
            params.put("yusysSystemCoreParam7", LoginUserInfo.YX_SDID);//YX_SDID
            JSONObject obj = ItServiceUtil.mapToJSON(params);
            // The same LoginUserInfo key encrypts the request and, in onResponse, decrypts a
            // non-JSON reply.
            String mKey = LoginUserInfo.torlarioEnceyKey;
            json = DESUtil.encrypt(obj.toString(), mKey);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        data.put("json", json);

        ((PostFormBuilder) OkHttpUtils
                .post()
                .url(url))
                .params(data)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int requestCode) {
                        LogUtil.e(requestCode + "请求失败onError：" + e.getMessage());
                        callBack.onFailed(-1, "请求失败，请稍后重试...");
                    }

                    @Override
                    public void onResponse(String response, int requestCode) {
                        try {
                            // 非JSON格式的返回需要先解密
                            if (!isJsonString(response)) {
                                String key = LoginUserInfo.torlarioEnceyKey;
                                response = DESUtil.decrypt(response, key);
                            }
                            // optString returns an object or array value of "data" as its JSON
                            // text, and a missing "data" as "".
                            JSONObject respData = new JSONObject(response);
                            String msg = respData.optString("msg");

                            int code = respData.optInt("code");
                            if (code == 0) {
                                String dataStr = respData.optString("data");
                                callBack.onSucceed(dataStr);
                            } else {
                                callBack.onFailed(code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.onFailed(-1, "处理请求出错...");
                        }
                    }
                });
    }

    /**
     * errCode is -1 for local, network or parse failures; otherwise it is the server's "code"
     * value.
     */
    public interface OnRequestCallBack {
        void onSucceed(String onResponse);

        void onFailed(int errCode, String errMsg);
    }

    /**
     * An adapter with empty bodies, so a subclass overrides only the callbacks it needs.
     */
    public static class OnDownloadCallBack implements OnRequestCallBack {
        public void onSucceed(String onResponse) {

        }

        public void onFailed(int errCode, String errMsg) {

        }

        public void onProgress(float progress, long total, int id) {

        }
    }
}
