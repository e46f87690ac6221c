/*
 * Sends the stored backlog once, two minutes after the first start call, by reading every stored
 * row and passing the rows to EventSender; later start calls are ignored.
 */
package com.obnozo.trace;

import fox.core.threadpool.YuExecutors;

import java.util.List;
import java.util.concurrent.TimeUnit;

class EventReader {
    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    private static final long DELAY_TIME = 2 * 60 * 1000;
    private static final String TAG = "EventReader";

    private static volatile boolean sStarted = false;

    static synchronized void start() {
        if (sStarted) {
            return;
        }
        YuExecutors.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                List<Event> events = readEvent();
                EventSender.sendEvents(events);
            }
        }, DELAY_TIME, TimeUnit.MILLISECONDS, TAG);
        sStarted = true;
    }

    static synchronized List<Event> readEvent() {
        return EventDbDao.getInstance().query();
    }
}
