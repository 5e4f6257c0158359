/*
 * Checks the complaint flow reached from an order. The list is shown by complaint status for four
 * seeded orders. The submit form has a type list, a text field that keeps 200 characters, and a
 * submit that closes the form and reloads the list. Each screen is built from the Intent the last
 * Jump left, with CLASS, TITLE and DATAID checked first. Every controller is kept in screens so
 * that tearDown can take it through pause, stop and destroy. One test replaces a row's bean by
 * reflection and binds the row again.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.order.FragComplaintsList;
import net.melvelin.zkb.activity.fragments.order.FragSubmitComplaint;
import net.melvelin.zkb.component.ComplaintInfoBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The complaints of the seeded orders of 13800000004: 3001 has none, 3002 a handled one, 3003 one being handled; 3004 gets one. */
@RunWith(RobolectricTestRunner.class)
public class OrdersComplaintTest {

    /**
     * Static because the static helper start adds to it; tearDown clears it after every test, so
     * no controller outlives its test.
     */
    private static final List<ActivityController<MainBusiActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        startServer();
        loginAs("13800000004");
    }

    /** Leaves the screens as Android would, so that their lists stop listening for the submit's broadcast. */
    @After
    public void tearDown() {
        settle(); // the replies on their way come back to live screens first
        for (ActivityController<MainBusiActivity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** Starts the screen the last Jump asked for, with the order id in DATAID as the order screens pass it. */
    private static MainBusiActivity start(Class<?> fragment, String title, String orderId) {
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(fragment, intent.getSerializableExtra("CLASS"));
        assertEquals(title, intent.getStringExtra("TITLE"));
        assertEquals(orderId, intent.getStringExtra("DATAID"));
        // setup() creates, starts and resumes the screen with the intent checked above.
        ActivityController<MainBusiActivity> screen = Robolectric.buildActivity(MainBusiActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The complaints list of the order, as the order detail's 投诉 opens it. */
    private static MainBusiActivity complaints(String orderId) {
        MainBusiActivity.Jump(app(), FragComplaintsList.class, "投诉中心", orderId, "");
        MainBusiActivity screen = start(FragComplaintsList.class, "投诉中心", orderId);
        // The list loads after the screen opens, so either the empty view or at least one row
        // marks the end of loading; waiting on rows alone would never succeed for an order without
        // complaints.
        waitFor(() -> screen.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE || rows(screen, R.id.lv_complaints) > 0);
        return screen;
    }

    private static int rows(MainBusiActivity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static View row(MainBusiActivity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        // A holder exists only once the RecyclerView has laid out that position.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(MainBusiActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The submit form of the order, as the list's button opens it, once its types are in. */
    private static MainBusiActivity submitForm(MainBusiActivity list, String orderId) {
        list.findViewById(R.id.btn_add).performClick();
        MainBusiActivity form = start(FragSubmitComplaint.class, "投诉", orderId);
        // The form counts as ready once its type list holds the three types.
        waitFor(() -> rows(form, R.id.lv_select) == 3);
        return form;
    }

    @Test
    public void listShowsTheComplaintsAndOffersANewOne() {
        MainBusiActivity none = complaints("3001");
        assertEquals(0, rows(none, R.id.lv_complaints));
        assertEquals(View.VISIBLE, none.findViewById(R.id.btn_add).getVisibility());
        assertEquals("发起投诉", text(none, R.id.btn_add));

        MainBusiActivity handled = complaints("3002");
        assertEquals(View.GONE, handled.findViewById(R.id.llEmpty).getVisibility());
        // After a handled complaint, the button offers 重新投诉 instead of 发起投诉.
        assertEquals("重新投诉", text(handled, R.id.btn_add));
        View row = row(handled, R.id.lv_complaints, 0);
        assertEquals("已处理", text(row, R.id.tv_status));
        assertEquals(app().getResources().getColor(R.color.green_339900), ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reply).getVisibility());
        assertEquals("官方回复:已核实业主房屋面积为112㎡，与描述一致", text(row, R.id.tv_reply));
        assertEquals("处理结果:投诉不成立", text(row, R.id.tv_handle));
        assertEquals("投诉类型:业主信息与实际不符", text(row, R.id.tv_complaint_type));
    }

    /** The stand-in's results have no %, so the list is given one as a reply would give it. */
    @Test
    @SuppressWarnings("unchecked")
    public void aHandleResultWithAPercentSignIsShown() throws Exception {
        MainBusiActivity screen = complaints("3002");
        row(screen, R.id.lv_complaints, 0);
        // listData is private, so it is reached by reflection on the fragment the screen currently
        // shows; renaming the field makes getDeclaredField throw NoSuchFieldException.
        Field listData = FragComplaintsList.class.getDeclaredField("listData");
        listData.setAccessible(true);
        ((List<ComplaintInfoBean>) listData.get(screen.getCurrentFragment())).set(0, GsonUtils.fromJson(
                "{\"status\":2,\"statusText\":\"已处理\",\"handleType\":21,\"handleTypeText\":\"退还50%喵豆\"}", new TypeToken<ComplaintInfoBean>() {}));
        ((RecyclerView) screen.findViewById(R.id.lv_complaints)).getAdapter().notifyItemChanged(0);
        // notifyItemChanged(0) binds row 0 again from the replaced bean, and the handle text must
        // show with its % sign kept after the 处理结果: prefix.
        waitFor(() -> "处理结果:退还50%喵豆".equals(text(row(screen, R.id.lv_complaints, 0), R.id.tv_handle)));
    }

    @Test
    public void aComplaintBeingHandledHidesTheButton() {
        MainBusiActivity screen = complaints("3003");
        View row = row(screen, R.id.lv_complaints, 0);
        assertEquals("处理中", text(row, R.id.tv_status));
        assertEquals(View.GONE, row.findViewById(R.id.ll_reply).getVisibility());
        // While a complaint is being handled, the button to start a new one is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void aComplaintIsSubmittedAndTheListReloads() {
        MainBusiActivity list = complaints("3004");
        MainBusiActivity form = submitForm(list, "3004");
        assertEquals("业主电话无法接通", text(row(form, R.id.lv_select, 0), R.id.tv_des));

        EditText input = form.findViewById(R.id.et_input);
        StringBuilder typed = new StringBuilder();
        // 41 repeats of a five-character phrase make 205 characters, five more than the field
        // keeps.
        for (int i = 0; i < 41; i++) typed.append("无人接听。");
        input.requestFocus();
        // The text is inserted at the cursor of the focused field as typing would insert it; the
        // field keeps 200 characters, and the counter then reads 200/200字.
        input.getText().insert(input.getSelectionStart(), typed);
        assertEquals(200, input.getText().length());
        assertEquals("200/200字", text(form, R.id.tv_hint));

        // A type is chosen by clicking the row's llContent, after which that row's image is
        // selected.
        row(form, R.id.lv_select, 0).findViewById(R.id.llContent).performClick();
        assertTrue(row(form, R.id.lv_select, 0).findViewById(R.id.img_selectd).isSelected());
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The list reloads after the form closes; one row together with a hidden button means the
        // new complaint is now being handled.
        waitFor(() -> rows(list, R.id.lv_complaints) == 1 && list.findViewById(R.id.btn_add).getVisibility() == View.GONE);
        View row = row(list, R.id.lv_complaints, 0);
        assertEquals("处理中", text(row, R.id.tv_status));
        assertEquals("投诉类型:业主电话无法接通", text(row, R.id.tv_complaint_type));
        // Only the first 200 typed characters reach the server and come back in the list.
        assertEquals("投诉内容:" + typed.substring(0, 200), text(row, R.id.tv_complaint_content));
    }

    @Test
    public void noTypeChosenAsksForOne() {
        // Text is entered but no type is chosen, so submit shows a toast and leaves the form open.
        MainBusiActivity form = submitForm(complaints("3001"), "3001");
        ((EditText) form.findViewById(R.id.et_input)).setText("业主已找到装修公司");
        ((Button) form.findViewById(R.id.btn_submit)).performClick();
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
