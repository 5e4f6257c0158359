/*
 * Serializable holder for one action request from a web page. ActionName selects the handler
 * method in JsActionService, Callback names the reply target, and Params carries a JSON string.
 * The capitalised field names let Gson map the JSON keys directly.
 */
package net.melvelin.zkb.utils.jsaction;

import java.io.Serializable;

public class JsActionBean implements Serializable {
	private static final long serialVersionUID = 3328984995359975746L;
	// 方法名
	private String ActionName;
	// 回调方法
	private String Callback;
	// 参数 JSON 格式
	private String Params;

	public JsActionBean(String actionName, String callback, String params) {
		super();
		this.ActionName = actionName;
		this.Callback = callback;
		this.Params = params;
	}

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
