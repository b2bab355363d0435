/*
 * Runs the package's four modules once under Robolectric and prints each outcome. The modules are
 * taken from the package's list by position and cast, so they depend on the order that
 * createNativeModules returns them in. The chatroom steps must run in order: first the room on
 * ChatRoomServer, then the account, then enterChatroom, and only then the other member's message,
 * so that it comes back through the event emitter.
 */
package com.torderel.torderel;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.ChatRoomServer;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.torderel.torderel.nimcomponent.NIMChatroomModuleManager;
import com.torderel.torderel.onepress.AndroidToolsModule;
import com.torderel.torderel.onepress.OnePressModule;
import com.torderel.torderel.onepress.RNNativeModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Plays the React Native host: makes the context over an activity, takes the modules from the
 * package, calls a method of each and prints what comes back. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Builds a promise whose resolve and reject callbacks both print their first argument, tagged
     * with the method name, so every settled call shows up in the output.
     */
    private static Promise printing(String method) {
        return new PromiseImpl(args -> System.out.println(method + " resolved: " + args[0]),
                args -> System.out.println(method + " rejected: " + args[0]));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.setCurrentActivity(activity);
        context.setEventEmitter((name, data) -> System.out.println("event " + name + ": " + data));
        // Index 0 is AndroidToolsModule, 1 is OnePressModule, 2 is the chatroom module and 3 is
        // RNNativeModuleManager. If the package changes this order, the casts below fail with
        // ClassCastException.
        List<NativeModule> modules = new TorderelReactPackage().createNativeModules(context);

        System.out.println("AndroidTools.getConstants: " + ((AndroidToolsModule) modules.get(0)).getConstants());
        ((OnePressModule) modules.get(1)).getInstalledPkgList(
                args -> System.out.println("OnePressModule.getInstalledPkgList: " + args[0]));

        // The chatroom server's side: a room, and another member who talks in it.
        ChatRoomServer.get().createRoom("live-1");
        NimUIKit.setAccount("me");
        NIMChatroomModuleManager chatroom = (NIMChatroomModuleManager) modules.get(2);
        // The room must already exist, because the chatroom test shows an unknown room being
        // rejected with code "failed". Sending is also rejected until this call succeeds.
        chatroom.enterChatroom(JavaOnlyMap.of("roomId", "live-1"), printing("enterChatroom"));
        ChatRoomMessage hello = ChatRoomMessageBuilder.createChatRoomTextMessage("live-1", "hello from bob");
        hello.setFromAccount("bob");
        ChatRoomServer.get().post(hello);
        chatroom.sendChatroomMsg(JavaOnlyMap.of("text", "hi bob"), printing("sendChatroomMsg"));

        ((RNNativeModuleManager) modules.get(3)).loadPresents(null, printing("loadPresents"));
        // The IO scheduler is not replaced here as it is in HostTest, so any module work on it
        // finishes on another thread. The pause gives those callbacks time to print before the
        // test method returns.
        Thread.sleep(500);
    }
}
