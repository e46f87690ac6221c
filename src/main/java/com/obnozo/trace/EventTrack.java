/*
 * Public entry point, found by its route path, that turns a payload into a timestamped event and
 * either sends it at once or stores it for a batch. Immediate sends that fail fall back to
 * storage, and stored events start a batch send once the cached count exceeds MAX_RECORD_NUM.
 */
package com.obnozo.trace;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.facade.IEventTrack;

import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;

import java.util.List;

@Route(path = "/obnozo_trace/EventTrack")
public class EventTrack implements IEventTrack {
    private static final String TAG = "EventTrack";

    @Override
    public void init(Context context) {

    }

    @Override
    public void track(final String eventData, boolean sendNow) {
        Event event = new Event();
        event.eventTime = System.currentTimeMillis();
        event.eventData = eventData;
        track(event, sendNow, new OnListenerSendEvent() {
            @Override
            public void onSuccess() {
                LogHelper.info(EventTrack.class, " track success eventData ");
            }

            @Override
            public void onFail() {
                EventRecorder.addEvent(event);
            }
        });
    }

    private static void track(final Event event, boolean sendNow, final OnListenerSendEvent listenerSendEvent) {
        // Before initTrack has run, the event is logged as an error and dropped, not stored.
        if (!EventTrackApplication.sInit) {
            Log.e(TAG, "EventTrack has not init! please init before use it.");
            return;
        }
        if (sendNow) {
            YuExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    EventSender.sendEvent(event, listenerSendEvent);
                }
            }, TAG);
        } else {
            EventRecorder.addEvent(event);
            // With MAX_RECORD_NUM at 5, a send starts once six or more rows are counted; the count
            // comes from earlier addEvent tasks.
            if (EventRecorder.getEventCount() > EventRecorder.MAX_RECORD_NUM) {
                triggerSend();
            }
        }
    }

    private static void triggerSend() {
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Event> events = EventReader.readEvent();
                EventSender.sendEvents(events);
            }
        }, TAG);
    }
}
