// Stand-in for the NetEase IM SDK's StatusCode: a client's online state in a chatroom.
package com.netease.nimlib.sdk;

/**
 * Only UNLOGIN exists here; the SDK's enum has more states.
 */
public enum StatusCode {
    UNLOGIN
}
