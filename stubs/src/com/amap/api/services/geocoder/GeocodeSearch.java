// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeSearch). AMap's geocoding
// servers can't be had here, so a reverse geocode is handed on to the device's own geocoder
// (android.location.Geocoder) on a worker thread and reported on the main thread: code 1000 with the
// address (or "" when the geocoder knows none), or 1804 with no result when the geocoder can't be
// reached, as AMap reports a network failure.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder geocoder;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            RegeocodeResult result = null;
            int code = 1804;
            try {
                List<Address> found = geocoder.getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                result = new RegeocodeResult(query, new RegeocodeAddress(found == null || found.isEmpty() ? "" : format(found.get(0))));
                code = 1000;
            } catch (IOException e) {
                // the device's geocoder can't be reached
            }
            final RegeocodeResult reply = result;
            final int rCode = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(reply, rCode);
                }
            });
        }).start();
    }

    private static String format(Address address) {
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getFeatureName()}) {
            if (part != null) {
                line.append(part);
            }
        }
        return line.toString();
    }
}
