// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.mixpush.MixPushConfig): the vendor push
// settings given to init.
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
}
