/*
 * Exercises IndexMerActivity and the screens it opens, namely chain certification, the dispatch
 * home, orders, bean purchase, charge and service scope, against the server startServer brings up
 * before each test. openShell builds the shell directly; open() builds whichever activity the last
 * action started, so a test can follow taps from screen to screen. Every controller goes into
 * opened, and tearDown destroys those still alive. stand calls the server directly, with key and
 * value pairs, to seed data or to read the state the UI should match. loginAs picks the account
 * first. Tests that add chains or dispatches use fresh numbers from newPhone.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.as;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.exits;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.stand;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.DispatchDetailActivity;
import net.melvelin.zkb.activity.fragments.mer.MerOrderDetailFragment;
import net.melvelin.zkb.activity.fragments.mer.MerTabHomeFragment;
import net.melvelin.zkb.activity.fragments.mer.MerTabOrdersFragment;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.component.DispatchBean;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.Env;
import net.melvelin.baselibrary.utils.SP;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.auth.ChainWaitingFragment;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;
import net.melvelin.zkb.activity.fragments.mer.IndexMerActivity;
import net.melvelin.zkb.activity.fragments.mer.MerChainAddFragment;
import net.melvelin.zkb.activity.fragments.mer.MerChainCheckFragment;
import net.melvelin.zkb.activity.fragments.mer.MerChainConfigFragment;
import net.melvelin.zkb.activity.fragments.mer.MerChainFailedFragment;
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
 * The other version's merchant shell and its screens, opened by intent, against the backend stand-in. The seeded
 * accounts are only looked at; a test that changes a chain makes an account of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionMerchantTest {

    /**
     * Seeded from the clock so runs differ; the 1393 prefix in newPhone keeps these numbers apart
     * from those the auth tests make.
     */
    private static int nextPhone = (int) (System.currentTimeMillis() % 1000000);
    /**
     * Wildcard type, since shell, MainBusiActivity and DispatchDetailActivity controllers all land
     * here.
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
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed()) c.destroy();
    }

    /**
     * Account made last by accountWithDispatches; the bean-purchase test credits beans to it by
     * this number.
     */
    private static String lastPhone;

    private static String newPhone() {
        return "1393" + String.format("%07d", nextPhone++ % 10000000);
    }

    /**
     * Builds the activity the previous action started and settles, so its first requests have
     * replied before the caller asserts.
     */
    private <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, nextStarted(cls)).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /** Starts the shell by intent, with the extras IndexMerActivity.Jump gives it. */
    private IndexMerActivity openShell() {
        // The extra is put with a null value, so the key is present but empty, as Jump leaves it.
        ActivityController<IndexMerActivity> c = Robolectric.buildActivity(IndexMerActivity.class,
                new Intent(app(), IndexMerActivity.class).putExtra("Data", (String) null)).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /** Runs the action with System.exit trapped; true when the app asked to end its process. */
    private static boolean back(Activity screen) {
        // Only the key-down event is sent; exits reports whether onKeyDown reached System.exit.
        return exits(() -> screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void shellHasThreeTabsAndBackExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        loginAs("13800000004");
        IndexMerActivity shell = openShell();
        ViewGroup tabs = shell.findViewById(R.id.tab_layout);
        // One tab view per pager page: three of each.
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, ((ViewPager) shell.findViewById(R.id.pager_layout)).getAdapter().getCount());

        assertFalse(back(shell));
        assertEquals("再次点击返回退出应用", ShadowToast.getTextOfLatestToast());
        // Sleeping past two seconds makes the next press count as a first press again, so it shows
        // the hint instead of exiting.
        Thread.sleep(2100); // the hint's window is wall-clock time
        // Cleared so the assertion below sees a new toast, not the one from the first press.
        ShadowToast.reset();
        assertFalse(back(shell));
        assertEquals("再次点击返回退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());

        // This press comes within two seconds of the one before it, so the app exits and the shell
        // finishes.
        assertTrue(back(shell));
        assertTrue(shell.isFinishing());
    }

    @Test
    public void mineShowsTheCertifiedChainAndLongPressSwitchesTheEnvironment() throws Exception {
        UserBean user = loginAs("13800000004");
        IndexMerActivity shell = openShell();
        // Tapping the authority row starts MainBusiActivity with the check fragment named in its
        // CLASS extra.
        shell.findViewById(R.id.mLayoutMerAuthority).performClick();
        MainBusiActivity check = open(MainBusiActivity.class);
        assertEquals(MerChainCheckFragment.class, check.getIntent().getSerializableExtra("CLASS"));
        String name = stand("/chain/detail/").getAsJsonObject("chain").get("name").getAsString();
        assertEquals(name, text(check, R.id.mTxtCompanyName));

        // Index 0 is the shell's controller, since openShell ran before any other open.
        ActivityController<?> shellScreen = opened.get(0);
        shellScreen.pause().resume(); // back on the shell: the chain the check cached shows
        assertEquals(name, text(shell, R.id.mTxtNickname));

        // The flag is saved so finally can put back whichever environment was active before the
        // switch.
        boolean develop = Env.IsDevelope;
        try {
            shell.findViewById(R.id.mImgTips).performLongClick();
            // The dialog names the opposite of the current environment.
            assertEquals("确定切换到" + (develop ? "生产" : "测试") + "环境?", dialogMessage());
            assertTrue(exits(() -> {
                answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
                // The condition never holds, so the wait ends only when the trapped exit breaks
                // out of the lambda.
                waitFor(() -> false); // until the app exits: nothing runs after that
            }));
            // After the switch, the saved user is gone, the old session gets 401 from the server,
            // no user is current and the login screen was started.
            assertNull(SP.getSerializableObject("SPkeys_user"));
            assertTrue(as(user, "/manager/info/").contains("\"errorCode\":\"401\""));
            assertNull(NaApplication.getCurrentUser());
            assertEquals(LoginFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));
            // Restoring the flag and rerunning initEnv mimics the next launch, which should then
            // use the other environment's host.
            Env.IsDevelope = develop; // the next start reads the setting
            Env.initEnv();
            assertEquals(shell.getString(develop ? R.string.api_host_release : R.string.api_host_develop), OkHttpApiManager.getHostUrl(shell));
        } finally {
            // Flips back only if the environment is still switched, so later tests run against the
            // same host.
            if (Env.IsDevelope != develop) Env.changeEnv();
        }
    }

    @Test
    public void refusedChainResubmitsThroughTheFailedAndAddScreens() throws Exception {
        // A fresh account gets a chain added with its certificate, and the server's review
        // endpoint then refuses it with a note.
        String phone = newPhone();
        loginAs(phone);
        String host = app().getString(R.string.api_host_release);
        stand("/chain/add/", "name", "佛山新居装饰有限公司", "legal_man_name", "陈志明", "id_card_num", "44060419880315231X",
                "cert_num", "91440604MA4X8K2L1F", "cert_image", host + "/files/cert.png", "type", "1");
        stand("/stub/review/", "phone", phone, "result", "refuse", "note", "营业执照不清晰");

        // The refusal note travels as Jump's data; the failed screen shows it after a label.
        MainBusiActivity.Jump(app(), MerChainFailedFragment.class, "认证失败", "营业执照不清晰");
        MainBusiActivity failed = open(MainBusiActivity.class);
        assertEquals("原因：营业执照不清晰", text(failed, R.id.mTxtRefuseNote));
        failed.findViewById(R.id.mBtnResubmit).performClick();
        MainBusiActivity form = open(MainBusiActivity.class);
        assertEquals(MerChainAddFragment.class, form.getIntent().getSerializableExtra("CLASS"));
        assertEquals("陈志明", text(form, R.id.mEdtLeagelName)); // filled from the chain's detail

        ((EditText) form.findViewById(R.id.mEdtCompanyName)).setText("佛山新居装饰工程有限公司");
        // Without the protocol box checked, submit stops at a toast and sends nothing.
        form.findViewById(R.id.mBtnSubmit).performClick();
        assertEquals("请阅读并同意《装客宝线上服务协议》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.mChxProtocol)).setChecked(true);
        form.findViewById(R.id.mBtnSubmit).performClick();
        settle();
        // After the resubmit, the waiting screen is started and the server's chain carries the new
        // name and status 2.
        assertEquals(ChainWaitingFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));
        JsonObject chain = stand("/chain/detail/").getAsJsonObject("chain");
        assertEquals("2", chain.get("chainStatus").getAsString());
        assertEquals("佛山新居装饰工程有限公司", chain.get("name").getAsString());
    }

    /**
     * Finds the shell's first attached fragment of the class; fails with the class name if the
     * pager has not created that page.
     */
    private static Fragment page(IndexMerActivity shell, Class<?> cls) {
        for (Fragment f : shell.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        throw new AssertionError(cls.getName());
    }

    /** A finger drag of dy pixels on a refresh layout (negative pulls up). */
    private static void drag(View layout, float dy) {
        // Down at y 400, moves to half and then all of dy, then up; with dy at -400 the finger
        // ends at y 0, which pulls the list up to load more. settle then lets the load reply
        // arrive.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
        settle();
    }

    /** A new account with 21 dispatches from the stand-in's desk, newest first; their ids. */
    private static List<String> accountWithDispatches() throws IOException {
        // Each call makes one dispatch. Inserting at index 0 reverses them, so ids.get(0) is the
        // last one made, matching the list's newest-first order. 21 is one more than the page size
        // of 20, so the last dispatch sits on a second page.
        lastPhone = newPhone();
        loginAs(lastPhone);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) ids.add(0, stand("/demand/dispatch/test/").get("dispatchId").getAsString());
        return ids;
    }

    @Test
    public void homePagesTheDispatchesAndOpensTheNewestAndATappedOne() throws Exception {
        List<String> ids = accountWithDispatches();
        IndexMerActivity shell = openShell();
        // The shell opens the newest dispatch by itself at start; its DATA extra holds that
        // dispatch as JSON.
        DispatchDetailActivity newest = open(DispatchDetailActivity.class);
        assertEquals(ids.get(0), GsonUtils.fromJson(newest.getIntent().getStringExtra("DATA"), new TypeToken<DispatchBean>() {}).getDispatchId());

        View home = page(shell, MerTabHomeFragment.class).getView();
        RecyclerView list = home.findViewById(R.id.mRecyclerDispatches);
        // The first page holds 20 dispatches plus one further item.
        assertEquals(1 + 20, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        settle();
        drag(home.findViewById(R.id.mRefreshLayout), -400);
        // Pulling up loaded the second page, which adds the 21st dispatch.
        assertEquals(1 + 21, list.getAdapter().getItemCount());

        list.scrollToPosition(21);
        settle();
        // Position 21 is the last dispatch, the oldest, which is ids.get(20).
        list.findViewHolderForAdapterPosition(21).itemView.performClick();
        settle();
        DispatchDetailActivity tapped = open(DispatchDetailActivity.class);
        assertEquals(ids.get(20), GsonUtils.fromJson(tapped.getIntent().getStringExtra("DATA"), new TypeToken<DispatchBean>() {}).getDispatchId());

        assertEquals(View.GONE, home.findViewById(R.id.mLayoutNotify).getVisibility());
        // With notifications turned off, pausing and resuming the shell makes the home page show
        // its notify bar, so the bar's state is read on resume.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        opened.get(0).pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLayoutNotify).getVisibility());
    }

    @Test
    public void dispatchDetailGivesUpAndOffersTheChargeWhenBeansAreShort() throws Exception {
        List<String> ids = accountWithDispatches();
        openShell();
        DispatchDetailActivity detail = open(DispatchDetailActivity.class);
        DispatchBean shown = GsonUtils.fromJson(detail.getIntent().getStringExtra("DATA"), new TypeToken<DispatchBean>() {});
        // Price shown with the bean unit after it; the pay button shows while the dispatch is
        // still unbought.
        assertEquals(shown.getDemand().getPrice() + "喵豆", text(detail, R.id.tv_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pay).getVisibility());

        detail.findViewById(R.id.btn_pay).performClick();
        assertEquals("确定支付" + shown.getDemand().getPrice() + "喵豆购买这张订单?", dialogMessage());
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        settle();
        // A new account has no beans, so the purchase is refused and the screen offers a charge;
        // accepting it opens the charge screen.
        assertEquals("喵豆余额不足，立即充值？", dialogMessage()); // a new account has no beans: 3001
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        assertEquals(BeansChargeFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));

        // Giving up finishes the screen at once; once the request settles, the server no longer
        // lists that dispatch.
        detail.findViewById(R.id.btn_give_up).performClick();
        assertTrue(detail.isFinishing());
        settle();
        for (JsonElement d : stand("/demand/dispatch/list/", "size", "20").getAsJsonArray("dispatches"))
            assertFalse(ids.get(0).equals(d.getAsJsonObject().get("dispatchId").getAsString())); // given up: no longer listed
    }

    @Test
    public void dispatchDetailBuysWithBeansAndShowsTheSuccessPanel() throws Exception {
        accountWithDispatches();
        // beans bought by WeChat, paid at the stand-in's notify desk (the app's WeChat never pays here)
        String coinOrder = stand("/order/create/coin/", "item_id", "3").get("orderId").getAsString();
        stand("/order/pay/wechat/", "order_id", coinOrder);
        stand("/stub/pay/notify/", "phone", lastPhone);
        openShell();
        DispatchDetailActivity detail = open(DispatchDetailActivity.class);

        detail.findViewById(R.id.btn_pay).performClick();
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        settle();
        // A successful purchase shows the success panel and yields exactly one demand order; the
        // contract button opens it by its order id in DATAID.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pay_success).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_none).getVisibility());
        JsonArray orders = stand("/order/list/demand/", "size", "20", "type", "1").getAsJsonArray("orders");
        assertEquals(1, orders.size());
        detail.findViewById(R.id.btn_contract).performClick();
        assertEquals(orders.get(0).getAsJsonObject().getAsJsonObject("order").get("orderId").getAsString(),
                nextStarted(MainBusiActivity.class).getStringExtra("DATAID"));
    }

    @Test
    public void dispatchDetailShowsTheDispatchOfANewIntent() throws Exception {
        loginAs("13800000004");
        // Built from an intent like the one Jump makes; newIntent then hands the same activity a
        // second dispatch, and it shows that one instead.
        ActivityController<DispatchDetailActivity> detail = Robolectric.buildActivity(DispatchDetailActivity.class, dispatchIntent("2001")).setup();
        opened.add(detail);
        assertEquals("珠江新城·凯旋新世界", text(detail.get(), R.id.tv_community));
        detail.newIntent(dispatchIntent("2002"));
        assertEquals("蛇口花园城", text(detail.get(), R.id.tv_community));
    }

    /** The intent DispatchDetailActivity.Jump makes for the dispatch. */
    private static Intent dispatchIntent(String id) throws IOException {
        // Fetches the dispatch by id and puts its JSON text under DATA.
        return new Intent(app(), DispatchDetailActivity.class).putExtra("DATA", stand("/demand/dispatch/detail/", "dispatch_id", id).get("dispatch").toString());
    }

    @Test
    public void ordersListTheAccountsOrdersAndOpenTheirDetail() throws Exception {
        loginAs("13800000004");
        // The seeded account's orders as the server lists them; the orders tab should show the
        // same number.
        JsonArray orders = stand("/order/list/demand/", "size", "20", "type", "1").getAsJsonArray("orders");
        assertTrue(orders.size() > 0);
        IndexMerActivity shell = openShell();
        RecyclerView list = page(shell, MerTabOrdersFragment.class).getView().findViewById(R.id.mRecyclerOrders);
        assertEquals(orders.size(), list.getAdapter().getItemCount());

        // Tapping the first order opens the order detail fragment with the order id as its data
        // and the demand's community shown.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MainBusiActivity detail = open(MainBusiActivity.class);
        JsonObject first = orders.get(0).getAsJsonObject();
        assertEquals(MerOrderDetailFragment.class, detail.getIntent().getSerializableExtra("CLASS"));
        assertEquals(first.getAsJsonObject("order").get("orderId").getAsString(), detail.getData());
        assertEquals(first.getAsJsonObject("demand").get("community").getAsString(), text(detail, R.id.mTxtCommunity));
    }

    @Test
    public void listsPulledTwiceBeforeTheReplyShowEachItemOnce() throws Exception {
        // Counts read from the server first; after two overlapping pulls each list must hold
        // exactly that many items, with no page added twice.
        loginAs("13800000004");
        int orders = stand("/order/list/demand/", "size", "20", "type", "1").getAsJsonArray("orders").size();
        int dispatches = stand("/demand/dispatch/list/", "size", "20").getAsJsonArray("dispatches").size();
        IndexMerActivity shell = openShell();
        View ordersPage = page(shell, MerTabOrdersFragment.class).getView();
        pullTwice(ordersPage.findViewById(R.id.mRefreshLayout));
        assertEquals(orders, ((RecyclerView) ordersPage.findViewById(R.id.mRecyclerOrders)).getAdapter().getItemCount());
        View home = page(shell, MerTabHomeFragment.class).getView();
        pullTwice(home.findViewById(R.id.mRefreshLayout));
        assertEquals(1 + dispatches, ((RecyclerView) home.findViewById(R.id.mRecyclerDispatches)).getAdapter().getItemCount());
    }

    /** Two pulls to refresh, the second once the first's spinner has closed but before its reply is shown. */
    private static void pullTwice(RefreshLayout refresh) {
        // runOneTask runs a single queued main-thread task, so the second refresh starts while the
        // first request is still out; settle then delivers both replies.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the spinner closes at once
        refresh.autoRefresh();
        settle();
    }

    @Test
    public void chargeListsTheItemsAndAsksWechatToPayTheChosenOne() throws Exception {
        // A new account, so its coin balance starts at 0 and stays there.
        loginAs(newPhone());
        MainBusiActivity.Jump(app(), net.melvelin.zkb.activity.fragments.mer.MerChargeFragment.class, "充值", null);
        MainBusiActivity charge = open(MainBusiActivity.class);
        JsonArray items = stand("/wallet/coin/list/").getAsJsonArray("items");
        GridView grid = charge.findViewById(R.id.mGridItems);
        // One grid cell per item the server offers; the confirm button shows the price of the
        // chosen item.
        assertEquals(items.size(), grid.getAdapter().getCount());
        String price = items.get(0).getAsJsonObject().get("price").getAsString();
        assertEquals("支付 ¥" + price, text(charge, R.id.mBtnConfirm)); // the first is chosen

        // The view is taken straight from the adapter and clicked, which selects item 1 and
        // updates the button's price.
        grid.getAdapter().getView(1, null, grid).performClick();
        price = items.get(1).getAsJsonObject().get("price").getAsString();
        assertEquals("支付 ¥" + price, text(charge, R.id.mBtnConfirm));
        charge.findViewById(R.id.mBtnConfirm).performClick();
        assertEquals("确认支付" + price + "元?", dialogMessage());
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        settle();
        // Confirming creates the order and hands it to WeChat; no dialog follows, and the balance
        // stays 0 because nothing pays.
        assertNull(dialogMessage()); // order made and WeChat asked; WeChat never pays here
        assertEquals("0", stand("/wallet/coin/balance/").get("balance").getAsString());
    }

    @Test
    public void serviceScopeShowsTheFlatRegionsAndSubmitsThem() throws Exception {
        loginAs("13800000004");
        // The server's regions joined in its order with the list separator, the same text the
        // scope screen should show.
        JsonObject regions = stand("/chain/config/region/list/");
        StringBuilder names = new StringBuilder();
        for (JsonElement r : regions.getAsJsonArray("region"))
            names.append(names.length() > 0 ? "、" : "").append(r.getAsJsonObject().get("regionName").getAsString());

        MainBusiActivity.Jump(app(), MerChainConfigFragment.class, "服务范围", null);
        MainBusiActivity scope = open(MainBusiActivity.class);
        assertEquals(names.toString(), text(scope, R.id.mTxtRegion));
        assertFalse(text(scope, R.id.mTxtType).isEmpty());
        assertFalse(text(scope, R.id.mTxtSquare).isEmpty());

        // Submitting and confirming should end with IndexActivity started, which fetches the chain
        // again; nextStarted's result is not checked further.
        scope.findViewById(R.id.mBtnSubmit).performClick();
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        settle();
        nextStarted(IndexActivity.class); // the only screen: the chain is fetched again and routed by its state
    }
}
