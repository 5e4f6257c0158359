// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.model.IMMessage): a received message.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
    String getFromAccount();

    String getContent();
}
