/*
 * Chrome client that turns JavaScript prompt() calls into native actions. When the prompting page
 * shares scheme, host and port with the first URL on the NaWebView's stack, the message goes to
 * JsActionService and the prompt is confirmed. Other pages get the default prompt handling, and
 * load progress is logged.
 */
package net.melvelin.coproject.component.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Stack;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.utils.jsaction.JsActionService;

public class NaWebChromeClient extends WebChromeClient {

    private Activity activity = null;

    public NaWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * 当发现 JS-Bridge（只认与 App 打开的页面同源的页面，其它页面的 prompt 照常处理）
     *
     * @param message 传递值
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The cast requires view to be a NaWebView, otherwise it throws ClassCastException.
        // firstElement is the oldest URL pushed, not the page currently shown.
        Stack<String> opened = ((NaWebView) view).getUrlStack();
        if (opened.isEmpty() || !origin(url).equals(origin(opened.firstElement()))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        new JsActionService(activity).action(message);
        result.confirm();
        return true;
    }

    /**
     * @param view        当前加载的 webview
     * @param newProgress 加载的进度
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        L.i("【 ======== 加载进度 ========】" + newProgress + ", For: " + view.getUrl());

        if (newProgress >= 90) {
            L.i("BaseActivity 页面加载完毕:  " + view.getUrl());
        }
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

}
