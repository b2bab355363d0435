// Stand-in for the IM UIKit's CustomAttachment: the content of a custom chatroom message.
package com.netease.nim.uikit.common.util;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class CustomAttachment implements MsgAttachment {

    private final String content;

    public CustomAttachment(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
