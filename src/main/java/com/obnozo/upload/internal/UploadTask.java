/*
 * Carries out one upload on the calling thread. It sums the sizes of the files that exist into the
 * total byte count, connects an HttpClient from ComponentHolder, and writes each file as a part: a
 * head, then its bytes, then CRLF, with the end data after the last file. It then reads the whole
 * response body into the request. Cancel (-999) and pause (5) are cooperative: the status is
 * checked before connecting, after connecting and after each buffer, and the Response returned is
 * flagged to match. An IOException becomes an Error on the Response, and unchecked exceptions
 * propagate.
 */
package com.obnozo.upload.internal;

import com.obnozo.upload.Response;
import com.obnozo.upload.httpclient.HttpClient;
import com.obnozo.upload.request.UploadRequest;

import fox.core.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class UploadTask {

    private final UploadRequest request;
    /**
     * Stored in fields so that closeAllSafely in the finally block can close whatever was opened,
     * whichever step failed.
     */
    private HttpClient httpClient;
    private OutputStream outputStream;
    private static final int BUFFER_SIZE = 4096;
    private BufferedReader bufferedReader;

    private UploadTask(UploadRequest request) {
        this.request = request;
    }

    static UploadTask create(UploadRequest request) {
        return new UploadTask(request);
    }

    /**
     * Missing files add nothing. For example, files of 1000 and 2500 bytes plus one missing file
     * give 3500.
     */
    private long caculateTotalSize() {
        HashMap<String, UploadRequest.UploadFileInfo> infos = request.getFiles();
        long totalSize = 0;
        for (Map.Entry<String, UploadRequest.UploadFileInfo> entry : infos.entrySet()) {
            UploadRequest.UploadFileInfo info = entry.getValue();
            File file = new File(info.getPath());
            if (file.exists()) {
                totalSize += file.length();
            }
        }
        return totalSize;
    }

    synchronized Response run() {
        // Set before the status checks, so the total is recorded even when run returns at once as
        // cancelled or paused.
        request.setTotalBytes(caculateTotalSize());
        Response response = new Response(false);
        // -999: cancelled, 5: paused
        if (request.getStatus() == -999) {
            response.setCancelled(true);
            return response;
        } else if (request.getStatus() == 5) {
            response.setPaused(true);
            return response;
        }
        try {
            httpClient = ComponentHolder.getInstance().getHttpClient();

            httpClient.connect(request);

            // Checked again because connect may take a while, and a pause or cancel may have
            // arrived during it.
            if (request.getStatus() == -999) {
                response.setCancelled(true);
                return response;
            } else if (request.getStatus() == 5) {
                response.setPaused(true);
                return response;
            }

            // The start event fires only once a connection exists and no pause or cancel is
            // pending.
            request.deliverStartEvent();

            outputStream = httpClient.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            UploadRequest.UploadFileInfo uploadFileInfo;
            HashMap<String, UploadRequest.UploadFileInfo> files = request.getFiles();
            for (Map.Entry<String, UploadRequest.UploadFileInfo> entry : files.entrySet()) {
                uploadFileInfo = entry.getValue();
                String path = uploadFileInfo.getPath();
                File uploadFile = new File(path);
                if (!uploadFile.exists()) {
                    throw new IOException("uploadFile is not exist!");
                }
                outputStream.write(httpClient.getFileHeadPart(uploadFile));

                RandomAccessFile randomAccessFile = null;
                try {
                    randomAccessFile = new RandomAccessFile(uploadFile, "r");
                    int length;
                    // Each read returns at most 4096 bytes, so a 10000-byte file is read as 4096,
                    // 4096 and 1808, then -1. uploadedBytes keeps a running total across all
                    // files.
                    while ((length = randomAccessFile.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                        request.setUploadedBytes(request.getUploadedBytes() + length);
                        // Checked after the write, so the chunk just sent is already counted in
                        // uploadedBytes.
                        if (request.getStatus() == -999) {
                            response.setCancelled(true);
                            return response;
                        } else if (request.getStatus() == 5) {
                            response.setPaused(true);
                            return response;
                        }
                        // 3: uploading
                        request.setStatus(3);
                    }
                    // CRLF ends this file's body before the next head or the end data.
                    outputStream.write("\r\n".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Logged and rethrown, so the outer catch turns an IOException into a
                    // connection error.
                    throw e;
                } finally {
                    // Runs even on the early cancel or pause returns, so the file handle is always
                    // released.
                    if (randomAccessFile != null) randomAccessFile.close();
                }
            }
            outputStream.write(httpClient.getEndData());

            StringBuffer contentBuffer = new StringBuffer();
            bufferedReader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
            String str;
            // readLine drops line terminators, so the lines of the body are joined with no
            // separators.
            while ((str = bufferedReader.readLine()) != null) {
                contentBuffer.append(str);
            }

            request.setResponseText(contentBuffer.toString());

            response.setSuccessful(true);

        } catch (IOException e) {
            com.obnozo.upload.Error error = new com.obnozo.upload.Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            response.setError(error);
            return response;
        } finally {
            closeAllSafely();
            // closeAllSafely has already closed outputStream, so this closes it a second time.
            IOUtil.close(outputStream);
        }
        return response;
    }

    /**
     * Each close sits in its own try, so one failure does not skip the rest. Errors from closing
     * the reader are ignored without logging.
     */
    private void closeAllSafely() {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
    }

}
