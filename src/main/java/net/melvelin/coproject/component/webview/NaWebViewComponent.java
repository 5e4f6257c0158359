/*
 * Builds and configures NaWebView instances. create applies scroll, JavaScript, storage, file,
 * cache and mixed-content settings, attaches the chrome and view clients, then loads the first
 * URL. callback runs a named page function with an escaped string argument, and destroy stops and
 * tears down a view.
 */
package net.melvelin.coproject.component.webview;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.activity.CoBaseActivity;

public class NaWebViewComponent {

    public NaWebViewComponent() {

    }

    public NaWebView create(final CoBaseActivity activity, String url, boolean delayLoad) {

        // Built on the application context rather than the activity; the activity only reaches the
        // two clients.
        NaWebView webView = new NaWebView(activity.getApplicationContext());
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false); // 去除WebView的水平和垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 获取 WebSettings 对象
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//JAVA 交互
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);// 设置固定字体缩放百分比， 默认100（不缩放）
        settings.setAllowFileAccess(true);// 支持访问本地文件
        settings.setAllowContentAccess(false);// 不能访问其它的ContentProvider,
        settings.setAllowFileAccessFromFileURLs(false);//  true 将允许通过JS-API 读取文件
        settings.setAllowUniversalAccessFromFileURLs(false);// 授予JS-API可同域访问文件，需要先打开上一项
        settings.setAppCacheEnabled(false); // 关闭 AppCache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //   从网络加载
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 尝试单列布局
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  //  https 页面不加载 http 资源
        }
        // 设置 webview 的 Client，以监听页面状态
        webView.setWebChromeClient(new NaWebChromeClient(activity));
        webView.setWebViewClient(new NaWebViewClient(activity));
        // The clients are attached before loading so that the first page's events reach them.
        loadUrl(webView, url, delayLoad);

        return webView;
    }

    public void loadUrl(WebView webView, String url, boolean ignoreSign) {
        L.i("【远程页面路径】" + url);
        webView.loadUrl(url);
    }

    /**
     * webview callback
     */
    public void callback(WebView webView, String callbackFuntion, String data) {
        // 转义后放入 JS 单引号字符串；javascript: 地址会先做 % 解码
        String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
        // Example: function cb with data it's 50% gives javascript:cb('it\'s 50%25'); after the
        // percent-decode, the page receives it's 50%. Null data becomes the literal text null
        // inside quotes, so the page gets the string 'null'.
        String callbackJavascript = "javascript:" + callbackFuntion + "('" + escaped + "');";
        L.i("【回调JS方法】" + callbackJavascript);
        if (webView != null) webView.loadUrl(callbackJavascript);
    }

    /**
     * 停止加载并销毁 webview
     */
    public void destroy(WebView webView) {
        if (webView != null) {
            try {
                webView.stopLoading();
                // destroy comes last because the view is unusable afterwards. Any exception from
                // these calls is logged rather than thrown.
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                L.e(e.toString());
            }
        }
    }

}
