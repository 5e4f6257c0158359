package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.openAgreementPage;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.melvelin.baselibrary.utils.ResourceUtils;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.job.thread.DownloadJob;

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
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, "", new JsPromptResult(r -> {}));
    }

    /** Waits for the next activity the app starts and checks that it views something. */
    private static Intent nextView() {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /** Whether the app has posted the notice of a failed download. */
    private static boolean failureNotified() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("网络异常，文件下载失败".equals(notification.extras.getString(Notification.EXTRA_TITLE))) return true;
        }
        return false;
    }

    /** Whether no thread runs a download job any more. */
    private static boolean downloadThreadsEnded() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(DownloadJob.class.getName()) && f.getMethodName().equals("run"));
    }

    @Test
    public void downloadFileFetchesItAndAsksBeforeReplacingIt() throws IOException {
        String url = app().getString(R.string.api_host_release) + "/files/banner1.png";
        File file = new File(ResourceUtils.getSDCardFileDirectory(page), "banner.png");
        file.delete();
        prompt("{\"name\":\"banner.png\",\"url\":\"" + url + "\"}");
        Intent open = nextView();
        // the viewer gets the file through the app's FileProvider: a file uri may not leave the app
        Uri uri = FileProvider.getUriForFile(page, page.getPackageName(), file);
        assertEquals(uri, open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/*", open.getType());
        try (FileInputStream in = new FileInputStream(file)) {
            assertTrue(BitmapFactory.decodeStream(in) != null);
        }

        prompt("{\"name\":\"banner.png\",\"url\":\"" + url + "\"}");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("文件已存在，删除原文件并下载?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(uri, nextView().getData());
        waitFor(ImMapWebDownloadTest::downloadThreadsEnded);
    }

    @Test
    public void aMissingFileIsNeitherSavedNorOpened() {
        File file = new File(ResourceUtils.getSDCardFileDirectory(page), "missing.png");
        file.delete();
        prompt("{\"name\":\"missing.png\",\"url\":\"" + app().getString(R.string.api_host_release) + "/files/missing.png\"}");
        waitFor(ImMapWebDownloadTest::failureNotified);
        assertFalse(file.exists());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aDroppedConnectionIsReportedAsAFailedDownload() throws Exception {
        new File(ResourceUtils.getSDCardFileDirectory(page), "dropped.txt").delete();
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = server.accept(); InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
                    in.read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nonly the start".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            prompt("{\"name\":\"dropped.txt\",\"url\":\"http://127.0.0.1:" + server.getLocalPort() + "/dropped.txt\"}");
            waitFor(ImMapWebDownloadTest::failureNotified);
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

}
