/*
 * Tests the message list, message detail and feedback screens, started by building
 * MainBusiActivity with the fragment class in its CLASS extra. The static helpers here are shared
 * with the other tests in this package. open builds the host activity for a fragment, and openNext
 * builds the MainBusiActivity intent the app just started, which is how a click to another screen
 * is followed. row and rows read a RecyclerView by its adapter, waiting for data to arrive where
 * needed.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.comn.MessageDetailFragment;
import net.melvelin.zkb.activity.fragments.comn.MessageListFragment;
import net.melvelin.zkb.activity.fragments.comn.SettingsFeedbackFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages and feedback, screens that nothing opens, started by intent in MainBusiActivity. Each test has an account of its own. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedMessagesTest {

    @Before
    public void setUp() throws Exception {
        // Every test logs in and loads screens from the server, so it is started before each one.
        startServer();
    }

    @After
    public void tearDown() {
        settle();
    }

    /** Starts MainBusiActivity hosting the screen, as Android would from an intent with its CLASS, TITLE and DATA. */
    static MainBusiActivity open(Class<?> screen, String title, String data) {
        // All three extras are put even when data is null: the intent then holds a DATA key whose
        // value is null, rather than lacking the key.
        Intent intent = new Intent(app(), MainBusiActivity.class).putExtra("CLASS", screen).putExtra("TITLE", title).putExtra("DATA", data);
        // setup() takes the activity through create, start, resume and visible, so the hosted
        // fragment's views can be looked up when this returns.
        return Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
    }

    static MainBusiActivity openNext() {
        // nextStarted supplies the intent the app asked Android to start for MainBusiActivity.
        // Building it here runs the screen the app opened.
        return Robolectric.buildActivity(MainBusiActivity.class, nextStarted(MainBusiActivity.class)).setup().get();
    }

    /** The row's view once the list shows at least that many rows. */
    static View row(MainBusiActivity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        // The adapter is set and filled only after the server replies, so this waits until it
        // holds more than position items. Position 2, for example, needs at least 3 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Measuring and laying out the list at a fixed 720 by 1280 px makes it create and bind
        // holders for the rows that fit. findViewHolderForAdapterPosition needs those holders, and
        // it still gives null for a row beyond what fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(MainBusiActivity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        // A list with no adapter yet counts as 0 rows rather than throwing, so waitFor can poll
        // this before the data arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() throws Exception {
        loginAs("13912000001");
        MainBusiActivity list = open(MessageListFragment.class, "消息", null);
        View first = row(list, R.id.mRecyclerMessageList, 0);
        assertEquals("欢迎使用装客宝", ((TextView) first.findViewById(R.id.mTxtMessageTitle)).getText().toString());
        // A visible status view marks the message as unread before it is opened.
        assertEquals(View.VISIBLE, first.findViewById(R.id.mTxtMessageStatus).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.mLayoutNodata).getVisibility());

        first.performClick();
        // Clicking a row starts a new MainBusiActivity hosting the detail fragment; openNext
        // builds that activity from the started intent.
        MainBusiActivity detail = openNext();
        assertTrue(detail.getCurrentFragment() instanceof MessageDetailFragment);
        assertEquals("欢迎使用装客宝", ((TextView) detail.findViewById(R.id.mTxtMessageTitle)).getText().toString());
        assertEquals("2026-12-01 09:00:00", ((TextView) detail.findViewById(R.id.mTxtMessageDate)).getText().toString());

        // the stand-in now has it read: a list opened afresh shows it so
        waitFor(() -> {
            // A new list activity is built on each try, because the first list keeps the rows it
            // loaded. The poll ends once a freshly loaded first row hides its status.
            MainBusiActivity again = open(MessageListFragment.class, "消息", null);
            return row(again, R.id.mRecyclerMessageList, 0).findViewById(R.id.mTxtMessageStatus).getVisibility() == View.GONE;
        });
    }

    @Test
    public void aDeletedMessageLeavesTheList() throws Exception {
        loginAs("13912000002");
        MainBusiActivity list = open(MessageListFragment.class, "消息", null);
        // The list loaded three messages, so deleting the one at position 2 leaves two, which the
        // wait below checks.
        row(list, R.id.mRecyclerMessageList, 2).findViewById(R.id.mTxtMessageDelete).performClick();
        assertEquals("确定删除此消息?", dialogMessage());
        // answer presses the confirm dialog's positive button, found by its id, to confirm the
        // delete.
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        waitFor(() -> rows(list, R.id.mRecyclerMessageList) == 2);

        // A newly opened list shows that the server dropped the message, not only the first list's
        // adapter. The row call waits for loading, so the count is not read too early.
        MainBusiActivity again = open(MessageListFragment.class, "消息", null);
        row(again, R.id.mRecyclerMessageList, 1);
        assertEquals(2, rows(again, R.id.mRecyclerMessageList));
    }

    @Test
    public void feedbackOfTheChosenTypeIsSent() throws Exception {
        loginAs("13912000003");
        MainBusiActivity feedback = open(SettingsFeedbackFragment.class, "意见反馈", null);
        feedback.findViewById(R.id.mBtnFeedback3).performClick();
        // After the third type is chosen, the first is no longer selected, so the types work as a
        // single choice.
        assertFalse(feedback.findViewById(R.id.mBtnFeedback1).isSelected());
        ((EditText) feedback.findViewById(R.id.mEdtFeedback)).setText("派单希望能按小区筛选");
        feedback.findViewById(R.id.mBtnFeedback).performClick();
        // The thank-you toast and the screen finishing both follow the server's reply, so each is
        // polled.
        waitFor(() -> "您的建议我们已经收到, 感谢!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(feedback::isFinishing);
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        loginAs("13912000004");
        MainBusiActivity feedback = open(SettingsFeedbackFragment.class, "意见反馈", null);
        feedback.findViewById(R.id.mBtnFeedback).performClick();
        // The toast is read right after the click with no waitFor. An empty text is therefore
        // refused at once on the click, and the screen stays open.
        assertEquals("请填写您的反馈意见!", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
