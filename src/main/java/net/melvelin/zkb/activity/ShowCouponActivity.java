/*
 * Shows a coupon draw as a QR code. Jump passes the draw as JSON in the DATA extra. onCreate
 * parses it back with GsonUtils and draws its drawId as a 400 by 400 bitmap into mImgQRCode.
 */
package net.melvelin.zkb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.scancode.QRCodeUtil;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.CouponDrawBean;

/**
 * 出示代金券二维码（内容为领取记录 drawId），供门店扫码核销
 */
public class ShowCouponActivity extends BaseActivity {

    public static void Jump(Context context, String drawJson) {
        Intent intent = new Intent(context, ShowCouponActivity.class);
        // The caller serialises the draw first; onCreate reads it back through
        // BaseActivity.getData.
        intent.putExtra("DATA", drawJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_coupon);

        CouponDrawBean draw = GsonUtils.fromJson(getData(), new TypeToken<CouponDrawBean>() {});
        ((ImageView) findViewById(R.id.mImgQRCode)).setImageBitmap(QRCodeUtil.createQrBitmap(draw.getDrawId(), 400, 400, null));
    }
}
