// Stand-in for the NetEase IM SDK's InvocationFuture: a request whose callback is set afterwards.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
