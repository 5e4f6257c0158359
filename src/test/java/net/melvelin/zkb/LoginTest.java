/*
 * Drives the login screen, a MainBusiActivity holding LoginFragment, through phone entry, the SMS
 * code request and its countdown, and login. It then checks the route chosen for each seeded
 * account's certification state and what logout clears. Codes are read back from the server with
 * smsCode, so either the right code or a deliberately wrong one can be typed. Each openLogin
 * builds a new screen; controller holds the latest one, and tearDown destroys it after settle.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.smsCode;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import net.melvelin.baselibrary.utils.SP;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.auth.ChainAddFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainConfigFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainFailedFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainWaitingFragment;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by openLogin; it stays null when a test never opens the screen, which is why tearDown
     * checks it.
     */
    private ActivityController<MainBusiActivity> controller;
    private MainBusiActivity screen;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        settle();
        if (controller != null) controller.destroy(); // stops the SMS countdown's timer
    }

    /** Opens the login screen the way the app does when nobody is logged in. */
    private void openLogin() {
        MainBusiActivity.Jump(app(), LoginFragment.class, "登录", null, false);
        // The Intent that Jump started is replayed into a real activity, so the screen gets the
        // same CLASS and TITLE extras the app passes.
        controller = Robolectric.buildActivity(MainBusiActivity.class, nextStarted(MainBusiActivity.class)).setup();
        screen = controller.get();
    }

    private Button button(int id) {
        return (Button) screen.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Phone, SMS, code: returns the code the stand-in sent. */
    private String requestCode(String phone) {
        type(R.id.mEdtMobile, phone);
        button(R.id.mBtnSmsCode).performClick();
        // The code must exist on the server and the button text must end in s, the countdown form
        // that secondsLeft parses.
        waitFor(() -> smsCode(phone) != null && button(R.id.mBtnSmsCode).getText().toString().endsWith("s"));
        return smsCode(phone);
    }

    @Test
    public void smsButtonFollowsThePhoneAndCountsDown() {
        openLogin();
        // Ten digits leave the button disabled; eleven enable it.
        type(R.id.mEdtMobile, "1380000000");
        assertFalse(button(R.id.mBtnSmsCode).isEnabled());
        type(R.id.mEdtMobile, "13800000009");
        assertTrue(button(R.id.mBtnSmsCode).isEnabled());

        requestCode("13800000009");
        assertFalse(button(R.id.mBtnSmsCode).isEnabled());
        String first = button(R.id.mBtnSmsCode).getText().toString();
        waitFor(() -> !button(R.id.mBtnSmsCode).getText().toString().equals(first));
    }

    private int secondsLeft() {
        String text = button(R.id.mBtnSmsCode).getText().toString();
        // The text is a number followed by one character, so "57s" gives 57; any other shape
        // throws NumberFormatException.
        return Integer.parseInt(text.substring(0, text.length() - 1));
    }

    @Test
    public void aCodeForTheEditedPhoneRestartsTheCountdownOnce() {
        openLogin();
        requestCode("13800000009");
        type(R.id.mEdtMobile, "13800000008"); // a slip in the number, seen during the countdown
        // The click comes during the countdown with the edited number; right after it the button
        // is still enabled, and it turns disabled once the new code is sent.
        button(R.id.mBtnSmsCode).performClick();
        assertTrue(button(R.id.mBtnSmsCode).isEnabled());
        waitFor(() -> !button(R.id.mBtnSmsCode).isEnabled()); // sent: the countdown starts again
        int first = secondsLeft();
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start >= 4000);
        long seconds = (System.currentTimeMillis() - start) / 1000;
        // Worked case: first is 58 and 4 s pass, so at most 5 may be gone (53 or more left); a
        // count dropping two a second would be near 50 and fail.
        assertTrue(first - secondsLeft() <= seconds + 1); // one second a second, not two
    }

    @Test
    public void wrongCodeShowsTheBackendError() {
        openLogin();
        String code = requestCode("13800000000");
        assertFalse(button(R.id.mBtnLogin).isEnabled());
        // Keeps the first five characters and flips the sixth between 0 and 1, so 123450 becomes
        // 123451 and 123456 becomes 123450; the code needs at least six characters.
        type(R.id.mEdtSmsCode, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        assertTrue(button(R.id.mBtnLogin).isEnabled());

        button(R.id.mBtnLogin).performClick();
        waitFor(() -> "验证码错误(1001)".equals(dialogMessage()));
    }

    private Intent login(String phone) {
        openLogin();
        type(R.id.mEdtSmsCode, requestCode(phone));
        button(R.id.mBtnLogin).performClick();
        waitFor(() -> NaApplication.getCurrentUser() != null);
        // The token held in memory must match the UserBean saved under SPkeys_user.
        assertEquals(NaApplication.getCurrentUser().getToken(), ((UserBean) SP.getSerializableObject("SPkeys_user")).getToken());
        return nextStarted(MainBusiActivity.class);
    }

    private void assertRoute(Intent intent, Class fragment, String title) {
        assertEquals(fragment, intent.getSerializableExtra("CLASS"));
        assertEquals(title, intent.getStringExtra("TITLE"));
    }

    @Test
    public void loginSavesTheUserAndRoutesByCertification() {
        // Each seeded account has its own certification state and is routed to its own fragment
        // and title.
        assertRoute(login("13800000000"), ChainAddFragment.class, "企业认证");
        Intent refused = login("13800000001");
        assertRoute(refused, ChainFailedFragment.class, "认证失败");
        // For a refused account, the reason for the refusal travels in the DATA extra.
        assertTrue(refused.getStringExtra("DATA").startsWith("营业执照照片模糊"));
        assertRoute(login("13800000002"), ChainWaitingFragment.class, "认证中");
        assertRoute(login("13800000003"), ChainConfigFragment.class, "服务范围设置");

        // The fully certified account goes to IndexActivity rather than to another
        // MainBusiActivity, so its login is written out here instead of going through login().
        openLogin();
        type(R.id.mEdtSmsCode, requestCode("13800000004"));
        button(R.id.mBtnLogin).performClick();
        startNext(IndexActivity.class);
    }

    @Test
    public void logoutOpensLoginInANewTaskAndForgetsTheUser() throws Exception {
        AppTestSupport.loginAs("13800000002");
        NaApplication.logout();

        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(LoginFragment.class, intent.getSerializableExtra("CLASS"));
        // Logout starts the screen from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(NaApplication.getCurrentUser());
        assertNull(SP.getSerializableObject("SPkeys_user"));
    }
}
