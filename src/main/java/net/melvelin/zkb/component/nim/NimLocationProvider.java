/*
 * Lets the NIM UIKit location features use this app's screens. A location request opens
 * GetMappointActivity with the kit's callback. Showing a location opens CheckMapFragment inside
 * MainBusiActivity.
 */
package net.melvelin.zkb.component.nim;

import android.content.Context;

import com.netease.nim.uikit.api.model.location.LocationProvider;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.GetMappointActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.comn.CheckMapFragment;

public class NimLocationProvider implements LocationProvider {

    @Override
    public void requestLocation(Context context, Callback callback) {
        GetMappointActivity.Jump(context, callback);
    }

    @Override
    public void openMap(Context context, double longitude, double latitude, String address) {
        // Coordinates go in as strings, and the map is passed on as one JSON text; for example,
        // longitude 116.4 becomes "116.4".
        Map<String, Object> datas = new HashMap<>();
        datas.put("longitude", String.valueOf(longitude));
        datas.put("latitude", String.valueOf(latitude));
        datas.put("address", address);
        MainBusiActivity.Jump(context, CheckMapFragment.class, "查看位置", GsonUtils.toJson(datas));
    }
}
