// Stand-in for React Native's ReadableMap: an object that JS hands in.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);
}
