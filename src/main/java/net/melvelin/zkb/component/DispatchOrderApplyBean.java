package net.melvelin.zkb.component;

import java.io.Serializable;

/**
 * The purchase record of an order: when it was paid and its status text.
 */
public class DispatchOrderApplyBean implements Serializable {

    private static final long serialVersionUID = -6715346713196351384L;

    private String payTime;
    private String statusText;

    public String getPayTime() {
        return payTime;
    }

    public String getStatusText() {
        return statusText;
    }
}
