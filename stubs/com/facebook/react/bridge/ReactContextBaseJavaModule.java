// Stand-in for React Native's ReactContextBaseJavaModule: a native module over the app's context.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    /** Called by the host when the React instance is torn down, as on a reload. */
    public void onCatalystInstanceDestroy() {
    }

    /** Constants that JavaScript reads from the module; none unless a module gives them. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
