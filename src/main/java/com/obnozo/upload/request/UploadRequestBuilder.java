/*
 * Turns a JSON description of an upload into the settings of an UploadRequest. The top-level "url"
 * is required, and the nested "options" object supplies priority, retry, timeouts, id, headers and
 * form data. Missing or zero values fall back to defaults after parsing. build passes the builder
 * itself to the request constructor.
 */
package com.obnozo.upload.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obnozo.upload.internal.ComponentHolder;

import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequestBuilder {

    String url;
    String method;
    HashMap<String, String> datas;
    JSONObject options;
    HashMap<String, String> headers;
    int priority, retry, timeout, chunkSize, blocksize, readTimeout, connectTimeout;

    long retryInterval;
    String uuid;

    /**
     * Throws JSONException when url is missing or empty. Without an options object each optional
     * field keeps its Java default until the fallbacks below.
     */
    public UploadRequestBuilder(JSONObject optionsJson) throws JSONException {
        this.url = JsonHelper.getString(optionsJson, "url", "");
        if (TextUtils.isEmpty(url)) {
            throw new JSONException("url is not enable null");
        }

        options = optionsJson.optJSONObject("options");
        if (options != null) {
            blocksize = JsonHelper.getInt(options, "blocksize", 0);
            chunkSize = JsonHelper.getInt(options, "chunkSize", 0);
            priority = JsonHelper.getInt(options, "priority", 0);
            timeout = JsonHelper.getInt(options, "timeout", 120000);
            retry = JsonHelper.getInt(options, "retry", 3);
            retryInterval = JsonHelper.getLong(options, "retryInterval", 30 * 1000L);

            uuid = JsonHelper.getString(options, "identify", "");

            JSONObject headJson = JsonHelper.getJSONObject(options, "header");
            if (headJson != null) {
                // The TypeToken keeps the map's type arguments so Gson builds a HashMap of String
                // to String; data uses the same conversion.
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                headers = (HashMap) GsonHelper.toJsonObject(headJson.toString(), type);

            }
            JSONObject dataJson = JsonHelper.getJSONObject(options, "data");
            if (dataJson != null) {
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                datas = (HashMap) GsonHelper.toJsonObject(dataJson.toString(), type);

            }

        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        // A priority of 0, whether given or defaulted, takes the next value from the component's
        // sequence generator.
        if (priority == 0) {
            priority = ComponentHolder.getInstance().getSequenceGenerator().incrementAndGet();
        }
        // A given "timeout" sets both timeouts. Otherwise the component-wide defaults apply.
        if (!JsonHelper.isNull(options, "timeout")) {
            readTimeout = connectTimeout = timeout;
        } else {
            readTimeout = ComponentHolder.getInstance().getReadTimeout();
            connectTimeout = ComponentHolder.getInstance().getConnectTimeout();
        }
        // An explicit 0 is replaced too, so 0 retries or a 0 ms interval cannot be requested; they
        // fall back to 3 and 30000.
        if (retry == 0) retry = 3;
        if (retryInterval == 0) retryInterval = 30 * 1000L;
    }

    public UploadRequest build() {
        return new UploadRequest(this);
    }

}
