// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.UserService).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.Map;

public interface UserService {
    void updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
