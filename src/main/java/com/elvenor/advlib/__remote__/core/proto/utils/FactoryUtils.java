/*
 * Builds a string map through chained append calls and returns that same map.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import java.util.HashMap;
import java.util.Map;

public class FactoryUtils {
    public static class MapFactory {
        private final Map<String, String> map = new HashMap<>();

        /**
         * Returns this so calls chain; a repeated key replaces its earlier value.
         */
        public MapFactory append(String key, String value) {
            map.put(key, value);
            return this;
        }

        /**
         * Returns the live map, not a copy, so later appends show up in it.
         */
        public Map<String, String> getMap() {
            return map;
        }
    }
}
