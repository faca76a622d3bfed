/*
 * Wraps org.json calls so that bad input yields an empty object, an empty string or a printed
 * stack trace instead of an exception.
 */
package valtalin.unity.csharpchannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the messages that pass between C# and Java; none of them throws.
 */
public class JSONObjectUtil {

    /** Malformed or null text gives an empty object. */
    public static JSONObject fromString(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A missing key gives "". */
    public static String getString(JSONObject jo, String key) {
        return jo.optString(key, "");
    }

    public static void put(JSONObject jo, String key, Object value) {
        try {
            // JSONObject.put throws for a null key or a non-finite number; the entry is then left
            // out and only the trace is printed.
            jo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
