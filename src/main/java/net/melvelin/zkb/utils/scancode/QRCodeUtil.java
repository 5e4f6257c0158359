/*
 * Snapshots the activity's web view into a bitmap and decodes a QR code from it with the shared
 * scanner. It passes the decoded text to the page's callback, or shows a toast when no code is
 * found.
 */
package net.melvelin.zkb.utils.scancode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.zkb.utils.jsaction.JsActionBean;

/**
 * 识别页面中的二维码
 */
public class QRCodeUtil {

    /**
     * 识别当前页面上显示的二维码，结果回调给页面的 bean.Callback
     */
    public static void scanQRCode(BaseActivity activity, JsActionBean bean) {
        View view = activity.getWebview();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String result = net.melvelin.coproject.utils.scancode.QRCodeUtil.extractQRBitmap(activity, bitmap);
        // A null result means no code was found. With no body web view component, the decoded text
        // is dropped without a message.
        if (result == null) {
            AppToast.show(activity, "未识别到二维码", 0);
        } else if (activity.bodyWebViewComponent != null) {
            activity.bodyWebViewComponent.callback(activity.bodyWebView, bean.getCallback(), result);
        }
    }
}
