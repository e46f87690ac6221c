/*
 * Exposes the upload operations to web pages as an INative module registered under an ARouter
 * path. Each named call is dispatched to the matching UploadFileInfo method, with the JSON
 * argument and callback passed on unchanged. Method names are matched case-insensitively, and an
 * unknown name or any exception escaping a handler is logged and reported with code "2".
 */
package com.obnozo.upload.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.LogHelper;

/**
 * UploadFileNative.java
 *
 * @desc 给web使用的上传文件类
 *
 */
@Route(path = "/obnozo_upload/UploadFileNative")
public class UploadFileNative implements INative {

    /**
     * These strings are the method names that web callers send. Comparison ignores case, so
     * "STARTALL" also reaches startAll.
     */
    private static final String CREATE_UPLOAD = "createUpload", ADD_FILE = "addFile", ADD_DATA = "addData";
    private static final String START = "start", START_ALL = "startAll",RESUME = "resume", PAUSE = "pause";
    private static final String CLEAR = "clear", ABORT = "abort", ENUMERATE = "enumerate";
    private static final String STATECHANGE = "stateChanged";

    /**
     * No setup is performed, because the handlers are static methods that need no instance state.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String methodName, String jsonStr, ICallback callback) {
        try {
            if (CREATE_UPLOAD.equalsIgnoreCase(methodName)) {
                UploadFileInfo.createUpload(jsonStr,callback);
            } else if (ADD_FILE.equalsIgnoreCase(methodName)) {
                UploadFileInfo.addFile(jsonStr,callback);
            } else if (ADD_DATA.equalsIgnoreCase(methodName)) {
                UploadFileInfo.addData(jsonStr,callback);
            } else if (START.equalsIgnoreCase(methodName)) {
                UploadFileInfo.start(jsonStr,callback);
            } else if (START_ALL.equalsIgnoreCase(methodName)) {
                UploadFileInfo.startAll(jsonStr, callback);
            } else if (RESUME.equalsIgnoreCase(methodName)) {
                UploadFileInfo.resume(jsonStr, callback);
            } else if (PAUSE.equalsIgnoreCase(methodName)) {
                UploadFileInfo.pause(jsonStr, callback);
            } else if (ABORT.equalsIgnoreCase(methodName)) {
                UploadFileInfo.abort(jsonStr, callback);
            } else if (CLEAR.equalsIgnoreCase(methodName)) {
                UploadFileInfo.clear(jsonStr, callback);
            } else if (ENUMERATE.equalsIgnoreCase(methodName)) {
                UploadFileInfo.enumerate(jsonStr, callback);
            } else if (STATECHANGE.equalsIgnoreCase(methodName)) {
                UploadFileInfo.stateChanged(jsonStr,callback);
            }else {
                // Throwing here lets the unknown-name case share the catch block's logging and
                // code "2" reply, giving for example the message "upload not support!".
                throw new Exception(methodName + " not support!");
            }
        } catch (Exception e) {
            LogHelper.err(UploadFileNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }
}
