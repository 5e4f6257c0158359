// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.model.CustomNotification): a custom
// notification from another account.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {

    private String fromAccount;
    private String content;

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }
}
