// Stand-in for React Native's Arguments: makes the maps that go to JS.
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Gives a JavaOnlyMap here; React Native's gives a WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
