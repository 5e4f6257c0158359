/*
 * Logs an account in through loginAs and opens the beans overview fragment inside MainBusiActivity
 * directly by intent, against the server that startServer runs. The test waits for the balance to
 * load, then checks the dialogs that two actions show. Last, it checks that the charge action
 * starts MainBusiActivity again, with the charge fragment as its CLASS extra and a title.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static net.melvelin.zkb.UnreachedMessagesTest.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.activity.fragments.mine.BeansMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The beans overview, which nothing opens, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedBeansTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void theOverviewShowsTheBalanceAndOpensTheCharge() throws Exception {
        loginAs("13800000004");
        MainBusiActivity beans = open(BeansMainFragment.class, "喵豆", null);
        TextView balance = beans.findViewById(R.id.mTxtBalance);
        // The balance is filled in only after the server replies, so waitFor polls the text until
        // it reads 120 rather than reading it once after setup.
        waitFor(() -> "120".equals(balance.getText().toString()));

        beans.findViewById(R.id.mImgAboutBeans).performClick();
        assertEquals("查看关于", dialogMessage());
        // The about dialog is dismissed before the next click, so the dialog read next is the
        // detail dialog and not the one still open.
        ShadowDialog.getLatestDialog().dismiss();
        beans.findViewById(R.id.mLayoutActions_2).performClick();
        assertEquals("查看明细", dialogMessage());

        beans.findViewById(R.id.mLayoutActions_1).performClick();
        // The charge action does not swap fragments in place: it starts a new MainBusiActivity,
        // whose intent carries the fragment class and title.
        Intent charge = nextStarted(MainBusiActivity.class);
        assertEquals(BeansChargeFragment.class, charge.getSerializableExtra("CLASS"));
        assertEquals("充值", charge.getStringExtra("TITLE"));
    }
}
