/*
 * Bridges JavaScript calls to YUDownloader. Each method parses the page's JSON string, takes url,
 * identify or state from it, calls the matching YUDownloader operation and reports through
 * callback.run(code, message, data). Success is code "0" with the downloader's string result as
 * data. Missing JSON fields map to the empty-parameter code, and DownloadException codes go
 * through handleDownloadException. Other exceptions usually return "2" with their message.
 * stateChanged is the one method whose callback can fire repeatedly, once per listener event.
 */
package com.obnozo.downloader.jsapi;

import android.text.TextUtils;

import com.obnozo.downloader.DownloadException;
import com.obnozo.downloader.OnStateChangeListener;
import com.obnozo.downloader.R;
import com.obnozo.downloader.YUDownloader;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc    下载文件管理handler
 */


public class DownloadFileInfo {

    /**
     * 创建下载任务
     * @param jsonParam  JS端传入的参数
     * @param callback  回调函数
     */
    public static void createDownload(String jsonParam, ICallback callback){
        // A JSONException here also covers malformed JSON, which is still reported as an empty
        // url.
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String fileUrl = JsonHelper.getString(jsonObject, "url", "");
            // JsonHelper's "" default means a missing url and an empty url take the same branch.
            if (TextUtils.isEmpty(fileUrl)) {
                callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("url"), "");
                return;
            } else {
                if (!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://")) {
                    callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
                    return;
                }
            }

            // options is optional, and filename is checked only when it is present and non-empty.
            JSONObject optionsObj = jsonObject.optJSONObject("options");
            if (optionsObj != null) {
                String fileName = JsonHelper.getString(optionsObj, "filename", "");
                if (!TextUtils.isEmpty(fileName) && !FileAccessor.getInstance().checkFilePath(fileName)) {
                    callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
                    return;
                }
            }
            // The original string, not the parsed object, is handed on, so YUDownloader receives
            // any extra fields unchanged.
            String createResult = YUDownloader.createDownload(jsonParam);
            callback.run("0", "CreateDownload Success", createResult);
        } catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("url"), "");
        } catch (Exception e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
        }
    }

    /**
     * 开始下载
     * @param jsonParam  JS端传入的参数，json对象中的identify标识
     * @param callback 回调函数
     */
    public static void start(String jsonParam, ICallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            // getString throws JSONException when identify is missing, which becomes the
            // empty-parameter reply.
            String downloadId = jsonObject.getString("identify");
            String state = YUDownloader.start(downloadId);
            callback.run("0", "start success", state);
        } catch (DownloadException e) {
            handleDownloadException(callback,e);
        } catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 开始所有下载任务
     * @param jsonParam JS端传入的参数
     * @param callback 回调函数
     */
    public static void startAll(String jsonParam, ICallback callback){
        // jsonParam is ignored and there is no try block, so any exception reaches
        // DownloadFileNative.call, which replies "2".
        String state = YUDownloader.startAll();
        callback.run("0", "startAll success", state);
    }
    /**
     * 继续下载
     * @param jsonParam JS端传入的参数，json对象中的identify标识
     * @param callback 回调函数
     */
    public static void resume(String jsonParam, ICallback callback){

        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String downloadId = jsonObject.getString("identify");
            // Same flow as start; DownloadRequestQueue.resume refuses anything not at status 5
            // with code 2.
            String state = YUDownloader.resume(downloadId);
            callback.run("0", "resume success", state);
        } catch (DownloadException e) {
            handleDownloadException(callback,e);
        }  catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 暂停下载
     * @param jsonParam JS端传入的参数，json对象中的identify标识
     * @param callback 回调函数
     */
    public static void pause(String jsonParam, ICallback callback){
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String downloadId = jsonObject.getString("identify");
            // Same flow as start; DownloadRequestQueue.pause refuses statuses outside 0–3 with
            // code 3.
            String state = YUDownloader.pause(downloadId);
            callback.run("0", "pause success", state);
        } catch (DownloadException e) {
            handleDownloadException(callback,e);
        }  catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 清理下载任务
     * @param jsonParam JS端传入的参数，json对象中的state状态
     * @param callback 回调函数
     */
    public static void clear(String jsonParam, ICallback callback){
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            // A missing state is reported with the identify tip, just as in the other handlers.
            int state = jsonObject.getInt("state");
            String clear = YUDownloader.clear(state);
            callback.run("0", "clear success", clear);
        } catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 取消下载
     * @param jsonParam JS端传入的参数，json对象中的identify标识
     * @param callback 回调函数
     */
    public static void abort(String jsonParam, ICallback callback){
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String downloadId = jsonObject.getString("identify");
            // Result is the downloader's string for the aborted request; an unknown id arrives as
            // DownloadException code -1.
            String abort = YUDownloader.abort(downloadId);
            callback.run("0", "abort success", abort);
        } catch (DownloadException e) {
            handleDownloadException(callback,e);
        }  catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }
    /**
     * 列举下载任务
     * @param jsonParam JS端传入的参数，json对象中的state状态
     * @param callback 回调函数
     */
    public static void enumerate(String jsonParam, ICallback callback){
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            // state is read as a string and parsed, so a value such as "abc" throws
            // NumberFormatException and replies "2" with its message.
            int state = Integer.parseInt(jsonObject.getString("state"));
            String enumerate = YUDownloader.enumerate(state);
            callback.run("0", StringResUtil.getResString(R.string.status_success), enumerate);
        } catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("state"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * 监听下载状态变化
     * @param jsonParam JS端传入的参数，json对象中的identify标识
     * @param callback 回调函数
     */
    public static void stateChanged(String jsonParam, ICallback callback){
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String downloadId = jsonObject.getString("identify");
            // Registering sends no reply by itself; the callback fires later from the listener:
            // "1" for each state change, "0" on success and the download-exception code on error.
            YUDownloader.stateChanged(downloadId, new OnStateChangeListener() {
                @Override
                public void onStateChange(String jsonDownloadRequest) {
                    callback.run("1", "stateChanged", jsonDownloadRequest);
                }

                @Override
                public void onSuccess(String jsonDownloadRequest) {
                    callback.run("0", "onSuccess", jsonDownloadRequest);
                }

                @Override
                public void onError(String errorMessage, String jsonDownloadRequest) {
                    callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_EXCEPTION, errorMessage, jsonDownloadRequest);
                }
            });
        } catch (DownloadException e) {
            handleDownloadException(callback,e);
        }catch (JSONException e) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        } catch (Exception e) {
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Maps the four codes the queue throws to platform error codes and localized texts. Example:
     * code 1 from DownloadRequestQueue.start becomes DOWNLOAD_FILE_NOTSTART_DISABLE_DOWNLOAD. Any
     * other code sends no callback at all, so the page gets no reply.
     */
    private static void handleDownloadException(ICallback callback, DownloadException e){
        if(callback == null || e == null) {
            return;
        }
        if(e.getExceptionCode() == 1) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NOTSTART_DISABLE_DOWNLOAD, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_disablestart), "");
        } else if(e.getExceptionCode() == 3) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NODOWNING_DISABLE_PAUSE, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_disablepause), "");
        } else if(e.getExceptionCode() == 2) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NOPAUSE_DISABLE_RESUME, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_disableresume), "");
        } else if(e.getExceptionCode() == -1) {
            callback.run(GlobalCode.DownloadFileErrorCode.DOWNLOAD_FILE_NOEXIST, Platform.getInstance().getResources().getString(R.string.proxy_downloadfile_task_notexist), "");
        }
    }

    //异常情况返回提示
    private static String emptyParamTip(String emptyParam) {
        // Resolves the shared param-empty resource text through the platform's resources.
        return Platform.getInstance().getResources().getString(R.string.proxy_param_empty);
    }

}
