/*
 * Lets the user pick a point on a map and hands its longitude, latitude and address back to
 * whoever opened the screen. Jump stores the caller's callback in a static field, and onCreate
 * builds the map. The map then calls activate, which starts a single high-accuracy location fix;
 * that fix moves the camera and fills the three fields. Each time the camera stops moving, its
 * center is reverse-geocoded asynchronously, and onRegeocodeSearched overwrites the same fields,
 * so they hold whatever the latest successful report set. The confirm button passes the fields to
 * the callback and closes the screen.
 */
package net.melvelin.zkb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.netease.nim.uikit.api.model.location.LocationProvider;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;

public class GetMappointActivity extends BaseActivity implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener{

    /**
     * Static, so it is shared by every launch and outlives the instance. Only Jump sets it, so it
     * keeps the last caller's callback after the screen finishes.
     */
    private static LocationProvider.Callback callback;

    /**
     * The callback is kept in the static field, and the intent carries no extras. If cb is null,
     * the confirm button does nothing.
     */
    public static void Jump(Context activity, LocationProvider.Callback cb){
        callback = cb;
        Intent intent = new Intent(activity, GetMappointActivity.class);
        activity.startActivity(intent);
    }

    private MapView mMapView;

    private TextView mTxtLocate;
    private Button mBtnLocate;
    /**
     * These stay 0 (and address stays null) until a location fix or a reverse-geocode result
     * arrives, so confirming before either reports 0,0 with a null address.
     */
    private double longitude = 0;
    private double latitude = 0;
    private String address;

    private AMap aMap;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private Marker mLocationMarker;
    private GeocodeSearch mGeocoderSearch;

    /**
     * aMap must be obtained before setupMap runs, since setupMap configures it and registers its
     * listeners.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_mappoint);

        setupTitle();

        mMapView = (MapView) findViewById(R.id.mMapView);
        mTxtLocate = (TextView)findViewById(R.id.mTxtLocate);
        mBtnLocate = (Button)findViewById(R.id.mBtnLocate);
        // Forwarded before getMap, which returns the map this view sets up; resume, pause and
        // destroy are forwarded below.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        setupListener();
        setupMap();

    }

    private void setupTitle() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorAccent)));

        setStatusColor(R.color.colorAccent);

        SpannableString centerTitle = new SpannableString("地图选点");

        centerTitle.setSpan(new AbsoluteSizeSpan(18, true), 0, centerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centerTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, centerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centerTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorWhite)), 0, centerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(centerTitle);
    }

    /**
     * The result goes out only while a callback is present; the screen closes only after the
     * callback has been handed the current fields.
     */
    private void setupListener() {
        mBtnLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null){
                    callback.onSuccess(longitude, latitude, address);
                    getBaseActivity().finish();
                }
            }
        });
    }

    /**
     * Turning on the location layer with this activity as the location source makes the map call
     * activate, which starts the fix. The camera listener uses mGeocoderSearch, which is created
     * at the end of this method.
     */
    private void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {}

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The target is passed in latitude, longitude order. The answer comes back through
                // onRegeocodeSearched, because the listener is set on mGeocoderSearch.
                final RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                mGeocoderSearch.getFromLocationAsyn(query);
            }
        });
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The marker waits for the map to load, because it needs a working projection to
                // turn the camera target into pixels; the null argument is not used.
                addMarkerInScreenCenter(null);
            }
        });
        mGeocoderSearch = new GeocodeSearch(getBaseActivity());
        mGeocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter(LatLng locationLatLng) {
        // The marker is placed at the pixel position of the camera target, which is the view
        // center. It is set by pixels rather than by a LatLng, and the locationLatLng parameter is
        // ignored.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);

        mLocationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f,0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_amap_mylocation)));

        mLocationMarker.setPositionByPixels(screenPosition.x,screenPosition.y);
        // 设置Marker的ZIndex
        mLocationMarker.setZIndex(1);

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only when its error code is 0. The camera then centers on it at zoom 16,
        // and its coordinates and address fill the fields and the label.
        if (amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                LatLng curLatlng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16f));
                longitude = amapLocation.getLongitude();
                latitude = amapLocation.getLatitude();
                address = amapLocation.getAddress();
                mTxtLocate.setText(amapLocation.getAddress());

            }
        }
    }

    /**
     * The client is built only while mLocationClient is null, so a repeated activate starts
     * nothing. With setOnceLocation(true), one fix is delivered to onLocationChanged. The listener
     * argument is not stored, so the map's own layer gets no fix from here.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getBaseActivity());
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setOnceLocation(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Setting the field to null after destroying the client lets a later activate start a
        // fresh fix. A second call finds null and only reassigns null.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only a successful lookup (AMap's code 1000) carries a result; after a failed one the
        // point and address stay as they were.
        if (rCode != 1000) return;
        // The coordinates come from the query echoed back in the result, so they are exactly the
        // camera center that was asked about. The address is AMap's formatted address for that
        // point.
        longitude = result.getRegeocodeQuery().getPoint().getLongitude();
        latitude = result.getRegeocodeQuery().getPoint().getLatitude();
        address = result.getRegeocodeAddress().getFormatAddress();
        mTxtLocate.setText(result.getRegeocodeAddress().getFormatAddress());

    }

    /**
     * Only reverse geocoding is ever requested, so this callback and the two POI callbacks are
     * left empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {}

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The one-shot location client is stopped and released with the screen.
        deactivate();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {}

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {}


}
