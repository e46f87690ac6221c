/*
 * Keeps one SharedPreferences file, opened in multi-process mode with one reused editor, and
 * builds it from the first non-null Context passed to getInstance.
 */
package com.baidu.liantian.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public static ConfigStore instance;

    public ConfigStore(Context ctx) {
        this.prefs = ctx.getSharedPreferences("leroadliantiancfg_st", Context.MODE_MULTI_PROCESS);
        this.editor = this.prefs.edit();
    }

    public static synchronized ConfigStore getInstance(Context ctx) {
        if (ctx == null) {
            // A null Context returns whatever instance already exists, which is null before any
            // non-null call.
            return instance;
        }
        if (instance == null) {
            instance = new ConfigStore(ctx);
        }
        return instance;
    }

    public int getWindowSize() {
        // Defaults to 10 until saveServerConfig stores a positive "ws".
        return this.prefs.getInt("lt_swst", 10);
    }
}
