/*
 * Renders a view into a bitmap, writes it as a PNG under the app's SD card directory, and passes
 * the file path to the page's JS callback when a body web view component exists.
 */
package net.melvelin.zkb.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import net.melvelin.baselibrary.utils.ResourceUtils;
import net.melvelin.zkb.activity.base.BaseActivity;

/**
 * 截图工具
 */
public class ScreenUtil {

    /**
     * 把 view 保存为 PNG，并把文件路径回调给页面的 jsCallback
     */
    public static void saveViewAsImage(BaseActivity activity, View view, String jsCallback) throws IOException {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Naming the file by the current millisecond keeps successive saves apart.
        String filePath = ResourceUtils.getSDCardFileDirectory(activity) + "/" + System.currentTimeMillis() + ".png";
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even if compression throws; that exception,
            // like any IOException, reaches the caller before the callback runs.
            out.close();
        }
        if (activity.bodyWebViewComponent != null) {
            activity.bodyWebViewComponent.callback(activity.bodyWebView, jsCallback, filePath);
        }
    }
}
