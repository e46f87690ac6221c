/*
 * Holds one download's settings, copied from a DownloadRequestBuilder, together with its live
 * progress and status, and is the object DownloadRunnable reads from and reports into. Each
 * deliver method checks the status first, so a cancelled task, and for start and progress a paused
 * one, keeps its state. setStatus then forwards the task's JSON to the listener. Deliveries and
 * setStatus lock on the request, while cancel interrupts the future before setting the status.
 */
package com.obnozo.downloader.request;

import com.obnozo.downloader.OnStateChangeListener;
import com.obnozo.downloader.YUDownloader;
import com.obnozo.downloader.internal.DownloadRequestQueue;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of one download: source, target file and progress. Status -1001 created, 0 started, 1
 * connected, 3 downloading, 4 success, 5 paused, 6 error, -999 cancelled.
 */
public class DownloadRequest {

    String url;
    String method;
    String data;
    HashMap<String, String> headers;
    String fileName;
    String dirPath;
    String userAgent;
    int priority;
    int timeout;
    int connectTimeout;
    int readTimeout;
    int retry;
    long retryInterval;
    String uuid;
    JSONObject options;

    /**
     * Raised by DownloadRunnable after every buffer and reset to the resume offset at each
     * attempt.
     */
    private long downloadedBytes;
    private long totalBytes;
    private int status;
    private String errorMessage;
    private Future future;
    private OnStateChangeListener onStateChangeListener;
    /**
     * Starts at 0, so the first ordinary status change always reaches the listener.
     */
    private long lastSyncTime;
    /**
     * Minimum gap in milliseconds between two ordinary state-change callbacks.
     */
    private long syncDelayTime = 500;

    /**
     * Used only by copy(), which fills in the reporting fields itself.
     */
    private DownloadRequest() {
    }

    /**
     * The headers map and options object are kept by reference, not copied.
     */
    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.data = builder.data;
        this.headers = builder.headers;
        this.fileName = builder.fileName;
        this.dirPath = builder.dirPath;
        this.userAgent = builder.userAgent;
        this.priority = builder.priority;
        this.timeout = builder.timeout;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.retry = builder.retry;
        this.retryInterval = builder.retryInterval;
        this.uuid = builder.uuid;
        this.options = builder.options;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Same value as getUuid: the queue stores by one and removes by the other.
     */
    public String getDownloadId() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getData() {
        return data;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getPriority() {
        return priority;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetry() {
        return retry;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Success (4) and error (6) always reach the listener; every other status is throttled to one
     * callback per syncDelayTime.
     */
    public synchronized void setStatus(int status) {
        // The status is stored even when no listener is set or the callback is throttled away.
        this.status = status;
        if (onStateChangeListener != null) {
            if (status == 4) {
                onStateChangeListener.onSuccess(YUDownloader.resultDownloadJson(this));
            } else if (status == 6) {
                onStateChangeListener.onError(errorMessage == null ? "" : errorMessage, YUDownloader.resultDownloadJson(this));
            } else {
                // Example with the 500 ms gap: progress 300 ms after the last callback is dropped,
                // one 600 ms after it goes out and resets lastSyncTime.
                long time = System.currentTimeMillis();
                if (time - lastSyncTime > syncDelayTime) {
                    lastSyncTime = time;
                    onStateChangeListener.onStateChange(YUDownloader.resultDownloadJson(this));
                }
            }
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public synchronized void deliverStartEvent() {
        if (status != -999 && status != 5) {
            setStatus(1);
        }
    }

    /**
     * Reports bytes written; false when the task was paused or cancelled meanwhile, so the
     * runnable stops.
     */
    public synchronized boolean deliverProgress() {
        if (status == -999 || status == 5) {
            return false;
        }
        setStatus(3);
        return true;
    }

    public synchronized void deliverSuccess() {
        // A cancelled task reports nothing and is not finished in the queue here; any other
        // status, paused included, becomes 4.
        if (status != -999) {
            setStatus(4);
            DownloadRequestQueue.getInstance().finish(this);
        }
    }

    public synchronized void deliverError(String message) {
        // Stored before setStatus so the onError callback carries it; a cancelled task keeps no
        // message.
        if (status != -999) {
            this.errorMessage = message;
            setStatus(6);
        }
    }

    /**
     * The running task is interrupted first, then the status becomes -999.
     */
    public void cancel() {
        // Without a future only the status changes; with one, a running copy loop stops at its
        // next deliverProgress once the status is -999.
        if (future != null) {
            future.cancel(true);
        }
        setStatus(-999);
    }

    /**
     * Reporting snapshot; listener and future are not carried over.
     */
    public DownloadRequest copy() {
        // Settings such as method, headers and retry stay null or zero in the copy, and options is
        // shared with the original.
        DownloadRequest request = new DownloadRequest();
        request.uuid = uuid;
        request.url = url;
        request.status = status;
        request.options = options;
        request.dirPath = dirPath;
        request.fileName = fileName;
        request.downloadedBytes = downloadedBytes;
        request.totalBytes = totalBytes;
        return request;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("identify", uuid);
            jsonObject.put("url", url);
            jsonObject.put("state", status);
            jsonObject.put("options", options);
            // The absolute path of the target, or empty until both the directory and a non-empty
            // name are known.
            jsonObject.put("fileName", dirPath == null || fileName == null || fileName.isEmpty() ? "" : new File(dirPath, fileName).getAbsolutePath());
            // Sizes go out as strings such as 2048B; totalSize reads -1B while the length is
            // unknown.
            jsonObject.put("downloadSize", downloadedBytes + "B");
            jsonObject.put("totalSize", totalBytes + "B");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
