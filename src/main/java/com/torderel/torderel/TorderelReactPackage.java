/*
 * Creates the four native modules over one shared context and returns them as a fixed-size list.
 */
package com.torderel.torderel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.torderel.torderel.nimcomponent.NIMChatroomModuleManager;
import com.torderel.torderel.onepress.AndroidToolsModule;
import com.torderel.torderel.onepress.OnePressModule;
import com.torderel.torderel.onepress.RNNativeModuleManager;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the app's four native modules to the React Native host.
 */
public class TorderelReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order matters to callers that index the list, such as Example. HostTest looks
        // modules up by type, so it does not depend on the order.
        return Arrays.asList(
                new AndroidToolsModule(reactContext),
                new OnePressModule(reactContext),
                new NIMChatroomModuleManager(reactContext),
                new RNNativeModuleManager(reactContext));
    }
}
