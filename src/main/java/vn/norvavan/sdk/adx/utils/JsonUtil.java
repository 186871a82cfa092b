package vn.norvavan.sdk.adx.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-tolerant JSON getters: a missing object reads as null, a missing string as null, a missing
 * array as an empty array, a missing number or flag as 0 or false.
 */
public class JsonUtil {
    public static String getJSONString(JSONObject json, String key) {
        return json != null && !json.isNull(key) ? json.optString(key) : null;
    }

    public static int getJSONInt(JSONObject json, String key) {
        return json != null ? json.optInt(key) : 0;
    }

    public static boolean getJSONBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray array = json != null ? json.optJSONArray(key) : null;
        return array != null ? array : new JSONArray();
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json != null ? json.optJSONObject(key) : null;
    }

    public static JSONObject getJSONObjectFromArray(JSONArray array, int index) {
        return array != null ? array.optJSONObject(index) : null;
    }

    /**
     * Only a string element counts; an object element reads as null.
     */
    public static String getStringFromArray(JSONArray array, int index) {
        Object value = array != null ? array.opt(index) : null;
        return value instanceof String ? (String) value : null;
    }

    public static List<String> getStringArrayList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.isNull(i)) list.add(array.optString(i));
        }
        return list;
    }
}
