/*
 * Lists shops near a longitude and latitude a page at a time, fetches one shop's detail and draws
 * a coupon by its id. The start value in the list reply is what the caller passes as the next
 * start. detail and draw call their callbacks only on success and otherwise show the activity's
 * network error alert.
 */
package net.melvelin.zkb.component.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.coproject.component.ShopDetailBean;
import net.melvelin.coproject.component.ShopListBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class ShopModel {
	
	public static void list(final BaseActivity activity, String lng, String lat, String start, final ModelListCallback<ShopListBean> callback){
		Map<String, String> params = new HashMap<String, String>(4);
		params.put("start", start);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("size", Constants.PAGE_SIZE_DEFAULT);
		
		OkHttpApiManager.postRequest(activity, "/shop/list/by_union/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				List<ShopListBean> datas = new ArrayList<>();
				boolean more = false;
				String nstart = null;
				
				if ("1".equalsIgnoreCase(response.getStatus())) {
					try {
						nstart = String.valueOf(response.getData().get("start"));
						more = "1".equals(String.valueOf(response.getData().get("more")));
						
						List<ShopListBean> instance = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("shops")), new TypeToken<List<ShopListBean>>() {
						});
						datas.addAll(instance);
					} catch (Exception e) {
						// Unlike the coupon and dispatch lists, a parse failure also resets nstart
						// and more. A bad reply then looks the same as a failed status: an empty
						// list, a null start and false more.
						e.printStackTrace();
						nstart = null;
						more = false;
					}
				}
				if (callback != null) callback.call(datas, nstart, more);
			}
		});
	}
	
	public static void detail(final BaseActivity activity, final String shopId, final ModelCallback<ShopDetailBean> callback) {
		Map<String, String> params = new HashMap<>(1);
		params.put("shop_id", shopId);
		OkHttpApiManager.postRequest(activity, "/shop/detail/by_union/", params, new OkHttpApiCallback() {
			@Override
			public void call(final OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					if (callback != null) {
						try {
							ShopDetailBean item = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("detail")), new TypeToken<ShopDetailBean>() {
							});
							
							callback.call(item, response.getErrorCode(), response.getErrorMsg());
							// Returning skips the alert below. A failed status, a null callback or
							// a parse exception all fall through to alertNetworkError.
							return;
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
				}
				activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
			}
		});
	}
	
	public static void draw(final BaseActivity activity, String couponId, final ModelCallback<SystemModel> callback){
		HashMap<String, String> params = new HashMap<>(1);
		params.put("coupon_id", couponId);
		
		OkHttpApiManager.postRequest(activity, "/coupon/draw/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// The null check on callback is part of the same test as the status, so a success
				// with a null callback still shows the network error alert.
				if ("1".equalsIgnoreCase(response.getStatus()) && callback != null) {
					// The item carries only "1" and no payload; the call itself is what signals a
					// successful draw.
					SystemModel item = new SystemModel("1", null);
					callback.call(item, response.getErrorCode(), response.getErrorMsg());
				} else {
					activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
				
			}
		});
	}
}
