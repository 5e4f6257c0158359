/*
 * Pairs a shop with its coupon list for the detail reply. Either one is null if the JSON omits it.
 */
package net.melvelin.coproject.component;

import java.util.List;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * A shop with its coupons.
 */
public class ShopDetailBean extends ModelBean {

    private ShopBean shop;
    private List<CouponBean> coupons;

    public ShopBean getShop() {
        return shop;
    }

    public List<CouponBean> getCoupons() {
        return coupons;
    }
}
