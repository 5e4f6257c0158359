// Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiSearch): only the listener
// that the app implements; it starts no POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
