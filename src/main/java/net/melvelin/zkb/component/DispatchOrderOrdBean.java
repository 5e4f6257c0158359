package net.melvelin.zkb.component;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * The order part of a bought dispatch. actualFee is in beans (喵豆).
 */
public class DispatchOrderOrdBean extends ModelBean {

    private String orderId;
    private String actualFee;

    public DispatchOrderOrdBean(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getActualFee() {
        return actualFee;
    }
}
