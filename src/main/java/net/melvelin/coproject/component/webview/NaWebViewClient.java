/*
 * Web client that keeps every link navigation inside the same view, logs page start, finish and
 * errors, and refuses pages whose certificate fails.
 */
package net.melvelin.coproject.component.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.activity.CoBaseActivity;

/**
 *
 * Customized WebViewClient
 *
 */

public class NaWebViewClient extends WebViewClient {

    private CoBaseActivity activity;

    public NaWebViewClient(CoBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
         webView.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        L.i("NaWebViewClient 页面开始加载:  " + url);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        L.i("NaWebViewClient 页面完成记载:  " + url);
    }

    /**
     * Only this API 23 request-based overload is overridden, so on older releases errors reach the
     * base class without this log line.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        L.e("页面加载错误, ErrorCode: " + error.getErrorCode() + ";  ErrorMsg: " +error.getDescription());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel stops the load instead of proceeding, so a page with an invalid certificate is
        // not shown.
        handler.cancel();// 拒绝证书无效的页面
        L.e("HTTPS 错误: " + error);
    }
}
