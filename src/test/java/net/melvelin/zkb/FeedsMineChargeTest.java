/*
 * Tests the beans charge flow from the mine tab with no WeChat app installed. payTheSecondItem
 * builds IndexActivity, switches to the mine tab and opens the charge screen from the intent the
 * app started. It then picks the second of three items and confirms the payment, until the app
 * reports that WeChat is missing. One test checks that the balance stayed zero; the other stands
 * in for WeChat by posting the backend's payment notice and starting WXPayEntryActivity with a
 * successful PayResp, then reads the balance on the mine tab. The fields carry the screens and the
 * phone from the helper and setUp to each test.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.stand;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabBar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.activity.fragments.mine.TabMineFragment;
import net.melvelin.zkb.wxapi.WXPayEntryActivity;
import net.melvelin.zkb.component.nim.NimManage;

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
 * Beans charge (喵豆充值) from the mine tab. No WeChat app is here, so paying reaches WeChat's SDK and stops
 * there unpaid; only these tests stand for WeChat and its payment notice.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsMineChargeTest {

    /**
     * Set by payTheSecondItem; the payment test later pauses and resumes it.
     */
    private ActivityController<IndexActivity> index;
    private MainBusiActivity charge;
    private String phone;

    @Before
    public void setUp() throws Exception {
        startServer();
        // "1393" plus seven zero-padded digits of the microsecond clock, so each test logs in as a
        // new account.
        phone = "1393" + String.format("%07d", System.nanoTime() / 1000 % 10000000);
        loginAs(phone); // an account of its own, no beans
    }

    @After
    public void tearDown() {
        // Logging out in tearDown also covers a test that failed before reaching its end.
        NimManage.logOut(); // the IM session belongs to the process: none is carried into the next test
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searched among IndexActivity's fragments on each call, not cached.
     */
    private View mineTab() {
        for (Fragment tab : index.get().getSupportFragmentManager().getFragments())
            if (tab instanceof TabMineFragment) return tab.getView();
        throw new AssertionError("no mine tab");
    }

    /** Mine tab → 喵豆充值, the second item chosen, paid: the app goes as far as WeChat's SDK. */
    private void payTheSecondItem() {
        index = Robolectric.buildActivity(IndexActivity.class).setup();
        ((JPTabBar) index.get().findViewById(R.id.tab_layout)).setSelectTab(3);
        mineTab().findViewById(R.id.mLayoutGoCharge).performClick();
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(BeansChargeFragment.class, intent.getSerializableExtra("CLASS"));
        charge = Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
        GridView grid = charge.findViewById(R.id.mGridItems);
        Button pay = charge.findViewById(R.id.mBtnConfirm);
        // The items arrive asynchronously, so the adapter is set only after they load.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("喵豆用于购买业主派单，1元可得1喵豆，充值后不可退款", text(charge.getWindow().getDecorView(), R.id.mTxtNote));
        // Before any choice, the button shows ¥50.
        assertEquals("支付 ¥50", pay.getText().toString());

        // The item view is built through the adapter and clicked directly.
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("100 喵豆", text(second, R.id.mTxtBeans));
        second.performClick();
        // 100 beans cost ¥98, so the button and the confirmation below ask for 98.
        assertEquals("支付 ¥98", pay.getText().toString());

        pay.performClick();
        assertEquals("确认支付98元?", dialogMessage());
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        // The SDK finds no WeChat app, the app shows this toast, and nothing is paid.
        waitFor(() -> "微信未安装或未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutWeChatNothingIsPaid() throws Exception {
        payTheSecondItem();
        // The whole balance reply is compared: still "0".
        assertEquals("{\"balance\":\"0\",\"tip\":\"喵豆可用于购买业主派单\"}", stand("/wallet/coin/balance/").toString());
    }

    @Test
    public void aPaymentWeChatReportsDoneCreditsTheBeans() throws Exception {
        payTheSecondItem();
        // standing for WeChat: its payment notice reaches the backend, and its result comes back to the app
        stand("/stub/pay/notify/", "phone", phone);
        // A successful PayResp, written into the bundle that the entry screen reads back.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        paid.toBundle(extras);
        // content, sdkVersion and the package name go both into the extras and into the checksum
        // call, so a change to one has to be made in both places.
        String content = "weixin://pay";
        int sdkVersion = 0x27000D41;
        Intent result = new Intent(app(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        // The entry screen finishes at once after handling the result.
        assertTrue(entry.isFinishing());

        // The app reports the payment as done in a dialog.
        waitFor(() -> "支付成功".equals(dialogMessage()));
        index.pause().resume(); // back on the mine tab
        // The 100 beans of the second item are credited and shown once the tab reloads.
        waitFor(() -> text(mineTab(), R.id.mTxtBalance).equals("100"));
    }
}
