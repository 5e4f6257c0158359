/*
 * Passes a WebView's navigation, start and error events to the hosting BaseActivity. Every link
 * navigation is sent to webview.loadUrl, so an NaWebView records it on its page stack. Page starts
 * and load errors reach the activity only while it exists and is not finishing. Host lookup errors
 * are logged but not passed on. Any TLS error cancels the request.
 */
package net.melvelin.zkb.component.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.log.Logger;

/**
 * WebViewClient：页面开始加载、加载出错与 HTTPS 错误处理
 */
public class NaWebViewClient extends WebViewClient {

    /**
     * 日志
     */
    private static final Logger log = Logger.getLogger(NaWebViewClient.class);

    /**
     * Activity
     */
    private BaseActivity activity = null;

    /**
     * 构造函数
     * @param activity
     */
    public NaWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 所有 url 都在当前 WebView 内加载
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // This goes through NaWebView.loadUrl, which pushes the URL onto the stack; returning true
        // stops WebView from loading the same URL a second time.
        webview.loadUrl(url);
        return true;
    }

    /**
     * 开始加载网页
     */
    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        super.onPageStarted(webview, url, favicon);
        if (activity != null && !activity.isFinishing()) {
            activity.onPageStarted(webview.getTitle(), url);
        }
    }

    @Override
    public void onLoadResource(WebView webview, String url) {
        super.onLoadResource(webview, url);
    }

    /**
     * 加载完毕事件
     */
    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
    }

    /**
     * 出错事件
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
        // This overload is called only on API 23 and above, as the annotation states.
        super.onReceivedError(webview, request, error);
        log.error("页面加载错误, ErrorCode: " + error.getErrorCode() + ";  ErrorMsg: " + error.getDescription());
        // A host lookup failure is only logged; every other error code goes to the activity.
        if (activity != null && !activity.isFinishing() && error.getErrorCode() != ERROR_HOST_LOOKUP) {
            activity.onPageError(error.getErrorCode());
        }
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() aborts the request with no prompt to the user, and the error is only logged.
        handler.cancel();
        log.error("HTTPS 错误: " + error);
    }
}
