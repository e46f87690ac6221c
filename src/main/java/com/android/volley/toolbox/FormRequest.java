package com.android.volley.toolbox;

import com.torlario.mobile.http.common.IRequstInfoListener;
import com.torlario.mobile.http.common.YUJsonObjectRequest;

import java.util.Map;

/**
 * POST of url-encoded form fields (application/x-www-form-urlencoded); the reply must be a JSON object.
 * Request headers, reply headers, status code and cancel go to the IRequstInfoListener.
 */
public class FormRequest extends YUJsonObjectRequest {

    private final Map<String, String> params;

    public FormRequest(String url, Map<String, String> params, IRequstInfoListener listener) {
        super(Method.POST, url, listener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
}
