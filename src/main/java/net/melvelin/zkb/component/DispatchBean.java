/*
 * Models one dispatch entry: ids, an availability flag, button text and nested demand details. It
 * derives whether the entry is full and whether it is bought from the raw fields. updateMark
 * forwards this entry's dispatch id and a mark value to DispatchModel.
 */
package net.melvelin.zkb.component;

import net.melvelin.coproject.component.base.ModelBean;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.model.DispatchModel;

public class DispatchBean extends ModelBean {

    /**
     * Mark values meant for updateMark. They are static but not final, so they can be reassigned.
     */
    public static String STATUS_READ = "1";
    public static String STATUS_GIVEUP = "2";

    /**
     * 派单ID
     */
    private String dispatchId;

    public String getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(String dispatchId) {
        this.dispatchId = dispatchId;
    }


    /**
     * 订单ID
     */
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 是否还有余量, 1有 0无
     */
    private String available;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    /**
     * 状态
     */
    private String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }


    private DispatchOrderDmdBean demand;

    public DispatchOrderDmdBean getDemand() {
        return demand;
    }

    public void setDemand(DispatchOrderDmdBean demand) {
        this.demand = demand;
    }

    /**
     * 设置是否购买,购买后自动设置不可用
     *
     * @param isbuy
     */
    public void setBuyed(boolean isbuy) {
        // Buying sets available to "0", which makes isFull return true.
        this.available = isbuy ? "0" : "1";
    }

    /**
     * 当前派单是否已满
     */
    public boolean isFull() {
        // Any value other than exactly "1", including null, counts as full.
        return !"1".equals(available);
    }

    /**
     * 当前订单是否已抢
     */
    public boolean isBuy() {
        // An order id that is null, empty or "0" means the order has not been bought.
        return getOrderId() != null && !getOrderId().equals("") && !getOrderId().equals("0");
    }

    /**
     * 更新派单标识(已读、忽略)
     */
    public void updateMark(BaseActivity activity, String mark) {
        // Sends only the dispatch id and the mark. No field on this bean changes.
        DispatchModel.updateMark(activity, getDispatchId(), mark);
    }
}
