/*
 * Holds one upload's settings, form fields, files and progress, and reports state changes to an
 * optional listener. UploadRequestBuilder supplies the settings, and addFile and addData take more
 * entries only while status is -1001. The deliver methods move the status, and setStatus turns
 * each change into a listener call carrying YUUploader.resultUploadJson(this). Once cancel sets
 * -999, every later deliver call is ignored. toJson and copy give snapshots of the identity and
 * progress fields.
 */
package com.obnozo.upload.request;

import androidx.annotation.NonNull;

import com.obnozo.upload.OnStateChangeListener;
import com.obnozo.upload.UploadException;
import com.obnozo.upload.YUUploader;
import com.obnozo.upload.internal.UploadRequestQueue;
import com.obnozo.upload.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest {

    int retry;
    long retryInterval;
    int priority;
    String url;
    HashMap<String, String> datas;
    HashMap<String, UploadFileInfo> files;
    HashMap<String, String> headers;
    String uuid;
    private long uploadedBytes = 0;
    private long totalBytes = 0;

    private Future future;
    private com.obnozo.upload.Error error;
    private String responseText;
    private OnStateChangeListener onStateChangeListener;
    private JSONObject options;
    private int readTimeout;
    private int connectTimeout;

    /**
     * Starts at 0, the same value deliverStartEvent sets; addFile and addData need -1001, which
     * only setStatus can put here.
     */
    private int status;

    /**
     * lastSyncTime starts at 0, so the first throttled change is always reported; syncDelayTime is
     * the minimum gap in milliseconds.
     */
    private long lastSyncTime;
    private long syncDelayTime = 500;

    private UploadRequest() {
    }

    /**
     * The builder's maps are taken as they are, not copied; files is not set here and stays null
     * until addFile.
     */
    UploadRequest(UploadRequestBuilder builder) {
        this.url = builder.url;
        this.datas = builder.datas;
        this.headers = builder.headers;
        this.priority = builder.priority;
        this.retry = builder.retry;
        this.retryInterval = builder.retryInterval;
        this.uuid = builder.uuid;
        this.options = builder.options;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
    }

    /**
     * Fails with code 4 unless status is -1001, and with code 7 if the key is already present, so
     * each form key maps to one file.
     */
    public void addFile(@NonNull UploadFileInfo uploadFileInfo) throws UploadException {

        if (getStatus() != -1001) {
            throw new UploadException(4);
        }
        if (files == null) {
            files = new HashMap<>();
        }
        if (files.containsKey(uploadFileInfo.key)) {
            throw new UploadException(7);
        }
        files.put(uploadFileInfo.key, uploadFileInfo);
    }

    /**
     * The duplicate check runs before the status check, so a repeated key fails with code 6 even
     * outside status -1001.
     */
    public boolean addData(String key, String value) throws UploadException {

        if (datas == null) {
            datas = new HashMap<>();
        }
        if (datas.containsKey(key)) {
            throw new UploadException(6);
        }
        if (getStatus() != -1001) {
            throw new UploadException(5);
        }
        datas.put(key, value);
        return true;
    }

    /**
     * The empty map returned when no data exists is not stored, so entries put into it are lost.
     */
    public HashMap<String, String> getDatas() {
        if (datas == null) return new HashMap<>();
        return datas;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetry() {
        return retry;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUploadId() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, UploadFileInfo> getFiles() {

        if (files == null) return new HashMap<>();
        return files;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Unlike getDatas and getFiles, this returns null when the options had no header object.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * The status is stored before notifying, so the listener's JSON already shows it. 4 goes to
     * onSuccess and 6 to onError. Any other value, including -999 from cancel, goes through the
     * throttle. Without a listener only the field changes.
     */
    public void setStatus(int status) {
        this.status = status;
        if (onStateChangeListener != null) {
            if (status == 4) {
                onStateChangeListener.onSuccess(YUUploader.resultUploadJson(this));
            } else if (status == 6) {
                // Prefers the connection exception's message over the server error text, and stays
                // empty when neither exists.
                String message = "";
                if(error != null){
                    if (error.getConnectionException() != null) {
                        message = error.getConnectionException().getMessage();
                    } else if (error.getServerErrorMessage() != null) {
                        message = error.getServerErrorMessage();
                    }
                }

                onStateChangeListener.onError(message, YUUploader.resultUploadJson(this));
            } else {
                // throttle progress notifications
                long time = System.currentTimeMillis();
                // More than 500 ms must pass: with the last report at 1000, a change at 1400 is
                // stored but not reported, and one at 1600 is reported and becomes the new mark.
                if (time - lastSyncTime > syncDelayTime) {
                    lastSyncTime = time;
                    onStateChangeListener.onStateChange(YUUploader.resultUploadJson(this));
                }
            }
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public void deliverError(com.obnozo.upload.Error error) {
        if (status != -999) {
            // Stored before setStatus(6) so onError can build its message from it.
            this.error = error;
            setStatus(6);
        }
    }

    public void deliverSuccess() {
        if (status != -999) {
            setStatus(4);
            // Runs after the success notification, handing the request to UploadRequestQueue.
            finish();
        }
    }

    public void deliverStartEvent() {
        if (status != -999) {
            setStatus(0);
        }
    }

    public void deliverPauseEvent() {
        if (status != -999) {
            setStatus(5);
        }
    }

    private void deliverCancelEvent() {
        setStatus(-999);
    }

    /**
     * Interrupts the task set through setFuture, marks the request cancelled, then starts a
     * background deletion keyed by the upload id.
     */
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
        deliverCancelEvent();
        Utils.deleteDatabaseEntryInBackground(getUploadId());
    }


    private void finish() {
        UploadRequestQueue.getInstance().finish(this);
    }


    /**
     * JSONObject.put drops keys whose value is null, such as a missing options object. Sizes
     * become strings, so 2048 bytes gives "2048B".
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("identify", uuid);
            jsonObject.put("url", url);
            jsonObject.put("state", status);
            jsonObject.put("options", options);
            jsonObject.put("uploadedSize", uploadedBytes + "B");
            jsonObject.put("totalSize", totalBytes + "B");
            // Response text that is not a JSON object throws here. Since this is the last put, the
            // result keeps the other fields but has no responseText.
            jsonObject.put("responseText", responseText == null ? null : new JSONObject(responseText));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }


    /**
     * The copy has no listener, future, error, maps or timeouts, so its setStatus notifies nobody;
     * options is the same object.
     */
    public UploadRequest copy() {
        UploadRequest request = new UploadRequest();
        request.uuid = uuid;
        request.url = url;
        request.status = status;
        request.options = options;
        request.uploadedBytes = uploadedBytes;
        request.totalBytes = totalBytes;
        request.responseText = responseText;
        return request;
    }


    public static class UploadFileInfo {
        String path;

        String name;
        String key;
        String mime;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getMime() {
            return mime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }
    }


}
