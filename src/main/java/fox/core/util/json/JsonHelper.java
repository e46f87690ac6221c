/*
 * Static helpers that read values from org.json objects and arrays. Typed getters return the
 * caller's default only when the key is absent, and throw JSONException when the key is present
 * but holds the wrong type. The JSONObject lookup helpers return null for both a missing value and
 * a wrong type. Other helpers parse a string into an object, convert an object to a string map,
 * and test for null or blank input.
 */
package fox.core.util.json;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON工具类
 */
public class JsonHelper {
    /**
     * 功能: 判断对象字符串是否为null<br>
     *
     * @return true:为空、null、undefined 返回true
     */
    public static boolean isNullObject(String obj) {
        if (obj == null) {
            return true;
        }
        // Whitespace-only text and the literal "undefined" count as null, just like a real null.
        String target = obj.trim();
        if (target.length() == 0) {
            return true;
        }
        if ("undefined".equals(target)) {
            return true;
        }
        return false;
    }

    /**
     * 判断元素是否为null
     */
    public static boolean isNull(JSONObject json, String key) {
        if (json == null) {
            return true;
        }
        boolean isNull = true;
        // A null key makes json.isNull throw; the catch turns that into "null" as well.
        try {
            isNull = json.isNull(key);
        } catch (Exception e) {
            return true;
        }
        return isNull;
    }

    /**
     * 功能: 将字符串解析为JSONObject对象<br>
     *
     * @return JSONObject 对象
     * @throws JSONException
     */
    public static JSONObject parser(String result) throws JSONException {
        JSONTokener token = new JSONTokener(result);
        // Returns the first value only; if the text starts with an array or a primitive, the cast
        // throws ClassCastException rather than JSONException.
        return (JSONObject) token.nextValue();
    }

    /**
     * 功能: 从JSONObject中取出JSONObject类型的元素<br>
     *
     * @return JSONObject
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        try {
            // opt returns null for a missing key; a null json throws, and the catch below turns
            // that into a null result.
            Object v = json.opt(key);
            if (v instanceof JSONObject) {
                return (JSONObject) v;
            } else {
                return null;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 功能: 从JSONArray中取出JSONObject类型的元素<br>
     *
     * @return JSONObject
     */
    public static JSONObject getJSONObject(JSONArray json, int index) {
        try {
            // An out-of-range index makes get throw JSONException, which the catch turns into
            // null.
            Object v = json.get(index);
            if (v instanceof JSONObject) {
                return (JSONObject) v;
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 功能: 通过名字从JSONObject中获取JSONArray<br>
     *
     * @return JSONArray
     * @throws JSONException
     */
    public static JSONArray getJSONArray(JSONObject obj, String name) throws JSONException {
        // A null object and a missing key both give null here, unlike the other getters, which
        // return a default.
        if (obj != null && obj.has(name)) {
            Object v = obj.get(name);
            if (v instanceof JSONArray) {
                return (JSONArray) v;
            }
            throw new JSONException("value type is not JSONArray");
        }
        return null;
    }

    /**
     * 功能: 通过名字从JSONObject中获取String<br>
     *
     * @param defaultValue 默认值
     * @return String
     * @throws JSONException
     */
    public static String getString(JSONObject obj, String name, String defaultValue)
            throws JSONException {
        if (obj != null && obj.has(name)) {
            Object v = obj.get(name);
            // No conversion is done: a number or boolean stored under the key throws instead of
            // becoming text.
            if (v instanceof String) {
                return (String) v;
            }
            throw new JSONException("value type is not String");
        }
        return defaultValue;
    }

    /**
     * 功能: 通过名字从JSONObject中获取int<br>
     *
     * @param defaultValue 默认值
     * @return int
     * @throws JSONException
     */
    public static int getInt(JSONObject obj, String name, int defaultValue)
            throws JSONException {
        if (obj != null && obj.has(name)) {
            Object v = obj.get(name);
            // Only a value parsed as Integer is accepted; a Long or a Double such as 1.0 stored
            // under the key throws.
            if (v instanceof Integer) {
                return (Integer) v;
            }
            throw new JSONException("value type is not int");
        }
        return defaultValue;
    }

    /**
     * 功能: 通过名字从JSONObject中获取long<br>
     *
     * @return long
     * @throws JSONException
     */
    public static long getLong(JSONObject obj, String name, long defaultValue)
            throws JSONException {
        if (obj != null && obj.has(name)) {
            Object v = obj.get(name);
            if (v instanceof Long) {
                return (Long) v;
            }
            // Any other Number is converted by truncation, e.g. 3.9 becomes 3.
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            throw new JSONException("value type is not long");
        }
        return defaultValue;
    }

    /**
     * 功能: 通过名字从JSONObject中获取double<br>
     *
     * @throws JSONException
     */
    public static double getDouble(JSONObject obj, String name, double defaultValue)
            throws JSONException {
        if (obj != null && obj.has(name)) {
            Object v = obj.get(name);
            if (v instanceof Double) {
                return (Double) v;
            }
            // Integers and longs are widened, so a stored 5 returns 5.0.
            if (v instanceof Number) {
                return ((Number) v).doubleValue();
            }
            throw new JSONException("value type is not double");
        }
        return defaultValue;
    }

    /**
     * 功能: 通过名字从JSONObject中获取boolean<br>
     *
     * @return boolean
     * @throws JSONException
     */
    public static boolean getBoolean(JSONObject obj, String name, boolean defaultValue)
            throws JSONException {
        if (obj != null && obj.has(name)) {
            Object v = obj.get(name);
            // Only a real boolean is accepted; the string "true" throws.
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
            throw new JSONException("value type is not boolean");
        }
        return defaultValue;
    }

    /**
     * 功能: 将JSONObject转成HashMap<br>
     *
     * @return HashMap<String, String>
     */
    public static HashMap<String, String> toMap(JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            // The capacity is the key count, so no rehash is needed while the map fills.
            HashMap<String, String> map = new HashMap<String, String>(json.length());
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text; nested objects and arrays become their
                // JSON text.
                String value = json.optString(key);
                map.put(key, value);
            }
            return map;
        }
        return null;
    }
    /**
     * 判断json里面是否包含某个key
     */
    public static boolean hasKeyInJSON(String key, JSONObject json){
        // json must be non-null.
        return json.has(key);
    }
}
