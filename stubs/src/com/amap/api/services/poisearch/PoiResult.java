// Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiResult): the points of a POI
// search. The app searches for none; it only implements the listener that would receive them.
package com.amap.api.services.poisearch;

public class PoiResult {
}
