// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model.location.LocationProvider):
// what the chat screen asks of the app to pick and to show a location.
package com.netease.nim.uikit.api.model.location;

import android.content.Context;

public interface LocationProvider {

    void requestLocation(Context context, Callback callback);

    void openMap(Context context, double longitude, double latitude, String address);

    interface Callback {
        void onSuccess(double longitude, double latitude, String address);
    }
}
