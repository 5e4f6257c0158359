/*
 * Builds an NaWebView for a BaseActivity, configures its settings and connects it to
 * NaWebChromeClient and NaWebViewClient. It then loads the first URL, which becomes the bottom of
 * the view's page stack. It also sends results back into the page by loading escaped javascript:
 * URLs, and it tears views down. The activity passed to create is kept in a field.
 */
package net.melvelin.zkb.component.webview;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.log.Logger;

/**
 * 自研 H5 组件
 */
public class NaWebViewComponent {

    /**
     * 日志
     */
    private static final Logger log = Logger.getLogger(NaWebViewComponent.class);

    /**
     * Activity
     */
    private BaseActivity activity;

    /**
     * 自定义 WebView
     * @param activity
     * @param urlPath
     * @param isLocal
     * @return
     */
    public NaWebView create(BaseActivity activity, String urlPath, boolean isLocal) {
        this.activity = activity;
        // The view is built on the application context, so it holds no reference to the activity
        // itself; the two clients are still given the activity.
        NaWebView bodyWebView = new NaWebView(activity.getApplicationContext());
        bodyWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bodyWebView.setHorizontalScrollBarEnabled(false);
        bodyWebView.setVerticalScrollBarEnabled(false);
        // Removes these named JavaScript interfaces so pages cannot reach objects under those
        // names.
        bodyWebView.removeJavascriptInterface("accessibility");
        bodyWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        bodyWebView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings mWebSettings = bodyWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);  //启用js
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setTextZoom(100);
        // File access is allowed for the view itself, but the next three lines stop content URIs
        // and stop file: pages from reading other files or other origins through script.
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setAppCacheEnabled(false);
        // With no cache, every page and resource is fetched from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //https 页面不加载 http 资源
        }
        bodyWebView.setWebChromeClient(new NaWebChromeClient(activity));
        bodyWebView.setWebViewClient(new NaWebViewClient(activity));
        // This is the first loadUrl on the new view, so its URL becomes the first stack entry that
        // NaWebChromeClient compares prompt origins against.
        loadUrl(bodyWebView, urlPath, isLocal);
        return bodyWebView;
    }

    /**
     * 加载页面
     * @param bodyWebView
     * @param param
     * @param isLocal
     */
    public void loadUrl(final WebView bodyWebView, String param, boolean isLocal) {
        if (log.isInfo()) {
            log.info("【远程页面路径】" + param);
        }
        bodyWebView.loadUrl(param);
    }

    /**
     * JS 回调函数
     * @param bodyWebView
     * @param jsFunc
     * @param response
     */
    public void callback(final WebView bodyWebView, final String jsFunc, final String response) {
        if (log.isInfo()) {
            // The log shows the response before escaping.
            log.info("【回调JS方法】" + "javascript:" + jsFunc + "('" + response + "');");
        }
        if (bodyWebView != null) {
            // 转义后放入 JS 单引号字符串；javascript: 地址会先做 % 解码
            String escaped = response == null ? null : response.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
            // Example: the response it's 50% becomes it\'s 50%25, and after the % decoding it
            // reaches JS as it's 50%. A null response becomes the text null, so the JS function
            // receives the string 'null'.
            bodyWebView.loadUrl("javascript:" + jsFunc + "('" + escaped + "');");
        }
    }

    /**
     * 摧毁 WebView
     * @param webView
     */
    public void destroy(WebView webView) {
        if (webView != null) {
            try {
                // Loading is stopped and history cleared before destroy(), since the view can't be
                // used after that; any exception is logged, not rethrown.
                webView.stopLoading();
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                log.error(e);
            }
        }
    }
}
