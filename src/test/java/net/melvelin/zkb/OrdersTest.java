/*
 * Covers the orders side for a logged-in account. It checks the orders tab inside IndexActivity:
 * paging by pull-up, refreshing by pull-down or by broadcast, and a row that opens the detail. It
 * checks that both order adapters clear a reused row. It covers the order detail for phone and
 * chat orders, with its picture viewer, dial intent and complaint entry, plus an unknown id and an
 * order without a demand. It ends with the chat title button that lists one customer's orders.
 * Pulls are built from raw MotionEvents, and each one first idles the main looper past the
 * spinner's close.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.ChatSettingsActivity;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.order.CustomerInfoFragment;
import net.melvelin.zkb.activity.fragments.order.FragComplaintsList;
import net.melvelin.zkb.activity.fragments.order.OrderDetailFragment;
import net.melvelin.zkb.activity.fragments.order.TabOrdersFragment;
import net.melvelin.zkb.component.DispatchOrderAdapter;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.zkb.component.OrderAdapter;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.zkb.component.nim.NimManage;
import net.melvelin.zkb.component.nim.NimP2PSessionCustomization;
import net.melvelin.zkb.utils.ReceiverUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The orders tab of the certified account with scope (13800000004), whose seeded orders are more than one page. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Set by ordersTab and kept so that tearDown can destroy the tab host; it stays null in tests
     * that open only a detail.
     */
    private ActivityController<IndexActivity> index;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Leaves the tab host as Android would, so that its orders tab stops listening for RECEIVER_REFRESH_ORDERLIST. */
    @After
    public void tearDown() {
        settle(); // the replies on their way come back to live screens first
        if (index != null) index.pause().stop().destroy();
    }

    /** Tab 1 of the tab host, as IndexActivity builds it. */
    private View ordersTab(String phone) throws Exception {
        loginAs(phone);
        index = Robolectric.buildActivity(IndexActivity.class).setup();
        // The tab is found by type among the fragments IndexActivity added, and its root view is
        // returned; the AssertionError follows when none is a TabOrdersFragment.
        for (Fragment fragment : index.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof TabOrdersFragment) return fragment.getView();
        throw new AssertionError("no orders tab");
    }

    private static int rows(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.mRecyclerOrders)).getAdapter().getItemCount();
    }

    /** A finger drag over the refresh layout: down, then two moves to dy, then up. */
    static void pull(View layout, float dy) {
        // All four events share t as their down time and step their event time by 10 ms; the first
        // move covers a quarter of dy and the second the full dy, so with dy 300 the finger moves
        // 75 and then 300 pixels from the centre.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 4, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Lets the last spinner close (the app closes it after 400 ms), scrolls the list to its end (down: the top) and pulls there. */
    static void pull(View refreshLayout, RecyclerView list, boolean down) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The wait below holds until the list cannot scroll any further in the pull's direction,
        // where -1 means up and 1 means down.
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.canScrollVertically(down ? -1 : 1));
        // A positive dy drags down to refresh; a negative dy drags up to load more.
        pull(refreshLayout, down ? 300 : -300);
    }

    private static void pull(View tab, boolean down) {
        pull(tab.findViewById(R.id.mRefreshLayout), tab.findViewById(R.id.mRecyclerOrders), down);
    }

    /** The row that shows the community, scrolled into view. */
    static View row(RecyclerView list, String community) {
        // Rows are scrolled into view one position at a time, since a RecyclerView has holders
        // only for laid-out positions; the first row whose community text matches is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            final int position = i;
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (community.equals(((TextView) row.findViewById(R.id.mTxtDispatchCommunity)).getText().toString())) return row;
        }
        throw new AssertionError("no row for " + community);
    }

    @Test
    public void ordersTabPagesReloadsAndOpensTheDetail() throws Exception {
        View tab = ordersTab("13800000004");
        // The first page holds 20 orders.
        waitFor(() -> rows(tab) == 20);
        assertEquals(View.GONE, tab.findViewById(R.id.mLayoutNodata).getVisibility());

        // Pulling up at the end loads the next page on top of the 20.
        pull(tab, false);
        waitFor(() -> rows(tab) > 20);
        int all = rows(tab);
        // Pulling down refreshes back to the first page alone.
        pull(tab, true);
        waitFor(() -> rows(tab) == 20);

        pull(tab, false);
        // Loading again after the refresh gives the same total as before, so paging starts over
        // from the first page.
        waitFor(() -> rows(tab) == all);
        // The refresh broadcast cuts the list back to its first page, just as a pull-down does.
        ReceiverUtils.sendBroadcast((IndexActivity) tab.getContext(), "RECEIVER_REFRESH_ORDERLIST", "onOrderListChange", null);
        waitFor(() -> rows(tab) == 20);

        View row = row(tab.findViewById(R.id.mRecyclerOrders), "珠江新城·海滨花园");
        assertEquals("新房装修", ((TextView) row.findViewById(R.id.mTxtDispatchName)).getText().toString());
        assertEquals("96㎡", ((TextView) row.findViewById(R.id.mTxtDispatchSquare)).getText().toString());
        assertEquals("已联系", ((TextView) row.findViewById(R.id.mTxtDispatchStatus)).getText().toString());
        // Clicking the row opens the detail with the order id in DATAID.
        row.performClick();
        Intent detail = nextStarted(MainBusiActivity.class);
        assertEquals(OrderDetailFragment.class, detail.getSerializableExtra("CLASS"));
        assertEquals("订单详情", detail.getStringExtra("TITLE"));
        assertEquals("3001", detail.getStringExtra("DATAID"));
    }

    @Test
    public void anAccountWithoutOrdersShowsTheEmptyView() throws Exception {
        View tab = ordersTab("13800000180");
        waitFor(() -> tab.findViewById(R.id.mLayoutNodata).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(tab));
    }

    @Test
    public void aReusedRowShowsNothingOfTheOrderBefore() throws Exception {
        RecyclerView list = ordersTab("13800000004").findViewById(R.id.mRecyclerOrders);
        // The first order fills every field, while the second has empty order and demand objects,
        // so every text bound from it is missing.
        List<DispatchOrderBean> orders = GsonUtils.fromJson("[{order:{actualFee:'60'},apply:{payTime:'2026-12-01 09:00',statusText:'已联系'},"
                + "demand:{catText:'新房装修',locationName:'天河区',community:'海滨花园',square:'96',modeText:'全包'}},{order:{},demand:{}}]",
                new TypeToken<List<DispatchOrderBean>>() {});
        DispatchOrderAdapter dispatchOrders = new DispatchOrderAdapter(list.getContext(), orders);
        OrderAdapter merchantOrders = new OrderAdapter(list.getContext(), orders);
        // One holder of view type 0 from each adapter, each bound to the first order and then to
        // the second.
        DispatchOrderAdapter.MViewHolder dispatchOrder = dispatchOrders.createViewHolder(list, 0);
        OrderAdapter.MViewHolder merchantOrder = merchantOrders.createViewHolder(list, 0);
        // bound to the first order, then reused for the second, as a scrolled list does
        dispatchOrders.bindViewHolder(dispatchOrder, 0);
        merchantOrders.bindViewHolder(merchantOrder, 0);
        dispatchOrders.bindViewHolder(dispatchOrder, 1);
        merchantOrders.bindViewHolder(merchantOrder, 1);
        // Only DispatchOrderAdapter is checked for the price field.
        assertEquals("", ((TextView) dispatchOrder.itemView.findViewById(R.id.mTxtDispatchPrice)).getText().toString());
        // Every text field must be blank after the second bind rather than still holding the first
        // order's values.
        for (View row : new View[]{dispatchOrder.itemView, merchantOrder.itemView})
            for (int id : new int[]{R.id.mTxtDispatchName, R.id.mTxtDispatchTime, R.id.mTxtDispatchStatus, R.id.mTxtDispatchRegion,
                    R.id.mTxtDispatchCommunity, R.id.mTxtDispatchSquare, R.id.mTxtDispatchType})
                assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
    }

    /** The order detail screen, opened as every caller opens it: the order id in DATAID. */
    static MainBusiActivity detail(String orderId) {
        MainBusiActivity.Jump(app(), OrderDetailFragment.class, "订单详情", orderId, "");
        return startNext(MainBusiActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The pager of the full-screen picture viewer (ScaleImageView) shown last. */
    private static ViewPager viewer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pager is the first child of the dialog's content view.
        return (ViewPager) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void phoneOrderShowsTheOrderAndDials() throws Exception {
        loginAs("13800000004");
        MainBusiActivity screen = detail("3001");
        waitFor(() -> text(screen, R.id.mTxtDispatchName).equals("新房装修"));
        assertEquals("2024-05-18 10:05", text(screen, R.id.mTxtDispatchTime));
        assertEquals("已联系", text(screen, R.id.tv_status));
        assertEquals("陈女士", text(screen, R.id.tv_contract_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_contract_name).getVisibility());
        assertEquals("13912340011", text(screen, R.id.mTxtCustomerMobile));
        assertEquals("chen_home96", text(screen, R.id.mTxtCustomerWechat));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_phone).getVisibility());
        assertEquals("30喵豆", text(screen, R.id.tv_price));
        assertEquals("96㎡", text(screen, R.id.mTxtSquare));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mLayoutRemark).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tag).getVisibility());
        ImageView second = screen.findViewById(R.id.img_second);
        assertEquals(View.GONE, screen.findViewById(R.id.img_third).getVisibility());
        // The second picture loads after the screen does, so the click waits until its drawable is
        // set.
        waitFor(() -> second.getDrawable() != null);

        // Opening from the second picture starts the viewer at index 1 of its two pictures;
        // tv_more then opens a new viewer at index 0.
        second.performClick();
        ViewPager pager = viewer();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.tv_more).performClick();
        assertEquals(0, viewer().getCurrentItem());

        screen.findViewById(R.id.mBtnContract).performClick();
        // The dial intent is not a MainBusiActivity, so it is read directly from the shadow
        // application: ACTION_VIEW with a tel: URI holding the customer's number.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:13912340011", dial.getDataString());

        screen.findViewById(R.id.tv_complaint).performClick();
        Intent complaints = nextStarted(MainBusiActivity.class);
        assertEquals(FragComplaintsList.class, complaints.getSerializableExtra("CLASS"));
        assertEquals("投诉中心", complaints.getStringExtra("TITLE"));
        assertEquals("3001", complaints.getStringExtra("DATAID"));
    }

    @Test
    public void imOrderAsksForTheChatProfileThenStartsTheChat() throws Exception {
        loginAs("13800000004");
        MainBusiActivity screen = detail("3002");
        // A chat order labels the button 在线沟通 and hides the phone and wechat rows.
        waitFor(() -> text(screen, R.id.mBtnContract).equals("在线沟通"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_phone).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_wechat).getVisibility());
        assertEquals("已量房", text(screen, R.id.tv_status));

        screen.findViewById(R.id.mBtnContract).performClick();
        // The first click opens ChatSettingsActivity. After managerDetail has loaded the manager
        // and the chat session is logged out, a second click logs into chat with an account that
        // starts with zkb_.
        nextStarted(ChatSettingsActivity.class);

        UserChainModel.managerDetail(screen, null);
        waitFor(() -> screen.getNaApplication().getCurrentUserManager() != null);
        NimManage.logOut();
        screen.findViewById(R.id.mBtnContract).performClick();
        waitFor(() -> "zkb_13800000004".equals(NimUIKit.getAccount()));
    }

    @Test
    public void anOrderIdTheBackendDoesNotKnowIsReported() throws Exception {
        loginAs("13800000004");
        MainBusiActivity screen = detail("9999");
        // An unknown id brings the server's 4004 error up in a dialog and leaves the fields empty.
        waitFor(() -> "订单不存在(4004)".equals(dialogMessage()));
        assertEquals("", text(screen, R.id.mTxtDispatchName));
    }

    /** The stand-in's orders all have their demand, so the screen is given one without, as a reply would give it. */
    @Test
    public void anOrderWithoutItsDemandLeavesTheDetailAsLaidOut() throws Exception {
        loginAs("13800000004");
        MainBusiActivity screen = detail("9999");
        waitFor(() -> "订单不存在(4004)".equals(dialogMessage()));
        // setupData is private, so it is called by reflection with an order that has no demand;
        // any exception inside it comes back as InvocationTargetException and fails the test.
        Method setupData = OrderDetailFragment.class.getDeclaredMethod("setupData", DispatchOrderBean.class);
        setupData.setAccessible(true);
        setupData.invoke(screen.getCurrentFragment(), GsonUtils.fromJson("{\"order\":{\"orderId\":\"9999\",\"actualFee\":\"30\"}}",
                new TypeToken<DispatchOrderBean>() {}));
        assertEquals("", text(screen, R.id.mTxtDispatchName));
    }

    /** A restored screen makes its fragments again by class name, as Fragment.instantiate does. */
    @Test
    public void thePictureViewerCanBeMadeAgainOnARestore() {
        String viewer = "net.melvelin.zkb.activity.fragments.order.ShowPicsFragment";
        // Fragment.instantiate needs a public class with a public no-argument constructor, and it
        // throws an InstantiationException otherwise.
        assertEquals(viewer, Fragment.instantiate(app(), viewer).getClass().getName());
    }

    @Test
    public void chatTitleButtonListsTheCustomersOrders() throws Exception {
        loginAs("13800000004");
        // The first title button is handed a customer account and opens CustomerInfoFragment for
        // that customer.
        new NimP2PSessionCustomization().buttons.get(0).onClick(app(), null, "cus_3002");
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(CustomerInfoFragment.class, intent.getSerializableExtra("CLASS"));
        assertEquals("客户信息", intent.getStringExtra("TITLE"));
        MainBusiActivity screen = Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.mRecyclerMessageList);
        // The adapter is set only once the reply arrives, so it is checked for null before its
        // count; this customer has two orders.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.mLayoutNodata).getVisibility());

        View row = row(list, "香蜜湖·东海花园");
        assertEquals("旧房翻新", ((TextView) row.findViewById(R.id.mTxtDispatchName)).getText().toString());
        row.performClick();
        Intent detail = nextStarted(MainBusiActivity.class);
        assertEquals(OrderDetailFragment.class, detail.getSerializableExtra("CLASS"));
        assertEquals("3002", detail.getStringExtra("DATAID"));
    }
}
