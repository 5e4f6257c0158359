/*
 * Read-only shop record filled by JSON parsing and embedded in ShopListBean and ShopDetailBean. It
 * is Serializable with a fixed serialVersionUID, so stored instances still deserialise after the
 * class is recompiled.
 */
package net.melvelin.coproject.component;

import java.io.Serializable;

/**
 * A shop. lng and lat are numeric strings.
 */
public class ShopBean implements Serializable {

    private static final long serialVersionUID = 558149337387982888L;

    private String shopId;
    private String name;
    private String avatar;
    private String address;
    /**
     * distance is ready-made text; nothing here computes it from lng and lat.
     */
    private String distance;
    private String contact;
    /**
     * Coordinates stay as strings, so callers parse them and must allow for null when the reply
     * omits them.
     */
    private String lng;
    private String lat;

    public String getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getContact() {
        return contact;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }
}
