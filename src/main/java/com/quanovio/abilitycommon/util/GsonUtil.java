/*
 * Wraps one preconfigured Gson instance for JSON serialization and parsing. Every method uses the
 * same settings: no HTML escaping, numbers in untyped values kept as written, and throwables
 * written as plain objects.
 */
package com.quanovio.abilitycommon.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson工具
 */
public class GsonUtil {

    /**
     * 数字按原样保留（避免 1 变成 1.0）；异常按 类名/消息/堆栈 输出（JDK17 无法反射 Throwable 私有字段）
     */
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .registerTypeHierarchyAdapter(Throwable.class, (JsonSerializer<Throwable>) (e, type, ctx) -> {
                // Each throwable becomes {"exception": class name, "message": message,
                // "stackTrace": frames as text}; its cause and suppressed exceptions are not
                // written.
                JsonObject json = new JsonObject();
                json.addProperty("exception", e.getClass().getName());
                json.addProperty("message", e.getMessage());
                JsonArray stackTrace = new JsonArray();
                for (StackTraceElement element : e.getStackTrace()) {
                    stackTrace.add(element.toString());
                }
                json.add("stackTrace", stackTrace);
                return json;
            })
            .create();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * json数组转List，例如 fromList(json, AbilityPO[].class)
     */
    public static <T> List<T> fromList(String json, Class<T[]> arrayClass) {
        // Arrays.asList gives a fixed-size list backed by the parsed array, so adding or removing
        // elements throws.
        return Arrays.asList(GSON.fromJson(json, arrayClass));
    }

    public static Map<String, Object> toObjectMap(String json) {
        // The TypeToken keeps the top-level key order, and nested values follow Gson's mapping for
        // untyped Object values.
        return GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
        }.getType());
    }

    /**
     * json对象转Map，非字符串的值转为其json文本
     */
    public static Map<String, String> toStringMap(String json) {
        // A top-level value that is not a JSON object fails here.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                // Primitives become their text; for example, 1 gives "1" and true gives "true".
                map.put(entry.getKey(), value.getAsString());
            } else {
                // Objects and arrays are kept as compact JSON text; for example, {"a":{"b":1}}
                // maps a to {"b":1}.
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
