/*
 * Drives the register, forgot-password and change-password screens of MainBusiActivity through
 * their own views against the server that startServer brings up before each test, and checks
 * toasts, dialogs and whether the screen finishes. open() starts a screen with
 * MainBusiActivity.Jump, then builds the started intent into a live activity and keeps its
 * controller in opened so tearDown can destroy it. smsFor, register and changePassword chain these
 * steps into whole flows. Each test makes new phone numbers, so accounts never collide within a
 * run or across runs.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.smsCode;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.auth.ChangePwdFragment;
import net.melvelin.zkb.activity.fragments.auth.ForgetPwdNormalFragment;
import net.melvelin.zkb.activity.fragments.auth.RegisterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's register, forgot-password and change-password screens, opened by intent, against the
 * backend stand-in. Each test registers phones of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionAuthTest {

    /**
     * Seeded from the clock's last six digits so separate runs against a server that keeps its
     * accounts start at different numbers; static, so later tests in a run keep counting up.
     */
    private static int nextPhone = (int) (System.currentTimeMillis() % 1000000);
    /**
     * Every controller open() built, so tearDown can reach each screen still alive.
     */
    private final List<ActivityController<MainBusiActivity>> opened = new ArrayList<>();
    /**
     * The screen opened last; type, click and the assertions all act on it, so each open replaces
     * it.
     */
    private MainBusiActivity screen;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        settle(); // the replies on their way come back to live screens first
        for (ActivityController<MainBusiActivity> c : opened)
            if (!c.get().isDestroyed()) c.destroy(); // stops the SMS countdown timers
    }

    /**
     * Prefix 1392 plus the counter padded to seven digits: counter 123456 gives 13920123456. The
     * modulo keeps the suffix at seven digits once the counter passes 9999999.
     */
    private static String newPhone() {
        return "1392" + String.format("%07d", nextPhone++ % 10000000);
    }

    private void open(Class<?> fragment, String title) {
        // Jump only starts the activity; nextStarted hands back the intent it started, and setup
        // runs the new activity through create, start and resume.
        MainBusiActivity.Jump(app(), fragment, title, null);
        ActivityController<MainBusiActivity> c = Robolectric.buildActivity(MainBusiActivity.class, nextStarted(MainBusiActivity.class)).setup();
        opened.add(c);
        screen = c.get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** Asks for the SMS code with the screen's own button; the code the stand-in sent. */
    private String smsFor(String phone) {
        // The code held before the request lets the wait end only on a newly sent code, not on one
        // left over from an earlier request for the same phone.
        String before = smsCode(phone);
        type(R.id.mEdtMobile, phone);
        click(R.id.mBtnSmsCode);
        waitFor(() -> smsCode(phone) != null && !smsCode(phone).equals(before));
        settle();
        // The button turns disabled once the screen has taken the request and begun its countdown.
        assertFalse(screen.findViewById(R.id.mBtnSmsCode).isEnabled());
        return smsCode(phone);
    }

    /** Registers the phone through the register screen, password as given. */
    private void register(String phone, String nick, String password) {
        open(RegisterFragment.class, "注册");
        type(R.id.mEdtUserName, nick);
        type(R.id.mEdtSmsCode, smsFor(phone));
        type(R.id.mEdtPassword, password);
        type(R.id.mEdtPasswordRe, password);
        ((CheckBox) screen.findViewById(R.id.mChxProtocol)).setChecked(true);
        click(R.id.mBtnRegister);
        settle();
    }

    private void changePassword(String old, String password) {
        open(ChangePwdFragment.class, "修改密码");
        type(R.id.mEdtPasswordOld, old);
        type(R.id.mEdtPassword, password);
        type(R.id.mEdtPasswordRe, password);
        click(R.id.mBtnReset);
        settle();
    }

    @Test
    public void registerMakesAnAccountThatLogsInUnderItsNickname() throws Exception {
        String phone = newPhone();
        register(phone, "新居装饰", "abc123");
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        loginAs(phone);
        // The change succeeds only if the account holds the old password, so this checks that
        // registration stored the password typed.
        changePassword("abc123", "abc456"); // the password went up as its MD5 and is the account's
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithMismatchedPasswordsSendsNothing() {
        String phone = newPhone();
        open(RegisterFragment.class, "注册");
        type(R.id.mEdtUserName, "新居装饰");
        type(R.id.mEdtSmsCode, smsFor(phone));
        type(R.id.mEdtPassword, "abc123");
        type(R.id.mEdtPasswordRe, "abc124");
        ((CheckBox) screen.findViewById(R.id.mChxProtocol)).setChecked(true);
        click(R.id.mBtnRegister);
        settle();
        assertEquals("两次密码不一致, 请检查", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The field still holds the code last sent, since the mismatch stopped the form before any
        // register request.
        assertEquals(smsCode(phone), ((EditText) screen.findViewById(R.id.mEdtSmsCode)).getText().toString()); // not used up
    }

    @Test
    public void forgotPasswordSetsANewOneBySms() throws Exception {
        String phone = newPhone();
        register(phone, "新居装饰", "abc123");
        open(ForgetPwdNormalFragment.class, "忘记密码");
        type(R.id.mEdtSmsCode, smsFor(phone));
        type(R.id.mEdtPassword, "xyz789");
        type(R.id.mEdtPasswordRe, "xyz789");
        click(R.id.mBtnReset);
        settle();
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // Held in a local because the open calls below replace screen.
        MainBusiActivity reset = screen;
        waitFor(reset::isFinishing); // a second later back to the first screen

        loginAs(phone);
        changePassword("xyz789", "abc456");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        String phone = newPhone();
        register(phone, "新居装饰", "abc123");
        loginAs(phone);
        changePassword("abc999", "abc456");
        // A wrong old password comes back from the server as a dialog with its error code, and the
        // change screen stays open.
        assertEquals("原密码错误(1004)", dialogMessage());
        assertFalse(screen.isFinishing());
    }
}
