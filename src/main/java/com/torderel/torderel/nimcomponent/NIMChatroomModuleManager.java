/*
 * Bridges a React Native JavaScript side to the NIM chatroom SDK: promise-based methods enter and
 * leave a room, send text messages, read and update the room queue and look up user profiles,
 * while two SDK observers push events back to JavaScript. The constructor registers both observers
 * and onCatalystInstanceDestroy unregisters them, so they live as long as the module instance. The
 * roomId field is the shared state: a successful enter sets it, exit clears it, the send methods
 * reject while it is empty, and the message observer skips anything from another session. Every
 * event leaves through sendEvent, which drops it when no JS instance is active.
 */
package com.torderel.torderel.nimcomponent;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.CustomAttachment;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.util.Entry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import timber.log.Timber;

public class NIMChatroomModuleManager extends ReactContextBaseJavaModule {

    /**
     * Watches the chatroom connection status. Only an UNLOGIN status leads to asking the SDK for
     * the enter error code of the stored roomId, and only the codes listed below produce a JS
     * event.
     */
    Observer<ChatRoomStatusChangeData> onlineStatus = new Observer<ChatRoomStatusChangeData>() {
        @Override
        public void onEvent(ChatRoomStatusChangeData chatRoomStatusChangeData) {
            if (chatRoomStatusChangeData.status == StatusCode.UNLOGIN) {
                //错误码
                int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId);
                Timber.tag("ChatroomModule").d("onlinestatus errorCode:" + errorCode);
                // 遇到这些错误码时通知RN端
                if (errorCode == 13001 || errorCode == 13002 || errorCode == 13003 || errorCode == 403 || errorCode == 404 || errorCode == 414) {
                    WritableMap params = Arguments.createMap();
                    params.putInt("state", 100);
                    sendEvent("rn_chatroom_state", params);
                }
            }
        }
    };

    /**
     * Receives batches of incoming chatroom messages and routes each one by type: notifications
     * become memberEnter or memberExit events, custom messages are forwarded with their attachment
     * content, and everything else goes through addChatroomMsg with no type key.
     */
    Observer<List<ChatRoomMessage>> incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            if (messages.size() > 0) {
                for (ChatRoomMessage msg : messages) {
                    // Filtering is per message, so a batch that mixes rooms still delivers the
                    // ones matching the room stored by a successful enter.
                    if (!msg.getSessionId().equals(roomId)) {
                        //不是当前的聊天室
                        continue;
                    }
                    if (msg.getMsgType() == MsgTypeEnum.notification) {
                        // Only member-in and member-out notifications set a type; every other
                        // notification type leaves it empty and is dropped by the isEmpty check
                        // below.
                        NotificationAttachment attachment = (ChatRoomNotificationAttachment) msg.getAttachment();
                        String type = "";
                        if (attachment.getType() == NotificationType.ChatRoomMemberIn) {
                            type = "memberEnter";
                        } else if (attachment.getType() == NotificationType.ChatRoomMemberExit) {
                            type = "memberExit";
                        }
                        if (!TextUtils.isEmpty(type)) {
                            addChatroomMsg(msg, type);
                        }
                    } else if (msg.getMsgType() == MsgTypeEnum.custom) {
                        // Custom messages bypass addChatroomMsg: the map holds type "custom", the
                        // sender, the attachment content and blank name and avatar, but no text,
                        // chatRoomId or remoteExt keys, so JS must handle this shape separately on
                        // the same event name.
                        CustomAttachment customAttachment = (CustomAttachment) msg.getAttachment();
                        String content = customAttachment.getContent();
                        WritableMap map = Arguments.createMap();
                        map.putString("type", "custom");
                        map.putString("accId", msg.getFromAccount());
                        map.putString("content", content);
                        map.putString("name", "");
                        map.putString("avatar", "");
                        sendEvent("rn_chatroom_onmsg", map);
                    } else {
                        // Ordinary messages go out with no "type" key at all, which is how JS
                        // tells them apart from member notifications.
                        addChatroomMsg(msg, "");
                    }
                }
            }
        }
    };


    /**
     * Builds the payload shared by member notifications and ordinary messages. name, avatar,
     * custom and content are always blank placeholders, so profile data has to come from
     * fetchUserInfo; the type key is written only when non-empty.
     */
    private void addChatroomMsg(ChatRoomMessage msg, String type) {
        WritableMap map = Arguments.createMap();
        map.putString("accId", msg.getFromAccount());
        if (!TextUtils.isEmpty(type)) {
            map.putString("type", type);
        }
        map.putString("text", msg.getContent());
        map.putString("name", "");
        map.putString("avatar", "");
        map.putString("custom", "");
        map.putString("content", "");
        map.putString("chatRoomId", msg.getSessionId());
        // A missing remote extension is replaced by an empty map so remoteExt is always a JSON
        // object, "{}" rather than Gson's "null"; an extension {"level":3} is sent as the string
        // {"level":3}.
        Map<String, Object> exts = msg.getRemoteExtension();
        if (exts == null) {
            exts = new HashMap<>();
        }
        String extstr = new Gson().toJson(exts);
        map.putString("remoteExt", extstr);
        sendEvent("rn_chatroom_onmsg", map);
    }

    /**
     * Id of the entered room: set in chatroomLogin's success callback, cleared by exitChatroom,
     * read by both observers and both send methods.
     */
    private String roomId = "";


    /**
     * Emits through the JS DeviceEventEmitter under eventName; when no active Catalyst instance
     * exists, for example during teardown, the event is discarded rather than queued.
     */
    public void sendEvent(String eventName, WritableMap map) {
        if (getReactApplicationContext().hasActiveCatalystInstance()) {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, map);
        }
    }

    /**
     * Observers are registered as soon as the module is created, so messages and status changes
     * can arrive before any room is entered.
     */
    public NIMChatroomModuleManager(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        //订阅聊天室消息
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, true);
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, true);

    }

    /**
     * Passing false unregisters the exact observer instances registered in the constructor, which
     * is why they are held in fields rather than created per call.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        // A reload creates a new module, so this one's observers are removed with it.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, false);
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, false);
    }

    @ReactMethod
    public void enterChatroom(ReadableMap param, Promise promise) {
        // This local shadows the field; the stored roomId changes only when the SDK reports
        // success, using the id from the enter result.
        String roomId = param.getString("roomId");
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        chatroomLogin(data, promise);
    }


    /**
     * Settles the promise exactly once per outcome: success stores the room id and resolves an
     * empty map, onFailed rejects with "failed" and a message such as "code=13002", and an
     * exception rejects with "exception". It is public but not a ReactMethod, so JS reaches it
     * only through enterChatroom.
     */
    public void chatroomLogin(EnterChatRoomData data, Promise promise) {
        NIMClient.getService(ChatRoomService.class)
                .enterChatRoomEx(data, 5).setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
                roomId = enterChatRoomResultData.getRoomId();
                WritableMap map = Arguments.createMap();
                promise.resolve(map);
            }

            @Override
            public void onFailed(int i) {
                promise.reject("failed", "code=" + i);
            }

            @Override
            public void onException(Throwable throwable) {
                promise.reject("exception", "message=" + throwable.getMessage());
            }
        });
    }

    @ReactMethod
    public void exitChatroom(ReadableMap param, Promise promise) {
        // Exit uses the id passed from JS, and the promise resolves right away without waiting for
        // any server result; the stored roomId is cleared either way, so later send calls reject
        // until another enter succeeds.
        String roomid = param.getString("roomId");
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomid);
        // 清空
        roomId = "";
        WritableMap map = Arguments.createMap();
        promise.resolve(map);
    }

    @ReactMethod
    public void sendChatroomMsg(ReadableMap param, Promise promise) {
        // Sending needs a successfully entered room; the message goes to the stored roomId, and
        // any roomId in param is not read.
        if (TextUtils.isEmpty(roomId)) {
            promise.reject("failed", "roomId is null or empty");
            return;
        }
        String text = param.getString("text");
        //构造聊天室文本消息，参数roomId为聊天室ID。
        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);

        NIMClient.getService(ChatRoomService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The promise resolves with an empty map before the sender is set on the
                        // local message object, so the result never carries the sender.
                        promise.resolve(Arguments.createMap());
                        //发送成功后把发送者设置成自己
                        message.setFromAccount(NimUIKit.getAccount());
                    }

                    @Override
                    public void onFailed(int code) {
                        // Rejects with the numeric failure code as the promise code string, for
                        // example 414 becomes "414", unlike the "failed" code used by
                        // chatroomLogin.
                        promise.reject("" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        promise.reject("exception", "message:" + exception.getMessage());
                    }
                });
    }

    @ReactMethod
    public void sendChatroomMsgWithExt(ReadableMap param, Promise promise) {
        // Same flow as sendChatroomMsg, plus the JS "ext" map attached as the remote extension;
        // without ext an empty map is set, so receivers going through addChatroomMsg see remoteExt
        // "{}" in both cases.
        if (TextUtils.isEmpty(roomId)) {
            promise.reject("failed", "roomId is null or empty");
            return;
        }
        String text = param.getString("text");
        //构造聊天室文本消息，参数roomId为聊天室ID。
        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, text);
        if (param.getMap("ext") != null) {
            //设置消息的扩展字段
            message.setRemoteExtension(param.getMap("ext").toHashMap());
        } else {
            message.setRemoteExtension(new HashMap<>());
        }
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        promise.resolve(Arguments.createMap());
                        //发送成功后把发送者设置成自己
                        message.setFromAccount(NimUIKit.getAccount());
                    }

                    @Override
                    public void onFailed(int code) {
                        promise.reject("" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        promise.reject("exception", "message:" + exception.getMessage());
                    }
                });
    }

    @Nonnull
    @Override
    public String getName() {
        return "NIMChatroomModuleManager";
    }


    /**
     * Converts a profile into the JS user shape: gender becomes the enum's integer value and
     * content is the literal "{}", unlike the blank strings in message events.
     */
    public WritableMap convertUserInfo(NimUserInfo userInfo) {
        WritableMap map = Arguments.createMap();
        map.putString("avatar", userInfo.getAvatar());
        map.putString("name", userInfo.getName());
        map.putInt("gender", userInfo.getGenderEnum().getValue());
        map.putString("custom", userInfo.getExtension());
        map.putString("content", "{}");
        map.putString("accId", userInfo.getAccount());
        return map;
    }


    @ReactMethod
    public void fetchUserInfo(ReadableMap param, Promise promise) {
        final String accId = param.getString("accId");
        if (TextUtils.isEmpty(accId)) {
            promise.reject("failed", "accId is null or empty");
            return;
        }

        // Cache first: a cached profile resolves immediately; otherwise one remote fetch is made,
        // and a null user, a failure code or an exception all reject with the same "error" and
        // "fetch user error" pair, so JS cannot tell them apart.
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(accId);
        if (userInfo != null) {
            promise.resolve(convertUserInfo(userInfo));
        } else {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(accId, new RequestCallback<NimUserInfo>() {
                @Override
                public void onSuccess(NimUserInfo user) {
                    if (user != null)
                        promise.resolve(convertUserInfo(user));
                    else
                        promise.reject("error", "fetch user error");
                }

                @Override
                public void onFailed(int code) {
                    promise.reject("error", "fetch user error");
                }

                @Override
                public void onException(Throwable exception) {
                    promise.reject("error", "fetch user error");
                }
            });
        }

    }


    @ReactMethod
    public void fetchUserInfoNoCache(ReadableMap param, Promise promise) {
        final String accId = param.getString("accId");
        // Goes straight to the remote fetch without consulting the cache, with the same rejection
        // handling as fetchUserInfo.
        NimUserInfoCache.getInstance().getUserInfoFromRemote(accId, new RequestCallback<NimUserInfo>() {
            @Override
            public void onSuccess(NimUserInfo user) {
                if (user != null) {
                    promise.resolve(convertUserInfo(user));
                } else {
                    promise.reject("error", "fetch user error");
                }
            }

            @Override
            public void onFailed(int i) {
                promise.reject("error", "fetch user error");
            }

            @Override
            public void onException(Throwable throwable) {
                promise.reject("error", "fetch user error");
            }
        });
    }

    /**
     * 聊天室的队列
     */
    @ReactMethod
    public void fetchChatroomQueue(ReadableMap param, Promise promise) {
        // An empty or missing roomId rejects before any SDK call; the stored roomId is not
        // consulted, so the queue of any room can be read.
        String roomid = param.getString("roomId");
        if (TextUtils.isEmpty(roomid)) {
            promise.reject("room id is empty or null");
            return;
        }
        NIMClient.getService(ChatRoomService.class)
                .fetchQueue(roomid).setCallback(new RequestCallback<List<Entry<String, String>>>() {
            @Override
            public void onSuccess(List<Entry<String, String>> entries) {
                // Each entry becomes its own single-key map in list order, so entries seat1→"a"
                // and seat2→"b" resolve as [{"seat1":"a"},{"seat2":"b"}]; a null or empty result
                // resolves an empty array.
                WritableArray list = Arguments.createArray();
                if (entries != null && entries.size() > 0) {
                    for (int i = 0; i < entries.size(); i++) {
                        Entry<String, String> entry = entries.get(i);
                        WritableMap map = Arguments.createMap();
                        map.putString(entry.key, entry.value);
                        list.pushMap(map);
                    }
                }
                promise.resolve(list);
            }

            @Override
            public void onFailed(int i) {
                // Failures reject with the numeric code as a string, while exceptions pass the
                // throwable itself to reject.
                promise.reject("" + i);
            }

            @Override
            public void onException(Throwable throwable) {
                promise.reject(throwable);
            }
        });
    }

    @ReactMethod
    public void updateChatroomQueue(ReadableMap param, Promise promise) {
        // Only a null param is rejected; roomId, key and value go to updateQueue as read, and
        // success resolves an empty map.
        if (param == null) {
            promise.reject("param is null");
            return;
        }

        String roomid = param.getString("roomId");
        String key = param.getString("key");
        String value = param.getString("value");

        NIMClient.getService(ChatRoomService.class).updateQueue(roomid, key, value)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        promise.resolve(Arguments.createMap());
                    }

                    @Override
                    public void onFailed(int i) {
                        promise.reject("" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        promise.reject(throwable);
                    }
                });
    }

}
