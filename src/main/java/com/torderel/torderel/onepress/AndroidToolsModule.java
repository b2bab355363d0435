package com.torderel.torderel.onepress;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.meituan.android.walle.WalleChannelReader;
import com.torderel.torderel.BuildConfig;
import com.torderel.torderel.service.LiveForegroundService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Exposes build constants, the install channel, and start and stop of the live foreground service
 * to JavaScript under the name "AndroidTools".
 */
public class AndroidToolsModule extends ReactContextBaseJavaModule {

    public AndroidToolsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AndroidTools";
    }

    public String getChannel() {
        // Falls back to "guanwang" when the package carries no channel.
        return WalleChannelReader.getChannel(this.getReactApplicationContext(), "guanwang");
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        // Reflection to expose BuildConfig constants
        // Every declared BuildConfig field becomes a constant under its own field name; a field
        // that can't be read is logged and left out instead of failing the whole map.
        for (Field field: BuildConfig.class.getDeclaredFields()) {
            try {
                constants.put(field.getName(), field.get(null));
            } catch (IllegalAccessException e) {
                Log.d("AndroidTools", "Could not access BuildConfig field " + field.getName());
            }
        }

        // Put after the reflection loop, so the channel always overwrites any FLAVOR that
        // BuildConfig declared.
        constants.put("FLAVOR", getChannel());
        return constants;
    }

    /**
     * 互动直播，返回到前台的服务开启
     */
    @ReactMethod
    public void startLiveService() {
        // As in stopLiveService, there is nothing to start from while no activity is current.
        if (getCurrentActivity() != null) {
            Intent liveIntent = new Intent(getCurrentActivity(), LiveForegroundService.class);

            // From Android O on, a background-launched service has to be started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getCurrentActivity().startForegroundService(liveIntent);
            } else {
                // Pre-O behavior.
                getCurrentActivity().startService(liveIntent);
            }
        }
    }


    /**
     * 互动直播，返回到前台的服务关闭
     */
    @ReactMethod
    public void stopLiveService() {
        // JavaScript can call this after the activity is gone; with no activity there is nothing
        // to stop from.
        if (getCurrentActivity() != null){
            Intent liveIntent = new Intent(getCurrentActivity(), LiveForegroundService.class);
            getCurrentActivity().stopService(liveIntent);
        }
    }
}
