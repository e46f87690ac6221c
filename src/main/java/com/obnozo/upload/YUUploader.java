/*
 * Static facade that drives upload tasks through JSON strings: it parses caller JSON, builds or
 * looks up an UploadRequest in the UploadRequestQueue singleton, and returns the affected tasks
 * serialized as JSON. Most calls first run checkAndInitialize, so the first use sets up
 * ComponentHolder and the queue once. Callers create a task, attach files and form data by its id,
 * then start, pause, resume or abort it. Results wrap request.toJson() as {"upload":...} for one
 * task or {"uploads":[...]} for a list.
 */
package com.obnozo.upload;

import android.content.Context;
import android.text.TextUtils;

import com.obnozo.upload.core.Core;
import com.obnozo.upload.internal.ComponentHolder;
import com.obnozo.upload.internal.UploadRequestQueue;
import com.obnozo.upload.request.UploadRequest;
import com.obnozo.upload.request.UploadRequestBuilder;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.util.json.JsonHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YUUploader {
    /**
     * One-way flag read by every entry point; once true, later initialize calls do nothing.
     */
    private static boolean isInitialize=false;
    public static void initialize(Context context) {
        // Default setup builds a config with database storage turned off; if initialization
        // already happened, this config is never used.
        YUUploadererConfig config = YUUploadererConfig.newBuilder()
                .build();
       config.setDatabaseEnabled(false);
       initialize(context,config);
    }


    public static void initialize(Context context,YUUploadererConfig config){
        // ComponentHolder gets the context and config before the queue is initialized, so the
        // queue can use them.
        if(!isInitialize){
            ComponentHolder.getInstance().init(context,config);
            UploadRequestQueue.initialize();
            isInitialize=true;
        }
    }

    private static void checkAndInitialize() {
        if (!isInitialize) {
            // Lazy path uses the platform's application context, so callers need not call
            // initialize explicitly.
            initialize(Platform.getInstance().getContext().getApplicationContext());
        }
    }

    /**
     * 注册一个文件上传任务
     *
     * @param jsonParam 文件上传信息，json格式，key:
     * <p>
     *     {@value Constants#JSON_KEY_UUID}:回传上传文件的唯一id;
     *     {@value Constants#JSON_KEY_URL}:上传文件目的path;
     *     {@value Constants#JSON_KEY_HEADER}:自定义http header头部;
     *     {@value Constants.UploadFileOptions#JSON_KEY_KEY}：上传文件的key
     * </p>
     * @example example:
     * <p>
     *      {
     *         "identify": "...",
     *         "url":"https://upload.example/Upload",
     *         "realUrl":"https://xxx",//上传的真实Path
     *         "header":{
     *             "token":"..."  //上传文件头部信息
     *         },
     *         "options": { //文件上传的其他信息。
     *                "key": "upload-file",
     *             },
     *         "retry":3 //上传失败后，自动重新上传，传入的数值是重新上传的次数。否则取默认值
     *         "retryInterval":30 //重新上传的时间间隔
     *         "timeout": 120 //非法值，取默认值
     *      }
     * </p>
     */
    public static String createUpload(String jsonParam) throws JSONException {
        checkAndInitialize();

        JSONObject uploadJson = new JSONObject(jsonParam);
        // The builder reads the parsed JSON; the task is registered in the queue before its JSON
        // is returned.
        UploadRequest request = new UploadRequestBuilder(uploadJson).build();
        UploadRequestQueue.getInstance().create(request);
        return resultUploadJson(request);
    }

    /**
     * 向id指定的上传任务添加文件
     *
     * @param id        上传任务ID
     * @param jsonParam 待添加的文件信息，json格式。例:{"path":"_upload/sample.json","options":{"key":"file"}}
     * <p>options中的key字段，表示上传到服务器后，对应该文件的form表单名字</p>
     * @example example:
     * <p>
     * {
     *             "path": "_upload/sample.json", //以"_"开头的路径会转换为绝对路径
     *             "options":{
     *                 "key":"abc",//上传form表单的key
     *                 "name":"xcx.zip",//文件表单名称,
     *                 "mime":"application/octet-stream"//文件类型
     *             }
     * }
     * </p>
     */
    public static boolean addFile(String id, String jsonParam) throws JSONException, UploadException {
        checkAndInitialize();

        UploadRequest request = UploadRequestQueue.getInstance().getUploadRequest(id);
        // Unknown ids fail with NO_EXIST before any JSON parsing happens.
        if (request == null) {
            throw new UploadException(UploadException.ExceptionCode.NO_EXIST);
        }

        JSONObject uploadJson = new JSONObject(jsonParam);
        String filePath = JsonHelper.getString(uploadJson, Constants.JSON_KEY_PATH, "");
        String mime,name,key;
        if (TextUtils.isEmpty(filePath)) {
            throw new JSONException("path error, path null!");
        }

        // Paths starting with "_" are relative to the platform's file area; for example
        // "_upload/sample.json" is turned into a full path by FileAccessor.
        if(filePath.startsWith("_")){
            filePath = FileAccessor.getInstance().convert2AbsFullPath(filePath);
        }

        File file = new File(filePath);
        // The file must exist when added, otherwise ADD_FILE_PATH_ERROR is thrown and nothing is
        // attached to the request.
        if(!file.exists()){
            throw new UploadException(UploadException.ExceptionCode.ADD_FILE_PATH_ERROR);
        }

        UploadRequest.UploadFileInfo  uploadFileInfo=  new  UploadRequest.UploadFileInfo();

        uploadFileInfo.setPath(filePath);
        JSONObject options = JsonHelper.getJSONObject(uploadJson, Constants.JSON_KEY_OPTIONS);

        key = JsonHelper.getString(options, Constants.UploadFileOptions.JSON_KEY_KEY, "");
        // Missing or empty form key falls back to the file name, so path "_upload/sample.json"
        // without options.key gets key "sample.json".
        if(TextUtils.isEmpty(key)){
            key = file.getName();
        }
        uploadFileInfo.setKey(key);

        name = JsonHelper.getString(options, Constants.UploadFileOptions.JSON_KEY_NAME, "");
        // The part name falls back to the file name the same way as the key.
        if(TextUtils.isEmpty(name)){
            name = file.getName();
        }
        uploadFileInfo.setName(name);
        mime = JsonHelper.getString(options, Constants.UploadFileOptions.JSON_KEY_MIME, "");

        if(TextUtils.isEmpty(mime)){
            // no mime given: fall back to the file name's extension
            int  index = name.indexOf(".");
            if(index > 0){
                mime = name.substring(index);
            }else{
                mime = "";
            }
        }
        uploadFileInfo.setMime(mime);
        request.addFile(uploadFileInfo);
        return true;
    }


    /**
     * 向id指定的上传任务添加数据
     *
     * @param id        文件ID
     * @param jsonParam 待添加的数据信息，json格式。例:{"key":"name1","value":"hammer"}
     * <p>此json中包含key字段，表示上传到服务器后，对应数据的key</p>
     */
    public static boolean addData(String id, String jsonParam) throws UploadException, JSONException {
        checkAndInitialize();

        UploadRequest request = UploadRequestQueue.getInstance().getUploadRequest(id);
        if (request == null) {
            throw new UploadException(UploadException.ExceptionCode.NO_EXIST);
        }

        JSONObject uploadJson = new JSONObject(jsonParam);
        // Missing key or value fields become empty strings before being handed to the request.
        String key = JsonHelper.getString(uploadJson, Constants.JSON_KEY_KEY, "");
        String value = JsonHelper.getString(uploadJson, Constants.JSON_KEY_VALUE, "");
        request.addData(key, value);
        return true;
    }


    /**
     * 启动id指定的上传任务
     *
     * @param id 任务id
     * @see #createUpload(String) json描述id
     *
     */
    public static String start(String id) throws UploadException {
        checkAndInitialize();

        // The queue looks up and starts the task; a null result serializes to an empty string.
        UploadRequest request = UploadRequestQueue.getInstance().start(id);
        return resultUploadJson(request);

    }

    /**
     * 启动所有状态为{@link com.obnozo.upload.core.State#STATE_QUEUED}的上传任务
     */
    public static String startAll() throws UploadException {
        checkAndInitialize();

        // Starts every task the queue considers startable and returns all of them in one
        // {"uploads":[...]} envelope.
        ArrayList<UploadRequest> requests = UploadRequestQueue.getInstance().startAll();
        return resultUploadsJson(requests);

    }

    /**
     * 恢复传输状态为{ pause}的id指定的上传任务
     *
     * @param id 任务id,see {@link Constants#JSON_KEY_UUID}
     *
     */
    public static String resume(String id) throws UploadException {
        checkAndInitialize();

        UploadRequest request = UploadRequestQueue.getInstance().resume(id);
        return resultUploadJson(request);

    }


    /**
     * 暂停id指定的上传任务
     *
     * @param id 任务id,see {@link Constants#JSON_KEY_UUID}
     *
     */
    public static String pause(String id) throws UploadException {
        checkAndInitialize();

        UploadRequest request = UploadRequestQueue.getInstance().pause(id);
        return resultUploadJson(request);

    }


    /**
     * 取消id指定的上传任务
     *
     * @param id 任务id,see {@link Constants#JSON_KEY_UUID}
     *
     */
    public static String abort(String id) throws UploadException {
        checkAndInitialize();

        // Aborting is the queue's cancel operation.
        UploadRequest request = UploadRequestQueue.getInstance().cancel(id);
        return resultUploadJson(request);

    }


    /**
     * 清理上传状态为state的所有任务
     *
     * @param state @link com.obnozo.upload.core.State#STATE_SUCCESS
     */
    public static String clear(int state) {
        // Unlike the task operations above, this does not call checkAndInitialize, so an earlier
        // call must already have set up the queue; the same holds for enumerate and stateChanged.
        ArrayList<UploadRequest> requests = UploadRequestQueue.getInstance().clear(state);
        return resultUploadsJson(requests);
    }


    /**
     * 枚举所有的状态为state的上传任务
     *
     * @param state @link com.obnozo.upload.core.State#STATE_SUCCESS
     */
    public static String enumerate(int state) {

        ArrayList<UploadRequest> requests = UploadRequestQueue.getInstance().enumerate(state);
        return resultUploadsJson(requests);
    }


    /**
     * 监听指定id的上传任务状态变化
     *
     * @param id              任务id
     * @param stateChangeListener 回调此任务状态变化。
     * <p>
     *      {"identify":"sdfsfsfsdf",//上传标识
     *       "state":0,//状态（在UploadState中定义）
     *       "offset":12312//应用需要做文件上次用的，那么进行文件的分片上传，需要用到这个字段，offset表示从文件的哪个位置开始读取；
     *       "totalSize":12312,
     *       "downloadSize":12312,
     *       "error":"网络超时" //type_key_error,当上传出现错误时，比如token过期，此参数会出现
     *      }
     * </p>
     */
    public static String stateChanged(String id, OnStateChangeListener stateChangeListener) throws UploadException {
        // Registers the listener on the task through the queue and returns the task's current
        // JSON.
        UploadRequest request = UploadRequestQueue.getInstance().stateChanged(id, stateChangeListener);
        return resultUploadJson(request);

    }

    /**
     * 包装从UploadRequest中获取的信息
     * {"upload":{
     *             "identify":"sdfsfsfsdf",
     *             "fileName":"",
     *             "header":{"token":"sdfsdfs","pd":"sdfsdfs"} ,//上传绑定的header
     *             "totalSize":123,
     *             "downloadSize":12,
     *             "state":0,
     *             "error":{"errorMsg":""},
     *             "blocksize":12,
     *             "timeout":360,//用户传递的超时时间
     *         }
     * }
     *
     * @param request 上传任务
     */
    public static String resultUploadJson(UploadRequest request) {
        // Null yields an empty string rather than an empty JSON object, so callers must check for
        // "" before parsing.
        return request == null ? "" : "{\"upload\":" + request.toJson() + "}";
    }

    public static String resultUploadsJson(ArrayList<UploadRequest> requests) {

        StringBuffer sb = new StringBuffer();
        sb.append("{\"uploads\":[");
        // Null and empty lists both give {"uploads":[]}; two tasks give {"uploads":[a,b]}, with a
        // comma after each element but the last.
        if (requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                sb.append(requests.get(i).toJson());
                if (i != requests.size() - 1) {
                    sb.append(",");
                }
            }

        }
        sb.append("]}");
        return sb.toString();
    }

    public static void shutDown(){
        // Delegates to Core; the initialized flag is left as is, so initialize will not run again
        // afterwards.
        Core.shutDown();
    }

}
