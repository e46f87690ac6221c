/*
 * Tests the event tracker fed through ModuleRouterManager.eventTrack, whose second argument asks
 * for an immediate send instead of storing the row. setUp points the sender at the local server
 * and empties the event table. received counts the t0001 events the server recorded that contain a
 * marker, and waitUntil polls a condition for up to 20 seconds. The tests check immediate sends
 * and batches, and that a row leaves the table only after the server accepted it.
 */
package com.obnozo.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Event tracking (/obnozo_trace/EventTrack): events go to the gateway's log/log-collector/t0001 at once or in batches;
 * a stored row is deleted only after its send succeeded.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        // the app read its settings before the server was started
        ConfigPreference.getInstance().refresh();
        // init reads the gateway address from the refreshed settings; the second test calls it
        // again to undo its change of sHttpAddress.
        EventSender.init();
        // the table is kept for the whole sandbox: earlier tests' screens stored their app-exit events in it
        EventDbDao.getInstance().clearAll();
    }

    /**
     * Matches the marker anywhere in an event's JSON text.
     */
    private int received(String marker) throws Exception {
        JsonArray got = JsonParser.parseReader(new InputStreamReader(
                new URL(base + "stub/transfer/store?name=gateway_events_t0001").openStream(), StandardCharsets.UTF_8)).getAsJsonArray();
        int count = 0;
        for (JsonElement event : got) {
            if (event.toString().contains(marker)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Idles 50 ms between checks so background sends and looper work can run, and fails with the
     * given description after 20000 ms.
     */
    private void waitUntil(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            RecordingCallback.idle(50);
        }
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    @Test
    public void tracksAtOnceAndInBatches() throws Exception {
        ModuleRouterManager.eventTrack("{\"eventId\":\"app-startup\",\"mark\":\"now-1\"}", true);
        waitUntil("the event sent at once", () -> received("now-1") == 1);

        // Seven stored events, 300 ms apart; the test expects batch-0 and batch-5 to be sent as a
        // batch and at most one row to remain unsent.
        for (int i = 0; i < 7; i++) {
            ModuleRouterManager.eventTrack("{\"eventId\":\"after-switch\",\"mark\":\"batch-" + i + "\"}", false);
            RecordingCallback.idle(300);
        }
        waitUntil("the stored batch", () -> received("batch-0") >= 1 && received("batch-5") >= 1);
        waitUntil("the sent rows to be deleted", () -> EventReader.readEvent().size() <= 1);
    }

    @Test
    public void aRowIsDeletedOnlyAfterASuccessfulSend() throws Exception {
        // the gateway does not answer: the event sent at once is stored instead
        EventSender.sHttpAddress = base + "down/";
        ModuleRouterManager.eventTrack("{\"eventId\":\"before-switch\",\"mark\":\"kept-1\"}", true);
        waitUntil("the failed event to be stored", () -> EventReader.readEvent().size() == 1);
        // The gateway is still unreachable, so this send fails and the row stays.
        EventSender.sendEvents(EventReader.readEvent());
        RecordingCallback.idle(500);
        assertEquals(1, EventReader.readEvent().size());

        // Restores the configured address, so this send succeeds, the row is deleted, and the
        // server gets the event exactly once.
        EventSender.init();
        EventSender.sendEvents(EventReader.readEvent());
        waitUntil("the row to be deleted after the send", () -> EventReader.readEvent().isEmpty());
        assertEquals(1, received("kept-1"));
    }
}
