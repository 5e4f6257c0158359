/*
 * Starts LaunchActivity with a saved login and checks where it leads. A certified account reaches
 * IndexActivity with chain status 3 and a loaded manager. With the server down, a retry dialog
 * appears: its positive answer retries and its negative answer closes the screen. Launch
 * permissions are granted in setUp, before any activity is built.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.stopServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** LaunchActivity with a saved user: the manager and chain are asked for and the status picks the screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        grantLaunchPermissions();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void certifiedUserWithScopeOpensTheTabs() throws Exception {
        loginAs("13800000004");
        // setup() takes the activity through create, start and resume, so its requests are already
        // sent before startNext looks for the next screen.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        IndexActivity index = startNext(IndexActivity.class);
        assertEquals("3", index.getNaApplication().getCurrentUserChain().getChainStatus());
        waitFor(() -> index.getNaApplication().getCurrentUserManager() != null);
        waitFor(launch::isFinishing);
    }

    @Test
    public void unreachableBackendOffersRetryOrClose() throws Exception {
        loginAs("13800000003");
        stopServer();
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // With the server stopped, the dialog shows error code -1.
            waitFor(() -> "网络连接失败(-1)，\n确定重试？".equals(dialogMessage()));

            Dialog first = ShadowDialog.getLatestDialog();
            // The server is started before the positive answer, so the retry reaches a running
            // server.
            startServer();
            answer(first, R.id.common_dialog_positive_btn);
            // the stand-in came back empty, so the saved token is unknown there now
            waitFor(() -> "请重新登录(401)，\n确定重试？".equals(dialogMessage()));

            answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_negative_btn);
            assertTrue(launch.isFinishing());
        } finally {
            startServer();
        }
    }
}
