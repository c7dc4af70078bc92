/*
 * Null-tolerant lookups on org.json values: a null container gives null instead of throwing, and
 * absent or wrongly typed entries also give null through the opt methods.
 */
package com.drarodor.cloud2.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 传入 null 时返回 null
 */
public class JsonUtils {
    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String getString(JSONObject json, String key) {
        // The null fallback makes an absent key return null rather than an empty string.
        return json == null ? null : json.optString(key, null);
    }
}
