// Stand-in for React Native's ReactApplicationContext: the app's context as modules see it, with the
// host's calls that set the current activity, attach the JavaScript side's event emitter and hand on
// an activity result.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {

    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;
    private RCTDeviceEventEmitter eventEmitter;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The JavaScript side is running once its event emitter is attached. */
    public void setEventEmitter(RCTDeviceEventEmitter emitter) {
        eventEmitter = emitter;
    }

    public boolean hasActiveCatalystInstance() {
        return eventEmitter != null;
    }

    /**
     * Casts the attached emitter, null before attach; React Native instead proxies any JavaScript
     * module interface.
     */
    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(eventEmitter);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
