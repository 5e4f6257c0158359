/*
 * Model bean that groups a coupon, the user's draw record for it and a list of ShopBean entries.
 * CouponDrawListAdapter shows one of these per row.
 */
package net.melvelin.zkb.component;

import java.io.Serializable;
import java.util.List;

import net.melvelin.coproject.component.CouponBean;
import net.melvelin.coproject.component.ShopBean;
import net.melvelin.coproject.component.base.ModelBean;

public class CouponDetailBean extends ModelBean implements Serializable {

    private CouponBean coupon;
    /**
     * Per-user draw data: the expiry time, the status text and the unused flag shown by the list.
     */
    private CouponDrawBean draw;
    private List<ShopBean> shops;

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }

    public CouponDrawBean getDraw() {
        return draw;
    }

    public void setDraw(CouponDrawBean draw) {
        this.draw = draw;
    }

    public List<ShopBean> getShops() {
        return shops;
    }

    public void setShops(List<ShopBean> shops) {
        this.shops = shops;
    }

}
