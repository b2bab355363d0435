// Stand-in for React Native's WritableArray: an array that a module hands to JavaScript.
package com.facebook.react.bridge;

public interface WritableArray {
    void pushString(String value);

    void pushMap(ReadableMap map);
}
