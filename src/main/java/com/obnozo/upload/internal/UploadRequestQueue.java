/*
 * Keeps one process-wide registry of upload requests keyed by id and moves each one through status
 * codes: created (-1001), queued (0), paused (5), and removed on cancel, clear or finish. start
 * and resume submit an UploadRunnable to the executor supplied by Core and store the returned
 * future on the request. pause only sets the status, and the running UploadTask notices it at its
 * next check. The map is concurrent, so the bulk methods can remove entries while they iterate
 * without a ConcurrentModificationException.
 */
package com.obnozo.upload.internal;

import com.obnozo.upload.OnStateChangeListener;
import com.obnozo.upload.UploadException;
import com.obnozo.upload.core.Core;
import com.obnozo.upload.request.UploadRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadRequestQueue {

    /**
     * Concurrent map, because the loops in cancelAll and clear remove entries while they iterate,
     * and because finish may be called from executor threads.
     */
    private final Map<String, UploadRequest> currentRequestMap;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed queue.
     */
    private static volatile UploadRequestQueue instance;

    private UploadRequestQueue() {
        currentRequestMap = new ConcurrentHashMap<>();
    }

    /**
     * Only forces the singleton to be created ahead of first use.
     */
    public static void initialize() {
        getInstance();
    }

    public static UploadRequestQueue getInstance() {
        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock stops two threads that both saw null from each building a queue.
        if (instance == null) {
            synchronized (UploadRequestQueue.class) {
                if (instance == null) {
                    instance = new UploadRequestQueue();
                }
            }
        }
        return instance;
    }

    public UploadRequest create(UploadRequest uploadRequest) {
        // Any request already stored under the same key is replaced, and the same object is
        // returned to the caller.
        currentRequestMap.put(uploadRequest.getUuid(), uploadRequest);
        // -1001: created, not started yet
        uploadRequest.setStatus(-1001);
        return uploadRequest;
    }

    /**
     * Throws UploadException(-1) for an unknown id and (1) for a request with no files. Only a
     * request still at -1001 is submitted, so calling start again on a queued, running or paused
     * request returns it without a second submission.
     */
    public UploadRequest start(String uploadId) throws UploadException {
        UploadRequest uploadRequest = currentRequestMap.get(uploadId);
        if (uploadRequest == null) throw new UploadException(-1);
        if (uploadRequest.getFiles().size() == 0)
            throw new UploadException(1, uploadId);
        if (uploadRequest.getStatus() == -1001) {
            // 0: queued for execution
            uploadRequest.setStatus(0);
            uploadRequest.setFuture(Core.getInstance().getExecutorSupplier()
                    .forDownloadTasks()
                    .submit(new UploadRunnable(uploadRequest))
            );
        }
        return uploadRequest;
    }

    /**
     * Starts requests that were created and resumes paused ones, skipping the rest. The returned
     * list holds only those acted on. An UploadException from start or resume ends the loop, and
     * requests already submitted stay submitted.
     */
    public ArrayList<UploadRequest> startAll() throws UploadException {
        ArrayList<UploadRequest> tempArray = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> stringUploadRequestEntry : currentRequestMap.entrySet()) {
            UploadRequest downloadRequest = stringUploadRequestEntry.getValue();
            if(downloadRequest.getStatus() == -1001){
                String uploadId = downloadRequest.getUploadId();
                start(uploadId);
                tempArray.add(downloadRequest);
            }else if(downloadRequest.getStatus() == 5){
                // 5: paused
                String uploadId = downloadRequest.getUploadId();
                resume(uploadId);
                tempArray.add(downloadRequest);
            }
        }
        return tempArray;
    }

    /**
     * Only a paused (5) request can resume. It gets a fresh UploadRunnable and its future is
     * replaced, so the upload runs again in a new task. Any other status throws (2), and an
     * unknown id throws (-1).
     */
    public UploadRequest resume(String uploadId) throws UploadException {
        UploadRequest uploadRequest = currentRequestMap.get(uploadId);
        if (uploadRequest != null && uploadRequest.getStatus() == 5) {
            uploadRequest.setStatus(0);
            uploadRequest.setFuture(Core.getInstance().getExecutorSupplier()
                    .forDownloadTasks().submit(new UploadRunnable(uploadRequest))
            );
        } else if (uploadRequest != null) {
            throw new UploadException(2);
        } else {
            throw new UploadException(-1);
        }
        return uploadRequest;
    }

    /**
     * Accepts statuses 0 to 3 and sets 5. UploadTask checks the status after connecting and after
     * each buffer it writes, then returns a paused response, so the transfer is not interrupted
     * mid-write. A created or already paused request throws (3).
     */
    public UploadRequest pause(String uploadId) throws UploadException {
        UploadRequest uploadRequest = currentRequestMap.get(uploadId);
        if (uploadRequest != null &&
                (uploadRequest.getStatus() == 0 ||
                        uploadRequest.getStatus() == 1 ||
                        uploadRequest.getStatus() == 2 ||
                        uploadRequest.getStatus() == 3)) {
            uploadRequest.setStatus(5);
        } else if (uploadRequest != null) {
            throw new UploadException(3);
        } else {
            throw new UploadException(-1);
        }
        return uploadRequest;
    }

    /**
     * Tolerates null. It cancels first and then removes by getUploadId.
     */
    private void cancelAndRemoveFromMap(UploadRequest uploadRequest) {
        if (uploadRequest != null) {
            uploadRequest.cancel();
            currentRequestMap.remove(uploadRequest.getUploadId());
        }
    }

    public UploadRequest cancel(String uploadId) throws UploadException {
        UploadRequest uploadRequest = currentRequestMap.get(uploadId);
        if(uploadRequest == null){
            throw new UploadException(-1);
        }
        // The copy is taken before cancelling, so the caller receives copy() of the request as it
        // was before cancel ran.
        UploadRequest copyRequest = uploadRequest.copy();
        cancelAndRemoveFromMap(uploadRequest);
        return copyRequest;
    }

    /**
     * Unlike cancel and clear, this returns the original objects after cancelling them, not
     * copies.
     */
    public ArrayList<UploadRequest> cancelAll() {
        ArrayList<UploadRequest> tempArray = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> stringUploadRequestEntry : currentRequestMap.entrySet()) {
            UploadRequest downloadRequest = stringUploadRequestEntry.getValue();
            cancelAndRemoveFromMap(downloadRequest);
            tempArray.add(downloadRequest);
        }
        return tempArray;
    }

    /**
     * With filter -1 every request is cancelled and removed. Otherwise only exact status matches
     * are, so clear(5) drops just the paused ones. Each copy is taken before its request is
     * cancelled.
     */
    public ArrayList<UploadRequest> clear(int filter){
        ArrayList<UploadRequest> tempArray = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> stringUploadRequestEntry : currentRequestMap.entrySet()) {
            UploadRequest downloadRequest = stringUploadRequestEntry.getValue();
            // -1 matches every status
            if(filter == -1){
                tempArray.add(downloadRequest.copy());
                cancelAndRemoveFromMap(downloadRequest);
            }else if(filter == downloadRequest.getStatus()){
                tempArray.add(downloadRequest.copy());
                cancelAndRemoveFromMap(downloadRequest);
            }
        }
        return tempArray;
    }

    /**
     * Read-only, using the same -1 rule as clear, and it returns the live request objects.
     */
    public ArrayList<UploadRequest> enumerate(int filter){
        ArrayList<UploadRequest> tempArray = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> stringUploadRequestEntry : currentRequestMap.entrySet()) {
            UploadRequest downloadRequest = stringUploadRequestEntry.getValue();
            if(filter == -1 || filter == downloadRequest.getStatus()){
                tempArray.add(downloadRequest);
            }
        }
        return tempArray;
    }

    public UploadRequest getUploadRequest(String uploadId) {
        return currentRequestMap.get(uploadId);
    }

    /**
     * Returns -1000 for an unknown id instead of throwing.
     */
    public int getStatus(String uploadId) {
        UploadRequest uploadRequest = currentRequestMap.get(uploadId);

        if (uploadRequest != null) {
            return uploadRequest.getStatus();
        }

        // -1000: unknown request
        return -1000;
    }

    public UploadRequest stateChanged(String uploadId, OnStateChangeListener onStateChangeListener) throws UploadException {
        UploadRequest uploadRequest = currentRequestMap.get(uploadId);
        if(uploadRequest == null) throw new UploadException(-1);
        // Replaces any listener set earlier.
        uploadRequest.setOnStateChangeListener(onStateChangeListener);
        return uploadRequest;
    }

    /**
     * Removes the request without cancelling it. If nothing is stored under the id, nothing
     * happens.
     */
    public void finish(UploadRequest request) {
        currentRequestMap.remove(request.getUploadId());
    }

}
