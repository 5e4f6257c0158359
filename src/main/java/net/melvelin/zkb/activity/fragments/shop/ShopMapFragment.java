/*
 * Shows a shop and the user's current position on a 2D AMap map. The shop arrives as JSON in the
 * host activity's data: showShopLocation parses it, fills the header and marks the shop.
 * showMyLocation marks the application's last known location, and scaleToBounds then frames both
 * points or centers on the one that is known. The MapView's lifecycle is driven from the fragment
 * callbacks. The navigate button lets the user choose AMap or Baidu Map to navigate to the shop.
 */
package net.melvelin.zkb.activity.fragments.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.skyline.widget.dialog.ActionDialog;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.ShopBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.AMapBean;
import net.melvelin.zkb.utils.AMapLocationUtils;

public class ShopMapFragment extends BaseFragment {
    MapView mMapView;
    AMap aMap;
    TextView mTxtShopName,mTxtShopAddr;
    ImageView mImgShop,mImgAddr,mImgShopMobile;
    LinearLayout mLayoutActions;
    Button mBtnNavigate;
    /**
     * Both stay null until a position is known; scaleToBounds uses null to mean that point cannot
     * be shown.
     */
    LatLng shopLatLng,mineLatLng;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_shop_amap, container, false);

        mMapView = (MapView) view.findViewById(R.id.map);

        mImgShop = view.findViewById(R.id.mImgShop);
        mTxtShopName = view.findViewById(R.id.mTxtShopName);
        mTxtShopAddr = view.findViewById(R.id.mTxtShopAddr);
        mImgAddr = view.findViewById(R.id.mImgAddr);
        mImgShopMobile = view.findViewById(R.id.mImgShopMobile);
        mLayoutActions = (LinearLayout) view.findViewById(R.id.mLayoutActions);
        mImgAddr.setVisibility(View.GONE);
        mImgShopMobile.setVisibility(View.GONE);
        mLayoutActions.setVisibility(View.GONE);
        mBtnNavigate = view.findViewById(R.id.mBtnNavigate);

        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //1、显示门店位置 2、显示我的位置 3、缩放到最佳比例
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        // Order matters: showShopLocation sets shopLatLng or leaves it null, showMyLocation sets
        // mineLatLng once the user is located, and scaleToBounds reads both.
        showShopLocation();
        showMyLocation();

        scaleToBounds();
    }

    public void onDestroy(){
        super.onDestroy();
        mMapView.onDestroy();
    }

    //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * A null shop leaves the header blank and sets no listener on the navigate button, so tapping
     * it does nothing.
     */
    private void setupShoInfo(final ShopBean shop) {
        if(shop == null){
            return;
        }
        Glide.with( getBaseActivity().getApplicationContext() ).load(shop.getAvatar()).into( mImgShop );
        mTxtShopAddr.setText(shop.getAddress());
        mTxtShopName.setText(shop.getName());

        mBtnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shop that could not be marked has no position to navigate to.
                if(shopLatLng == null){
                    T.s("无法标记门店位置信息");
                    return;
                }
                ActionDialog dialog = new ActionDialog(getBaseActivity());
                // The order of these labels matters: itemPosition 0 opens AMap and 1 opens Baidu
                // Map below.
                dialog.setActions(new String[]{"用高德地图导航", "用百度地图导航"});

                dialog.setEventListener(new ActionDialog.OnEventListener() {
                    @Override
                    public void onActionItemClick(ActionDialog dialog, ActionDialog.ActionItem item, int itemPosition) {
                        // Parsed at click time from the captured shop, as double here while
                        // showShopLocation uses float; the button shows this only for a marked shop.
                        double lng = Double.parseDouble(shop.getLng());
                        double lat = Double.parseDouble(shop.getLat());
                        String name = shop.getAddress();
                        if(itemPosition == 0)
                            AMapLocationUtils.openAMap(getBaseActivity(), lng, lat, name);//启动高德地图
                        else if(itemPosition == 1)
                            AMapLocationUtils.openBaiduMap(getBaseActivity(), lng, lat, name);//启动百度地图
                    }
                    // Cancelling only closes the dialog; nothing is launched.
                    @Override public void onCancelItemClick(ActionDialog dialog) {}
                });
                dialog.show();
            }
        });
    }

    private void showShopLocation(){
        try {
            // The anonymous TypeToken subclass carries the full ShopBean type to Gson.
            ShopBean shop = GsonUtils.fromJson(getBaseActivity().getData(), new TypeToken<ShopBean>(){});
            // The header is filled before the coordinate check, so a shop without coordinates
            // still shows its picture, name and address.
            setupShoInfo(shop);

            // A zero latitude or longitude is treated as missing; shopLatLng stays null and the
            // camera falls back to the current location, when known.
            if(shop == null || Float.parseFloat(shop.getLat()) == 0 || Float.parseFloat(shop.getLng()) == 0){
                T.s("无法标记门店位置信息");
                return;
            }
            // Coordinates are held as float, about 7 significant digits; near longitude 116 one
            // float step is about 0.0000076 degrees, under a meter.
            shopLatLng = new LatLng(Float.parseFloat(shop.getLat()), Float.parseFloat(shop.getLng()));
            //<!-- 定位窗体自定义-->
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_amap_mylocation));
            markerOptions.position(shopLatLng);
            // The adapter covers every marker on this map, but only the shop marker gets a title
            // and an opened info window.
            aMap.setInfoWindowAdapter( new ZkbInfoWindowAdapter() );
            Marker marker = aMap.addMarker(markerOptions);
            marker.setTitle(shop.getName());
            // The info window opens right away, without a tap, so the shop's name is visible on
            // entry.
            marker.showInfoWindow();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the default info window with a custom layout that shows the marker title.
     */
    private class ZkbInfoWindowAdapter implements AMap.InfoWindowAdapter {
        //默认的实现方式，可以实现自定义样式的信息窗口；返回的如果不为null，将不会显示默认窗口背景；
        View infoWindow = null;
        //点击时弹出信息窗；当getInfoWindow(Marker arg0)返回null时，将弹出getInfoContents(Marker arg0)返回的View；
        @Override
        public View getInfoContents(Marker marker) {
            // Not reached in practice, because getInfoWindow always returns a non-null view.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            //当getInfoWindow(Marker arg0)返回null时，将弹出getInfoContents(Marker arg0)返回的View；如果要屏蔽掉默认InfoWindow，让getInfoWindow(Marker arg0)返回一个空布局（不为null）就行
            if (infoWindow == null) {
                // Inflated once and reused for later calls; render rewrites the title text each
                // time.
                infoWindow = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_amap_window, null);
            }
            render(marker, infoWindow);
            return infoWindow;
        }

        public void render(Marker marker, View view) {
            ( (TextView)view.findViewById(R.id.mTxtLocation) ).setText( marker.getTitle() );
        }
    }

    private void showMyLocation(){
        AMapBean local = getBaseActivity().getNaApplication().getCurrentLocation();
        // Until the user is located there is no mark of mine, and mineLatLng stays null. A known
        // location must have numeric coordinates; nothing here catches a failure.
        if(local == null){
            return;
        }
        // A null or non-numeric coordinate string throws here, because there is no catch around
        // this method.
        mineLatLng = new LatLng(Float.parseFloat(local.getLatigude()), Float.parseFloat(local.getLongitude()));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_amap_mylocation));
        markerOptions.position(mineLatLng);

        // This marker has no title, so no info window text is set for it.
        aMap.addMarker(markerOptions);
    }

    private void scaleToBounds(){
        if(shopLatLng == null || mineLatLng == null){
            // Without both positions the camera centers on the known one at zoom 16, with no tilt
            // or bearing.
            aMap.moveCamera( CameraUpdateFactory.newCameraPosition( new CameraPosition(shopLatLng == null ? mineLatLng : shopLatLng, 16, 0, 0) ) );
            return;
        }

        //根据门店和我的位置坐标，调整地图比例
        Double maxLat = mineLatLng.latitude >= shopLatLng.latitude ? mineLatLng.latitude : shopLatLng.latitude;
        Double minLat = mineLatLng.latitude >= shopLatLng.latitude ? shopLatLng.latitude : mineLatLng.latitude;
        Double maxLng = mineLatLng.longitude >= shopLatLng.longitude ? mineLatLng.longitude : shopLatLng.longitude;
        Double minLng = mineLatLng.longitude >= shopLatLng.longitude ? shopLatLng.longitude : mineLatLng.longitude;
        LatLngBounds latLngBounds;
        try {
            LatLng northeast = new LatLng(maxLat, maxLng);//东北方向
            LatLng southwest = new LatLng(minLat, minLng);//西南方向
            // Taking min and max keeps the southwest corner south and west of the northeast
            // corner, whichever point lies where.
            latLngBounds = new LatLngBounds(southwest, northeast);

            // Fits the box with 20 pixels of padding, animating over 1000 ms with no completion
            // callback.
            aMap.animateCamera( CameraUpdateFactory.newLatLngBounds(latLngBounds, 20), 1000, null );
        } catch (AMapException e) {
            // An AMapException thrown while building or applying the bounds is only logged.
            e.printStackTrace();
        }
    }
}
