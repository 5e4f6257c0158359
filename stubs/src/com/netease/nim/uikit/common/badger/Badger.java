// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.common.badger.Badger): the launcher icon
// badge, which no launcher here shows, so the count is only kept in memory.
package com.netease.nim.uikit.common.badger;

public class Badger {

    private static int count;

    public static void updateBadgerCount(int unreadCount) {
        count = unreadCount;
    }
}
