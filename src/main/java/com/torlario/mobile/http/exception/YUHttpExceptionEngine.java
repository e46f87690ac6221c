/*
 * Turns a Volley error into a YUHttpException that carries a code and a message. handlerException
 * picks a local code and fallback message from the error's subclass. handlerNetworkResponse then
 * uses the server's real HTTP status and body whenever the error carries a response, and uses the
 * local pair only when it does not.
 */
package com.torlario.mobile.http.exception;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torlario.mobile.http.client.YUHttpVolleyClient;

import fox.core.util.LogHelper;

/**
 * 本地定义Http请求错误的定义；
 * 默认SERVER ERROR对应 50500； Auth 对应50401；解析错误为 50417； 请求超时 50408； 网络连接错误50400
 */

public class YUHttpExceptionEngine {

	public static YUHttpException handlerException(
			VolleyError volleyError) {

		if (volleyError instanceof ServerError) {
			String code = "50500";
			String message = "SERVER ERROR";
			return handlerNetworkResponse(volleyError, code, message);
		} else if (volleyError instanceof AuthFailureError) {
			String code = "50401";
			String message = "AUTH ERROR";
			return handlerNetworkResponse(volleyError, code, message);
		} else if (volleyError instanceof ParseError) {
			String code = "50417";
			String message = "PARSE ERROR";
			return handlerNetworkResponse(volleyError, code, message);
		} else if (volleyError instanceof RedirectError) {
			String code = "50307";
			String message = "REDIRECT ERROR";
			return handlerNetworkResponse(volleyError, code, message);
		} else if (volleyError instanceof TimeoutError) {
			String code = "50408";
			String message = "TIME OUT";
			return handlerNetworkResponse(volleyError, code, message);
		} else if (volleyError instanceof NoConnectionError) {
			LogHelper.info(YUHttpVolleyClient.class,
					" exception CertificateNotYetValidException 3");
			String code = "50400";
			// Here the fallback message is the code text itself.
			String message = "50400";
			return handlerNetworkResponse(volleyError, code, message);
		} else if (volleyError instanceof NetworkError) {
			LogHelper.info(YUHttpVolleyClient.class,
					" exception CertificateNotYetValidException 4");
			String code = "50400";
			String message = "NETWORK ERROR";
			return handlerNetworkResponse(volleyError, code, message);
		} else {
			// Any other type, including a plain VolleyError, lands here.
			String code = "50404";
			String message = "UNKNOW ERROR";
			return handlerNetworkResponse(volleyError, code, message);
		}
	}

	private static YUHttpException handlerNetworkResponse(
			VolleyError volleyError, String typeCode, String defaultMessage) {
		// Example: a ServerError whose response has status 503 and body busy yields code 503 and
		// message busy, and the local 50500 is not used.
		if (volleyError.networkResponse != null) {
			int errorCode = volleyError.networkResponse.statusCode;
			String data = new String(volleyError.networkResponse.data);
			YUHttpException yuHttpException = new YUHttpException(String.valueOf(errorCode), data);
			return yuHttpException;
		} else {
			String  message;
			// Example: a TimeoutError with no response and no message yields code 50408 and
			// message TIME OUT.
			if (volleyError.getMessage() == null) {
				message = defaultMessage;
			} else {
				message = volleyError.getMessage();
			}
			YUHttpException yuHttpException = new YUHttpException(typeCode, message);
			return yuHttpException;
		}
	}

}
