package net.melvelin.coproject.component.webview;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.utils.jsaction.JsActionService;

public class NaWebChromeClient extends WebChromeClient {

    private Activity activity = null;

    public NaWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * 当发现 JS-Bridge
     *
     * @param message 传递值
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        new JsActionService(activity).action(message);
        return super.onJsPrompt(view, url, message, defaultValue, result);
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

}
