/*
 * Posts one event's payload to the gateway's collector path through ModuleRouterManager and
 * reports the result to a listener; sendEvents does this for a batch and deletes each row the
 * server accepts. init reads the gateway address from ConfigPreference, and the appId header is
 * read once when the class loads. sendEvent blocks its thread while the address is empty, so it
 * runs only on worker threads.
 */
package com.obnozo.trace;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.List;

class EventSender {
    static String sHttpAddress;
    private static final String EVENT_URL_SUFFIX = "log/log-collector/t0001";
    private static String sEventTraceAppId = ConfigPreference.getInstance().getString("appId_ebank", "YOUR_APP_ID");

    static void init() {
        // sendEvent calls this again while the address is empty, so a value saved to the
        // preferences later is picked up.
        sHttpAddress = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
    }

    @WorkerThread
    static void sendEvent(final Event event, final OnListenerSendEvent onListenerSendEvent) {
        // wait until a gateway address is available
        while (TextUtils.isEmpty(sHttpAddress)) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait as a failed send after restoring the flag, so callers
                // such as EventTrack store the event instead.
                if (onListenerSendEvent != null) {
                    onListenerSendEvent.onFail();
                }
                return;
            }
            init();
        }
        // Makes sure one slash comes before the suffix: a base ending in "gw" yields
        // "gw/log/log-collector/t0001".
        if (!sHttpAddress.endsWith("/")) {
            sHttpAddress += "/";
        }
        String url = new StringBuilder(sHttpAddress).append(EVENT_URL_SUFFIX).toString();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appId", sEventTraceAppId); //填写appId
        HttpInputData inputData = new HttpInputData<>();
        inputData.setUrl(url);
        inputData.setHeader(headers);
        // The body is the event's raw payload string; eventTime is not sent.
        inputData.setParameter(event.eventData);
        inputData.setIsEncrypt("0");
        inputData.setMethod("POST");
        LogHelper.info(EventSender.class, "===== EventSender url " + url);
        try {
            ModuleRouterManager.httpForHttpInputData(inputData, new IHttpClientCallback() {
                @Override
                public void onProgress() {
                }

                @Override
                public void onSuccess(HttpResultData data) {
                    LogHelper.info(EventSender.class, "===== EventSender onSuccess ");
                    if (onListenerSendEvent != null) {
                        onListenerSendEvent.onSuccess();
                    }
                }

                @Override
                public void onError(HttpResultData data) {
                    LogHelper.info(EventSender.class, "===== EventSender faild ");
                    if (onListenerSendEvent != null) {
                        onListenerSendEvent.onFail();
                    }
                }
            });
        } catch (Exception e) {
            // A throw from the router call is reported as a failure, the same as an HTTP error.
            if (onListenerSendEvent != null) {
                onListenerSendEvent.onFail();
            }
        }
    }

    /**
     * Synchronized, so two batches never run this loop at the same time; every event is sent, with
     * no limit per batch.
     */
    static synchronized void sendEvents(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            for (final Event event : events) {
                sendEvent(event, new OnListenerSendEvent() {
                    @Override
                    public void onSuccess() {
                        // Only a confirmed send deletes the row, by its id; failed events stay
                        // stored for a later batch.
                        EventDbDao.getInstance().remove(event);
                    }

                    @Override
                    public void onFail() {
                        // do nothing
                    }
                });
            }
        }
    }
}
