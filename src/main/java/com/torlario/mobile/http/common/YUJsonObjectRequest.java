/*
 * Sends an optional JSON string body and parses the reply into a Gson JsonObject before the
 * listener sees it. The listener gets headers and status code during parsing, before the parsed
 * object or the error is delivered. It is also told when the request is cancelled. Volley errors
 * reach its onErrorResponse through the error listener built in the constructor.
 */
package com.torlario.mobile.http.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * @Name: YUJsonObjectRequest.
 * @Description: 以 JSON 为请求体、以 JSON 对象为响应的请求；请求头、响应头、状态码与取消事件转交给 IRequstInfoListener。
 * 响应不是 JSON 对象时按解析错误处理
 */
public class YUJsonObjectRequest extends Request<JsonObject> {

	private final IRequstInfoListener infoListener;
	private final String requestBody;

	/**
	 * With no JSON body, getBody falls back to Volley's form parameters.
	 */
	public YUJsonObjectRequest(int method, String url, IRequstInfoListener listener) {
		this(method, url, null, listener);
	}

	public YUJsonObjectRequest(int method, String url, String body, final IRequstInfoListener listener) {
		super(method, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
		this.requestBody = body;
		this.infoListener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<>();
		// A null return from the listener leaves the header map empty.
		Map<String, String> given = infoListener.setRequestHeader();
		if (given != null) {
			for (Map.Entry<String, String> entry : given.entrySet()) {
				// HurlStack rejects null values; the body type is sent by getBodyContentType
				if (entry.getValue() != null && !"Content-Type".equalsIgnoreCase(entry.getKey())) {
					headers.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "application/json;charset=utf-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// without a JSON body, the request's form params (if any) are the body
		return requestBody == null ? super.getBody() : requestBody.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
		// These two callbacks fire before the body is parsed, so they are reached even when
		// parsing then fails.
		infoListener.getResponseHeader(response.headers);
		infoListener.responseStatueCode(response.statusCode);
		try {
			// Uses the charset from Content-Type and falls back to UTF-8. A body such as [1,2] or
			// plain text throws in getAsJsonObject and becomes a ParseError.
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
