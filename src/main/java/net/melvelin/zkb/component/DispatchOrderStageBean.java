package net.melvelin.zkb.component;

import java.io.Serializable;

/**
 * One stage of an order; the last one is the current state.
 */
public class DispatchOrderStageBean implements Serializable {

    private static final long serialVersionUID = 7603959180418470365L;

    private String time;
    private String statusText;

    public String getTime() {
        return time;
    }

    public String getStatusText() {
        return statusText;
    }
}
