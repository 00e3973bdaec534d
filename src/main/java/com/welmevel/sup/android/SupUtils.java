package com.welmevel.sup.android;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupUtils {

    /**
     * null gives "" instead of "null".
     */
    @NonNull
    public static String stringValueOf(Object object) {
        return object == null ? "" : String.valueOf(object);
    }

    /**
     * Maps the JSON object's keys to their values; nested objects stay JSONObjects.
     */
    public Map<String, Object> jsonStringToMap(String jsonString, boolean skipNulls) throws JSONException {
        return toMap(new JSONObject(jsonString), skipNulls, false);
    }

    /**
     * Custom issue fields are objects of objects, so nested objects become maps as well.
     */
    public Map<String, Object> customFieldsJsonStringToMap(String jsonString, boolean skipNulls) throws JSONException {
        return toMap(new JSONObject(jsonString), skipNulls, true);
    }

    private static Map<String, Object> toMap(JSONObject object, boolean skipNulls, boolean nested) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            if (skipNulls && value == JSONObject.NULL) {
                continue;
            }
            map.put(key, nested && value instanceof JSONObject ? toMap((JSONObject) value, skipNulls, true) : value);
        }
        return map;
    }
}
