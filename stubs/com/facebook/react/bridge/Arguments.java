// Stand-in for React Native's Arguments: makes the maps and arrays that go to JavaScript; plain Java
// ones here, where React Native's own are JNI code built for Android devices.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
