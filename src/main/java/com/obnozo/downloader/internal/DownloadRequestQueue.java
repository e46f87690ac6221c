/*
 * Keeps an in-memory registry of download requests and moves each one through integer status
 * codes. create stores a request as -1001; start or resume sets it to 0 and submits a
 * DownloadRunnable to Core's download executor; pause sets 5; the cancel, clear and finish methods
 * drop entries. The one ConcurrentHashMap, reached through a lazily built singleton, is the only
 * shared state. Refused transitions throw DownloadException: code 1 when start finds a status
 * other than -1001, 2 when resume finds one other than 5, 3 when pause finds one outside 0–3, and
 * -1 when nothing is stored under the id.
 */
package com.obnozo.downloader.internal;

import com.obnozo.downloader.DownloadException;
import com.obnozo.downloader.OnStateChangeListener;
import com.obnozo.downloader.core.Core;
import com.obnozo.downloader.request.DownloadRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class DownloadRequestQueue {

    private final static String TAG = "DownloadRequestQueue";

    /**
     * Concurrent map, so startAll, cancelAll and clear can remove entries while iterating without
     * a ConcurrentModificationException; id-based lookups use the caller's string as the key.
     */
    private final Map<String,DownloadRequest> currentRequestMap = new ConcurrentHashMap<>();

    /**
     * volatile, so a thread that sees a non-null instance in the unlocked check also sees it fully
     * constructed.
     */
    private static volatile DownloadRequestQueue instance = null;

    private DownloadRequestQueue() {}

    /**
     * Only forces the singleton to exist early; it returns nothing.
     */
    public static void initialize() {
        getInstance();
    }

    public static DownloadRequestQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadRequestQueue.class) {
                // Second check inside the lock stops two threads that both passed the first check
                // from building two queues.
                if (instance == null) {
                    instance = new DownloadRequestQueue();
                }
            }
        }
        return instance;
    }

    /**
     * 创建下载请求
     *
     * @param request 请求信息
     * @return 请求信息
     */
    public DownloadRequest create(DownloadRequest request){
        // A request with the same uuid as one already stored replaces it in the map.
        this.currentRequestMap.put(request.getUuid(),request);
        // -1001：已创建，未开始
        request.setStatus(-1001);
        return request;
    }

    /**
     * 开始下载任务
     *
     * @param downloadId 下载任务ID
     * @return 任务信息
     */
    public DownloadRequest start(String downloadId) throws DownloadException {
        DownloadRequest request = this.currentRequestMap.get(downloadId);
        // Status becomes 0 before submitting, so a later start on the same request throws code 1
        // instead of submitting a second runnable.
        if(request != null && request.getStatus() == -1001) {
            request.setStatus(0);
            Future future = Core.getInstance().getExecutorSupplier().forDownloadTasks().submit(new DownloadRunnable(request));
            request.setFuture(future);
            return request;
        } else if(request != null) {
            throw new DownloadException(1);
        } else {
            throw new DownloadException(-1);
        }
    }

    /**
     * Starts every -1001 request and resumes every 5 request, skipping the rest. Example:
     * A(-1001), B(5), C(0) gives [A, B], in the map's unspecified order. If a status changes
     * between the check and the call, the exception escapes and requests already handled keep
     * running but aren't returned.
     */
    public ArrayList<DownloadRequest> startAll() throws DownloadException {
        ArrayList<DownloadRequest> downloadRequests = new ArrayList<>();
        for (Map.Entry<String,DownloadRequest> currentRequestMapEntry : currentRequestMap.entrySet()) {
            DownloadRequest request = currentRequestMapEntry.getValue();
            if(request.getStatus() == -1001) {
                start(request.getDownloadId());
                downloadRequests.add(request);
            } else if(request.getStatus() == 5) {
                resume(request.getDownloadId());
                downloadRequests.add(request);
            }
        }
        return downloadRequests;
    }

    /**
     * 继续下载任务
     *
     * @param downloadId 下载任务ID
     * @return 任务信息
     */
    public DownloadRequest resume(String downloadId) throws DownloadException {
        DownloadRequest request = this.currentRequestMap.get(downloadId);
        // Mirrors start, but only the paused status 5 is accepted.
        if(request != null && request.getStatus() == 5) {
            request.setStatus(0);
            Future future = Core.getInstance().getExecutorSupplier().forDownloadTasks().submit(new DownloadRunnable(request));
            request.setFuture(future);
            return request;
        } else if(request != null) {
            throw new DownloadException(2);
        } else {
            throw new DownloadException(-1);
        }
    }

    public DownloadRequest pause(String downloadId) throws DownloadException {
        DownloadRequest request = this.currentRequestMap.get(downloadId);
        // Statuses 0 to 3 may be paused. A request already at 5 is refused with code 3. Only the
        // status changes; the stored Future is not touched here.
        if(request != null && (request.getStatus() == 0 ||
                        request.getStatus() == 1 ||
                        request.getStatus() == 2 ||
                        request.getStatus() == 3)) {
            request.setStatus(5);
            return request;
        } else if(request != null) {
            throw new DownloadException(3);
        } else {
            throw new DownloadException(-1);
        }
    }

    /**
     * Ignores null; cancels the request first, then removes it under getDownloadId().
     */
    private void cancelAndRemoveFromMap(DownloadRequest request){
        if(request != null) {
            request.cancel();
            this.currentRequestMap.remove(request.getDownloadId());
        }
    }

    /**
     * 停止下载
     *
     * @param downloadId 下载任务ID
     * @return 停止前的任务信息副本
     */
    public DownloadRequest cancel(String downloadId) throws DownloadException {
        DownloadRequest request = this.currentRequestMap.get(downloadId);
        if(request == null){
            throw new DownloadException(-1);
        }
        // The copy is taken before cancelling, so the caller gets the state as it was before
        // cancellation.
        DownloadRequest cancel = request.copy();
        cancelAndRemoveFromMap(request);
        return cancel;
    }

    /**
     * Unlike cancel and clear, this returns the live, already cancelled objects, not copies.
     */
    public ArrayList<DownloadRequest> cancelAll(){
        ArrayList<DownloadRequest> results = new ArrayList<>();
        for (Map.Entry<String, DownloadRequest> currentRequestMapEntry : currentRequestMap.entrySet()) {
            DownloadRequest request = currentRequestMapEntry.getValue();
            cancelAndRemoveFromMap(request);
            results.add(request);
        }
        return results;
    }

    public ArrayList<DownloadRequest> clear(int status) {
        ArrayList<DownloadRequest> results = new ArrayList<>();
        for (Map.Entry<String, DownloadRequest> currentRequestMapEntry : currentRequestMap.entrySet()) {
            DownloadRequest request = currentRequestMapEntry.getValue();
            // -1 selects every request; otherwise only an exact status match. Example: clear(5)
            // removes only requests at 5 and returns copies of them.
            if(status == -1) {
                results.add(request.copy());
                cancelAndRemoveFromMap(request);
            } else if(status == request.getStatus()){
                results.add(request.copy());
                cancelAndRemoveFromMap(request);
            }
        }
        return results;
    }

    /**
     * Same -1 or exact-match filter as clear, but the map is left untouched and live references
     * are returned.
     */
    public ArrayList<DownloadRequest> enumerate(int status) {
        ArrayList<DownloadRequest> results = new ArrayList<>();
        for (Map.Entry<String, DownloadRequest> currentRequestMapEntry : currentRequestMap.entrySet()) {
            DownloadRequest request = currentRequestMapEntry.getValue();
            if(status == -1 || status == request.getStatus()) {
                results.add(request);
            }
        }
        return results;
    }
    /**
     * 获取任务的状态
     *
     * @param downloadId 下载任务ID
     * @return 任务状态，不存在时为-1000
     */
    public int getStatus(String downloadId){
        DownloadRequest request = this.currentRequestMap.get(downloadId);
        if(request != null){
            return request.getStatus();
        }
        return -1000;
    }

    public DownloadRequest stateChanged(String downloadId, OnStateChangeListener listener) throws DownloadException {
        DownloadRequest request = this.currentRequestMap.get(downloadId);
        if(request != null) {
            request.setOnStateChangeListener(listener);
        } else {
            throw new DownloadException(-1);
        }
        return request;
    }

    /**
     * Removes under getUuid() without cancelling anything; an absent entry is a no-op, but a null
     * request throws NullPointerException.
     */
    public void finish(DownloadRequest request){
        this.currentRequestMap.remove(request.getUuid());
    }
}
