package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (not served by a registry). There is no push cloud here:
 * initialize gives this install a client id (kept in preferences).
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, Class<?> pushService) {
        getClientid(context);
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        // no push cloud here, so nothing is ever delivered to the intent service
    }

    public String getClientid(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
