/*
 * Bridges JSON string requests to the YUUploader upload manager and reports outcomes through an
 * ICallback as a code, message and payload triple. Each public method parses its JSON argument,
 * usually reads the task key from "identify", calls the matching YUUploader operation and replies
 * "0" with the uploader's result on success. Failures are routed by exception type:
 * UploadException goes through handleUploadException for a task-specific code, JSONException
 * reports a missing-parameter code, and any other exception mostly reports "2" with its message.
 * createUpload hands back the id that YUUploader assigns, and the other task methods find a task
 * by the identify string.
 */
package com.obnozo.upload.jsapi;

import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.upload.OnStateChangeListener;
import com.obnozo.upload.R;
import com.obnozo.upload.UploadException;
import com.obnozo.upload.YUUploader;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadFileInfo.java
 *
 * @desc 上传处理类
 */
public class UploadFileInfo {

    public static void createUpload(String jsonStr, ICallback callback){
        try{
            JSONObject object = new JSONObject(jsonStr);
            String url = JsonHelper.getString(object,"url","");
            if (TextUtils.isEmpty(url)){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("url"), "");
            }else if (!url.startsWith("http://")&&!url.startsWith("https://")){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
            }else{
                String id = YUUploader.createUpload(jsonStr);
                callback.run("0", "CreateUpload Success", id);
            }
        }catch (JSONException e){
            // A malformed jsonStr reaches this branch from the JSONObject constructor and is
            // reported as a missing url.
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("url"), "");
        }catch (Exception e){
            // Any other failure, including one thrown by YUUploader.createUpload, is reported as a
            // parameter error, not with code "2" as in the other methods.
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_PARAM_ERROR, StringResUtil.getResString(R.string.proxy_param_error), "");
        }
    }

    /**
     * Registers a file on the task named by identify, forwarding the full JSON so YUUploader reads
     * the file details itself. A missing identify makes getString throw JSONException, which is
     * reported as an empty parameter.
     */
    public static void addFile(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String path = object.getString("identify");
            YUUploader.addFile(path,jsonStr);
            callback.run("0", "addFile success", "");
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Adds a key/value entry to a task. key, value and identify must all be non-empty, so for
     * example {"identify":"t1","key":"name"} with no value is refused before YUUploader is called.
     */
    public static void addData(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String key = JsonHelper.getString(object,"key","");
            String value = JsonHelper.getString(object,"value","");
            String path = object.getString("identify");
            // key 和 value 和 path 需要检验
            if (TextUtils.isEmpty(key)||TextUtils.isEmpty(value)||TextUtils.isEmpty(path)){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
            }else{
                YUUploader.addData(path,jsonStr);
                callback.run("0", "addData success", "");
            }
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Starts one task and returns YUUploader's result string as the payload. An UploadException
     * from the uploader is translated by handleUploadException into a task-specific code.
     */
    public static void start(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String path = object.getString("identify");
            String result = YUUploader.start(path);
            callback.run("0", "start success", result);
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * jsonStr is never parsed here, so there is no JSONException branch; only uploader failures or
     * other exceptions can be reported.
     */
    public static void startAll(String jsonStr, ICallback callback) {
        try{
            String result = YUUploader.startAll();
            callback.run("0", "startAll success", result);
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * resume, pause and abort have the same shape as start: identify is required, and the
     * uploader's result string becomes the success payload.
     */
    public static void resume(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String path = object.getString("identify");
            String result = YUUploader.resume(path);
            callback.run("0", "resume success", result);
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    public static void pause(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String path = object.getString("identify");
            String result = YUUploader.pause(path);
            callback.run("0", "pause success", result);
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Reads state as a JSON int and clears tasks by that value. There is no UploadException branch
     * here, so every exception other than JSONException goes to the generic code "2" reply with
     * its message.
     */
    public static void clear(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            int state = object.getInt("state");
            String result = YUUploader.clear(state);
            callback.run("0", "clear success", result);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    public static void abort(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String path = object.getString("identify");
            String result = YUUploader.abort(path);
            callback.run("0", "abort success", result);
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * state is read as a string and then parsed, so {"state":"2"} yields 2. A value such as "done"
     * throws NumberFormatException, which lands in the generic handler as code "2".
     */
    public static void enumerate(String jsonStr, ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            int state = Integer.parseInt(object.getString("state"));
            String result = YUUploader.enumerate(state);
            callback.run("0", "enumerate success", result);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("state"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }


    /**
     * Subscribes the caller's callback to a task's lifecycle, so the same callback may fire many
     * times: "1" for each state change, "0" on success and the upload-exception code on error,
     * each carrying the request JSON. The registration itself also replies with "1", so callers
     * can tell it apart only by the message text.
     */
    public static void stateChanged(String jsonStr, final ICallback callback) {
        try{
            JSONObject object = new JSONObject(jsonStr);
            String path = object.getString("identify");
            // The anonymous listener captures the final callback, which keeps the callback
            // reachable for as long as YUUploader holds the listener.
            String result = YUUploader.stateChanged(path, new OnStateChangeListener() {
                @Override
                public void onStateChange(String jsonuploadRequest) {
                    callback.run("1", "stateChanged", jsonuploadRequest);
                }

                @Override
                public void onSuccess(String jsonuploadRequest) {
                    callback.run("0", "onSuccess", jsonuploadRequest);
                }

                @Override
                public void onError(String errorMessage, String jsonuploadRequest) {
                    callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_EXCEPTION, errorMessage, jsonuploadRequest);
                }
            });
            callback.run("1", "add stateChanged success", result);
        }catch (UploadException e){
            handleUploadException(callback,e);
        }catch (JSONException e){
            callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, emptyParamTip("identify"), "");
        }catch (Exception e){
            callback.run("2", e.getMessage(), "");
        }
    }

    /**
     * Resolves the shared localized empty-parameter text through Platform's application resources
     * each time it is called.
     */
    private static String emptyParamTip(String param) {
        String tip = Platform.getInstance().getResources().getString(R.string.proxy_param_empty);
        return tip;
    }

    /**
     * Translates UploadException codes into UploadFileErrorCode values with localized messages,
     * and sends nothing when the callback or the exception is null. For example, codes 4 and 5
     * both map to UPLOAD_FILE_ADDFILE_RUNNING, and an unlisted code such as 3 falls through to "2"
     * with the exception message.
     */
    private static void handleUploadException(ICallback callback, UploadException e) {
        if (!(callback==null||e==null)){
            if (e.getExceptionCode()==1){
                // Code 1 is the only case that formats a value, the exception's upload id, into
                // its message string.
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_NEED_ADDFILE,
                        Platform.getInstance().getResources().getString(R.string.proxy_uploadfile_task_disablestart,e.getUploadId()),
                        "");
            }else if (e.getExceptionCode()==-1){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_NOEXIST,
                        Platform.getInstance().getResources().getString(R.string.proxy_uploadfile_task_notexist),"");
            }else if (e.getExceptionCode()==4 || e.getExceptionCode()==5){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_ADDFILE_RUNNING,
                        Platform.getInstance().getResources().getString(R.string.proxy_uploadfile_task_running),"");
            }else if (e.getExceptionCode() == 6){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_ADDDATA_KEY_EXIST,
                        Platform.getInstance().getResources().getString(R.string.proxy_uploadfile_task_key_exist),"");
            }else if (e.getExceptionCode() == 7){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_ADDFILE_KEY_EXIST,
                        Platform.getInstance().getResources().getString(R.string.proxy_uploadfile_task_optionskey_exist),"");
            }else if (e.getExceptionCode() == 8){
                callback.run(GlobalCode.UploadFileErrorCode.UPLOAD_FILE_ADDFILE_PATH_ERROR,
                        Platform.getInstance().getResources().getString(R.string.proxy_uploadfile_task_path_error),"");
            }else{
                callback.run("2", e.getMessage(), "");
            }
        }

    }
}
