/*
 * Carries an error code, a message and a mutable header map that starts empty; getHeader returns
 * that same map for callers to fill.
 */
package com.torlario.mobile.http.exception;

import com.obnozo.framework.exception.YUException;

import java.util.HashMap;

/**
 * Http请求错误：错误码、错误信息与响应头
 */
public class YUHttpException extends YUException {

	private final HashMap<String, String> header = new HashMap<>();

	public YUHttpException(String code, String message) {
		super(code, message);
	}

	public HashMap<String, String> getHeader() {
		return header;
	}
}
