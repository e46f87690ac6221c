/*
 * Wraps one shared Gson instance to turn JSON text into objects, by class or by generic Type, and
 * objects back into JSON; parse failures come back as null instead of being thrown.
 */
package fox.core.util.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson helpers. Bad or empty input gives null, never an exception.
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T toJsonObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes a Type, so generic targets such as typed lists can be parsed.
     */
    public static <T> T toJsonObject(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(Object obj) {
        return gson.toJson(obj);
    }
}
