/*
 * Exercises the mine tab from the app's start: openMineTab logs in, runs LaunchActivity, builds
 * the IndexActivity it started and keeps the TabMineFragment view in mine. Tests compare what the
 * tab shows with replies read directly through as(user, ...), push IM messages with StubImServer,
 * and open entries through open, which checks the CLASS and TITLE extras MainBusiActivity receives
 * before building it. The update tests differ by the installed versionCode: lowered to 139 the
 * server's version is newer, left alone it is the latest. The logout test ends by checking that
 * the server refuses the old token.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.as;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.melvelin.coproject.component.UserBean;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.LaunchActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.commons.ImageCheckActivity;
import net.melvelin.zkb.activity.fragments.comn.SettingsAboutusFragment;
import net.melvelin.zkb.activity.fragments.mess.FragNimMessage;
import net.melvelin.zkb.activity.fragments.mine.ChainCheckFragment;
import net.melvelin.zkb.activity.fragments.mine.TabMineFragment;
import net.melvelin.zkb.component.nim.NimManage;

import com.netease.nim.uikit.api.P2PSessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StubImServer;
import com.netease.nimlib.sdk.msg.MsgService;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (我的) and the entries it opens, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedsMineTabTest {

    /**
     * Kept as the controller so a test can cycle the host through pause and resume.
     */
    private ActivityController<IndexActivity> tabs;
    private IndexActivity index;
    /**
     * Set by openMineTab; open and the mine tab assertions read their views from it.
     */
    private View mine;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Granted before every test, since openMineTab starts from LaunchActivity.
        grantLaunchPermissions();
    }

    @After
    public void tearDown() {
        NimManage.logOut(); // the IM session belongs to the process: none is carried into the next test
        settle();
    }

    /** Starts the app with a saved user, as LaunchRouteTest does, and opens the mine tab. */
    private UserBean openMineTab(String phone) throws Exception {
        UserBean user = loginAs(phone);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Built from the intent LaunchActivity started, so the host receives whatever extras the
        // launch route passed.
        tabs = Robolectric.buildActivity(IndexActivity.class, nextStarted(IndexActivity.class)).setup();
        index = tabs.get();
        // The fragments are searched only after the manager record has loaded.
        waitFor(() -> index.getNaApplication().getCurrentUserManager() != null);
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            // mine stays null when no TabMineFragment is present; when several match, the last one
            // wins.
            if (fragment instanceof TabMineFragment) mine = fragment.getView();
        }
        ((com.jpeng.jptabbar.JPTabBar) index.findViewById(R.id.tab_layout)).setSelectTab(3);
        return user;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The stand-in's reply to an action asked with the user's token. */
    /** Taps an entry and starts the screen it asks MainBusiActivity for. */
    private ActivityController<MainBusiActivity> open(int entry, Class<?> fragment, String title) {
        // Taps the entry, checks the fragment class and title it passes to MainBusiActivity, and
        // builds that activity through setup.
        mine.findViewById(entry).performClick();
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(fragment, intent.getSerializableExtra("CLASS"));
        assertEquals(title, intent.getStringExtra("TITLE"));
        return Robolectric.buildActivity(MainBusiActivity.class, intent).setup();
    }

    /**
     * Reads a cell of the recent-contacts list: row picks the contact and column the text view,
     * with 0 the account, 1 the last message and 2 the unread count.
     */
    private static String text(ViewGroup rows, int row, int column) {
        return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void mineShowsTheManagerBalanceAndVersionAndOpensCertificationAndMessages() throws Exception {
        UserBean user = openMineTab("13800000004");
        // Keeps only the digits of the balance field: a reply holding "balance":"120" gives "120";
        // a reply without the field is returned whole and the wait below fails.
        String balance = as(user, "/wallet/coin/balance/").replaceAll(".*\"balance\":\"(\\d+)\".*", "$1");
        waitFor(() -> text(mine, R.id.mTxtBalance).equals(balance) && text(mine, R.id.mTxtNickname).equals("李总"));
        assertEquals("版本 1.4.0", text(mine, R.id.tv_version));
        waitFor(NimManage::isLogin);
        // The expected badge is the current unread total plus the one message delivered next.
        int unread = NIMClient.getService(MsgService.class).getTotalUnreadCount() + 1;
        StubImServer.deliver("cus_2001", "明天方便量房吗？");
        // The host is cycled through pause and resume before the badge is checked.
        tabs.pause().resume();
        waitFor(() -> mine.findViewById(R.id.tv_unread).getVisibility() == View.VISIBLE);
        assertEquals("" + unread, text(mine, R.id.tv_unread));

        MainBusiActivity check = open(R.id.mLayoutCompanyInfos, ChainCheckFragment.class, "企业认证").get();
        waitFor(() -> text(check.getWindow().getDecorView(), R.id.mTxtCompanyName).equals("广州居然优家装饰工程有限公司"));
        assertEquals("李国栋", text(check.getWindow().getDecorView(), R.id.mTxtLeagelName));
        assertEquals("91440106MA5CXR2J4E", text(check.getWindow().getDecorView(), R.id.mTxtTaxNo));
        check.findViewById(R.id.mImgCert).performClick();
        // Tapping the certificate opens the image viewer with a DATA URL ending in
        // /files/cert.png.
        assertTrue(startNext(ImageCheckActivity.class).getIntent().getStringExtra("DATA").endsWith("/files/cert.png"));

        ActivityController<MainBusiActivity> messages = open(R.id.rl_message, FragNimMessage.class, "消息");
        assertEquals("消息", messages.get().getSupportActionBar().getTitle().toString());
        assertTrue(messages.get().getSupportFragmentManager().getFragments().get(0) instanceof FragNimMessage);
        StubImServer.deliver("cus_2003", "图纸收到了");
        // The first child of recent_contacts holds one row per contact, newest first.
        ViewGroup rows = (ViewGroup) ((ViewGroup) messages.get().findViewById(R.id.recent_contacts)).getChildAt(0);
        waitFor(() -> text(rows, 0, 0).equals("cus_2003"));
        // Joins three cells into one comparison: row 0's message and its unread count of 1, then
        // row 1's earlier message.
        assertEquals("图纸收到了 1 明天方便量房吗？", text(rows, 0, 1) + " " + text(rows, 0, 2) + " " + text(rows, 1, 1));
        rows.getChildAt(0).performClick();
        assertEquals("cus_2003", startNext(P2PSessionActivity.class).getIntent().getStringExtra(P2PSessionActivity.EXTRA_ACCOUNT));
        messages.pause().resume();
        // After the session has been opened and the list resumed, row 0's unread cell is hidden.
        assertEquals(View.GONE, ((ViewGroup) rows.getChildAt(0)).getChildAt(2).getVisibility());
    }

    @Test
    public void aboutUsSaysTheVersionIsTheLatest() throws Exception {
        openMineTab("13800000004");
        MainBusiActivity about = open(R.id.rl_setting, SettingsAboutusFragment.class, "关于我们").get();
        about.findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // Lowering the installed versionCode to 139 makes the version the server offers count as
        // newer.
        installed.versionCode = 139;
        // Lets the app request package installs, so the install intent is started.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        openMineTab("13800000004");
        MainBusiActivity about = open(R.id.rl_setting, SettingsAboutusFragment.class, "关于我们").get();
        // Reset so the latest dialog can only be the one the update check shows.
        ShadowDialog.reset();
        about.findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("装客宝 1.4.0", text(upgrade.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // The positive button starts the download; the install intent is started once the file is
        // written.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved under the external storage directory, in a folder named after the
        // package and a file named after the dialog title; its content begins with that same
        // title.
        File apk = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/装客宝 1.4.0.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("装客宝 1.4.0"));
        waitFor(about::isFinishing);
    }

    @Test
    public void logoutOpensLoginAndTheOldTokenIsRefused() throws Exception {
        UserBean user = openMineTab("13800000004");
        mine.findViewById(R.id.mLayoutLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // answer taps the positive button of the logout confirmation.
        answer(confirm, R.id.common_dialog_positive_btn);
        waitFor(() -> NaApplication.getCurrentUser() == null);
        assertEquals(net.melvelin.zkb.activity.fragments.auth.LoginFragment.class,
                nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));

        // The token from before the logout now gets error code 401 from the server.
        assertTrue(as(user, "/manager/info/").contains("\"errorCode\":\"401\""));
    }
}
