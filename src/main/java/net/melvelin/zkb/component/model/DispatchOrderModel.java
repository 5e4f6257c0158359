/*
 * Handles orders placed against a dispatch. It lists them a page at a time filtered by type, reads
 * one order's detail, creates an order from a dispatch id and pays an order with coins.
 * createOrder returns the new order id in a DispatchOrderOrdBean, and that id is what payOrder
 * expects next. Every method reports both success and failure through its callback, with a null
 * item on failure, and none of them shows an alert itself.
 */
package net.melvelin.zkb.component.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.zkb.component.DispatchOrderOrdBean;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class DispatchOrderModel {

	public static void list(final BaseActivity activity, String start, String type, final ModelListCallback<DispatchOrderBean> callback) {
		Map<String, String> params = new HashMap<>(2);
		params.put("start", start);
		params.put("size", Constants.PAGE_SIZE_DEFAULT);
		// type is sent with the paging fields, so the server filters the list before paging.
		params.put("type", type);
		OkHttpApiManager.postRequest(activity, "/order/list/demand/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// A failed status yields an empty list, a null start and false more. The start
				// string from a successful reply is what the caller passes next.
				List<DispatchOrderBean> datas = new ArrayList<>();
				boolean more = false;
				String nstart = null;
				
				if ("1".equalsIgnoreCase(response.getStatus())) {
					try {
						nstart = String.valueOf(response.getData().get("start"));
						more = "1".equals(String.valueOf(response.getData().get("more")));
						
						// A null parse result makes addAll throw, and the catch keeps datas empty
						// while nstart and more keep the values already read.
						List<DispatchOrderBean> instance = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("orders")),
								new TypeToken<List<DispatchOrderBean>>() {
						});
						datas.addAll(instance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) callback.call(datas, nstart, more);
			}
		});
	}

	public static void detail(final BaseActivity activity, final String orderId, final ModelCallback<DispatchOrderBean> callback) {
		Map<String, String> params = new HashMap<>(1);
		params.put("order_id", orderId);
		OkHttpApiManager.postRequest(activity, "/order/detail/demand/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// item stays null unless the status is "1", so the caller must check it before
				// use.
				DispatchOrderBean item = null;
				if ("1".equalsIgnoreCase(response.getStatus())) {
					item = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("order")),
							new TypeToken<DispatchOrderBean>() {
					});
				}
				if (callback != null) callback.call(item, response.getErrorCode(), response.getErrorMsg());
			}
		});
	}
	
	public static void createOrder(BaseActivity activity, String dispatchId, final ModelCallback<DispatchOrderOrdBean> callback) {
		Map<String, String> params = new HashMap<>(1);
		params.put("dispatch_id", dispatchId);
		OkHttpApiManager.postRequest(activity, "/order/create/demand/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				DispatchOrderOrdBean item = null;
				if ("1".equalsIgnoreCase(response.getStatus())) {
					// orderId must be in the data map. A missing key throws on toString inside
					// this callback rather than producing a null item.
					String orderId = response.getData().get("orderId").toString();
					item = new DispatchOrderOrdBean(orderId);
					
				}
				if (callback != null) callback.call(item, response.getErrorCode(), response.getErrorMsg());
			}
		});
	}
	
	public static void payOrder(BaseActivity activity, final String orderId, final ModelCallback<DispatchOrderOrdBean> callback) {
		Map<String, String> params = new HashMap<>(1);
		params.put("order_id", orderId);
		OkHttpApiManager.postRequest(activity, "/order/pay/coin/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				DispatchOrderOrdBean item = null;
				if ("1".equalsIgnoreCase(response.getStatus())) {
					// The result is built from the orderId passed in, because the reply data is
					// not read. For example, paying "42" successfully returns a bean holding "42".
					item = new DispatchOrderOrdBean(orderId);
				}
				if (callback != null) callback.call(item, response.getErrorCode(), response.getErrorMsg());
			}
		});
	}
}
