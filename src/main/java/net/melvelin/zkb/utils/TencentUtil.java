/*
 * Wraps WeChat's open SDK for sharing a web page and for app payment. Both public methods first
 * get a registered API object through getWXApi. When it is null, they stop after the toast that
 * getWXApi shows. Otherwise they fill a request and hand it to the WeChat app with sendReq, and
 * the results come back outside this class.
 */
package net.melvelin.zkb.utils;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.dialog.AppToast;

/**
 * 微信分享、支付
 */
public class TencentUtil {

    /**
     * 注册到微信，未安装或未注册时提示并返回 null
     */
    private static IWXAPI getWXApi(BaseActivity activity) {
        String appId = activity.getString(R.string.wx_app_id);
        // An empty app id skips creating the API, so the same toast covers both a missing id and a
        // missing app.
        IWXAPI api = TextUtils.isEmpty(appId) ? null : WXAPIFactory.createWXAPI(activity, appId, true);
        // Registration runs only after the install check passes, because || stops at the first
        // true condition.
        if (api == null || !api.isWXAppInstalled() || !api.registerApp(appId)) {
            AppToast.show(activity, "微信未安装或未注册", 0);
            return null;
        }
        return api;
    }

    /**
     * 分享网页
     *
     * @param scene 0 会话，1 朋友圈（即 SendMessageToWX.Req 的 WXSceneSession / WXSceneTimeline）
     */
    public static void WXShare(BaseActivity activity, int scene, String title, String desc, String url) {
        IWXAPI api = getWXApi(activity);
        if (api == null) return;
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond time serves as the transaction id that tells this request apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 微信支付，参数为服务端返回的 APP 支付参数
     */
    public static void WXPay(BaseActivity activity, Map<String, String> params) {
        IWXAPI api = getWXApi(activity);
        if (api == null) return;
        PayReq req = new PayReq();
        // Keys are the lower-case names the server sends. A missing key leaves that field null,
        // and the request is still sent.
        req.appId = params.get("appid");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.packageValue = params.get("package");
        req.nonceStr = params.get("noncestr");
        req.timeStamp = params.get("timestamp");
        req.sign = params.get("sign");
        api.sendReq(req);
    }
}
