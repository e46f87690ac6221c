/*
 * Volley POST request whose body is the bytes of a MultipartEntity, written out on every getBody
 * call. The response body is decoded to a String and handed to the listener. A new empty entity is
 * in place until setmMultiPartEntity replaces it.
 */
package com.torlario.mobile.http.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 multipart/form-data 提交 MultipartEntity 的 POST 请求，响应按字符串返回
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    /**
     * If it is never replaced, the entity has no parts, and the body holds only the closing
     * boundary.
     */
    private MultipartEntity mMultiPartEntity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    public void setmMultiPartEntity(MultipartEntity multiPartEntity) {
        mMultiPartEntity = multiPartEntity;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // No extra headers are sent; the multipart Content-Type with its boundary comes from
        // getBodyContentType.
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mMultiPartEntity.writeTo(bos);
        } catch (IOException e) {
            // Volley's getBody may throw only AuthFailureError, so the IOException is wrapped in
            // one.
            throw new AuthFailureError("multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the response headers; an unsupported name falls
            // back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
