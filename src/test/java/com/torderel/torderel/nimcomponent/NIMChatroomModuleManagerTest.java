/*
 * Tests the chatroom module against ChatRoomServer, which each test drives directly to create
 * rooms, post as "bob", kick, read stored messages and add users. Each test runs as "me" in a
 * fresh room. Events arrive through HostTest's emitter, and results come back through Outcome.
 */
package com.torderel.torderel.nimcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.CustomAttachment;
import com.netease.nimlib.sdk.ChatRoomServer;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.torderel.torderel.HostTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NIMChatroomModuleManagerTest extends HostTest {

    private final ChatRoomServer server = ChatRoomServer.get();
    // The server outlives a test, so each test has rooms and users of its own.
    private final String room = "room" + System.nanoTime();
    private NIMChatroomModuleManager chatroom;

    /**
     * JUnit runs HostTest.startHost before this method, so the modules already exist when module()
     * is called.
     */
    @Before
    public void enterAsMe() {
        NimUIKit.setAccount("me");
        server.createRoom(room);
        chatroom = module(NIMChatroomModuleManager.class);
    }

    /**
     * Posts as "bob" so the message comes from another member. Text messages carry a string, while
     * notification and custom messages carry an attachment.
     */
    private void post(String roomId, MsgTypeEnum type, String text, MsgAttachment attachment) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, type, text, attachment);
        message.setFromAccount("bob");
        server.post(message);
    }

    @Test
    public void entersAndExitsRooms() {
        // An unknown room is rejected with code "failed".
        assertEquals("failed", call(chatroom::enterChatroom, "roomId", "nowhere").error.get("code"));
        assertNotNull(call(chatroom::enterChatroom, "roomId", room).value);
        post(room, MsgTypeEnum.text, "hello", null);
        assertNotNull(call(chatroom::exitChatroom, "roomId", room).value);
        post(room, MsgTypeEnum.text, "anyone?", null);
        // Only "hello" counts here, because the "anyone?" message posted after exitChatroom gives
        // no event.
        assertEquals(1, events.size());
    }

    @Test
    public void sendsTextAndExtOnceInARoom() {
        // Sending before entering any room is rejected.
        assertNotNull(call(chatroom::sendChatroomMsg, "text", "early").error);
        call(chatroom::enterChatroom, "roomId", room);
        assertNotNull(call(chatroom::sendChatroomMsg, "text", "hi").value);
        // The ext map becomes the message's remote extension, as checked below.
        assertNotNull(call(chatroom::sendChatroomMsgWithExt, "text", "gift", "ext", JavaOnlyMap.of("level", 3)).value);

        // The server keeps messages in the order they were sent. The rejected "early" message is
        // not stored, so "hi" is at index 0 and "gift" at index 1.
        List<ChatRoomMessage> held = server.getMessages(room);
        assertEquals("hi", held.get(0).getContent());
        assertEquals("gift", held.get(1).getContent());
        assertEquals(Map.of("level", 3), held.get(1).getRemoteExtension());
        // The sender is the account set through NimUIKit.setAccount.
        assertEquals("me", held.get(1).getFromAccount());
    }

    @Test
    public void forwardsTextsMemberChangesAndCustomMessagesOfTheCurrentRoom() {
        String otherRoom = room + "-other";
        server.createRoom(otherRoom);
        call(chatroom::enterChatroom, "roomId", otherRoom);
        // The second enter makes room the current room, so the message posted to otherRoom below
        // is not forwarded.
        call(chatroom::enterChatroom, "roomId", room);
        post(otherRoom, MsgTypeEnum.text, "elsewhere", null);
        post(room, MsgTypeEnum.text, "hello", null);
        post(room, MsgTypeEnum.notification, null, new ChatRoomNotificationAttachment(NotificationType.ChatRoomMemberIn));
        post(room, MsgTypeEnum.notification, null, new ChatRoomNotificationAttachment(NotificationType.ChatRoomInfoUpdated));
        post(room, MsgTypeEnum.notification, null, new ChatRoomNotificationAttachment(NotificationType.ChatRoomMemberExit));
        post(room, MsgTypeEnum.custom, null, new CustomAttachment("{\"gift\":7}"));

        // Six posts give four events, all under one event name. The "elsewhere" message and the
        // ChatRoomInfoUpdated notification are dropped.
        assertEquals(Arrays.asList("rn_chatroom_onmsg", "rn_chatroom_onmsg", "rn_chatroom_onmsg", "rn_chatroom_onmsg"), eventNames);
        JavaOnlyMap text = (JavaOnlyMap) events.get(0);
        assertEquals("hello", text.get("text"));
        assertEquals("bob", text.get("accId"));
        assertEquals(room, text.get("chatRoomId"));
        // A text message with no extension arrives with remoteExt "{}" and no type key.
        assertEquals("{}", text.get("remoteExt"));
        assertNull(text.get("type"));
        assertEquals("memberEnter", ((JavaOnlyMap) events.get(1)).get("type"));
        assertEquals("memberExit", ((JavaOnlyMap) events.get(2)).get("type"));
        // A custom message passes its attachment content through unchanged, with name and avatar
        // as empty strings.
        assertEquals(JavaOnlyMap.of("type", "custom", "accId", "bob", "content", "{\"gift\":7}", "name", "", "avatar", ""),
                events.get(3));
    }

    @Test
    public void aKickWithAListedCodeSetsState100() {
        call(chatroom::enterChatroom, "roomId", room);
        server.kick(room, 500);
        // A kick with code 500 emits nothing.
        assertEquals(0, events.size());
        call(chatroom::enterChatroom, "roomId", room);
        server.kick(room, 13003);
        // A kick with code 13003 emits exactly one rn_chatroom_state event with state 100.
        assertEquals(Arrays.asList(JavaOnlyMap.of("state", 100)), events);
        assertEquals("rn_chatroom_state", eventNames.get(0));
    }

    @Test
    public void fetchesProfilesFromTheCacheElseTheServer() {
        String alice = "alice" + room;
        // An empty accId is rejected, and so is an account the server does not know yet.
        assertNotNull(call(chatroom::fetchUserInfo, "accId", "").error);
        assertNotNull(call(chatroom::fetchUserInfo, "accId", alice).error);
        server.addUser(new NimUserInfo(alice, "Alice", "a.png", GenderEnum.FEMALE, "{}"));
        // GenderEnum.FEMALE comes out as 2, and both "custom" and "content" carry "{}".
        assertEquals(JavaOnlyMap.of("avatar", "a.png", "name", "Alice", "gender", 2, "custom", "{}", "content", "{}",
                "accId", alice), call(chatroom::fetchUserInfo, "accId", alice).value);

        server.addUser(new NimUserInfo(alice, "Alicia", "a.png", GenderEnum.FEMALE, "{}"));
        // The first successful fetch filled the cache, so the rename to "Alicia" is seen only
        // through fetchUserInfoNoCache.
        assertEquals("Alice", ((JavaOnlyMap) call(chatroom::fetchUserInfo, "accId", alice).value).get("name"));
        assertEquals("Alicia", ((JavaOnlyMap) call(chatroom::fetchUserInfoNoCache, "accId", alice).value).get("name"));
    }

    @Test
    public void keepsTheQueueInOrder() {
        // An empty roomId is rejected.
        assertNotNull(call(chatroom::fetchChatroomQueue, "roomId", "").error);
        call(chatroom::updateChatroomQueue, "roomId", room, "key", "seat2", "value", "bob");
        call(chatroom::updateChatroomQueue, "roomId", room, "key", "seat1", "value", "me");
        JavaOnlyArray queue = (JavaOnlyArray) call(chatroom::fetchChatroomQueue, "roomId", room).value;
        // The queue keeps insertion order (seat2 before seat1) and does not sort by key. Each item
        // is a one-key map.
        assertEquals(Arrays.asList(JavaOnlyMap.of("seat2", "bob"), JavaOnlyMap.of("seat1", "me")), queue);
    }
}
