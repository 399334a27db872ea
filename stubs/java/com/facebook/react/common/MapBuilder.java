// Stand-in for React Native's MapBuilder: maps of a few pairs, such as a view manager's commands.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds maps of three, five or six pairs only, while React Native's MapBuilder also has of()
 * forms with none, one, two and four pairs.
 */
public class MapBuilder {

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        return build(k1, v1, k2, v2, k3, v3);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        return build(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        return build(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6);
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> build(Object... keysAndValues) {
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}
