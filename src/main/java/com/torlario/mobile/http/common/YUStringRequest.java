/*
 * Volley string request that passes its decoded body and errors to one IRequstInfoListener, and
 * lets the same listener add request headers and observe response headers, status code and
 * cancellation. Each constructor wraps the listener in Volley's success and error callbacks and
 * also stores it, so the overridden hooks can reach it. Volley calls getHeaders when it builds the
 * request, parseNetworkResponse when a response arrives and before the body is decoded, and cancel
 * when the request is cancelled.
 */
package com.torlario.mobile.http.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * @Name: YUStringRequest.
 * @Description: 将请求头、响应头、状态码与取消事件转交给 IRequstInfoListener 的字符串请求
 */

public class YUStringRequest extends StringRequest {

	/**
	 * Each hook below checks this for null before using it.
	 */
	private IRequstInfoListener infoListener  ;
	public YUStringRequest(int method, String url, final IRequstInfoListener listener) {
		super(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.response(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
		infoListener = listener;
	}

	/**
	 * Uses StringRequest's default method, which in Volley is GET.
	 */
	public YUStringRequest(String url, final IRequstInfoListener listener) {
		super(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.response(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
		infoListener = listener;

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> originHeader = super.getHeaders();
		// the base headers may be immutable, so copy them before adding the listener's headers
		if (originHeader == null) {
			originHeader = new HashMap<String, String>();
		} else {
			originHeader = new HashMap<String, String>(originHeader);
		}
		if(infoListener!=null){
			// These are added after the base headers, so on a duplicate key the listener's value
			// wins.
			originHeader.putAll(infoListener.setRequestHeader());
		}
		return originHeader;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Map<String, String> headerMap = response.headers;
		int statusCode = response.statusCode;
		if(infoListener!=null){
			infoListener.getResponseHeader(headerMap);
			infoListener.responseStatueCode(statusCode);
		}
		return super.parseNetworkResponse(response);
	}

	@Override
	public void cancel() {
		super.cancel();
		if(infoListener!=null){
			infoListener.onCance();
		}
	}
}
