package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlario.mobile.http.common.IRequstInfoListener;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POST of url-encoded form fields (application/x-www-form-urlencoded); the reply must be a JSON object.
 * Request headers, reply headers, status code and cancel go to the IRequstInfoListener.
 */
public class FormRequest extends Request<JsonObject> {

    private final Map<String, String> params;
    private final IRequstInfoListener infoListener;

    public FormRequest(String url, Map<String, String> params, IRequstInfoListener listener) {
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        this.params = params;
        this.infoListener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        Map<String, String> given = infoListener.setRequestHeader();
        if (given != null) {
            for (Map.Entry<String, String> entry : given.entrySet()) {
                // the body type is sent by getBodyContentType, and HurlStack rejects null values
                if (entry.getValue() != null && !"Content-Type".equalsIgnoreCase(entry.getKey())) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return headers;
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        infoListener.getResponseHeader(response.headers);
        infoListener.responseStatueCode(response.statusCode);
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            JsonObject obj = JsonParser.parseString(body).getAsJsonObject();
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JsonObject response) {
        infoListener.response(response);
    }

    @Override
    public void cancel() {
        super.cancel();
        infoListener.onCance();
    }
}
