/*
 * A static facade that takes JSON text and download IDs, hands them to the shared
 * DownloadRequestQueue, and returns the results as JSON strings. Setup runs once: ComponentHolder
 * gets the context and config, then the queue is initialized. createDownload, start, startAll,
 * resume, pause and abort initialize lazily if needed, while clear, enumerate and stateChanged go
 * straight to the queue without that check. A single result is wrapped as {"download":...} and a
 * list as {"downloads":[...]}.
 */
package com.obnozo.downloader;

import android.content.Context;

import com.obnozo.downloader.core.Core;
import com.obnozo.downloader.internal.ComponentHolder;
import com.obnozo.downloader.internal.DownloadRequestQueue;
import com.obnozo.downloader.request.DownloadRequest;
import com.obnozo.downloader.request.DownloadRequestBuilder;

import fox.core.Platform;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YUDownloader {

    /**
     * Set only after both setup steps return, so if setup throws it stays false and a later call
     * tries again.
     */
    private static boolean isInitialize = false;

    public static void initialize(Context context) {
        // The default config gets its database enabled before delegating; if setup already ran,
        // this config is built and then ignored.
        YUDownloaderConfig config = YUDownloaderConfig.newBuilder()
                .build();
        config.setDatabaseEnabled(true);

        initialize(context, config);
    }

    public static void initialize(Context context, YUDownloaderConfig config) {
        if (!isInitialize) {
            ComponentHolder.getInstance().init(context, config);
            DownloadRequestQueue.initialize();
            isInitialize = true;
        }
    }

    private static void checkAndInitialize() {
        // Takes the application context from the platform singleton, so the held context is tied
        // to the app's lifetime rather than to one screen.
        if (!isInitialize)
            initialize(Platform.getInstance().getContext().getApplicationContext());
    }

    /**
     * 创建下载对象
     */
    public static String createDownload(String downloadParam) throws JSONException {
        checkAndInitialize();
        // Malformed input throws JSONException here, before anything is built or queued.
        JSONObject downloadJson = new JSONObject(downloadParam);
        final DownloadRequest downloadRequest = new DownloadRequestBuilder(downloadJson).build();
        DownloadRequestQueue.getInstance().create(downloadRequest);
        return resultDownloadJson(downloadRequest);
    }

    /**
     * 开始下载
     */
    public static String start(String downloadId) throws DownloadException {
        checkAndInitialize();
        final DownloadRequest request = DownloadRequestQueue.getInstance().start(downloadId);
        return resultDownloadJson(request);
    }

    public static String startAll() {
        checkAndInitialize();
        ArrayList<DownloadRequest> requests = null;
        // Queue failures are printed and swallowed, so requests stays null and the caller gets
        // {"downloads":[]} instead of an exception.
        try {
            requests = DownloadRequestQueue.getInstance().startAll();
        } catch (DownloadException e) {
            e.printStackTrace();
        }
        return resultDownloadsJson(requests);
    }

    public static String resume(String downloadId) throws DownloadException {
        checkAndInitialize();
        final DownloadRequest request = DownloadRequestQueue.getInstance().resume(downloadId);
        return resultDownloadJson(request);
    }

    public static String pause(String downloadId) throws DownloadException {
        checkAndInitialize();
        final DownloadRequest request = DownloadRequestQueue.getInstance().pause(downloadId);
        return resultDownloadJson(request);
    }

    public static String abort(String downloadId) throws DownloadException {
        checkAndInitialize();
        final DownloadRequest request = DownloadRequestQueue.getInstance().cancel(downloadId);
        return resultDownloadJson(request);
    }

    public static String clear(int condition) {
        final ArrayList<DownloadRequest> requests = DownloadRequestQueue.getInstance().clear(condition);
        return resultDownloadsJson(requests);
    }

    public static String enumerate(int condition) {
        ArrayList<DownloadRequest> requests = DownloadRequestQueue.getInstance().enumerate(condition);
        return resultDownloadsJson(requests);
    }

    public static String stateChanged(String downloadId, OnStateChangeListener onStateChangeListener) throws DownloadException {
        final DownloadRequest request = DownloadRequestQueue.getInstance().stateChanged(downloadId, onStateChangeListener);
        return resultDownloadJson(request);
    }

    public static String resultDownloadJson(DownloadRequest request) {
        // A null request yields an empty string rather than a JSON object, so callers must check
        // before parsing it.
        if (request == null) {
            return "";
        }

        StringBuilder downloadJson = new StringBuilder();
        // toJson output is inserted verbatim, so if it returns X the result is {"download":X}.
        downloadJson.append("{\"download\":").append(request.toJson()).append("}");
        return downloadJson.toString();
    }

    public static String resultDownloadsJson(ArrayList<DownloadRequest> requests) {
        StringBuffer downloadsJson = new StringBuffer();
        downloadsJson.append("{\"downloads\":[");
        // A null list and an empty list both give {"downloads":[]}.
        if (requests != null && requests.size() > 0) {
            for (int i = 0; i < requests.size(); i++) {
                DownloadRequest request = requests.get(i);
                downloadsJson.append(request.toJson());
                // Commas go only between items: with three requests, indexes 0 and 1 are followed
                // by a comma and index 2 is not.
                if (i != requests.size() -1) {
                    downloadsJson.append(",");
                }
            }
        }
        downloadsJson.append("]}");
        return downloadsJson.toString();
    }

    public static void shutDown() {
        // isInitialize stays true after this, so later initialize calls skip setup.
        Core.shutDown();
    }
}
