/*
 * Tests the tab host, the home dispatch list and the dispatch detail: tab switching and
 * double-back exit, the upgrade dialog, the home header, paging and reloading by touch drags, and
 * giving up, full, short-balance and buying paths. api posts form actions straight to the server
 * with the current user's token and asserts status "1", so tests can seed dispatches and read
 * balances and lists without the UI. loginNewAccount gives each call a fresh phone number from a
 * static counter, so tests needing an empty account do not share one. Home list positions are
 * adapter positions with 0 as the header, so rows() subtracts one and row(index, 1) is the first
 * dispatch.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.exits;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.melvelin.baselibrary.utils.SP;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.SoundUitl;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.home.TabHomeFragment;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.activity.fragments.order.DispatchDetailFragment;
import net.melvelin.zkb.activity.fragments.order.OrderDetailFragment;
import net.melvelin.zkb.activity.fragments.order.TabOrdersFragment;
import net.melvelin.zkb.component.DispatchAdapter;
import net.melvelin.zkb.component.DispatchBean;
import net.melvelin.zkb.component.tabpager.TabViewPager;
import net.melvelin.zkb.utils.ReceiverUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab host, the home dispatch list and buying a dispatch, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeDispatchTest {

    /**
     * Static, so it keeps counting across all tests run in this JVM and no two new-account logins
     * share a number.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        settle();
    }

    /** Logs in a phone the stand-in does not know yet: a new account with no beans and no dispatches. */
    private static void loginNewAccount() throws IOException {
        // The counter is padded to five digits: the first call logs in 13977000001, the second
        // 13977000002.
        loginAs("139770" + String.format("%05d", ++phones));
    }

    /** Calls an action of the stand-in as the logged-in user and returns its data. */
    private static JsonObject api(String action, String... params) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // params are name/value pairs read two at a time; an odd count throws on the missing
        // value.
        for (int i = 0; i < params.length; i += 2) body.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(app().getString(R.string.api_host_release) + action)
                .header("token", NaApplication.getCurrentUser().getToken()).post(body.build()).build();
        // try-with-resources closes the response body after it has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = GsonUtils.fromJson(response.body().string(), new TypeToken<JsonObject>() {});
            // The whole reply is the failure message, so a rejected action shows the server's
            // answer.
            assertEquals(reply.toString(), "1", reply.get("status").getAsString());
            // Callers read fields from the data object only; a reply without it gives null.
            return reply.getAsJsonObject("data");
        }
    }

    /** Has the stand-in dispatch a new demand to the logged-in account; returns its id. */
    private static String dispatchNew() throws IOException {
        return api("/demand/dispatch/test/").get("dispatchId").getAsString();
    }

    private static IndexActivity openTabs() {
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    private static Fragment page(IndexActivity index, Class<?> cls) {
        // Returns the first fragment of the given class; failing with the class name beats a null
        // pointer later.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        throw new AssertionError(cls.getName());
    }

    private static RecyclerView homeList(IndexActivity index) {
        return page(index, TabHomeFragment.class).getView().findViewById(R.id.mRecyclerDispatches);
    }

    private static int rows(IndexActivity index) {
        // The adapter counts the header as an item, so one is subtracted.
        return homeList(index).getAdapter().getItemCount() - 1;
    }

    /** The row view at an adapter position (0 is the header). */
    private static View row(IndexActivity index, int position) {
        RecyclerView list = homeList(index);
        // Scrolling and idling first lays out the row; without it findViewHolderForAdapterPosition
        // can return null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag of dy pixels on the home list's refresh layout (positive pulls down). */
    private static void drag(IndexActivity index, float dy) {
        View layout = page(index, TabHomeFragment.class).getView().findViewById(R.id.mRefreshLayout);
        // All four events share down time t: a down at y=400, moves to half and then the full dy,
        // and an up; the 500 ms idle lets the refresh or load-more start. A dy of -400 pulls up
        // and 400 pulls down.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a button of a detail screen and lets its click debouncing (a post to the main looper) end. */
    private static void tap(MainBusiActivity detail, int id) {
        detail.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog upgradeDialog() {
        // getShownDialogs keeps dismissed dialogs, so only an AlertDialog still showing counts;
        // null when there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof AlertDialog && dialog.isShowing()) return dialog;
        return null;
    }

    private static void confirm() {
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
    }

    @Test
    public void tabsSwitchPagesAndBackTwiceExits() throws Exception {
        loginAs("13800000004");
        IndexActivity index = openTabs();
        TabViewPager pager = index.findViewById(R.id.pager_layout);
        ViewGroup tabs = index.findViewById(R.id.tab_layout);
        // Clicks the tabs from index 3 down to 0, each click setting the pager to the same index.
        for (int tab = 3; tab >= 0; tab--) {
            tabs.getChildAt(tab).performClick();
            assertEquals(tab, pager.getCurrentItem());
        }
        // The first back is consumed and only shows the toast; exits wraps the second, which must
        // end the app.
        assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再次点击返回退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        assertTrue(exits(() -> index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(index.isFinishing());
    }

    @Test
    public void upgradeDialogShowsWhenTheServedVersionIsNewer() throws Exception {
        loginAs("13800000004");
        // Lowering versionCode to 139 makes the served version newer, so the host shows the
        // upgrade dialog on its own.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 139;
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        openTabs();
        waitFor(() -> upgradeDialog() != null);
        TextView desc = upgradeDialog().findViewById(android.R.id.message);
        assertTrue(desc.getText().toString().startsWith("1. 派单列表加载更快"));
    }

    @Test
    public void homeShowsDispatchesBalanceBannersAndKeepsTheImToken() throws Exception {
        loginAs("13800000004");
        String balance = api("/wallet/coin/balance/").get("balance").getAsString();
        // The IM token is cleared first, so the later assertion shows that the home screen fetched
        // it again from the server.
        NaApplication.getCurrentUser().setNeteaseImToken(null);
        // Notifications are disabled, which is the case where the header's notify entry leads to
        // the app's details settings screen.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        IndexActivity index = openTabs();
        waitFor(() -> rows(index) >= 4);
        View header = row(index, 0);
        waitFor(() -> balance.equals(((TextView) header.findViewById(R.id.mTxtBalance)).getText().toString()));
        assertEquals("喵豆可用于购买业主派单", ((TextView) header.findViewById(R.id.mTxtBalanceAvailable)).getText().toString());
        assertEquals(api("/system/netease_im/token/").get("token").getAsString(), NaApplication.getCurrentUser().getNeteaseImToken());

        header.findViewById(R.id.mLayoutNotify).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        header.findViewById(R.id.mLayoutCharge).performClick();
        assertEquals(BeansChargeFragment.class, nextStarted(MainBusiActivity.class).getSerializableExtra("CLASS"));

        ConvenientBanner banners = header.findViewById(R.id.convenientBanner);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // Moves to the second banner without animation and idles, then clicks the pager's last
        // child, which must open the charge screen with its title.
        banners.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        banners.getChildAt(banners.getChildCount() - 1).performClick();
        Intent banner = nextStarted(MainBusiActivity.class);
        assertEquals(BeansChargeFragment.class, banner.getSerializableExtra("CLASS"));
        assertEquals("喵豆充值", banner.getStringExtra("TITLE"));
    }

    @Test
    public void pullUpPagesUntilMoreIsZeroAndPullDownReloads() throws Exception {
        loginNewAccount();
        // 21 dispatches: the first load shows 20 and one pull-up loads the 21st.
        for (int i = 0; i < 21; i++) dispatchNew();
        IndexActivity index = openTabs();
        waitFor(() -> rows(index) == 20);
        row(index, 20);
        drag(index, -400);
        waitFor(() -> rows(index) == 21);

        // A dispatch created after the last page was loaded is not picked up by pulling up again:
        // the list stays at 21.
        String newest = dispatchNew();
        row(index, 21);
        drag(index, -400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(21, rows(index));

        row(index, 0);
        // Pulling down reloads the first page only, 20 rows, with the newest dispatch at position
        // 1.
        drag(index, 400);
        waitFor(() -> rows(index) == 20);
        row(index, 1).performClick();
        assertEquals(newest, nextStartedDetail().getStringExtra("DATAID"));
    }

    @Test
    public void anUnreadKeyReadBeforeItsDelayOpensNothing() throws Exception {
        loginNewAccount();
        // The saved key list makes the resumed host schedule opening that dispatch after 300 ms;
        // removing the key before the 400 ms idle must cancel it.
        SP.putSerializableObject("SPkeys_list", new ArrayList<>(Collections.singletonList("2001")));
        openTabs(); // resumed with the key: its detail would open in 300 ms
        SP.remove("SPkeys_list");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The next dispatch detail the app opens, skipping the one the pull on create opened. */
    private static Intent nextStartedDetail() {
        Intent intent;
        // Skips intents flagged isNew, which the host starts for the newest unread dispatch, and
        // returns the first other detail intent.
        do intent = nextStarted(MainBusiActivity.class);
        while (intent.getBooleanExtra("isNew", false));
        assertEquals(DispatchDetailFragment.class, intent.getSerializableExtra("CLASS"));
        return intent;
    }

    /** Builds the detail screen the app asked for and waits until it shows the dispatch. */
    private static MainBusiActivity openDetail(Intent intent) {
        MainBusiActivity detail = Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
        assertTrue(detail.getCurrentFragment() instanceof DispatchDetailFragment);
        // The detail counts as shown once the category text is filled and no dialog message is up.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_cat_text)).getText().length() > 0 && dialogMessage() == null);
        return detail;
    }

    private static MainBusiActivity openDetail(String dispatchId) {
        MainBusiActivity.Jump(app(), DispatchDetailFragment.class, "业主需求", dispatchId, "");
        return openDetail(nextStarted(MainBusiActivity.class));
    }

    private static String pulled() throws IOException {
        // The dispatchId of the next unread dispatch; "0" once none is left.
        return api("/demand/dispatch/pull/").get("dispatchId").getAsString();
    }

    @Test
    public void testButtonDispatchesANewDemandAndTheHomeListRefreshes() throws Exception {
        loginNewAccount();
        IndexActivity index = openTabs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows(index));
        // A new account has no rows, so position 0 shows the no-data layout.
        assertEquals(View.VISIBLE, row(index, 0).findViewById(R.id.mLayoutNodata).getVisibility());

        // Tapping the orders tab's title asks the server for a test dispatch; the home list then
        // shows it, and it matches the first one the server lists.
        page(index, TabOrdersFragment.class).getView().findViewById(R.id.mLayoutTitle).performClick();
        waitFor(() -> rows(index) == 1);
        assertEquals(pulled(), ((JsonArray) api("/demand/dispatch/list/", "size", "20").get("dispatches"))
                .get(0).getAsJsonObject().get("dispatchId").getAsString());
    }

    @Test
    public void newestDispatchOpensWithTheNewDispatchSoundAndIsMarkedRead() throws Exception {
        loginNewAccount();
        String id = dispatchNew();
        openTabs();
        // On create the host opens the newest unread dispatch itself, flagged isNew.
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(id, intent.getStringExtra("DATAID"));
        assertTrue(intent.getBooleanExtra("isNew", false));

        // Cleared so the check below sees only sounds played by the detail.
        shadowOf(SoundUitl.mSoundPlayer).clearPlayed();
        openDetail(intent);
        assertTrue(shadowOf(SoundUitl.mSoundPlayer).wasResourcePlayed(net.melvelin.coproject.R.raw.ordercome));
        // Polled until the server has no unread dispatch left, so the detail marked this one read;
        // IOException is rethrown unchecked since the lambda cannot throw it.
        waitFor(() -> {
            try {
                return "0".equals(pulled());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void rowOpensTheDetailAndGivingUpClosesIt() throws Exception {
        loginNewAccount();
        String id = dispatchNew();
        IndexActivity index = openTabs();
        waitFor(() -> rows(index) == 1);
        assertEquals("可抢单", ((TextView) row(index, 1).findViewById(R.id.mTxtDispatchStatus)).getText().toString());
        row(index, 1).performClick();
        Intent intent = nextStartedDetail();
        assertEquals(id, intent.getStringExtra("DATAID"));
        MainBusiActivity detail = openDetail(intent);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_none).getVisibility());

        // Giving up finishes the detail and removes the dispatch from the server's list.
        tap(detail, R.id.btn_give_up);
        waitFor(detail::isFinishing);
        assertEquals(0, api("/demand/dispatch/list/", "size", "20").getAsJsonArray("dispatches").size());
    }

    @Test
    public void aReusedRowShowsNothingOfTheDispatchBefore() throws Exception {
        loginNewAccount();
        IndexActivity index = openTabs();
        // Two dispatches, the second with an empty demand; binding the same holder to positions 1
        // and 2 must leave all four text fields empty, with nothing of the first dispatch left
        // over.
        DispatchAdapter adapter = new DispatchAdapter(index, GsonUtils.fromJson("[{available:'1',demand:{catText:'新房装修',"
                + "createTime:'2026-12-01 09:00',price:'30',originPrice:'50'}},{available:'1',demand:{}}]", new TypeToken<List<DispatchBean>>() {}));
        // Uses the view type of position 1 so the holder has the dispatch row layout and not the
        // header's.
        RecyclerView.ViewHolder row = adapter.createViewHolder(homeList(index), adapter.getItemViewType(1));
        // bound to the first dispatch, then reused for the second, as a scrolled list does
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 2);
        for (int id : new int[]{R.id.mTxtDispatchName, R.id.mTxtDispatchTime, R.id.mTxtDispatchPrice, R.id.mTxtDispatchPriceOriginal})
            assertEquals("", ((TextView) row.itemView.findViewById(id)).getText().toString());
    }

    @Test
    public void fullDispatchShowsOnlyItsButton() throws Exception {
        loginAs("13800000004");
        // Dispatch 2003 is expected to be full for this account, leaving only the btn_none label.
        MainBusiActivity detail = openDetail("2003");
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_give_up).getVisibility());
        assertEquals("已抢满", ((TextView) detail.findViewById(R.id.btn_none)).getText().toString());
    }

    @Test
    public void shortBalanceOffersTheCharge() throws Exception {
        loginNewAccount();
        MainBusiActivity detail = openDetail(dispatchNew());
        // A new account has no beans: the first confirm accepts the price, and the second accepts
        // the charge offer; the balance stays 0 and the dispatch stays listed.
        tap(detail, R.id.btn_pay);
        confirm();
        waitFor(() -> "喵豆余额不足，立即充值？".equals(dialogMessage()));
        confirm();
        Intent charge = nextStarted(MainBusiActivity.class);
        assertEquals(BeansChargeFragment.class, charge.getSerializableExtra("CLASS"));
        assertEquals("0", api("/wallet/coin/balance/").get("balance").getAsString());
        assertEquals(1, api("/demand/dispatch/list/", "size", "20").getAsJsonArray("dispatches").size());
    }

    @Test
    public void buyingTakesThePriceAndShowsBoughtEverywhere() throws Exception {
        loginAs("13800000044"); // certified with scope, seeded for buying so that the other accounts keep their beans
        String id = dispatchNew();
        int balance = api("/wallet/coin/balance/").get("balance").getAsInt();
        // The price is read from the server, so the confirm text and the balance check are
        // computed from the same value.
        int price = api("/demand/dispatch/detail/", "dispatch_id", id).getAsJsonObject("dispatch").getAsJsonObject("demand").get("price").getAsInt();
        IndexActivity index = openTabs();
        waitFor(() -> rows(index) > 0);
        row(index, 1).performClick();
        MainBusiActivity detail = openDetail(nextStartedDetail());

        tap(detail, R.id.btn_pay);
        // A price of 30 expects "确定支付30喵豆购买这张订单?"; from a balance of 100 the server must then
        // report 70.
        assertEquals("确定支付" + price + "喵豆购买这张订单?", dialogMessage());
        confirm();
        waitFor(() -> detail.findViewById(R.id.ll_pay_success).getVisibility() == View.VISIBLE);
        assertEquals(balance - price, api("/wallet/coin/balance/").get("balance").getAsInt());

        View header = row(index, 0);
        waitFor(() -> String.valueOf(balance - price).equals(((TextView) header.findViewById(R.id.mTxtBalance)).getText().toString()));
        // The bought row shows img_no_avalid, and tapping it opens the order detail instead of the
        // dispatch detail.
        assertEquals(View.VISIBLE, row(index, 1).findViewById(R.id.img_no_avalid).getVisibility());
        row(index, 1).performClick();
        Intent order = nextStarted(MainBusiActivity.class);
        assertEquals(OrderDetailFragment.class, order.getSerializableExtra("CLASS"));

        RecyclerView orders = page(index, TabOrdersFragment.class).getView().findViewById(R.id.mRecyclerOrders);
        // Formatted with the JVM's default time zone; the new order's time must begin with today's
        // date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> orders.findViewHolderForAdapterPosition(0) != null && ((TextView) orders.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.mTxtDispatchTime)).getText().toString().startsWith(today));
        orders.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(order.getStringExtra("DATAID"), nextStarted(MainBusiActivity.class).getStringExtra("DATAID"));

        // The detail's contract button opens the same order as the list row did.
        tap(detail, R.id.btn_contract);
        Intent contact = nextStarted(MainBusiActivity.class);
        assertEquals(OrderDetailFragment.class, contact.getSerializableExtra("CLASS"));
        assertEquals(order.getStringExtra("DATAID"), contact.getStringExtra("DATAID"));
    }

    @Test
    public void beansUpdateRefreshesTheHeaderBalance() throws Exception {
        loginAs("13800000044");
        IndexActivity index = openTabs();
        TextView balance = row(index, 0).findViewById(R.id.mTxtBalance);
        waitFor(() -> balance.getText().length() > 0);
        // The order is created and paid through the API, not the UI, so only the broadcast below
        // can tell the header about the new balance.
        String orderId = api("/order/create/demand/", "dispatch_id", dispatchNew()).get("orderId").getAsString();
        String left = api("/order/pay/coin/", "order_id", orderId).get("balance").getAsString();

        // Sends RECEIVER_COIN_UPDATED with onCoinUpdated; the header label must then show the
        // balance the payment reply returned.
        ReceiverUtils.sendBroadcast(index, "RECEIVER_COIN_UPDATED", "onCoinUpdated", null);
        waitFor(() -> left.equals(balance.getText().toString()));
    }
}
