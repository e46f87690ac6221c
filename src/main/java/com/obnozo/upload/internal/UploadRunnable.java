/*
 * Runs one upload request on a worker thread and resends the whole request until it succeeds, is
 * cancelled or paused, or runs out of retries. Each attempt builds a fresh UploadTask. A cancel
 * ends silently, while pause and success deliver their events.
 */
package com.obnozo.upload.internal;

import com.obnozo.upload.Response;
import com.obnozo.upload.request.UploadRequest;

/**
 * 在线程池中执行一个上传任务；出错时按 retry 与 retryInterval 重试，之后报告错误
 */
public class UploadRunnable implements Runnable {

    public final int priority;
    private final UploadRequest request;

    public UploadRunnable(UploadRequest request) {
        this.request = request;
        this.priority = request.getPriority();
    }

    @Override
    public void run() {
        // Counts the retries already made; with getRetry() of 2 the loop makes at most three
        // attempts before it delivers the last response's error.
        int tried = 0;
        while (true) {
            // 每次都重新发送整个请求体，已上传字节从 0 计
            request.setUploadedBytes(0);
            Response response = UploadTask.create(request).run();
            if (response.isCancelled()) {
                return;
            } else if (response.isPaused()) {
                request.deliverPauseEvent();
                return;
            } else if (response.isSuccessful() && response.getError() == null) {
                request.deliverSuccess();
                return;
            }
            if (tried >= request.getRetry()) {
                request.deliverError(response.getError());
                return;
            }
            tried++;
            try {
                Thread.sleep(request.getRetryInterval());
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the task without delivering any event.
                return;
            }
            // The status is read again after the wait, so -999 or 5 set meanwhile stops the loop
            // with no further attempt or delivery.
            if (request.getStatus() == -999 || request.getStatus() == 5) {
                return;
            }
        }
    }
}
