/*
 * Connects a WebView's JS prompt and progress events to the hosting BaseActivity. A prompt is run
 * as a bridge command only when its page has the same scheme, host and port as the first URL in
 * the NaWebView's page stack. Otherwise it gets the default handling. Any progress of 90 or more
 * is reported to a live activity as the page being finished.
 */
package net.melvelin.zkb.component.webview;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Stack;

import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.log.Logger;
import net.melvelin.zkb.utils.jsaction.JsActionService;

/**
 * WebChromeClient：处理 JS prompt 调用与页面加载进度
 */
public class NaWebChromeClient extends WebChromeClient {

    /**
     * 日志
     */
    private final static Logger log = Logger.getLogger(NaWebChromeClient.class);

    /**
     * App 执行
     */
    private BaseActivity activity = null;

    /**
     * 构造函数
     * @param act
     */
    public NaWebChromeClient(BaseActivity act) {
        activity = act;
    }

    /**
     * 只有与 App 打开的页面同源的页面可调用 JS-Bridge，其它页面的 prompt 照常处理
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The cast requires every WebView given this client to be an NaWebView, since the page
        // stack exists only there.
        Stack<String> opened = ((NaWebView) view).getUrlStack();
        if (opened.isEmpty() || !origin(url).equals(origin(opened.firstElement()))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        // The prompt text goes to JsActionService. confirm() then ends the prompt without a
        // dialog, and returning true tells WebView it was handled.
        new JsActionService(activity).action(message);
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (log.isInfo()) {
            log.info("【 ======== 加载进度 ========】" + newProgress + ", For: " + view.getUrl());
        }
        // This can fire several times per load as progress steps from 90 to 100, so onPageFinished
        // may run more than once for one page.
        if (activity != null && !activity.isFinishing() && newProgress >= 90) {
            activity.onPageFinished(view.getTitle(), view.getUrl());
        }
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        // getPort() gives -1 when the URL has no explicit port, so an https URL without a port and
        // the same URL with :443 give different origins.
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

}
