/*
 * Holds one dispatch order for the list: its order, demand and apply parts, a button text and a
 * list of stages. Each is exposed through a plain getter and setter with no checks.
 * DispatchOrderAdapter reads the order fee, the demand fields and the apply pay time and status.
 * There, apply may be null, while demand and order are read without a null check. The adapter does
 * not read the button text or the stages.
 */
package net.melvelin.zkb.component;

import java.util.List;

import net.melvelin.coproject.component.base.ModelBean;

public class DispatchOrderBean extends ModelBean {

    private DispatchOrderOrdBean order;
    private DispatchOrderDmdBean demand;
    private DispatchOrderApplyBean apply;
    private String buttonText;
    private List<DispatchOrderStageBean> stages;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public DispatchOrderOrdBean getOrder() {
        return order;
    }

    public void setOrder(DispatchOrderOrdBean order) {
        this.order = order;
    }

    public DispatchOrderDmdBean getDemand() {
        return demand;
    }

    public void setDemand(DispatchOrderDmdBean demand) {
        this.demand = demand;
    }

    public DispatchOrderApplyBean getApply() {
        return apply;
    }

    public void setApply(DispatchOrderApplyBean apply) {
        this.apply = apply;
    }

    public List<DispatchOrderStageBean> getStages() {
        return stages;
    }

    public void setStages(List<DispatchOrderStageBean> stages) {
        this.stages = stages;
    }
}
