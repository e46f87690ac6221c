/*
 * Runs one DownloadRequest on a pool thread: run() repeats execute() until it finishes, stops or
 * runs out of retries, and execute() makes one HTTP attempt that writes the response body into the
 * target file. The request is the shared state: its status decides when to stop, and byte counts,
 * total size and file name are written back to it. A retry with bytes already written sends a
 * Range header from the file's length and appends; any reply other than 206 restarts the file from
 * zero.
 */
package com.obnozo.downloader.internal;

import android.text.TextUtils;

import com.obnozo.downloader.request.DownloadRequest;

import fox.core.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 在线程池中执行一个下载任务：继续下载时从已写入的字节处用 Range 请求；
 * 暂停与取消在每个缓冲区后检查；出错时按 retry 与 retryInterval 重试，之后报告错误
 */
public class DownloadRunnable implements Runnable {

    private static final int BUFFER_SIZE = 4096;
    private static final int DONE = 0;
    private static final int STOPPED = 1;

    /**
     * Copied once from the request and read by DownloadFutureTask.compareTo, so later priority
     * changes on the request do not reorder a queued task.
     */
    public final int priority;
    private final DownloadRequest request;

    public DownloadRunnable(DownloadRequest request) {
        this.request = request;
        this.priority = request.getPriority();
    }

    @Override
    public void run() {
        // With retry 2, the first two failures each wait and try again and the third reports the
        // error, so execute() runs at most three times; retry 0 reports the first failure.
        int tried = 0;
        while (true) {
            try {
                if (execute() == DONE) {
                    request.deliverSuccess();
                }
                return;
            } catch (Exception e) {
                if (tried >= request.getRetry()) {
                    request.deliverError(e.getMessage());
                    return;
                }
            }
            tried++;
            try {
                Thread.sleep(request.getRetryInterval());
            } catch (InterruptedException e) {
                // An interrupt during the wait, as from the future.cancel(true) in
                // DownloadRequest.cancel, ends the task without any report.
                return;
            }
            if (isStopped()) {
                return;
            }
        }
    }

    private boolean isStopped() {
        return request.getStatus() == -999 || request.getStatus() == 5;
    }

    private int execute() throws IOException {
        if (isStopped()) {
            return STOPPED;
        }
        // 已有写入的字节时（暂停或出错之后）从文件末尾继续
        long done = 0;
        File file = TextUtils.isEmpty(request.getFileName()) ? null : new File(request.getDirPath(), request.getFileName());
        // Resumes only when the request has already counted bytes; the file's length is used as
        // the offset because it is what was actually written, and with a zero count an existing
        // file is overwritten.
        if (file != null && file.exists() && request.getDownloadedBytes() > 0) {
            done = file.length();
        }
        String method = TextUtils.isEmpty(request.getMethod()) ? "GET" : request.getMethod().toUpperCase();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setRequestProperty("User-Agent", TextUtils.isEmpty(request.getUserAgent())
                    ? ComponentHolder.getInstance().getUserAgent() : request.getUserAgent());
            if (request.getHeaders() != null) {
                // Custom headers are set after User-Agent and can replace it, while Range is set
                // after them and overrides a caller's Range when resuming.
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            // A body goes out only for non-GET methods with data, since HttpURLConnection turns a
            // GET with output into a POST.
            if (!"GET".equals(method) && !TextUtils.isEmpty(request.getData())) {
                connection.setDoOutput(true);
                OutputStream body = connection.getOutputStream();
                body.write(request.getData().getBytes(StandardCharsets.UTF_8));
                body.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            // 服务端不支持 Range 时从头写
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Example: resuming at 1000 bytes, a 200 reply carries the whole file, so done
                // returns to 0 and the file is opened for overwrite rather than append.
                done = 0;
            }
            if (file == null) {
                request.setFileName(getFileName(connection));
                file = new File(request.getDirPath(), request.getFileName());
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            String length = connection.getHeaderField("Content-Length");
            // Total is the offset plus the body length: resuming at 1000 with Content-Length 4000
            // gives 5000; -1 means unknown until the stream ends.
            request.setTotalBytes(TextUtils.isEmpty(length) ? -1 : done + Long.parseLong(length));
            request.setDownloadedBytes(done);
            request.deliverStartEvent();

            in = connection.getInputStream();
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                request.setDownloadedBytes(request.getDownloadedBytes() + read);
                // Returning here still runs the finally block, so the partial file is closed and
                // kept for a later resume.
                if (!request.deliverProgress()) {
                    return STOPPED;
                }
            }
            out.flush();
            if (request.getTotalBytes() < 0) {
                request.setTotalBytes(request.getDownloadedBytes());
            }
            return DONE;
        } finally {
            IOUtil.close(out);
            IOUtil.close(in);
            connection.disconnect();
        }
    }

    /**
     * 文件名取自 Content-Disposition，没有时取 URL 路径的最后一段
     */
    private String getFileName(HttpURLConnection connection) throws IOException {
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int index = disposition.indexOf("filename=");
            if (index >= 0) {
                String name = disposition.substring(index + "filename=".length()).trim();
                // Example: filename="a b.pdf"; size=3 yields a b.pdf, and filename=x.zip; y yields
                // x.zip.
                name = (name.startsWith("\"") ? name.substring(1).split("\"", 2)[0] : name.split(";", 2)[0]).trim();
                name = new File(name).getName();
                if (!TextUtils.isEmpty(name) && !"..".equals(name)) {
                    return name;
                }
            }
        }
        String path = new URL(request.getUrl()).getPath();
        // The path is URL-decoded first, so /files/a%20b.txt gives a b.txt; an empty path or /
        // gives an empty name and falls back to the download id.
        String name = new File(URLDecoder.decode(path, "UTF-8")).getName();
        return TextUtils.isEmpty(name) || "..".equals(name) ? request.getDownloadId() : name;
    }
}
