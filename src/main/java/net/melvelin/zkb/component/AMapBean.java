/*
 * Mutable holder for one location result, with every value, coordinates included, stored as a
 * string. The address parts are write-only here, while longitude and latigude can also be read
 * back.
 */
package net.melvelin.zkb.component;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * A location fix: address parts and coordinates as strings.
 */
public class AMapBean extends ModelBean {

    private String province;
    private String city;
    private String dis;
    private String road;
    private String building;
    private String longitude;
    /**
     * Gson matches JSON keys to field names, so the key must be spelled latigude for parsing to
     * fill this field.
     */
    private String latigude;
    private String address;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * No format check: whatever string is given, including null, is stored as is.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatigude() {
        return latigude;
    }

    public void setLatigude(String latigude) {
        this.latigude = latigude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
