package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.openAgreementPage;
import static net.melvelin.zkb.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.melvelin.coproject.component.webview.NaWebViewComponent;
import net.melvelin.coproject.utils.scancode.QRCodeUtil;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The JS bridge: a page in the web screen calls prompt() with {"ActionName","Callback","Params"}. Drawn for real
 * (NATIVE graphics) for the screenshot and the QR code; downloadFile, which needs the backend stand-in, is in
 * ImMapWebDownloadTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImMapWebJsTest {

    private WebviewCheckActivity page;
    private WebView web;

    @Before
    public void openPage() {
        page = openAgreementPage();
        web = (WebView) page.getWebview();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView skips its own layout and stays 0 x 0: it gets the frame it fills on a device
        View frame = page.findViewById(R.id.rl_third_link_parent);
        ReflectionHelpers.setField(web, "mRight", frame.getWidth());
        ReflectionHelpers.setField(web, "mBottom", frame.getHeight());
    }

    @After
    public void tearDown() {
        settle();
    }

    /** What the page's prompt(message) hands to the screen. */
    private JsPromptResult prompt(String action, String callback, String params) {
        String message = "{\"ActionName\":\"" + action + "\",\"Callback\":\"" + callback + "\",\"Params\":\"" + params.replace("\"", "\\\"") + "\"}";
        return prompt(web, message);
    }

    /** The page's prompt(message): the result the screen answered it with, or null where the engine's own dialog asks. */
    private static JsPromptResult prompt(WebView web, String message) {
        JsPromptResult result = new JsPromptResult(r -> {});
        return shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, "", result) ? result : null;
    }

    /** The argument of the last callback the screen made into the page, as the engine decodes the javascript: URL. */
    private String calledBack(String callback) {
        Matcher m = Pattern.compile("javascript:" + callback + "\\('(.*)'\\);").matcher(Uri.decode(shadowOf(web).getLastLoadedUrl()));
        return m.matches() ? m.group(1) : null;
    }

    /** Whether this process still holds the file open. */
    private static boolean heldOpen(String path) throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(new File(path).getCanonicalPath())) return true;
        }
        return false;
    }

    private static Bitmap image(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void openLinkViewsTheUrl() {
        prompt("openLink", "", "{\"url\":\"https://docs.example/doc/help.html\"}");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://docs.example/doc/help.html", intent.getDataString());
    }

    @Test
    public void wechatShareReportsThatWeChatIsMissing() {
        prompt("wechatShare", "", "{\"title\":\"装客宝\",\"desc\":\"装修接单\",\"url\":\"https://docs.example/\",\"type\":\"session\"}");
        assertEquals("微信未安装或未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveScreenSavesAnImageAndCallsThePageBack() throws IOException {
        prompt("saveScreen", "onSaved", "{}");
        File saved = new File(calledBack("onSaved"));
        assertEquals(web.getWidth(), image(saved).getWidth());
    }

    @Test
    public void scanQRCodeReadsTheCodeOnThePage() {
        // the page shows a QR code
        web.setBackground(new BitmapDrawable(page.getResources(), QRCodeUtil.createQrBitmap("https://docs.example/coupon/42", 300, 300, null)));
        prompt("scanQRCode", "onScanned", "{}");
        assertEquals("https://docs.example/coupon/42", calledBack("onScanned"));
    }

    @Test
    public void callbackDataReachesThePageAsGiven() {
        // a scanned code whose text holds percent escapes
        page.bodyWebViewComponent.callback(web, "onScanned", "https://docs.example/s/%E5%BA%97");
        assertEquals("https://docs.example/s/%E5%BA%97", calledBack("onScanned"));
        new NaWebViewComponent().callback(web, "onScanned", "Tom's shop\n100%");
        assertEquals("javascript:onScanned('Tom\\'s shop\\n100%25');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theBridgeAnswersThePromptOfTheAppsPage() {
        String link = "{\"ActionName\":\"openLink\",\"Params\":\"{\\\"url\\\":\\\"https://docs.example/doc/help.html\\\"}\"}";
        assertTrue(prompt(web, link).getResult());
        assertEquals("https://docs.example/doc/help.html", shadowOf(app()).getNextStartedActivity().getDataString());
        WebView lib = new NaWebViewComponent().create(page, shadowOf(web).getLastLoadedUrl(), false);
        assertTrue(prompt(lib, link).getResult());
        assertEquals("https://docs.example/doc/help.html", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherSitesPromptIsLeftToTheEngine() {
        // a link on the page leads to another site, whose own prompt asks the user a question
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://forum.example/post.html");
        assertNull(prompt(web, "你的名字？"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedQrImagesAreWrittenAndClosed() throws IOException {
        String created = QRCodeUtil.createQrCode(page, "https://docs.example/coupon/42", null, page.getCacheDir().getPath());
        assertEquals(400, image(new File(created)).getWidth());
        assertFalse(heldOpen(created));
        String saved = QRCodeUtil.saveQRBitmap(page, "https://docs.example/coupon/42", null, page.getFilesDir().getPath());
        assertEquals(400, image(new File(saved)).getWidth());
        assertFalse(heldOpen(saved));
    }

    @Test
    public void openAppNativeOpensTheAppOrItsDownloadPage() {
        String params = "{\"schemaUrl\":\"zkbshop://home\",\"androidDownloadUrl\":\"https://docs.example/shop.apk\"}";
        prompt("openAppNative", "", params);
        assertEquals("https://docs.example/shop.apk", shadowOf(app()).getNextStartedActivity().getDataString());

        ResolveInfo shop = new ResolveInfo();
        shop.activityInfo = new ActivityInfo();
        shop.activityInfo.packageName = "example.shop";
        shop.activityInfo.name = "example.shop.Home";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zkbshop://home")), shop);
        prompt("openAppNative", "", params);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals("zkbshop://home", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unknownActionShowsItsError() {
        prompt("shareToWeibo", "", "{}");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NoSuchMethodException"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("shareToWeibo"));
    }
}
