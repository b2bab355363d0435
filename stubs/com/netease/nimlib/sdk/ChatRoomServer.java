// Stand-in for the NetEase IM chatroom server, with the client side of the SDK's chatroom services:
// in memory, it keeps rooms with their messages and queues, the rooms this client is in, user
// profiles, and pushes messages and kicks to this client's observers. Requests settle at once.
// The public methods at the end are the server side that the app never calls, through which a test
// or the example acts as the other members.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.util.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatRoomServer implements ChatRoomService, ChatRoomServiceObserver {

    public static final int NOT_FOUND = 404;
    public static final int NOT_IN_ROOM = 13002;

    private static final ChatRoomServer INSTANCE = new ChatRoomServer();

    private static class Room {
        final List<ChatRoomMessage> messages = new ArrayList<>();
        final Map<String, String> queue = new LinkedHashMap<>();
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, NimUserInfo> users = new HashMap<>();
    private final Set<String> entered = new HashSet<>();
    private final Map<String, Integer> enterErrorCodes = new HashMap<>();
    private final List<Observer<List<ChatRoomMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<ChatRoomStatusChangeData>> statusObservers = new CopyOnWriteArrayList<>();

    public static ChatRoomServer get() {
        return INSTANCE;
    }

    /**
     * The callback runs within setCallback itself, on the caller's thread, and onException is
     * never called.
     */
    private static <T> InvocationFuture<T> succeeded(T result) {
        return callback -> callback.onSuccess(result);
    }

    private static <T> InvocationFuture<T> failed(int code) {
        return callback -> callback.onFailed(code);
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * The retry count is ignored, and entering fails only for a room that was never created.
     */
    @Override
    public synchronized InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        if (!rooms.containsKey(data.getRoomId())) {
            return failed(NOT_FOUND);
        }
        entered.add(data.getRoomId());
        enterErrorCodes.remove(data.getRoomId());
        return succeeded(new EnterChatRoomResultData(data.getRoomId()));
    }

    @Override
    public synchronized void exitChatRoom(String roomId) {
        entered.remove(roomId);
    }

    /**
     * The resend flag is ignored; a message is only checked for its room being entered.
     */
    @Override
    public synchronized InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        if (!entered.contains(message.getSessionId())) {
            return failed(NOT_IN_ROOM);
        }
        rooms.get(message.getSessionId()).messages.add(message);
        return succeeded(null);
    }

    @Override
    public synchronized int getEnterErrorCode(String roomId) {
        return enterErrorCodes.getOrDefault(roomId, 0);
    }

    @Override
    public synchronized InvocationFuture<List<Entry<String, String>>> fetchQueue(String roomId) {
        if (!rooms.containsKey(roomId)) {
            return failed(NOT_FOUND);
        }
        List<Entry<String, String>> entries = new ArrayList<>();
        rooms.get(roomId).queue.forEach((key, value) -> entries.add(new Entry<>(key, value)));
        return succeeded(entries);
    }

    @Override
    public synchronized InvocationFuture<Void> updateQueue(String roomId, String key, String value) {
        if (!rooms.containsKey(roomId)) {
            return failed(NOT_FOUND);
        }
        rooms.get(roomId).queue.put(key, value);
        return succeeded(null);
    }

    @Override
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        register(messageObservers, observer, register);
    }

    @Override
    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    public synchronized NimUserInfo getUser(String account) {
        return users.get(account);
    }

    // The server side.

    public synchronized void createRoom(String roomId) {
        rooms.put(roomId, new Room());
    }

    public synchronized void addUser(NimUserInfo user) {
        users.put(user.getAccount(), user);
    }

    public synchronized List<ChatRoomMessage> getMessages(String roomId) {
        return new ArrayList<>(rooms.get(roomId).messages);
    }

    /** Another member posts into a room; this client receives it when it is in that room. */
    public void post(ChatRoomMessage message) {
        synchronized (this) {
            rooms.get(message.getSessionId()).messages.add(message);
            if (!entered.contains(message.getSessionId())) {
                return;
            }
        }
        // Observers run on the thread that called post, while the SDK hands its events to them on
        // the main thread.
        for (Observer<List<ChatRoomMessage>> observer : messageObservers) {
            observer.onEvent(Collections.singletonList(message));
        }
    }

    /** Puts this client out of a room with the given error code. */
    public void kick(String roomId, int errorCode) {
        synchronized (this) {
            entered.remove(roomId);
            enterErrorCodes.put(roomId, errorCode);
        }
        // As with post, observers run on the calling thread, and the status is always UNLOGIN.
        for (Observer<ChatRoomStatusChangeData> observer : statusObservers) {
            observer.onEvent(new ChatRoomStatusChangeData(roomId, StatusCode.UNLOGIN));
        }
    }
}
