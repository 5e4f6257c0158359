package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.order.OrderDetailFragment;
import net.melvelin.zkb.activity.fragments.order.TabOrdersFragment;
import net.melvelin.zkb.utils.ReceiverUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The orders tab of the certified account with scope (13800000004), whose seeded orders are more than one page. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Tab 1 of the tab host, as IndexActivity builds it. */
    private static View ordersTab(String phone) throws Exception {
        loginAs(phone);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        for (Fragment fragment : index.getSupportFragmentManager().getFragments())
            if (fragment instanceof TabOrdersFragment) return fragment.getView();
        throw new AssertionError("no orders tab");
    }

    private static int rows(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.mRecyclerOrders)).getAdapter().getItemCount();
    }

    /** A finger drag over the refresh layout: down, then two moves to dy, then up. */
    static void pull(View layout, float dy) {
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
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.canScrollVertically(down ? -1 : 1));
        pull(refreshLayout, down ? 300 : -300);
    }

    private static void pull(View tab, boolean down) {
        pull(tab.findViewById(R.id.mRefreshLayout), tab.findViewById(R.id.mRecyclerOrders), down);
    }

    /** The row that shows the community, scrolled into view. */
    static View row(RecyclerView list, String community) {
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
        waitFor(() -> rows(tab) == 20);
        assertEquals(View.GONE, tab.findViewById(R.id.mLayoutNodata).getVisibility());

        pull(tab, false);
        waitFor(() -> rows(tab) > 20);
        int all = rows(tab);
        pull(tab, true);
        waitFor(() -> rows(tab) == 20);

        pull(tab, false);
        waitFor(() -> rows(tab) == all);
        ReceiverUtils.sendBroadcast((IndexActivity) tab.getContext(), "RECEIVER_REFRESH_ORDERLIST", "onOrderListChange", null);
        waitFor(() -> rows(tab) == 20);

        View row = row(tab.findViewById(R.id.mRecyclerOrders), "珠江新城·海滨花园");
        assertEquals("新房装修", ((TextView) row.findViewById(R.id.mTxtDispatchName)).getText().toString());
        assertEquals("96㎡", ((TextView) row.findViewById(R.id.mTxtDispatchSquare)).getText().toString());
        assertEquals("已联系", ((TextView) row.findViewById(R.id.mTxtDispatchStatus)).getText().toString());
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
}
