/*
 * Callbacks a request uses to get outgoing headers and to report response headers, status code,
 * parsed result, errors and cancellation.
 */
package com.torlario.mobile.http.common;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * @Name: IRequstInfoListener.
 * @Description: 请求头、响应头、状态码、响应、错误与取消事件的回调
 */
public interface IRequstInfoListener {

	/**
	 * May return null; YUJsonObjectRequest then sends no extra headers.
	 */
	Map<String, String> setRequestHeader();

	void getResponseHeader(Map<String, String> headerMap);

	void responseStatueCode(int statusCode);

	void response(Object object);

	void onErrorResponse(VolleyError error);

	void onCance();
}
