/*
 * Serializable request for one JS action: the name of the handler method, a callback string, and a
 * params string that each handler parses itself.
 */
package net.melvelin.coproject.utils.jsaction;

import java.io.Serializable;

public class JsActionBean implements Serializable{

    private static final long serialVersionUID = 3328984995359975746L;

    public JsActionBean(String actionName, String callback, String params) {
        ActionName = actionName;
        Callback = callback;
        Params = params;
    }

    /**
     * Gson fills fields by their names, so the JSON keys must be ActionName, Callback and Params.
     */
    private String ActionName;

    private String Callback;

    private String Params;

    public String getActionName() {
        return ActionName;
    }

    public void setActionName(String actionName) {
        ActionName = actionName;
    }

    public String getCallback() {
        return Callback;
    }

    public void setCallback(String callback) {
        Callback = callback;
    }

    public String getParams() {
        return Params;
    }

    public void setParams(String params) {
        Params = params;
    }
}
