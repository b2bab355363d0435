// Stand-in for the NetEase IM UIKit's NimUserInfoCache: profiles fetched from the server, kept.
package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.ChatRoomServer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NimUserInfoCache {

    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();

    private final Map<String, NimUserInfo> cache = new ConcurrentHashMap<>();

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    public NimUserInfo getUserInfo(String account) {
        return cache.get(account);
    }

    /**
     * Answers at once from the in-memory ChatRoomServer, where the real cache waits on a network
     * request.
     */
    public void getUserInfoFromRemote(String account, RequestCallback<NimUserInfo> callback) {
        NimUserInfo user = ChatRoomServer.get().getUser(account);
        if (user == null) {
            callback.onFailed(ChatRoomServer.NOT_FOUND);
            return;
        }
        cache.put(account, user);
        callback.onSuccess(user);
    }
}
