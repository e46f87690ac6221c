/*
 * Process-wide singleton over one private SharedPreferences file. init must run before any read or
 * write, since context stays null until then; a later init replaces the context.
 */
package fox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. Values keep their type (String, Boolean, Integer, Long, Float); getParam returns the type of
 * its default.
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "fox_preferences";
    private static final PreferencesUtil instance = new PreferencesUtil();
    private Context context;

    private PreferencesUtil() {
    }

    public static PreferencesUtil getInstance() {
        return instance;
    }

    public PreferencesUtil init(Context context) {
        if (context != null) {
            // Keeps the application context where there is one, so no activity is held.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return this;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply writes to disk asynchronously, but reads see the new value at once.
        editor.apply();
    }

    public Object getParam(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String, null or any other default reads a string. Reading a key with a type other than
        // the stored one throws ClassCastException, e.g. a saved 3 read with default "".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
