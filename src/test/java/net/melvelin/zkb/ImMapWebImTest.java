package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.P2PSessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StubImServer;
import com.netease.nimlib.sdk.msg.MsgService;

import net.melvelin.baselibrary.utils.SP;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.LaunchActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.order.CustomerInfoFragment;
import net.melvelin.zkb.component.nim.NimManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The IM session: login with the backend's IM token, an incoming message's unread badge, logout; the chat; a refused login. */
@RunWith(RobolectricTestRunner.class)
public class ImMapWebImTest {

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
    public void incomingMessageShowsAsUnreadOnTheTabs() throws Exception {
        loginAs("13800000004");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class, nextStarted(IndexActivity.class)).setup();
        waitFor(NimManage::isLogin);
        assertEquals("zkb_13800000004", NimUIKit.getAccount());

        int unread = NIMClient.getService(MsgService.class).getTotalUnreadCount() + 1;
        StubImServer.deliver("cus_2002", "师傅什么时候上门？");
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.tab_layout)).getChildAt(3)).getChildAt(0)).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("" + unread));

        SP.put("pushUnreadCount", 3);
        controller.pause().resume();
        assertEquals(0, SP.get("pushUnreadCount", -1));
        TextView mineUnread = controller.get().findViewById(R.id.tv_unread);
        assertEquals(View.VISIBLE, mineUnread.getVisibility());
        assertEquals("" + unread, mineUnread.getText().toString());

        NaApplication.logout();
        waitFor(() -> !NimManage.isLogin());
    }

    @Test
    public void chatOpensAfterImLoginAndItsButtonShowsTheCustomer() throws Exception {
        NimManage.logOut();
        loginAs("13800000003");
        NimManage.startP2P(app(), "cus_2002");
        P2PSessionActivity chat = startNext(P2PSessionActivity.class);
        assertEquals("zkb_13800000003", NimUIKit.getAccount());

        ViewGroup title = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        title.getChildAt(1).performClick();
        Intent customer = nextStarted(MainBusiActivity.class);
        assertEquals(CustomerInfoFragment.class, customer.getSerializableExtra("CLASS"));
        assertEquals("cus_2002", customer.getStringExtra("DATA"));
    }

    @Test
    public void aMessageWhileNoScreenIsOpenIsTaken() throws Exception {
        NimManage.logOut();
        loginAs("13800000003");
        NimManage.doLogin(null, false);
        waitFor(NimManage::isLogin);
        assertTrue(NaApplication.getActivityManager().getActivities().isEmpty());
        StubImServer.deliver("cus_2002", "师傅在吗？");
        shadowOf(Looper.getMainLooper()).idle();
        NimManage.logOut();
    }

    @Test
    public void refusedImLoginOpensNoChat() throws Exception {
        UserBean user = loginAs("13800000003");
        user.setNeteaseImToken("0123456789abcdef0123456789abcdef");
        NimManage.startP2P(app(), "cus_2002");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NimManage.isLogin());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
