// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum): the
// profile fields of an IM user that the app updates.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name,
    AVATAR
}
