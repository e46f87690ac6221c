/*
 * Sends one multipart/form-data POST for an UploadRequest over HttpURLConnection. connect must be
 * called first: it stores the request, sets the headers and fixes the body length, then opens the
 * connection. The declared length assumes the caller writes each file as its getFileHeadPart
 * bytes, its contents and a line end, then getEndData, into getOutputStream. After that the caller
 * reads getInputStream and calls close. One random boundary per instance separates all parts.
 */
package com.obnozo.upload.httpclient;

import android.text.TextUtils;

import com.obnozo.upload.Constants;
import com.obnozo.upload.internal.ComponentHolder;
import com.obnozo.upload.request.UploadRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传连接：文件各为一段，表单字段随结束标记一起写出
 */
public class HttpClient {

    private static final String LINE_END = "\r\n";
    /**
     * A fresh UUID without dashes per instance, so every part of one body uses the same boundary
     * and a new client gets a new one.
     */
    private final String boundary = "----YUUploader" + UUID.randomUUID().toString().replace("-", "");
    private HttpURLConnection connection;
    private UploadRequest request;

    public void connect(UploadRequest request) throws IOException {
        this.request = request;
        connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        // The request's headers come after the User-Agent and can replace it, but Content-Type is
        // set after them and always wins.
        connection.setRequestProperty(Constants.USER_AGENT, ComponentHolder.getInstance().getUserAgent());
        HashMap<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        connection.setRequestProperty(Constants.CONTENT_TYPE, "multipart/form-data; boundary=" + boundary);
        // Fixed-length streaming sends the body without buffering it, so the bytes the caller
        // writes must match getContentLength exactly or the write or close fails.
        connection.setFixedLengthStreamingMode(getContentLength());
        // Called last because request properties and streaming mode cannot be changed once
        // connected.
        connection.connect();
    }

    /**
     * 请求体长度：每个文件的段头、内容与换行，加上结束部分
     */
    private long getContentLength() {
        // Example: one 1000-byte file with a 150-byte head part and a 60-byte end part gives 60 +
        // 150 + 1000 + 2 = 1212.
        long length = getEndData().length;
        for (UploadRequest.UploadFileInfo info : request.getFiles().values()) {
            File file = new File(info.getPath());
            // LINE_END is two ASCII characters, so its String length equals its byte length; a
            // missing file counts as 0 bytes because File.length() returns 0 for it.
            length += getFileHeadPart(file).length + file.length() + LINE_END.length();
        }
        return length;
    }

    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * 文件段头：表单名为 key，文件名为 name，类型为 mime（未指定时为 application/octet-stream）
     */
    public byte[] getFileHeadPart(File file) {
        // Used when no file info matches this path: the file name is then both the form name and
        // the file name.
        String key = file.getName();
        String name = file.getName();
        String mime = "";
        for (UploadRequest.UploadFileInfo info : request.getFiles().values()) {
            // Both sides pass through File so they get the same path form; the first matching info
            // wins.
            if (file.getPath().equals(new File(info.getPath()).getPath())) {
                key = info.getKey();
                name = info.getName();
                mime = info.getMime();
                break;
            }
        }
        // Covers both a null and an empty mime.
        if (TextUtils.isEmpty(mime)) {
            mime = "application/octet-stream";
        }
        // The boundary line, the disposition with key and name in quotes, the type line and a
        // blank line; the file's bytes follow directly.
        String head = "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + name + "\"" + LINE_END
                + Constants.CONTENT_TYPE + ": " + mime + LINE_END
                + LINE_END;
        // Encoded as UTF-8, so non-ASCII names take more bytes than characters; getContentLength
        // counts this byte array, not the string.
        return head.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 表单字段各为一段，最后是结束标记
     */
    public byte[] getEndData() {
        StringBuilder sb = new StringBuilder();
        // Each form field is its own part without a Content-Type line; an empty map leaves only
        // the closing boundary.
        for (Map.Entry<String, String> entry : request.getDatas().entrySet()) {
            sb.append("--").append(boundary).append(LINE_END)
                    .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END)
                    .append(LINE_END)
                    .append(entry.getValue()).append(LINE_END);
        }
        // The closing boundary has two extra dashes and ends the body.
        sb.append("--").append(boundary).append("--").append(LINE_END);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 服务端响应；状态码不是 2xx 时抛出 IOException
     */
    public InputStream getInputStream() throws IOException {
        // Reading the response code finishes the request, so the body must be fully written before
        // this call.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        return connection.getInputStream();
    }

    public void close() {
        // Does nothing when connect was never called.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
