// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeResult): the result of an
// address search. The app asks for none; it only implements the listener that would receive one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
