/*
 * Tests the shop list, shop detail, shop map, coupon list, coupon detail, coupon code and
 * coupon-consumed screens, each started directly by intent. It works against the server that
 * startServer runs. The tests reuse open, openNext, row and rows from UnreachedMessagesTest to
 * build screens and read their lists, and use dialogMessage and answer to read and press the app's
 * dialogs. Some tests post to the server directly to act as the shop, for example consuming a
 * drawn coupon, and then check how the app's open screens react. One test binds each list adapter
 * to a full item and then to an empty one, checking that a reused row clears what the first item
 * set.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.answer;
import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.dialogMessage;
import static net.melvelin.zkb.AppTestSupport.drawFrame;
import static net.melvelin.zkb.AppTestSupport.gpsFix;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.post;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static net.melvelin.zkb.UnreachedMessagesTest.open;
import static net.melvelin.zkb.UnreachedMessagesTest.openNext;
import static net.melvelin.zkb.UnreachedMessagesTest.row;
import static net.melvelin.zkb.UnreachedMessagesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.google.gson.reflect.TypeToken;
import com.skyline.widget.dialog.ActionDialog;

import java.util.List;

import net.melvelin.coproject.component.CouponBean;
import net.melvelin.coproject.component.ShopBean;
import net.melvelin.coproject.component.ShopListBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.LaunchActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.ShowCouponActivity;
import net.melvelin.zkb.activity.fragments.mine.CouponConsumedFragment;
import net.melvelin.zkb.activity.fragments.mine.CouponDetailFragment;
import net.melvelin.zkb.activity.fragments.mine.CouponListFragment;
import net.melvelin.zkb.activity.fragments.shop.ShopDetailFragment;
import net.melvelin.zkb.activity.fragments.shop.ShopMapFragment;
import net.melvelin.zkb.activity.fragments.shop.TabShopsFragment;
import net.melvelin.zkb.component.CouponDetailBean;
import net.melvelin.zkb.component.CouponDrawBean;
import net.melvelin.zkb.component.CouponDrawListAdapter;
import net.melvelin.zkb.component.CouponShopListAdapter;
import net.melvelin.zkb.component.ShopCouponListAdapter;
import net.melvelin.zkb.component.ShopListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shops and coupons, screens that nothing opens, started by intent. Tests that draw coupons have accounts of their own. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedShopsCouponsTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        settle();
    }

    private static String text(View view, int id) {
        // Throws ClassCastException when the id names a view that is not a TextView, and
        // NullPointerException when no view under the given one has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aShopOpensFromTheListAndItsCouponIsDrawnOnce() throws Exception {
        loginAs("13912000011");
        MainBusiActivity shops = open(TabShopsFragment.class, "门店", null);
        // The shop list fills from the server; it waits for all three shops before the first row
        // is clicked.
        waitFor(() -> rows(shops, R.id.mRecyclerView) == 3);
        row(shops, R.id.mRecyclerView, 0).performClick();

        MainBusiActivity detail = openNext();
        assertTrue(detail.getCurrentFragment() instanceof ShopDetailFragment);
        // The first coupon row is awaited before the shop name is read, so the shop's data has
        // been requested and the list has loaded.
        View coupon = row(detail, R.id.mRecyclerView, 0);
        assertEquals("居然之家（天河店）", text(detail.getWindow().getDecorView(), R.id.mTxtShopName));
        assertEquals("满5000减300", text(coupon, R.id.mTxtTitle));

        coupon.findViewById(R.id.mBtnGet).performClick();
        assertEquals("确定领取此代金券?", dialogMessage());
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        // The success message comes in a second dialog once the server accepts the draw, so it is
        // polled. answer then closes it with its positive button.
        waitFor(() -> "已领取，请到我-我的代金券查看使用!".equals(dialogMessage()));
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);

        // one per person
        coupon.findViewById(R.id.mBtnGet).performClick();
        // The second confirm goes through, and the server refuses the draw. Its reply text is
        // shown in a dialog, which the wait reads.
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        waitFor(() -> "已达领取上限(400)".equals(dialogMessage()));

        detail.findViewById(R.id.mLayoutContactShop).performClick();
        // The contact button starts an ACTION_VIEW intent with a tel: URI. Robolectric records it
        // instead of running it, and getNextStartedActivity returns it.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:020-38881234", dial.getDataString());
    }

    @Test
    public void aDrawnCouponIsShownToTheShopAndTheListReloadsOnceConsumed() throws Exception {
        loginAs("13912000012");
        // DATA carries the shop id as a plain string for the detail fragment. Shop 403 here has a
        // coupon this account has not drawn yet.
        MainBusiActivity shop = open(ShopDetailFragment.class, "门店详情", "403");
        row(shop, R.id.mRecyclerView, 0).findViewById(R.id.mBtnGet).performClick();
        answer(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive_btn);
        waitFor(() -> "已领取，请到我-我的代金券查看使用!".equals(dialogMessage()));

        MainBusiActivity list = open(CouponListFragment.class, "我的代金券", null);
        // The coupon just drawn is the first row of this account's list.
        View draw = row(list, R.id.mRecyclerView, 0);
        assertEquals("卫浴9折券", text(draw, R.id.mTxtTitle));
        draw.performClick();

        MainBusiActivity detail = openNext();
        assertTrue(detail.getCurrentFragment() instanceof CouponDetailFragment);
        row(detail, R.id.mRecyclerView, 0);
        assertEquals("箭牌卫浴体验馆", text(row(detail, R.id.mRecyclerView, 0), R.id.mTxtShopName));
        // The consume section becomes visible only after the draw's detail has loaded, so the
        // click waits for it.
        waitFor(() -> detail.findViewById(R.id.mLayoutCousume).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.mBtnConsume).performClick();

        Intent show = nextStarted(ShowCouponActivity.class);
        // The code screen gets the draw as JSON in its DATA extra; decoding it gives the draw id
        // that the shop-side consume post needs.
        CouponDrawBean shown = GsonUtils.fromJson(show.getStringExtra("DATA"), new TypeToken<CouponDrawBean>() {});
        ShowCouponActivity code = Robolectric.buildActivity(ShowCouponActivity.class, show).setup().get();
        assertNotNull(((ImageView) code.findViewById(R.id.mImgQRCode)).getDrawable());

        // the shop scans the code and consumes the draw; the app is then told so over the code screen
        assertTrue(post("/coupon/consume/", "draw_id", shown.getDrawId()).contains("\"status\":\"1\""));
        // Opening the consumed screen, as the app does on that notice, finishes both the code
        // screen and the coupon detail, which the next two checks confirm.
        open(CouponConsumedFragment.class, "使用成功", null);
        assertTrue(code.isFinishing());
        assertTrue(detail.isFinishing());
        // The list opened earlier is still running and reloads. It is polled until it has one row
        // showing the used text, and that row's button is then disabled.
        waitFor(() -> rows(list, R.id.mRecyclerView) == 1 && "已使用".equals(text(row(list, R.id.mRecyclerView, 0), R.id.mBtnGet)));
        assertFalse(row(list, R.id.mRecyclerView, 0).findViewById(R.id.mBtnGet).isEnabled());
    }

    @Test
    public void theConsumedScreenOpensWithNoCodeScreenOrOneOpenedFirst() throws Exception {
        loginAs("13800000004");
        open(CouponConsumedFragment.class, "使用成功", null); // the only screen
        settle();

        // The app's record of open activities is emptied, so the screen from the first open no
        // longer counts. The code screen built next is then the first one.
        NaApplication.getActivityManager().getActivities().clear();
        Intent show = new Intent(app(), ShowCouponActivity.class).putExtra("DATA", "{\"drawId\":\"7001\"}");
        ShowCouponActivity code = Robolectric.buildActivity(ShowCouponActivity.class, show).setup().get();
        open(CouponConsumedFragment.class, "使用成功", null); // the code screen is the first
        assertTrue(code.isFinishing());
    }

    @Test
    public void aUsedCouponCannotBeUsedAgain() throws Exception {
        loginAs("13800000004");
        MainBusiActivity list = open(CouponListFragment.class, "我的代金券", null);
        // This account's first draw is already used: its button shows the used text and is
        // disabled.
        View used = row(list, R.id.mRecyclerView, 0);
        Button button = used.findViewById(R.id.mBtnGet);
        assertEquals("已使用", button.getText().toString());
        assertFalse(button.isEnabled());

        used.performClick();
        MainBusiActivity detail = openNext();
        row(detail, R.id.mRecyclerView, 0);
        assertEquals("卫浴9折券", text(detail.getWindow().getDecorView(), R.id.mTxtTitle));
        // The detail of a used draw keeps the consume section hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.mLayoutCousume).getVisibility());
        // Posting a consume for draw 7002 again gets the server's already-used reply.
        assertTrue(post("/coupon/consume/", "draw_id", "7002").contains("代金券已使用"));
    }

    @Test
    public void aReusedRowShowsNothingOfTheShopOrCouponBefore() throws Exception {
        loginAs("13800000004");
        MainBusiActivity screen = open(TabShopsFragment.class, "门店", null);
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        String avatar = app().getString(R.string.api_host_release) + "/files/shop1.png";
        // Each adapter gets two items: a full first one and an empty second one ({} or empty
        // tags). Rebinding a holder to the second item must therefore clear every field the first
        // one set.
        ShopListAdapter shops = new ShopListAdapter(screen, GsonUtils.fromJson("[{shop:{name:'居然之家',avatar:'" + avatar
                + "',distance:'500m'},tags:[{name:'免费设计'}]},{shop:{},tags:[]}]", new TypeToken<List<ShopListBean>>() {}));
        CouponShopListAdapter couponShops = new CouponShopListAdapter(screen, GsonUtils.fromJson("[{name:'居然之家',avatar:'" + avatar
                + "',address:'黄埔大道西100号',distance:'500m'},{}]", new TypeToken<List<ShopBean>>() {}));
        ShopCouponListAdapter coupons = new ShopCouponListAdapter(screen, GsonUtils.fromJson("[{name:'满5000减300',couponModeText:'满减',"
                + "expireTimeText:'2026-12-31',note:'到店使用'},{}]", new TypeToken<List<CouponBean>>() {}));
        CouponDrawListAdapter draws = new CouponDrawListAdapter(screen, GsonUtils.fromJson("[{coupon:{name:'满5000减300',couponModeText:'满减',"
                + "note:'到店使用'},draw:{expireTime:'2026-12-31',status:'1',statusText:'未使用'}},{coupon:{},draw:{status:'2'}}]",
                new TypeToken<List<CouponDetailBean>>() {}));
        // Holders are created by hand with view type 0 under the list, outside its own layout, so
        // the test controls exactly which item each one is bound to.
        ShopListAdapter.MViewHolder shop = shops.createViewHolder(list, 0);
        CouponShopListAdapter.DefViewHolder couponShop = couponShops.createViewHolder(list, 0);
        ShopCouponListAdapter.DefViewHolder coupon = coupons.createViewHolder(list, 0);
        CouponDrawListAdapter.DefViewHolder draw = draws.createViewHolder(list, 0);
        // each bound to its first item, then reused for the second, as a scrolled list does
        shops.bindViewHolder(shop, 0);
        couponShops.bindViewHolder(couponShop, 0);
        coupons.bindViewHolder(coupon, 0);
        draws.bindViewHolder(draw, 0);
        ImageView shopImage = shop.itemView.findViewById(R.id.mImgShop), couponShopImage = couponShop.itemView.findViewById(R.id.mImgShop);
        // The images load asynchronously, so the rebind waits until both are set. A load still in
        // flight could otherwise set its image after the rebind and fail the null checks below.
        waitFor(() -> shopImage.getDrawable() != null && couponShopImage.getDrawable() != null);
        shops.bindViewHolder(shop, 1);
        couponShops.bindViewHolder(couponShop, 1);
        coupons.bindViewHolder(coupon, 1);
        draws.bindViewHolder(draw, 1);

        assertNull(shopImage.getDrawable());
        assertNull(couponShopImage.getDrawable());
        assertEquals(0, ((ViewGroup) shop.itemView.findViewById(R.id.mLayoutTags)).getChildCount());
        assertEquals("", text(shop.itemView, R.id.mTxtShopName) + text(shop.itemView, R.id.mTxtDistance));
        assertEquals("", text(couponShop.itemView, R.id.mTxtShopName) + text(couponShop.itemView, R.id.mTxtShopAddr));
        View drawRow = ((RecyclerView.ViewHolder) draw).itemView;
        for (View row : new View[]{coupon.itemView, drawRow})
            for (int id : new int[]{R.id.mTxtTitle, R.id.mTxtDesc, R.id.mTxtTimesup, R.id.mTxtNote})
                assertEquals("", text(row, id));
        // The second draw has status 2 and no statusText, so its button shows empty text and is
        // disabled.
        assertEquals("", text(drawRow, R.id.mBtnGet));
        assertFalse(drawRow.findViewById(R.id.mBtnGet).isEnabled());
    }

    @Test
    public void theLaunchLocatesTheUserForTheNearestShopsAndTheMap() throws Exception {
        // Permissions, login and the GPS position are all set before LaunchActivity is built,
        // because it looks up the user's location when it starts.
        grantLaunchPermissions();
        loginAs("13800000004");
        gpsFix(23.10, 113.35); // beside the Haizhu shop
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The launch has located the user once the application holds a current location;
        // IndexActivity is expected as the screen it starts next.
        waitFor(() -> NaApplication.getAppInstance().getCurrentLocation() != null);
        nextStarted(IndexActivity.class);

        MainBusiActivity shops = open(TabShopsFragment.class, "门店", null);
        View nearest = row(shops, R.id.mRecyclerView, 0);
        assertEquals("红星美凯龙（海珠店）", text(nearest, R.id.mTxtShopName));
        // The distance is worked out from the user's location, so it is matched as a pattern, less
        // than some whole number of metres, rather than as a fixed value.
        assertTrue(text(nearest, R.id.mTxtDistance).matches("<\\d+m"));
        nearest.performClick();
        MainBusiActivity shop = openNext();
        row(shop, R.id.mRecyclerView, 0);
        shop.findViewById(R.id.mLayoutCheckMap).performClick();
        MainBusiActivity map = openNext();
        assertTrue(map.getCurrentFragment() instanceof ShopMapFragment);
        MapView mapView = map.findViewById(R.id.map);
        // drawFrame draws the map once; the map loads and places its markers on drawn frames,
        // which Robolectric does not produce by itself.
        drawFrame(mapView);
        // Two markers are shown here, against one in the next test where no location is known, so
        // the second one is the user's position.
        waitFor(() -> mapView.getMap().getMapScreenMarkers().size() == 2);
        assertEquals("红星美凯龙（海珠店）", text(map.getWindow().getDecorView(), R.id.mTxtShopName));

        map.findViewById(R.id.mBtnNavigate).performClick();
        // The action dialog's content view has one child, whose children are the navigation
        // choices; the first is for the AMap app.
        ViewGroup actions = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("用高德地图导航", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        // The AMap app is not installed on the Robolectric device, so choosing it shows a toast
        // instead of starting it.
        assertEquals("高德地图未安装，请安装应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapOpensBeforeTheUserIsLocatedAndAShopWithoutCoordinatesIsNotNavigatedTo() throws Exception {
        loginAs("13800000004");
        // Here no GPS position is set and LaunchActivity is not run, so the app has no current
        // location when the map opens.
        MainBusiActivity shop = open(ShopDetailFragment.class, "门店详情", "401");
        row(shop, R.id.mRecyclerView, 0);
        shop.findViewById(R.id.mLayoutCheckMap).performClick();
        MapView mapView = openNext().findViewById(R.id.map);
        drawFrame(mapView);
        waitFor(() -> mapView.getMap().getMapScreenMarkers().size() == 1);

        // DATA gives only the shop's id and name, with no coordinates, so the map has no position
        // to navigate to.
        MainBusiActivity unmarked = open(ShopMapFragment.class, "门店地址", "{\"shopId\":\"401\",\"name\":\"居然之家（天河店）\"}");
        unmarked.findViewById(R.id.mBtnNavigate).performClick();
        // The navigate click opens no ActionDialog of choices; it only shows a toast saying the
        // shop's position cannot be marked.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActionDialog);
        assertEquals("无法标记门店位置信息", ShadowToast.getTextOfLatestToast());
    }
}
