package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.stand;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.melvelin.baselibrary.Env;
import net.melvelin.baselibrary.utils.SP;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.LaunchActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.activity.fragments.auth.ChainAddFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainConfigFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainFailedFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainWaitingFragment;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;
import net.melvelin.zkb.component.nim.NimManage;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The certification screens against the backend stand-in. Tests that change a chain's state use new accounts (an
 * unknown phone logs in as a new, uncertified one); the seeded ones are only looked at.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * Seeded from the clock so each run starts from a different number; the field is static, so
     * all tests in the class share it, and only newPhone advances it.
     */
    private static int nextPhone = (int) (System.currentTimeMillis() % 1000000);
    /**
     * Every controller built by open or launch, in creation order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        startServer();
        grantLaunchPermissions();
    }

    @After
    public void tearDown() {
        settle(); // the replies on their way come back to live screens first
        // Screens already destroyed through close are skipped, because close uses these same
        // controllers.
        for (ActivityController<?> screen : opened)
            if (!screen.get().isDestroyed()) screen.destroy(); // stops the waiting screen's timer, drops receivers
    }

    /**
     * Builds "1391" plus seven zero-padded digits of the counter modulo 10,000,000; a counter of
     * 42 gives 13910000042, so the number always has eleven digits.
     */
    private static String newPhone() {
        return "1391" + String.format("%07d", nextPhone++ % 10000000);
    }

    /** Creates the next activity the app started, as Android would. */
    private <T extends Activity> T open(Class<T> cls) {
        // The intent is the one the app itself started, so the screen gets the extras the app put
        // there, such as CLASS; setup takes it through create, start and resume.
        ActivityController<T> screen = Robolectric.buildActivity(cls, nextStarted(cls)).setup();
        opened.add(screen);
        return screen.get();
    }

    /**
     * Matches by identity; a screen not built by open or launch fails the test.
     */
    private ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> c : opened)
            if (c.get() == screen) return c;
        throw new AssertionError(screen + " not opened");
    }

    /**
     * Settling after the destroy lets later assertions see the app as it is once that screen is
     * gone.
     */
    private void close(Activity screen) {
        controller(screen).destroy();
        settle();
    }

    /** The app started with the user logged in: LaunchActivity routes by the chain's state. */
    private MainBusiActivity launch(String phone, Class<?> fragment) throws IOException {
        loginAs(phone);
        // LaunchActivity is built with no intent, as the system would start the app.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        opened.add(launch);
        MainBusiActivity screen = open(MainBusiActivity.class);
        // The app carries the fragment it chose in the CLASS extra, so this assertion checks the
        // routing by chain state.
        assertEquals(fragment, screen.getIntent().getSerializableExtra("CLASS"));
        // LaunchActivity finishes itself after routing; it is destroyed only after that, so the
        // test does not end it before its own flow does.
        waitFor(launch.get()::isFinishing);
        close(launch.get());
        return screen;
    }

    /** A new account whose form went in (as the form sends it) and is under review. */
    private static String underReview() throws IOException {
        String phone = newPhone();
        loginAs(phone);
        // Posts the form's fields straight to /chain/add/ for the account just logged in, with a
        // licence image URL under the release host's /files/ path, like an uploaded photo.
        stand("/chain/add/", "name", "佛山新居装饰有限公司", "legal_man_name", "陈志明", "id_card_num", "44060419880315231X",
                "cert_num", "91440604MA4X8K2L1F", "cert_image", app().getString(R.string.api_host_release) + "/files/cert.png", "type", "1");
        return phone;
    }

    /** The stand-in's review desk decides. */
    private static void review(String phone, String result, String note) throws IOException {
        // The tests pass "pass" or "refuse" as the result; the note is what a refused chain shows.
        stand("/stub/review/", "phone", phone, "result", result, "note", note);
    }

    private static JsonObject chain() throws IOException {
        // The tests compare its string fields, such as chainStatus: "0" for a new account and "2"
        // once a form is under review.
        return stand("/chain/detail/").getAsJsonObject("chain");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The form's checks run in field order, so each call expects the message of the first field
     * that is still empty or wrong.
     */
    private static void submitRefusedWith(Activity form, String toast) {
        form.findViewById(R.id.mBtnSubmit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The position doubles as the row id.
     */
    private static void clickRow(Activity picker, int position) {
        ((ListView) picker.findViewById(R.id.mListItems)).performItemClick(null, position, position);
    }

    /**
     * Fails if the latest dialog shows another message; otherwise presses its positive button.
     */
    private static void confirm(String message) {
        assertEquals(message, dialogMessage());
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
    }

    /** Picks a photo for a slot from the album, as the picker would hand it back. */
    private static void pickPhoto(Activity form, int slot) throws IOException {
        // Clicking a slot opens a chooser dialog rather than the album itself.
        form.findViewById(slot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 从相册选择
        // The album request must be a GET_CONTENT intent; it is answered below instead of by a
        // real album.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real 40×30 PNG is encoded, so the app has a decodable image to read from the content
        // URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Putting the slot id in the URI gives each slot its own URI, so the licence and store
        // photos are read from separate streams.
        Uri photo = Uri.parse("content://media/external/images/media/" + slot);
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick back to the form as an activity result carrying the URI, as the album
        // would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void submittingTheFormWithPhotosPutsTheChainUnderReview() throws Exception {
        MainBusiActivity form = launch(newPhone(), ChainAddFragment.class);
        settle(); // the form is filled from /chain/detail/ first
        type(form, R.id.mEdtCompanyName, "佛山新居装饰有限公司");
        type(form, R.id.mEdtLeagelName, "陈志明");
        type(form, R.id.mEdtLeagelIdno, "44060419880315231X");
        type(form, R.id.mEdtTaxNo, "91440604MA4X8K2L1F");
        pickPhoto(form, R.id.mImgCert);
        // The reselect button appears once the photo fills its slot; the second pick waits for it
        // so the two picks do not overlap.
        waitFor(() -> form.findViewById(R.id.mBtnReselectCert).getVisibility() == View.VISIBLE);
        pickPhoto(form, R.id.mImgShop);
        waitFor(() -> form.findViewById(R.id.mBtnReselectShop).getVisibility() == View.VISIBLE);

        // The protocol link opens a web view titled with the agreement's name.
        form.findViewById(R.id.mBtnProtocol3).performClick();
        assertEquals("装客宝线上服务协议", nextStarted(WebviewCheckActivity.class).getStringExtra("TITLE"));

        // With the protocol box unchecked, the otherwise complete form is refused.
        submitRefusedWith(form, "请阅读并同意《装客宝线上服务协议》");
        ((CheckBox) form.findViewById(R.id.mChxProtocol)).setChecked(true);
        form.findViewById(R.id.mBtnSubmit).performClick();
        // A successful submit starts the waiting screen.
        assertEquals(ChainWaitingFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));

        JsonObject chain = chain();
        assertEquals("2", chain.get("chainStatus").getAsString());
        assertEquals("佛山新居装饰有限公司", chain.get("name").getAsString());
        assertEquals("91440604MA4X8K2L1F", chain.get("certNum").getAsString());
        // Both photos were uploaded and stored under the release host's /files/ path, and as
        // different files.
        String host = app().getString(R.string.api_host_release) + "/files/";
        assertTrue(chain.get("certImage").getAsString().startsWith(host));
        assertTrue(chain.get("storePhoto").getAsString().startsWith(host));
        assertFalse(chain.get("certImage").equals(chain.get("storePhoto")));
    }

    @Test
    public void eachEmptyOrWrongFieldIsRefusedWithItsOwnMessage() throws Exception {
        MainBusiActivity form = launch(newPhone(), ChainAddFragment.class);
        settle();
        // Nothing is filled in yet, so the company name is checked first.
        submitRefusedWith(form, "企业名称不能为空");
        type(form, R.id.mEdtCompanyName, "佛山新居装饰有限公司");
        submitRefusedWith(form, "联系人姓名不能为空");
        type(form, R.id.mEdtLeagelName, "陈志明");
        submitRefusedWith(form, "联系人身份证号不能为空");
        // A too-short ID number gets the format message, not the empty-field one.
        type(form, R.id.mEdtLeagelIdno, "4406041988");
        submitRefusedWith(form, "请输入正确的联系人身份证号");
        type(form, R.id.mEdtLeagelIdno, "44060419880315231X");
        type(form, R.id.mEdtTaxNo, "税号");
        submitRefusedWith(form, "请输入正确的纳税人识别号");
        // An empty tax number gets past its check, so the next refusal is the missing licence
        // photo.
        type(form, R.id.mEdtTaxNo, "");
        submitRefusedWith(form, "请上传营业执照照片");

        settle();
        // No refused submit reached the backend: the new account's chain stays at status "0".
        assertEquals("0", chain().get("chainStatus").getAsString());
    }

    @Test
    public void underReviewMovesOnToServiceScopeWhenPassed() throws Exception {
        String phone = underReview();
        MainBusiActivity waiting = launch(phone, ChainWaitingFragment.class);
        settle(); // asked on resume: still under review
        assertFalse(waiting.isFinishing());

        // Only the backend changes here; the waiting screen has to notice it by itself.
        review(phone, "pass", "");
        // the screen's timer asks /chain/detail/ again (after 5 s, then every 3 s)
        assertEquals(ChainConfigFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));
        // The waiting screen finishes itself once it has moved on.
        waitFor(waiting::isFinishing);
    }

    @Test
    public void refusedChainShowsTheNoteAndResubmitsItsFilledForm() throws Exception {
        String phone = underReview();
        MainBusiActivity waiting = launch(phone, ChainWaitingFragment.class);
        settle();
        review(phone, "refuse", "身份证号与法人不符");
        controller(waiting).pause().resume(); // back to the app: asked again on resume

        // The failed screen is the one started by the check made on resume.
        MainBusiActivity failed = open(MainBusiActivity.class);
        assertEquals(ChainFailedFragment.class, failed.getIntent().getSerializableExtra("CLASS"));
        // The reviewer's note is shown behind the prefix "原因：".
        assertEquals("原因：身份证号与法人不符", text(failed, R.id.mTxtRefuseNote));
        waitFor(waiting::isFinishing);
        close(waiting);

        failed.findViewById(R.id.mBtnResubmit).performClick();
        // Resubmitting reopens the form, which is filled from the stored chain.
        MainBusiActivity form = open(MainBusiActivity.class);
        assertEquals(ChainAddFragment.class, form.getIntent().getSerializableExtra("CLASS"));
        waitFor(() -> text(form, R.id.mEdtCompanyName).equals("佛山新居装饰有限公司"));
        assertEquals("陈志明", text(form, R.id.mEdtLeagelName));
        assertEquals("91440604MA4X8K2L1F", text(form, R.id.mEdtTaxNo));
        // The visible reselect button shows that the licence photo already uploaded is loaded too.
        assertEquals(View.VISIBLE, form.findViewById(R.id.mBtnReselectCert).getVisibility());

        // Only the ID number is changed; the other fields go in as they were loaded.
        type(form, R.id.mEdtLeagelIdno, "440604198803152311");
        ((CheckBox) form.findViewById(R.id.mChxProtocol)).setChecked(true);
        form.findViewById(R.id.mBtnSubmit).performClick();
        assertEquals(ChainWaitingFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));
        JsonObject chain = chain();
        assertEquals("2", chain.get("chainStatus").getAsString());
        assertEquals("440604198803152311", chain.get("idCardNum").getAsString());
    }

    @Test
    public void serviceScopeIsPickedAndSavedThenTheTabsOpen() throws Exception {
        String phone = underReview();
        // Passed before launch, so LaunchActivity routes straight to the service scope screen.
        review(phone, "pass", "");
        MainBusiActivity config = launch(phone, ChainConfigFragment.class);
        // Types and squares load separately, so the test waits until both fields have text.
        waitFor(() -> text(config, R.id.mEdtType).length() > 0 && text(config, R.id.mEdtSquare).length() > 0);
        assertEquals("新房装修、旧房翻新、局部改造、软装搭配", text(config, R.id.mEdtType)); // none saved yet: all count

        config.findViewById(R.id.mLayoutServerRegionAdd).performClick();
        MainBusiActivity provinces = open(MainBusiActivity.class);
        clickRow(provinces, 0); // 广东省
        MainBusiActivity cities = open(MainBusiActivity.class);
        clickRow(cities, 0); // 广州市
        MainBusiActivity districts = open(MainBusiActivity.class);
        clickRow(districts, 2); // 海珠区 off: all districts start checked
        shadowOf(districts).clickMenuItem(0); // 确定
        LinearLayout rows = (LinearLayout) config.findViewById(R.id.mLayoutServerRegion);
        waitFor(() -> rows.getChildCount() == 1);
        // The row shows the city followed by its remaining districts, without 海珠区.
        assertEquals("广州市(天河区、越秀区)", text(rows.getChildAt(0), R.id.mTxtContent));
        // Confirming the districts closes the whole picker chain.
        assertTrue(provinces.isFinishing() && cities.isFinishing() && districts.isFinishing());
        close(provinces);
        close(cities);
        close(districts);

        config.findViewById(R.id.mBtnTypeAdd).performClick();
        MainBusiActivity types = open(MainBusiActivity.class);
        clickRow(types, 1); // 旧房翻新 off
        clickRow(types, 3); // 软装搭配 off
        shadowOf(types).clickMenuItem(0); // 确定
        waitFor(() -> text(config, R.id.mEdtType).equals("新房装修、局部改造"));
        waitFor(types::isFinishing);
        close(types);

        config.findViewById(R.id.mBtnSubmit).performClick();
        // Submitting asks for confirmation first, then opens the tab screen.
        confirm("确认提交服务范围设置？");
        nextStarted(IndexActivity.class);
        // "1" marks the service scope as configured.
        assertEquals("1", chain().get("chainConfigStatus").getAsString());
        // Only the two districts left checked are saved, nested under their city.
        assertEquals("[{\"regionId\":\"440100\",\"regionName\":\"广州市\",\"regions\":[{\"regionId\":\"440106\",\"regionName\":\"天河区\","
                + "\"regionType\":\"3\"},{\"regionId\":\"440104\",\"regionName\":\"越秀区\",\"regionType\":\"3\"}]}]",
                stand("/chain/config/region/list/").get("regions").toString());
        // Two types remain; all four squares are saved because the squares were never edited.
        assertEquals(2, stand("/chain/config/demand/cat/list/").getAsJsonObject("cats").getAsJsonArray("selected").size());
        assertEquals(4, stand("/chain/config/square/list/").getAsJsonObject("squares").getAsJsonArray("selected").size());
    }

    @Test
    public void aRegionWithoutLowerLevelsReturnsToTheConfigScreen() throws Exception {
        MainBusiActivity config = launch("13800000003", ChainConfigFragment.class); // certified, no scope; nothing saved
        settle();
        config.findViewById(R.id.mLayoutServerRegionAdd).performClick();
        MainBusiActivity provinces = open(MainBusiActivity.class);
        clickRow(provinces, 2); // 香港特别行政区 has no cities
        MainBusiActivity cities = open(MainBusiActivity.class);
        // A province with no cities asks to be confirmed as the region itself.
        confirm("所选区域已无下级区域，\n确认选择香港特别行政区?");

        // Confirming closes both pickers but keeps the config screen.
        assertTrue(cities.isFinishing());
        assertTrue(provinces.isFinishing());
        assertFalse(config.isFinishing());
    }

    @Test
    public void switchingAccountLogsOutAndShowsTheLogin() throws Exception {
        MainBusiActivity form = launch("13800000000", ChainAddFragment.class); // the account itself stays as it is
        // An IM login is made first, so the test can see that the switch ends it.
        NimManage.doLogin(form, false);
        waitFor(NimManage::isLogin);

        form.findViewById(R.id.tv_change_account).performClick();
        confirm("是否切换账号\n切换账号后填写信息将不作保存");
        assertEquals(LoginFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));
        // The IM session, the in-memory user and the saved user are all cleared.
        assertFalse(NimManage.isLogin());
        assertNull(NaApplication.getCurrentUser());
        assertNull(SP.getSerializableObject("SPkeys_user"));
    }

    @Test
    public void switchingEnvironmentLogsOutBeforeTheAppExits() throws Exception {
        loginAs(newPhone());
        // The app's own Jump starts the login screen, and open builds it from that intent.
        MainBusiActivity.Jump(app(), LoginFragment.class, "登录", null, false);
        MainBusiActivity login = open(MainBusiActivity.class);
        // One-element arrays let the anonymous SecurityManager hand results back to the test; "not
        // asked" tells apart an exit that was never reached.
        final boolean[] exited = {false};
        final Object[] savedUserAtExit = {"not asked"};
        // Kept so that the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // the process exit is stopped here and looked at
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Reads the saved user at the moment of exit, which proves the logout happened
                // before the process would end.
                savedUserAtExit[0] = SP.getSerializableObject("SPkeys_user");
                // Throwing stops the exit, and the exception surfaces through whichever call asked
                // for it.
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            // A long click on the title tips opens the environment switch.
            login.findViewById(R.id.mTxtTitleTips).performLongClick();
            // The exit may be thrown inside confirm or during waitFor, so both are inside this
            // try.
            try {
                confirm("确定切换到测试环境?");
                waitFor(() -> exited[0]);
            } catch (SecurityException stopped) {
                // the exit asked for
            }
            assertTrue(exited[0]);
            assertNull(savedUserAtExit[0]);
            // The develop environment choice was saved before the exit.
            assertEquals(true, SP.get("SPkeys_isdevelope", false));

            // Clearing the static flag and running initEnv again imitates the next start: the flag
            // comes back from the saved setting, and the host becomes the develop host.
            Env.IsDevelope = false; // the next start reads the setting
            Env.initEnv();
            assertEquals(login.getString(R.string.api_host_develop), OkHttpApiManager.getHostUrl(login));
            assertTrue(Env.IsDevelope);
        } finally {
            // Restored even if an assertion fails, so later tests run with the previous manager
            // and the release environment.
            System.setSecurityManager(before);
            Env.IsDevelope = false;
        }
    }
}
