/*
 * Runs push handling end to end: PushManager's deliver methods return the intent that
 * LocalIntentService then handles directly, and module actions go through
 * ModuleRouterManager.push. listen registers a YUEventBus listener for PUSH_MESSAGE that parses
 * each payload into the shared events list, so tests count exactly how many JS events arrive. Each
 * action's Recorder writes status, message and payload into a three-slot array. awaitMain pumps
 * the main looper until a condition holds, because notifications are posted only after their icon
 * has loaded off the main thread. Shown notifications are counted through the shadow
 * NotificationManager.
 */
package fox.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.push.service.NotificationIntentReceive;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.com.torlario.yuoa.utils.GtPushUtil;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.push.service.LocalIntentService;

/**
 * Push: a message delivered by the push SDK reaches JS listeners once and shows a notification; the JS Push
 * module's actions; a tap on a notification reopens the app and tells the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** What the bridge's callback does, without a web view. */
    abstract static class Recorder implements ICallback {
        /**
         * Uses the same id as the event listener's callback id set in listen.
         */
        @Override
        public String getCallbackId() {
            return "PushTest";
        }

        @Override
        public String getWebViewId() {
            return null;
        }

        @Override
        public boolean isAHideWebView(String webViewId) {
            return false;
        }
    }

    private Application app;
    /**
     * Every PUSH_MESSAGE payload the listener receives, in order; tests compare its size to prove
     * each message reaches JS exactly once.
     */
    private final List<JSONObject> events = new ArrayList<>();

    @Before
    public void listen() {
        // A bitmap launcher icon here; one test swaps it for a ColorDrawable to cover the
        // non-bitmap path.
        app = RuntimeEnvironment.getApplication();
        // the launcher icon as a phone loads it (Robolectric's package manager gives an adaptive default)
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), BitmapFactory.decodeResource(app.getResources(), fox.app.R.mipmap.ic_launcher)));
        // the page that calls the module is on screen
        Robolectric.buildActivity(Activity.class).setup();
        EventObject listener = new EventObject();
        listener.setIsGlobal("0");
        listener.setEventName(YUEventType.PUSH_MESSAGE.getEventName());
        // Matches Recorder's getCallbackId.
        listener.setCallbackid("PushTest");
        listener.setCallback(new Recorder() {
            @Override
            public void run(String status, String message, Object payload) {
                try {
                    // The payload must be JSON text; a parse failure becomes an AssertionError, so
                    // a malformed event fails the test.
                    events.add(new JSONObject(String.valueOf(payload)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        YUEventBus.getInstance().addEventListener(listener);
    }

    private String[] call(String action, String params) throws Exception {
        // Slot 0 holds the status once the module answers; after ten seconds without an answer it
        // stays null, and the caller's assertion fails.
        final String[] result = send(action, params);
        awaitMain(() -> result[0] != null);
        return result;
    }

    /** Makes the call without running the main looper; the answer fills the array later. */
    private String[] send(String action, String params) throws Exception {
        // Slot 0 is the status, slot 1 the message and slot 2 the payload through String.valueOf,
        // so a null payload reads "null".
        final String[] result = new String[3];
        ModuleRouterManager.push(action, params, new Recorder() {
            @Override
            public void run(String status, String message, Object payload) {
                result[0] = status;
                result[1] = message;
                result[2] = String.valueOf(payload);
            }
        });
        return result;
    }

    /** Runs the main looper until the condition holds (the notification icon is loaded by Glide off the main thread). */
    private static void awaitMain(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A ten-second deadline; the loop idles the looper, tests the condition and sleeps 20 ms
        // so background loading can progress.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private int shownNotifications() {
        // Counts the notifications the shadow NotificationManager currently holds.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void transmittedMessageReachesJsOnceAndIsShown() throws Exception {
        String message = "{\"content\":\"会议改到三点\",\"payload\":\"\",\"options\":{\"title\":\"通知\",\"subtitle\":\"行政\"}}";
        // Throughout these tests, the raw bytes go in as a transmitted message with id "m1" and
        // come back as the intent the push SDK would send to the registered service.
        Intent intent = PushManager.getInstance().deliverTransmitMessage(app, "m1", message.getBytes("UTF-8"));
        assertNotNull("GTApplication registered no intent service", intent);
        Robolectric.buildIntentService(LocalIntentService.class, intent).create().handleIntent();
        awaitMain(() -> shownNotifications() > 0);

        // Exactly one event is raised, even after waiting for the notification.
        assertEquals(1, events.size());
        assertEquals("receive", events.get(0).getString("messageType"));
        assertEquals("会议改到三点", events.get(0).getString("body"));
        // "messageData.content" carries the whole raw message string, not just its content field.
        assertEquals(message, events.get(0).getJSONObject("messageData").getString("content"));
        assertEquals(1, shownNotifications());

        // a message without options still reaches JS
        intent = PushManager.getInstance().deliverTransmitMessage(app, "m4", "{\"content\":\"x\"}".getBytes("UTF-8"));
        Robolectric.buildIntentService(LocalIntentService.class, intent).create().handleIntent();
        // The event for a message with no options is checked right after handleIntent, with no
        // looper pumping.
        assertEquals(2, events.size());
        assertEquals("x", events.get(1).getString("body"));
    }

    @Test
    public void notificationWithoutIconAndAnAdaptiveAppIconIsShown() throws Exception {
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
        // A ColorDrawable app icon and no icon option must still produce a posted notification.
        assertEquals("0", call("createMessage", "{\"content\":\"请审批\",\"options\":{\"title\":\"待办\"}}")[0]);
        assertEquals(1, shownNotifications());
    }

    @Test
    public void autoNotificationOffShowsNothing() throws Exception {
        // With auto notification off, a delivered message still raises its event but posts
        // nothing.
        assertEquals("0", call("setAutoNotification", "{\"notify\":false}")[0]);
        Intent intent = PushManager.getInstance().deliverTransmitMessage(app, "m2",
                "{\"content\":\"x\",\"options\":{\"title\":\"t\",\"subtitle\":\"s\"}}".getBytes("UTF-8"));
        Robolectric.buildIntentService(LocalIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals(0, shownNotifications());
        // Data without "notify" is rejected with "57001".
        assertEquals("57001", call("setAutoNotification", "{}")[0]);
    }

    @Test
    public void createListAndRemoveNotifications() throws Exception {
        // the second is made before the first icon has loaded and the first has answered
        String[] created = send("createMessage", "{\"content\":\"请审批\",\"payload\":\"p\",\"options\":{\"title\":\"待办\"}}");
        // send is used for both calls, so neither runs the looper and the second is created while
        // the first is still in flight.
        String[] second = send("createMessage", "{\"content\":\"请阅知\",\"payload\":\"q\",\"options\":{\"title\":\"待阅\"}}");
        awaitMain(() -> created[0] != null && second[0] != null);
        assertEquals("0", created[0]);
        String id = new JSONObject(created[2]).getString("notificationId");
        String secondId = new JSONObject(second[2]).getString("notificationId");
        // Two creations in flight at the same time still get different ids.
        assertNotEquals(id, secondId);
        assertEquals("请审批", listed(id));
        assertEquals("请阅知", listed(secondId));
        assertEquals(2, shownNotifications());

        // An unknown numeric id gives "57002", a non-numeric id gives "57001", and a known id is
        // removed from both the list and the shown notifications.
        assertEquals("57002", call("remove", "999")[0]);
        assertEquals("57001", call("remove", "abc")[0]);
        assertEquals("0", call("remove", id)[0]);
        assertEquals(null, listed(id));
        assertEquals(1, shownNotifications());
        // Empty content is rejected with "57000".
        assertEquals("57000", call("createMessage", "{\"content\":\"\",\"options\":{}}")[0]);
    }

    /** The content of the notification getAllMessage lists under this id, or null. */
    private String listed(String id) throws Exception {
        // Linear search over the getAllMessage payload, a JSON array of objects with
        // notificationId and content.
        JSONArray all = new JSONArray(call("getAllMessage", "")[2]);
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("notificationId"))) {
                return all.getJSONObject(i).getString("content");
            }
        }
        return null;
    }

    @Test
    public void aliasIsBoundAndUnbound() throws Exception {
        assertEquals("0", call("setAlias", "{\"alias\":\"u1001\"}")[0]);
        assertTrue(PushManager.getInstance().getAliases(app).contains("u1001"));
        // Plain text that isn't a JSON object is rejected with "57003".
        assertEquals("57003", call("setAlias", "u1001")[0]);
        assertEquals("0", call("deleteAlias", "{\"alias\":\"u1001\"}")[0]);
        assertFalse(PushManager.getInstance().getAliases(app).contains("u1001"));
        // getClientInfo answers a JSON array whose first element carries the SDK's client id.
        JSONObject info = new JSONArray(call("getClientInfo", "")[2]).getJSONObject(0);
        assertEquals(PushManager.getInstance().getClientid(app), info.getString("clientid"));
    }

    @Test
    public void tapOnShownPushOpensAppTellsJsItsOwnMessageAndOpensItsPageOnHome() throws Exception {
        // Two messages with different URLs, so the tap has to carry its own message and not just
        // the latest one.
        String[] contents = {"{\"url\":\"notice.html\"}", "{\"url\":\"other.html\"}"};
        for (int i = 0; i < contents.length; i++) {
            String message = new JSONObject().put("content", contents[i])
                    .put("options", new JSONObject().put("title", "公告").put("subtitle", "")).toString();
            Intent intent = PushManager.getInstance().deliverTransmitMessage(app, "t" + i, message.getBytes("UTF-8"));
            Robolectric.buildIntentService(LocalIntentService.class, intent).create().handleIntent();
        }
        awaitMain(() -> shownNotifications() == 2);
        Intent tap = null;
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Picks the notification whose text is the first message's content, then takes the
            // intent saved in its content PendingIntent.
            if (contents[0].equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                tap = shadowOf(shown.contentIntent).getSavedIntent();
            }
        }
        // Clears the delivery events, so only what the tap raises is counted.
        events.clear();
        new NotificationIntentReceive().onReceive(app, tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, events.size());
        assertEquals("click", events.get(0).getString("messageType"));
        // The click event's body is the tapped notification's content, not the one delivered last.
        assertEquals(contents[0], events.get(0).getString("body"));

        // the page it names opens once the home screen is reached
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The page named in the tapped message is started from the home activity, with the URL in
        // "startUrl".
        GtPushUtil.getPushMsg(home);
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("startUrl").endsWith("notice.html"));
    }

    @Test
    public void clickedPushPageOpensOnceOnHome() throws Exception {
        // Delivered as a notification click, so the first event raised is "click".
        Intent intent = PushManager.getInstance().deliverNotification(app, "m3", "公告", "{\"url\":\"notice.html\"}", true);
        Robolectric.buildIntentService(LocalIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("click", events.get(0).getString("messageType"));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GtPushUtil.getPushMsg(home);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertTrue(page.getStringExtra("startUrl").endsWith("notice.html"));
        GtPushUtil.getPushMsg(home);
        // A second getPushMsg starts nothing, so the pending page is consumed on first use.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
