// Stand-in for React Native's JavaOnlyMap: a map-backed ReadableMap and WritableMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Unlike React Native's, which wraps a backing map, this is itself a HashMap, with string, int,
 * boolean and map access only.
 */
public class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {

    /** A map of alternating keys and values, as JavaScript would pass it. */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(this);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
