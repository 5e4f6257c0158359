/*
 * Drives the agreement web screen by calling its WebViewClient and WebChromeClient callbacks by
 * hand, then checks what the screen shows: the progress layout, the title, menu item 1001 and the
 * no-network view. Every test opens the screen fresh after the server starts. In load, a page load
 * is onPageStarted followed by progress 100. The error test puts onReceivedError between those two
 * calls. The same web view is read as a plain WebView for its shadow and settings, and as
 * NaWebView for its own URL stack.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.openAgreementPage;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.melvelin.coproject.component.webview.NaWebViewComponent;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.component.webview.NaWebView;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web page screen from the login screen's agreement link. Robolectric's WebView loads nothing, so
 * each test calls the screen's clients as the browser engine would.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMapWebPageTest {

    private WebviewCheckActivity page;
    private WebView web;

    @Before
    public void openAgreement() throws Exception {
        startServer();
        page = openAgreementPage();
        // getWebview is cast to WebView so that a shadow can be taken from it; the same object is
        // cast to NaWebView later to read its URL stack.
        web = (WebView) page.getWebview();
    }

    @After
    public void tearDown() {
        settle();
    }

    private String title() {
        return page.getSupportActionBar().getTitle().toString();
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    /** The engine loads a page: started, then progress to 100. */
    private void load(String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The progress layout must already be VISIBLE after onPageStarted and before any progress,
        // so the later INVISIBLE check shows that progress 100 is what hid it.
        assertEquals(View.VISIBLE, view(R.id.mLayoutProgress).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    @Test
    public void agreementLoadsAndWalksItsHistory() {
        assertEquals("装客宝用户协议", title());
        String agreement = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://vendor-api.example/doc/app/UserAgreement.html", agreement);
        load(agreement);
        assertEquals(View.INVISIBLE, view(R.id.mLayoutProgress).getVisibility());
        // Item 1001 stays hidden while only the first page has been shown.
        assertFalse(shadowOf(page).getOptionsMenu().findItem(1001).isVisible());

        // a link on the page opens in the screen, and 关闭 shows
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://vendor-api.example/doc/app/Privacy.html");
        load("https://vendor-api.example/doc/app/Privacy.html");
        waitFor(() -> shadowOf(page).getOptionsMenu().findItem(1001).isVisible());
        assertEquals("关闭", shadowOf(page).getOptionsMenu().findItem(1001).getTitle().toString());

        // back walks the history, then leaves
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown returned true, so back stepped within the page history instead of closing the
        // screen; after one step there is nothing left to go back to.
        assertFalse(web.canGoBack());
        // After one back step, the top of NaWebView's own URL stack is the agreement again.
        assertEquals(agreement, ((NaWebView) web).getUrlStack().peek());
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSecurePageLoadsNoPlainHttpContent() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebView lib = new NaWebViewComponent().create(page, shadowOf(web).getLastLoadedUrl(), false);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, lib.getSettings().getMixedContentMode());
    }

    private static WebResourceRequest mainFrameRequest(String url) {
        // The proxy answers only getUrl and isForMainFrame and returns null for every other
        // method; any method with a primitive return type would then end in a
        // NullPointerException, so the error handler may call only these two.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? true : null);
    }

    @Test
    public void pageErrorShowsTheNoNetworkView() {
        String agreement = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, agreement, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrameRequest(agreement), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        // Progress reaches 100 after the error, as the engine reports it, yet the screen keeps the
        // error state: the title changes and the no-network view replaces rl_third_link_parent.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        waitFor(() -> "网页无法打开".equals(title()));
        assertEquals(View.VISIBLE, view(R.id.rl_third_link_parent_no_network).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_third_link_parent).getVisibility());
    }
}
