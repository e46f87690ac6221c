package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (not served by a registry). There is no push cloud here:
 * initialize gives this install a client id (kept in preferences), aliases are recorded there, and the host
 * (a test or the start command) delivers what the cloud would send through the deliver* methods, which start
 * the registered intent service as the SDK does.
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();
    private static final String PREFS = "getui_standin";

    private Class<?> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, Class<?> pushService) {
        getClientid(context);
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        this.intentService = intentService;
    }

    public String getClientid(Context context) {
        SharedPreferences sp = prefs(context);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    public boolean bindAlias(Context context, String alias) {
        Set<String> aliases = getAliases(context);
        aliases.add(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        Set<String> aliases = getAliases(context);
        boolean removed = aliases.remove(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        return removed;
    }

    /** The aliases bound to this install. */
    public Set<String> getAliases(Context context) {
        return new HashSet<>(prefs(context).getStringSet("aliases", new HashSet<String>()));
    }

    /** Host side: the cloud tells the app its client id. */
    public Intent deliverClientId(Context context) {
        return deliver(context, GTIntentService.KIND_CLIENT_ID);
    }

    /** Host side: a transmitted (pass-through) message with its payload. */
    public Intent deliverTransmitMessage(Context context, String messageId, byte[] payload) {
        Intent intent = deliver(context, GTIntentService.KIND_TRANSMIT, messageId);
        return intent == null ? null : start(context, intent.putExtra("payload", payload));
    }

    /** Host side: a notification shown by the SDK arrived, or was clicked. */
    public Intent deliverNotification(Context context, String messageId, String title, String content, boolean clicked) {
        Intent intent = deliver(context, clicked ? GTIntentService.KIND_CLICKED : GTIntentService.KIND_ARRIVED, messageId);
        return intent == null ? null : start(context, intent.putExtra("title", title).putExtra("content", content));
    }

    private Intent deliver(Context context, String kind) {
        Intent intent = deliver(context, kind, null);
        return intent == null ? null : start(context, intent);
    }

    private Intent deliver(Context context, String kind, String messageId) {
        if (intentService == null) {
            return null;
        }
        return new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_KIND, kind)
                .putExtra("appid", context.getPackageName())
                .putExtra("taskId", messageId)
                .putExtra("messageId", messageId)
                .putExtra("clientId", getClientid(context));
    }

    private Intent start(Context context, Intent intent) {
        context.startService(intent);
        return intent;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
