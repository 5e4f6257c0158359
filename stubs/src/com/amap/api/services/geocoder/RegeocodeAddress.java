// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address
// found for a point, as one line ("" where none is known).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
