/*
 * Registers with ARouter under /obnozo_downloader/DownloadFileNative, receives action names from
 * the JavaScript side and forwards the raw parameter string and callback to the matching
 * DownloadFileInfo method. Action matching ignores case, and an action that matches no branch
 * falls through without invoking the callback.
 */
package com.obnozo.downloader.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.LogHelper;

/**
 * Summary : 下载
 */

@Route(path = "/obnozo_downloader/DownloadFileNative")
public class DownloadFileNative implements INative {

    /**
      * 创建下载
     */
    private static final String CREATE_DOWNLOAD = "createDownload";
    /**
      *去开始下载
     */
    private static final String START = "start";
    /**
     *开始所有下载
     */
    private static final String START_ALL = "startAll";
    /**
     *继续下载
     */
    private static final String RESUME = "resume";
    /**
      * 暂停下载
     */
    private static final String PAUSE = "pause";
    /**
    *  取消下载
     */
    private static final String ABORT = "abort";
    /**
     * 清理下载
     */
    private static final String CLEAR = "clear";
    /**
     * 列举下载任务
     */
    private static final String ENUMERATE = "enumerate";

    /**
     * 状态切换
     */
    private static final String STATECHANGE = "stateChanged";

    /**
     * Nothing to prepare; every action is served statically through DownloadFileInfo.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String param, ICallback callback) {
        // Most handlers catch their own exceptions, so this mainly sees failures from startAll,
        // which has no try block; it logs them and replies "2" with the message.
        try {
            // Calling equalsIgnoreCase on the constant lets "StartAll" match startAll, and a null
            // action just matches nothing instead of throwing.
            if (CREATE_DOWNLOAD.equalsIgnoreCase(action)) {
                DownloadFileInfo.createDownload(param,callback);
            } else if (START.equalsIgnoreCase(action)) {
                DownloadFileInfo.start(param,callback);
            } else if (START_ALL.equalsIgnoreCase(action)) {
                DownloadFileInfo.startAll(param,callback);
            } else if (RESUME.equalsIgnoreCase(action)) {
                DownloadFileInfo.resume(param,callback);
            } else if (PAUSE.equalsIgnoreCase(action)) {
                DownloadFileInfo.pause(param,callback);
            } else if (ABORT.equalsIgnoreCase(action)) {
                DownloadFileInfo.abort(param,callback);
            } else if (CLEAR.equalsIgnoreCase(action)) {
                DownloadFileInfo.clear(param,callback);
            } else if (ENUMERATE.equalsIgnoreCase(action)) {
                DownloadFileInfo.enumerate(param,callback);
            } else if(STATECHANGE.equalsIgnoreCase(action)) {
                DownloadFileInfo.stateChanged(param, callback);
            }
        } catch (Exception e) {
            LogHelper.err(DownloadFileNative.class, e.getMessage());
            callback.run("2",e.getMessage(), "");
        }
    }
}
