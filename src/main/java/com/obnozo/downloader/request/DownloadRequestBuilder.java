/*
 * Turns a JSON argument object into the settings for one download: a required "url" plus an
 * optional "options" object holding method, body data, file name, priority, timeouts, retry
 * settings, an identifier and headers. After parsing, the constructor fills gaps with defaults,
 * works out the target directory and file name, and chooses timeouts. build() then passes the
 * filled fields to DownloadRequest. A bad url or file name is reported as a JSONException.
 */
package com.obnozo.downloader.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obnozo.downloader.internal.ComponentHolder;

import fox.core.file.FileAccessor;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequestBuilder {
    JSONObject options;
    String method;
    String url;
    String data;
    HashMap<String, String> headers;
    long retryInterval;
    String fileName;
    String userAgent;
    String dirPath;
    int priority;
    int timeout;
    int connectTimeout;
    int readTimeout;
    int retry;
    String uuid;

    /**
     * Throws JSONException when "url" is missing or empty, or when the file name cannot be
     * resolved into an accepted form.
     */
    public DownloadRequestBuilder(JSONObject arguments) throws JSONException {
        this.url = JsonHelper.getString(arguments, "url", "");
        if (TextUtils.isEmpty(this.url)) {
            throw new JSONException("url is not enable null");
        }
        // Without "options", every option field keeps its Java default (null, 0 or 0L); the steps
        // after this block replace the ones that matter.
        this.options = arguments.optJSONObject("options");
        if (options != null) {
            this.method = JsonHelper.getString(options, "method", "");
            this.data = JsonHelper.getString(options, "data", "");
            this.fileName = JsonHelper.getString(options, "filename", "");
            this.priority = JsonHelper.getInt(options, "priority", 0);
            this.timeout = JsonHelper.getInt(options, "timeout", 2 * 60 * 1000);
            this.retry = JsonHelper.getInt(options, "retry", 3);
            this.retryInterval = JsonHelper.getLong(options, "retryInterval", 30000L);
            this.uuid = JsonHelper.getString(options, "identify", "");
            // Any "header" object is serialized back to text and read by Gson into a string map;
            // with no "header", headers stays null.
            JSONObject headerObject = JsonHelper.getJSONObject(options, "header");
            if (headerObject != null) {
                String m = headerObject.toString();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                headers = (HashMap<String, String>) GsonHelper.toJsonObject(m, type);
            }
        }
        if (TextUtils.isEmpty(uuid)) uuid = UUID.randomUUID().toString();

        // A priority of 0, whether given or defaulted, is replaced by the next value of the shared
        // sequence generator, so requests built one after another get increasing priorities.
        if (priority == 0) {
            priority = ComponentHolder.getInstance().getSequenceGenerator().incrementAndGet();
        }
        // There are three file-name cases. With no name, the download directory is used and the
        // name stays empty. A name with a leading "_" is resolved by FileAccessor against the
        // download path and split into directory and name; it is rejected if it has a ".." segment
        // or resolves to nothing. Any other name keeps only its last component, so
        // "a/b/report.pdf" becomes "report.pdf" in the download directory.
        if (TextUtils.isEmpty(fileName)) {
            this.dirPath = FileAccessor.getInstance().getsDownloadFullPath();
        } else if (fileName.startsWith("_")) {
            String needPath = containsParentSegment(fileName) ? null
                    : FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
            if (!TextUtils.isEmpty(needPath)) {
                File file = new File(needPath);
                dirPath = file.getParent();
                fileName = file.getName();
            } else {
                throw new JSONException("fileName error, just support startWith _documents/,_doc/,_downloads/");
            }
        } else {
            String name = new File(fileName).getName();
            if (TextUtils.isEmpty(name) || containsParentSegment(name)) {
                throw new JSONException("fileName error, just support startWith _documents/,_doc/,_downloads/");
            }
            this.dirPath = FileAccessor.getInstance().getsDownloadFullPath();
            fileName = name;
        }

        // An explicit "timeout" sets both the read and connect timeouts. Otherwise the
        // component-wide defaults apply, and the two-minute default of the timeout field is not
        // used for them.
        if (!JsonHelper.isNull(options, "timeout")) {
            this.readTimeout = this.timeout;
            this.connectTimeout = this.timeout;
        } else {
            this.readTimeout = ComponentHolder.getInstance().getReadTimeout();
            this.connectTimeout = ComponentHolder.getInstance().getConnectTimeout();
        }
        // An explicit 0 for retry or retryInterval falls back to 3 and 30000 ms, the same values
        // used when the option is absent.
        if (retry == 0) retry = 3;
        if (retryInterval == 0) retryInterval = 30000;
    }


    public DownloadRequest build() {
        return new DownloadRequest(this);
    }

    /**
     * Splits on both '/' and '\' so "a/../b" and "a\..\b" are both caught; a segment such as "..x"
     * does not count as a parent segment.
     */
    private static boolean containsParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }
}
