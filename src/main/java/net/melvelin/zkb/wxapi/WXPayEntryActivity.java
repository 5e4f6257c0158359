/*
 * Receives WeChat's payment reply. WeChat opens this activity, and the SDK decodes the intent and
 * calls onResp, which broadcasts the error code as text and closes the screen.
 */
package net.melvelin.zkb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.melvelin.zkb.R;
import net.melvelin.zkb.utils.ReceiverUtils;

/**
 * 微信支付结果页：微信回调到这里，支付结果码经 RECEIVER_WX_PAY 交给 onWxPayed（0 为成功）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        // An intent the SDK cannot handle leaves nothing to wait for, so the screen closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when WeChat reopens the already running activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; any other response type closes the screen without one.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ReceiverUtils.sendBroadcast(this, "RECEIVER_WX_PAY", "onWxPayed", String.valueOf(resp.errCode));
        }
        finish();
    }
}
