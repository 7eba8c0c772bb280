/*
 * Fluent builder for JSON request bodies. put chains key-value pairs into a HashMap, so a repeated
 * key keeps its last value. getJson serialises the map with Gson in hash order, not insertion
 * order.
 */
package com.talvavik.stroboscopiccard.lib.http;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PostBodyUtil {
    private static final String TAG = PostBodyUtil.class.getSimpleName();

    public static Body getBodyEntity() {
        return new Body();
    }

    public static class Body {
        private Map<String, Object> mMap = new HashMap<>();

        public Body put(String key, Object obj) {
            mMap.put(key, obj);
            return this;
        }

        public String getJson() {
            return new Gson().toJson(mMap);
        }
    }
}
