package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.drawFrame;
import static net.melvelin.zkb.AppTestSupport.gpsFix;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.P2PSessionActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.GetMappointActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.comn.CheckMapFragment;
import net.melvelin.zkb.component.nim.NimLocationProvider;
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
import org.robolectric.util.ReflectionHelpers;

/** Location fixes through the served AMap location client, the map screens and the navigate actions. */
@RunWith(RobolectricTestRunner.class)
public class ImMapWebMapTest {

    @Before
    public void setUp() {
        grantLaunchPermissions();
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void locationFixBecomesTheCurrentLocation() {
        NaApplication application = (NaApplication) app();
        application.initLocation();
        gpsFix(31.23, 121.47);
        waitFor(() -> application.getCurrentLocation() != null);
        // AMap turns the GPS fix (WGS-84) into its own coordinates, a few hundred metres off
        assertEquals(31.23, Double.parseDouble(application.getCurrentLocation().getLatigude()), 0.01);
        assertEquals(121.47, Double.parseDouble(application.getCurrentLocation().getLongitude()), 0.01);
    }

    @Test
    public void pickedPointIsSentInTheChat() throws Exception {
        ViewGroup chat = openChat("cus_2001");
        ((ViewGroup) chat.getChildAt(2)).getChildAt(2).performClick();
        GetMappointActivity map = startNext(GetMappointActivity.class);
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mGeocoderSearch"), "geocoder");
        TextView shown = map.findViewById(R.id.mTxtLocate);

        shadowOf(geocoder).setFromLocation(Collections.singletonList(address("上海市黄浦区人民大道200号")));
        gpsFix(31.23, 121.47);
        waitFor(() -> "上海市黄浦区人民大道200号".equals(shown.getText().toString()));
        MapView mapView = map.findViewById(R.id.mMapView);
        drawFrame(mapView);
        waitFor(() -> mapView.getMap().getMapScreenMarkers().size() == 1);
        assertEquals(31.23, mapView.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 0.01);

        // the user drags the map: its new centre is geocoded
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address("上海市静安区南京西路1号")));
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.235, 121.46), 16f));
        waitFor(() -> "上海市静安区南京西路1号".equals(shown.getText().toString()));
        // a lookup that fails (the search SDK's network error, no result) keeps the point and address
        map.onRegeocodeSearched(null, 1804);
        assertEquals("上海市静安区南京西路1号", shown.getText().toString());

        map.findViewById(R.id.mBtnLocate).performClick();
        assertTrue(map.isFinishing());
        ViewGroup messages = (ViewGroup) ((ViewGroup) chat.getChildAt(1)).getChildAt(0);
        TextView sent = (TextView) messages.getChildAt(messages.getChildCount() - 1);
        assertEquals("[位置] 上海市静安区南京西路1号", sent.getText().toString());

        // tapping the location message opens it on the map screen
        sent.performClick();
        Map<String, String> data = GsonUtils.fromJson(nextStarted(MainBusiActivity.class).getStringExtra("DATA"), new TypeToken<Map<String, String>>() {});
        assertEquals(121.46, Double.parseDouble(data.get("longitude")), 0.0001);
        assertEquals(31.235, Double.parseDouble(data.get("latitude")), 0.0001);
    }

    @Test
    public void viewedLocationShowsItsMarkerAndNavigatesOnlyWithAMapApp() {
        new NimLocationProvider().openMap(app(), 121.46, 31.235, "上海市静安区南京西路1号");
        MainBusiActivity screen = startNext(MainBusiActivity.class);
        CheckMapFragment fragment = (CheckMapFragment) screen.getSupportFragmentManager().getFragments().get(0);
        Marker marker = ((MapView) fragment.getView().findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
        assertEquals("上海市静安区南京西路1号", marker.getTitle());
        assertEquals(31.235, marker.getPosition().latitude, 0.0001);
        assertEquals(121.46, marker.getPosition().longitude, 0.0001);

        fragment.getView().findViewById(R.id.mBtnNavigate).performClick();
        ViewGroup actions = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        actions.getChildAt(0).performClick();
        // no AMap app on this machine
        assertEquals("高德地图未安装，请安装应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // once it is installed, the action opens it there
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(amap);
        fragment.getView().findViewById(R.id.mBtnNavigate).performClick();
        actions = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        actions.getChildAt(0).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("androidamap://viewMap?"));
    }

    @Test
    public void closedPickerStopsAskingForTheLocation() {
        ActivityController<GetMappointActivity> picker = Robolectric.buildActivity(GetMappointActivity.class).setup();
        LocationManager locations = app().getSystemService(LocationManager.class);
        waitFor(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        picker.pause().stop().destroy(); // closed before any fix came
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Logs in and opens the chat with the customer, as the order detail does; its root view. */
    private static ViewGroup openChat(String customer) throws Exception {
        startServer();
        loginAs("13800000003");
        NimManage.startP2P(app(), customer);
        return (ViewGroup) ((ViewGroup) startNext(P2PSessionActivity.class).findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Address address(String line) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        return address;
    }
}
