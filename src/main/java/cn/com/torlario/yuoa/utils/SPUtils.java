/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed call
 * from the runtime type of the value or of the default. put writes asynchronously with apply. get
 * must receive a default of the same type that was stored, or SharedPreferences throws
 * ClassCastException.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，取值类型由默认值决定（String / Boolean / Integer / Long / Float）
 */
public class SPUtils {

    private static final String FILE_NAME = "yuoa_data";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text, and a null value
            // removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default also reaches this line and gives null when the key is absent. A default
        // of any other non-String type throws ClassCastException on the cast.
        return sp.getString(key, (String) defaultValue);
    }
}
