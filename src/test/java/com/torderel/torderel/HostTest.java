package com.torderel.torderel;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Does the React Native host's part: the context over an activity, the JavaScript side's event
 * emitter, and the modules that the package creates. Work on the IO scheduler runs at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected HostActivity activity;
    protected ReactApplicationContext context;
    protected List<NativeModule> modules;
    /**
     * eventNames and events grow in step: entry i of each is one emitted event.
     */
    protected final List<String> eventNames = new ArrayList<>();
    protected final List<Object> events = new ArrayList<>();

    /** The app's activity, noting the request code of the last activity it was asked to finish. */
    public static class HostActivity extends Activity {
        /**
         * -1 until finishActivity is called; calls are recorded, not carried out.
         */
        public int finishedRequestCode = -1;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequestCode = requestCode;
        }
    }

    /** What a promise settled with: the value, or the rejection's {code, message}. */
    public static class Outcome {
        public Object value;
        public JavaOnlyMap error;

        public Promise promise() {
            // Only the first argument is kept; a rejection's argument is taken to be a map.
            return new PromiseImpl(args -> value = args[0], args -> error = (JavaOnlyMap) args[0]);
        }
    }

    @Before
    public void startHost() {
        // Set before any module asks for Schedulers.io(), so service work finishes inside
        // startCommand.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        context = new ReactApplicationContext(activity.getApplication());
        context.setCurrentActivity(activity);
        context.setEventEmitter((name, data) -> {
            eventNames.add(name);
            events.add(data);
        });
        modules = new TorderelReactPackage().createNativeModules(context);
    }

    @After
    public void stopHost() {
        // Removes the scheduler override so it does not carry into other tests.
        RxJavaPlugins.reset();
    }

    /** Calls a module method as JavaScript does, with a map of these keys and values. */
    protected Outcome call(BiConsumer<ReadableMap, Promise> method, Object... keysAndValues) {
        Outcome outcome = new Outcome();
        // keysAndValues alternate key and value; ("roomId", "r1") gives {roomId: "r1"}.
        method.accept(JavaOnlyMap.of(keysAndValues), outcome.promise());
        return outcome;
    }

    /**
     * Looks modules up by type, so tests do not depend on the package's order.
     */
    protected <T extends NativeModule> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        // Fails the test when the package lacks the module.
        throw new AssertionError(type + " is not in the package");
    }
}
