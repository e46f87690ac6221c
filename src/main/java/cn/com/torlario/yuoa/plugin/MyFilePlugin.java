/*
 * Downloads a file requested by a page into the platform download folder. The JSON params give the
 * url, an optional fileName and optional URL-encoded request parameters. The target path is
 * checked to stay inside the download folder before ItServiceUtil fetches it. The callback gets
 * "0" with the absolute local path as "locPath", or "2" on failure.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.plugin.H5Plugin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFilePlugin implements H5Plugin {
    public static final String TAG = "MyFilePlugin";
    public static final String NICKNAME="MyFilePlugin";

    @Override
    public void call(String method, String params, final ICallback iCallback) throws YUParamsException {
        final Context context= Platform.getInstance().getContext().getApplicationContext();
        if ("downloadFile".equals(method)) {
            try {
                JSONObject obj = new JSONObject(params);
                String url = obj.optString("url");
                String fileName = obj.optString("fileName");// 文件名
                if (TextUtils.isEmpty(url)) {
                    iCallback.run("2", "下载出错", "");
                    return;
                }

                final String locPath = context.getFilesDir().getAbsolutePath();
                if(TextUtils.isEmpty(fileName))fileName=url.substring(url.lastIndexOf("/")+1);
                // Appending "." lets getCanonicalPath resolve the folder itself, giving the base
                // that dest is compared against.
                final File downloadDir = new File(FileAccessor.getInstance().getsDownloadFullPath(), ".");
                final File dest = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
                // Rejects names that climb out of the folder, e.g. "../x.apk" canonicalises into
                // the parent directory and fails the prefix test.
                if (!isInsideFolder(downloadDir, dest)) {
                    iCallback.run("2", "下载出错", "");
                    return;
                }

                // Each value is URL-decoded as UTF-8 before being passed to the download; keys are
                // kept as given. If decoding throws, the key is still added, with a null value.
                JSONObject pObj = obj.optJSONObject("encodeParam");
                Map<String, String> mParams = new HashMap<>();
                if (pObj != null) {
                    Iterator<String> it = pObj.keys();
                    while(it.hasNext()) {
                        String key = it.next();
                        String value = null;
                        try {
                            value = URLDecoder.decode(pObj.getString(key), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mParams.put(key,value);
                    }
                }

                ItServiceUtil.INSTANCE.downloadFile(url, dest.getAbsolutePath(), mParams,
                        new ItServiceUtil.OnRequestCallBack() {
                    @Override
                    public void onSucceed(String onResponse) {//"locPath" 本地完整路径
                        JSONObject result = new JSONObject();
                        try {
                            result.put("locPath",""+dest.getAbsolutePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the failure paths, the payload here is a JSONObject rather than a
                        // string.
                        iCallback.run("0", "下载成功",result);
                    }
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        iCallback.run("2", "下载失败", "");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                iCallback.run("2", "下载出错", "");
            }
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended so that a sibling sharing the prefix does not pass: with base "/d/dl", the path
     * "/d/dl2/f" fails against "/d/dl/". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


}
