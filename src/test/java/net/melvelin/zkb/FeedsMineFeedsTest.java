/*
 * Drives the feeds tab of IndexActivity and the FeedDatailActivity it opens, with the server
 * started before each test and the IM session logged out after it. openFeedsTab builds the tab
 * host, selects tab index 2 and returns the feed list found inside the FragFeedList fragment,
 * which tests then poll with waitFor. The player test moves playback time only by idling the main
 * looper, so each time assertion depends on the sum of the idle periods before it. The other two
 * tests pull the list and destroy the host while the reply is pending, and load the tab under a
 * token the server does not accept.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jpeng.jptabbar.JPTabBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.time.Duration;

import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.fragments.feed.FeedDatailActivity;
import net.melvelin.zkb.activity.fragments.feed.FragFeedList;
import net.melvelin.zkb.component.nim.NimManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The feeds tab (大学) and the feed detail with its player, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedsMineFeedsTest {

    /**
     * Kept as the controller, not only the activity, so a test can take the host through pause,
     * stop and destroy while a reply is still on its way.
     */
    private ActivityController<IndexActivity> tabs;
    private IndexActivity index;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the logins and list loads in each test have a server to
        // answer them.
        startServer();
    }

    @After
    public void tearDown() {
        NimManage.logOut(); // the IM session belongs to the process: none is carried into the next test
        settle();
    }

    /**
     * setup() takes the host through create, start and resume, so the fragment views exist when
     * the search runs; the AssertionError makes a missing feeds fragment fail with a clear message
     * instead of a null pointer.
     */
    private RecyclerView openFeedsTab() {
        tabs = Robolectric.buildActivity(IndexActivity.class).setup();
        index = tabs.get();
        ((JPTabBar) index.findViewById(R.id.tab_layout)).setSelectTab(2);
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragFeedList) return fragment.getView().findViewById(R.id.lv_feeds);
        }
        throw new AssertionError("no feeds tab");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due in it;
     * this is what moves the player's timers forward.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aFeedOpensAndItsVideoPlaysPausesSeeksAndCompletes() throws Exception {
        loginAs("13800000004");
        RecyclerView feeds = openFeedsTab();
        // Both conditions are needed: the adapter can hold 3 items before any row is laid out, and
        // getChildAt(0) below needs a laid-out row.
        waitFor(() -> feeds.getAdapter().getItemCount() == 3 && feeds.getChildCount() > 0);
        View first = feeds.getChildAt(0);
        assertEquals("量房时如何赢得业主信任", text(first, R.id.tv_title));
        assertEquals("本期讲师:王老师", text(first, R.id.tv_author));
        String views = text(first, R.id.tv_view_count);

        first.findViewById(R.id.ll_item).performClick();
        // Robolectric only records the start, so the detail activity is built by hand from the
        // recorded intent.
        Intent intent = nextStarted(FeedDatailActivity.class);
        FeedDatailActivity detail = Robolectric.buildActivity(FeedDatailActivity.class, intent).setup().get();
        assertEquals("本期讲师:王老师", text(detail.getWindow().getDecorView(), R.id.tv_author));
        View control = detail.findViewById(R.id.ll_control);
        // Visible controls with the play icon gone mean playback has begun; the timings below
        // count from here.
        waitFor(() -> control.getVisibility() == View.VISIBLE && detail.findViewById(R.id.iv_play_icon).getVisibility() == View.GONE);
        assertEquals("01:30", text(control, R.id.tv_total_time));

        // playing: the DownTimer moves the time label and the seek bar with the player
        idle(5150);
        // 5150 ms is just over five seconds, so the label reads 00:05 and the bar reads 5: one bar
        // unit is one second, matching the 90 of 01:30.
        assertEquals("00:05", text(control, R.id.tv_current_time));
        SeekBar seekbar = detail.findViewById(R.id.seekbar);
        assertEquals(5, seekbar.getProgress());

        // pause holds the position, play goes on from it
        detail.findViewById(R.id.img_status).performClick();
        // While paused, 3000 ms of idling leaves 00:05; after the play icon is tapped, 2000 ms
        // more gives 00:07, so playback resumes from the held position.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_play_icon).getVisibility());
        idle(3000);
        assertEquals("00:05", text(control, R.id.tv_current_time));
        detail.findViewById(R.id.iv_play_icon).performClick();
        idle(2000);
        assertEquals("00:07", text(control, R.id.tv_current_time));

        // seeking by the bar
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekbar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekbar);
        // The progress is set between start and stop of tracking, so the seek takes effect on
        // stop: 80 seconds plus about 1.1 s of playing reads 01:21.
        seekbar.setProgress(80);
        seek.onStopTrackingTouch(seekbar);
        idle(1100);
        assertEquals("01:21", text(control, R.id.tv_current_time));

        // completion parks the video paused on its first frame
        idle(10000);
        // From 01:21, 10000 ms runs past the 90-second end, so the play icon is back; after 3000
        // ms more the bar is still 0, so the video stays parked at its start.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_play_icon).getVisibility());
        idle(3000);
        assertEquals(0, seekbar.getProgress());

        detail.findViewById(R.id.img_full_screen).performClick();
        // The first tap asks for landscape and the second goes back to portrait; the 100 ms idle
        // between them lets the first tap's posted work run.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        idle(100);
        detail.findViewById(R.id.img_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());

        detail.findViewById(R.id.mBtnBack).performClick();
        idle(500);
        // Asserted only after the 500 ms idle that follows the back tap.
        assertTrue(detail.isFinishing());

        // the detail counted a read: a refreshed list shows it
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) index.findViewById(R.id.rl_content)).autoRefresh();
        // Strips the suffix from the count saved earlier: a label of "12次观看" gives 12, and the
        // refreshed first row must then read "13次观看".
        int before = Integer.parseInt(views.replace("次观看", ""));
        waitFor(() -> feeds.getChildCount() > 0 && text(feeds.getChildAt(0), R.id.tv_view_count).equals((before + 1) + "次观看"));
    }

    @Test
    public void aPulledListDropsItsRowsAtOnceAndItsReplyOutlivesTheTabHost() throws Exception {
        loginAs("13800000004");
        RecyclerView feeds = openFeedsTab();
        waitFor(() -> feeds.getAdapter().getItemCount() == 3 && feeds.getChildCount() > 0);
        // the pull empties the list until its reply: the rows shown are stale at once, none binds or opens a gone feed
        ((SmartRefreshLayout) index.findViewById(R.id.rl_content)).autoRefresh();
        // Right after autoRefresh the adapter already has a change that has not been laid out, so
        // the old rows count as stale before the reply arrives.
        assertTrue(feeds.hasPendingAdapterUpdates());
        // the tab host closes with the reply on its way
        tabs.pause().stop().destroy();
        settle();
    }

    @Test
    public void aFailedFeedPageLeavesTheTabHostOpen() {
        // No login: the user carries only the token "unknown", so the feed request fails.
        NaApplication.setUser(GsonUtils.fromJson("{\"token\":\"unknown\"}", new TypeToken<UserBean>() {}));
        RecyclerView feeds = openFeedsTab();
        // After the error toast, one more second of idling shows that the host does not finish and
        // the list stays empty.
        waitFor(() -> "读取错误".equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        assertFalse(index.isFinishing());
        assertEquals(0, feeds.getAdapter().getItemCount());
    }
}
