// Stand-in for the NetEase IM SDK's NotificationType: the kinds of chatroom notification.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    /**
     * Only three kinds, whereas the SDK's NotificationType has many more, including team
     * notifications.
     */
    ChatRoomMemberIn, ChatRoomMemberExit, ChatRoomInfoUpdated
}
