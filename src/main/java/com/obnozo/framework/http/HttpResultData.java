/*
 * Collects the status, message, JSON body, response headers and two timestamps of one HTTP call,
 * and getRequestTime derives the duration from the timestamps.
 */
package com.obnozo.framework.http;

import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * 一次 HTTP 调用的结果。字段名即交给 JS 的 JSON 名称（Gson 序列化）。
 */
public class HttpResultData {
    public String statusCode;
    public String message;
    public JsonObject data;
    public HashMap<String, String> header = new HashMap<>();
    public long startRequestTime;
    public long endRequestTime;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    /**
     * 从不返回 null：调用方直接 toString()
     */
    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        // Replaces null with an empty map so getHeader keeps returning a map.
        this.header = header == null ? new HashMap<String, String>() : header;
    }

    /**
     * 请求耗时（毫秒）
     */
    public long getRequestTime() {
        // Example: start 1000 and end 1350 give 350; if endRequestTime is still 0, the result is
        // negative.
        return endRequestTime - startRequestTime;
    }
}
