/*
 * Shows one location on an AMap 2D map with a marker and an address info window, and offers
 * navigation to it in an external map app. The activity's data string is parsed as a JSON map with
 * longitude, latitude and address. showLocation places the marker and camera, and setupListener
 * binds the navigate button to the same values. The MapView must be created before getMap and must
 * receive the resume, pause and destroy calls that the lifecycle overrides forward.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.skyline.widget.dialog.ActionDialog;

import java.util.Map;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.utils.AMapLocationUtils;

public class CheckMapFragment extends BaseFragment {

    MapView mMapView;

    AMap aMap;

    Button mBtnNavigate;

    /**
     * Latitude-first position of the shown marker, set in showLocation.
     */
    LatLng showingLatLng;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_check_amap, container, false);

        mMapView = (MapView) root.findViewById(R.id.map);
        mBtnNavigate = (Button) root.findViewById(R.id.mBtnNavigate);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map view is created with the saved state before getMap is asked for the map.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        try {
            String data = getBaseActivity().getData();
            Map<String, String> bundle = GsonUtils.fromJson(data, new TypeToken<Map<String, String>>() {
            });
            // A missing longitude or latitude makes parseDouble throw on null, and a non-numeric
            // value throws NumberFormatException; either lands in the catch below. A missing
            // address does not throw, since String.valueOf turns null into the text null.
            double longitude = Double.parseDouble(bundle.get("longitude"));
            double latitude = Double.parseDouble(bundle.get("latitude"));
            String address = String.valueOf(bundle.get("address"));

            showLocation(longitude, latitude, address);
            setupListener(longitude, latitude, address);
        } catch (Exception e) {
            // Any parse failure shows 无法加载位置信息 and calls delayFinish with 2000 ms instead of
            // showing the map.
            e.printStackTrace();
            getBaseActivity().alertMessage("无法加载位置信息");
            getBaseActivity().delayFinish(2000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void setupListener(final double longitude, final double latitude, final String address) {
        mBtnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog actionDialog = new ActionDialog(getBaseActivity());
                actionDialog.setActions(new String[]{"用高德地图导航", "用百度地图导航"});
                actionDialog.setEventListener(new ActionDialog.OnEventListener() {
                    @Override
                    public void onActionItemClick(ActionDialog dialog, ActionDialog.ActionItem item, int position) {
                        // Positions follow the actions array: 0 is the AMap entry and 1 the Baidu
                        // entry; cancel does nothing.
                        if (position == 0) {
                            AMapLocationUtils.openAMap(getBaseActivity(), longitude, latitude, address);
                        } else if (position == 1) {
                            AMapLocationUtils.openBaiduMap(getBaseActivity(), longitude, latitude, address);
                        }
                    }

                    @Override
                    public void onCancelItemClick(ActionDialog dialog) {

                    }
                });
                actionDialog.show();
            }
        });
    }

    private void showLocation(double longitude, double latitude, String address) {
        try {
            // LatLng takes latitude first, while this method's parameters put longitude first.
            showingLatLng = new LatLng(latitude, longitude);

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_amap_mylocation));
            markerOption.position(showingLatLng);

            // The adapter is set before the marker is added and its window shown, so
            // showInfoWindow already uses the custom view.
            aMap.setInfoWindowAdapter(new ZkbInfoWindowAdapter());
            Marker marker = aMap.addMarker(markerOption);
            marker.setTitle(address);
            marker.showInfoWindow();
            // Zooms to level 16 around the point with a 1000 ms animation.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(showingLatLng, 16f), 1000, null);
        } catch (Exception e) {
            // Failures here are only printed, unlike parse failures, which end the screen.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the default info window with a layout whose text is the marker title, here the
     * address. The view is inflated once and re-rendered on each call; getInfoContents returns
     * null because getInfoWindow already supplies the whole window.
     */
    private class ZkbInfoWindowAdapter implements AMap.InfoWindowAdapter {
        View infoWindow = null;

        @Override
        public View getInfoWindow(Marker marker) {
            if (infoWindow == null) {
                infoWindow = LayoutInflater.from(getBaseActivity())
                        .inflate(R.layout.layout_amap_window, null);
            }
            render(marker, infoWindow);
            return infoWindow;
        }

        public void render(Marker marker, View infoWindow) {
            TextView mTxtLocation = (TextView) infoWindow.findViewById(R.id.mTxtLocation);
            mTxtLocation.setText(marker.getTitle());
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
