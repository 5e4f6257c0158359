package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.openAgreementPage;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.melvelin.baselibrary.utils.ResourceUtils;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The JS bridge's downloadFile, as a page in the web screen calls it, fetching a file the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class ImMapWebDownloadTest {

    private WebviewCheckActivity page;
    private WebView web;

    @Before
    public void openPage() throws Exception {
        startServer();
        page = openAgreementPage();
        web = (WebView) page.getWebview();
    }

    @After
    public void tearDown() {
        settle();
    }

    private void prompt(String params) {
        String message = "{\"ActionName\":\"downloadFile\",\"Callback\":\"\",\"Params\":\"" + params.replace("\"", "\\\"") + "\"}";
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, "", null);
    }

    /** Waits for the next activity the app starts and checks that it views something. */
    private static Intent nextView() {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void downloadFileFetchesItAndAsksBeforeReplacingIt() throws IOException {
        String url = app().getString(R.string.api_host_release) + "/files/banner1.png";
        File file = new File(ResourceUtils.getSDCardFileDirectory(page), "banner.png");
        file.delete();
        prompt("{\"name\":\"banner.png\",\"url\":\"" + url + "\"}");
        Intent open = nextView();
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("image/*", open.getType());
        try (FileInputStream in = new FileInputStream(file)) {
            assertTrue(BitmapFactory.decodeStream(in) != null);
        }

        prompt("{\"name\":\"banner.png\",\"url\":\"" + url + "\"}");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件已存在，删除原文件并下载?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.fromFile(file), nextView().getData());
    }

}
