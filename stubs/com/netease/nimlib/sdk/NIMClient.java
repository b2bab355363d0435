// Stand-in for the NetEase IM SDK's NIMClient: hands out its services, here all served by the
// in-memory ChatRoomServer.
package com.netease.nimlib.sdk;

public class NIMClient {

    /**
     * Only the chatroom services cast here; any other class throws, unlike the SDK.
     */
    public static <T> T getService(Class<T> service) {
        return service.cast(ChatRoomServer.get());
    }
}
