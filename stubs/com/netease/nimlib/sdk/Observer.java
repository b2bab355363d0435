// Stand-in for the NetEase IM SDK's Observer: receives what the server pushes.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
