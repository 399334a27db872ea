// Stand-in for React Native's Promise: the JS side hands it in and gets the answer through it.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
