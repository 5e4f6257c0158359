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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.mine.DispatchConfigFragment;
import net.melvelin.zkb.component.nim.NimManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dispatch settings (接单设置) of the mine tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedsMineDispatchConfigTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        NimManage.logOut(); // the IM session belongs to the process: none is carried into the next test
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen from the intent the app started, so it gets the app's extras.
     */
    private static MainBusiActivity open() {
        return Robolectric.buildActivity(MainBusiActivity.class, nextStarted(MainBusiActivity.class)).setup().get();
    }

    private static void clickRow(Activity picker, int position) {
        ((ListView) picker.findViewById(R.id.mListItems)).performItemClick(null, position, position);
    }

    private static void confirm(String message) {
        assertEquals(message, dialogMessage());
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
    }

    @Test
    public void regionsTypesAndSquaresAreChangedAndSavedOnBack() throws Exception {
        // an account of its own, certified, serving 天河区 with two types and one square
        String phone = "1392" + String.format("%07d", System.currentTimeMillis() % 10000000);
        loginAs(phone);
        // Posts the certification form straight to /chain/add/, with a licence image URL under the
        // release host's /files/ path.
        stand("/chain/add/", "name", "东莞安居装饰有限公司", "legal_man_name", "黄伟", "id_card_num", "441900198001011234",
                "cert_num", "91441900MA4W1X2Y3Z", "cert_image", app().getString(R.string.api_host_release) + "/files/cert.png", "type", "1");
        // The review desk passes the chain, so the account counts as certified.
        stand("/stub/review/", "phone", phone, "result", "pass", "note", "");
        // Saves the starting scope: region 440106, types 1 and 2, square 2; the screen shows these
        // as 天河区, 新房装修、旧房翻新 and 60-90㎡.
        stand("/chain/config/update/", "region_ids", "440106", "cat_ids", "1,2", "square_ids", "2");

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((com.jpeng.jptabbar.JPTabBar) index.findViewById(R.id.tab_layout)).setSelectTab(3);
        index.findViewById(R.id.mLayoutDispatchSettings).performClick();
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(DispatchConfigFragment.class, intent.getSerializableExtra("CLASS"));
        assertEquals("接单设置", intent.getStringExtra("TITLE"));
        MainBusiActivity config = Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
        View screen = config.getWindow().getDecorView();
        LinearLayout rows = config.findViewById(R.id.mLayoutServerRegion);
        // The regions, squares and types load separately, so the test waits for all three.
        waitFor(() -> rows.getChildCount() == 1 && text(screen, R.id.mEdtSquare).length() > 0 && text(screen, R.id.mEdtType).length() > 0);
        assertEquals("广州市(天河区)", text(rows.getChildAt(0), R.id.mTxtContent));
        assertEquals("新房装修、旧房翻新", text(screen, R.id.mEdtType));
        assertEquals("60-90㎡", text(screen, R.id.mEdtSquare));

        config.findViewById(R.id.mLayoutServerRegionAdd).performClick();
        MainBusiActivity provinces = open();
        clickRow(provinces, 0); // 广东省
        MainBusiActivity cities = open();
        clickRow(cities, 1); // 深圳市
        MainBusiActivity districts = open();
        shadowOf(districts).clickMenuItem(0); // 确定, all districts
        waitFor(() -> rows.getChildCount() == 2);
        // The new city is appended as a second row, listing both of its districts.
        assertEquals("深圳市(南山区、福田区)", text(rows.getChildAt(1), R.id.mTxtContent));
        rows.getChildAt(0).findViewById(R.id.mImgAction).performClick(); // 广州市 removed
        // Removal takes effect at once, with no reply to wait for.
        assertEquals(1, rows.getChildCount());

        config.findViewById(R.id.mBtnTypeAdd).performClick();
        MainBusiActivity types = open();
        clickRow(types, 1); // 旧房翻新 off
        shadowOf(types).clickMenuItem(0);
        // Unchecking one of the two saved types leaves only 新房装修.
        waitFor(() -> text(screen, R.id.mEdtType).equals("新房装修"));

        config.findViewById(R.id.mBtnSquareAdd).performClick();
        MainBusiActivity squares = open();
        clickRow(squares, 3); // 140㎡以上 on
        shadowOf(squares).clickMenuItem(0);
        // The newly checked square is listed after the one already saved.
        waitFor(() -> text(screen, R.id.mEdtSquare).equals("60-90㎡、140㎡以上"));

        // The back key is sent to the activity as a key press.
        config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving first asks whether to save, then whether to submit; both have to be confirmed
        // before the screen finishes.
        confirm("是否保存已更改内容?");
        confirm("确认提交修改？");
        waitFor(config::isFinishing);
        // The saved region list now starts with 深圳市 and its two districts.
        JsonObject region = stand("/chain/config/region/list/").getAsJsonArray("regions").get(0).getAsJsonObject();
        assertEquals("深圳市", region.get("regionName").getAsString());
        assertEquals(2, region.getAsJsonArray("regions").size());
        assertEquals(1, stand("/chain/config/demand/cat/list/").getAsJsonObject("cats").getAsJsonArray("selected").size());
        assertEquals(2, stand("/chain/config/square/list/").getAsJsonObject("squares").getAsJsonArray("selected").size());
        // The picker chain closed itself when the districts were confirmed.
        assertTrue(provinces.isFinishing() && cities.isFinishing() && districts.isFinishing());
    }
}
