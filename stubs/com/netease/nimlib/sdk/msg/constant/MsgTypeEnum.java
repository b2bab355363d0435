// Stand-in for the NetEase IM SDK's MsgTypeEnum: the kinds of message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * Only three kinds, whereas the SDK's MsgTypeEnum also has image, audio, video, file and more.
     */
    text, notification, custom
}
