// Stand-in for the NetEase IM SDK's RequestCallback: the outcome of a request to the server.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
