// Stand-in for AMap's search SDK (com.amap.api.services.core.PoiItem): a point of interest. The
// app searches for none; it only implements the listener that would receive one.
package com.amap.api.services.core;

public class PoiItem {
}
