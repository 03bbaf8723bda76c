/*
 * Holds shared values in a single lazily created, string-keyed map reached through getInstance.
 * JsBridgeBase reads its isEngineReady flag through getBoolean.
 */
package com.jalveren.sdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataStore {
    private static DataStore instance = null;
    private static String logTag = DataStore.class.getSimpleName();

    private Map<String, Object> values = new HashMap<String, Object>();

    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /**
     * Empty or null keys and null values are logged and ignored, so the map never holds null, and
     * a null from get means the key is absent.
     */
    public void put(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            Log.e(logTag, String.format("invalid key or value: key=%s, value=%s", key, value));
            return;
        }

        values.put(key, value);
    }

    public Object get(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(logTag, String.format("invalid key: key=%s", key));
            return null;
        } else {
            return values.get(key);
        }
    }

    public void setFlag(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(logTag, String.format("invalid key: key=%s", key));
        } else {
            values.put(key, true);
        }
    }

    /**
     * Only a stored Boolean counts; a missing key, an empty key or a value such as the String
     * "true" all give false.
     */
    public boolean getBoolean(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(logTag, String.format("invalid key: key=%s", key));
            return false;
        } else {
            boolean result = false;
            if (values.get(key) != null && values.get(key) instanceof Boolean) {
                result = (Boolean) values.get(key);
            }
            return result;
        }
    }
}
