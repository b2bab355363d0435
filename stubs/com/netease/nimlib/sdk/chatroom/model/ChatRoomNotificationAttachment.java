// Stand-in for the NetEase IM SDK's ChatRoomNotificationAttachment: what a chatroom notification carries.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class ChatRoomNotificationAttachment extends NotificationAttachment {

    public ChatRoomNotificationAttachment(NotificationType type) {
        super(type);
    }
}
