/*
 * Wraps one shared Gson instance behind a static factory. It turns JSON text into objects and
 * flattens a JSON object into string form fields.
 */
package com.torlario.mobile.http.utils.gsonparse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson 解析工具：JSON 转对象，JSON 对象转表单字段
 */
public class ParseUtil {

    private static final ParserFactory FACTORY = new ParserFactory();

    public static ParserFactory getParserFactory() {
        return FACTORY;
    }

    public static class ParserFactory {

        private final Gson gson = new Gson();

        /**
         * @return 解析结果；内容为空或格式错误时返回 null
         */
        public Object getObject(String json, Type type) {
            // Exceptions from Gson, such as malformed JSON or a type mismatch, are caught and
            // turned into null.
            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }

        public Object getObject(String json, Class<?> clazz) {
            return getObject(json, (Type) clazz);
        }

        /**
         * 把 JSON 对象的每个字段转成表单字段：字符串取原值，其他取 JSON 文本
         */
        public Map<String, String> getStringMap(String json) {
            Map<String, String> map = new HashMap<>();
            // Throws if the text is not a JSON object, since this call is outside any try.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                JsonElement value = entry.getValue();
                // Example: {"a":"x","b":1,"c":[1,2],"d":null} gives a=x, b=1 and c=[1,2], and no
                // entry for d.
                if (value.isJsonPrimitive()) {
                    map.put(entry.getKey(), value.getAsString());
                } else if (!value.isJsonNull()) {
                    map.put(entry.getKey(), value.toString());
                }
            }
            return map;
        }
    }
}
