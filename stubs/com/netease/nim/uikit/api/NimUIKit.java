// Stand-in for the NetEase IM UIKit's NimUIKit: the account this client is logged in with.
package com.netease.nim.uikit.api;

public class NimUIKit {

    private static String account;

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }
}
