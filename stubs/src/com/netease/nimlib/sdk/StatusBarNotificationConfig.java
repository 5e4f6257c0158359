// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.StatusBarNotificationConfig): how IM
// notifications would show in the status bar.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public int notificationSmallIconId;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean showBadge;
    public boolean hideContent;
    public boolean notificationFolded;
    public boolean titleOnlyShowAppName;
    public String notificationSound;
}
