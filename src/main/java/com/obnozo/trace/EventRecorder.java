/*
 * Queues events for storage on the shared executor and keeps a cached count of stored rows, which
 * EventTrack compares with MAX_RECORD_NUM.
 */
package com.obnozo.trace;

import fox.core.threadpool.YuExecutors;

import java.util.List;

class EventRecorder {
    private static final String TAG = "EventRecorder";
    static final int MAX_RECORD_NUM = 5;
    private static volatile boolean sStarted = false;
    private static volatile int sRecordCount = 0;

    static synchronized void start() {
        if (sStarted) {
            return;
        }
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Loads the existing row count; only after this does sStarted become true, which
                // releases any addEvent tasks waiting below.
                List<Event> events = EventDbDao.getInstance().query();
                sRecordCount = events.size();
                sStarted = true;
            }
        }, TAG);
    }

    static synchronized void addEvent(final Event event) {
        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until the start task has counted the rows; an interrupt ends
                // the task without storing the event.
                while (!sStarted) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                Event record = EventDbDao.getInstance().query(event);
                // An event whose eventTime matches a stored row is not inserted, so of two events
                // from the same millisecond only the first is kept.
                if (record == null) {
                    if (EventDbDao.getInstance().insert(event) > 0) {
                        List<Event> events = EventReader.readEvent();
                        sRecordCount = events == null ? 0 : events.size();
                    }
                }
            }
        }, TAG);
    }

    static synchronized int getEventCount() {
        // addEvent only queues its work, so the count may not yet include events added just before
        // this call.
        return sRecordCount;
    }
}
