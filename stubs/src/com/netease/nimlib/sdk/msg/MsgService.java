// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.MsgService).
package com.netease.nimlib.sdk.msg;

public interface MsgService {
    int getTotalUnreadCount();
}
