/*
 * Reads dispatches from the server: a paged list, one dispatch by id, and the newest pulled
 * dispatch. It also sends a mark update whose reply is not read. getNewestPull chains into detail,
 * so its callback gets the full DispatchBean from a second request, or null when no dispatch is
 * pending. Every call goes through OkHttpApiManager.postRequest and parses the data with a Gson
 * JSON round trip.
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
import net.melvelin.zkb.component.DispatchBean;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class DispatchModel {
	
	public static void list(final BaseActivity activity, String start, final ModelListCallback<DispatchBean> callback){
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("start", start);
		params.put("size", Constants.PAGE_SIZE_DEFAULT);
		OkHttpApiManager.postRequest(activity, "/demand/dispatch/list/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Paging works as in the coupon list. A failed status gives an empty list, a null
				// start and false more, and the returned start string feeds the next call.
				List<DispatchBean> datas = new ArrayList<>();
				boolean more = false;
				String nstart = null;

				if ("1".equalsIgnoreCase(response.getStatus())) {
					try {
						nstart = String.valueOf(response.getData().get("start"));
						more = "1".equals(String.valueOf(response.getData().get("more")));
						
						List<DispatchBean> instance = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("dispatches")), new TypeToken<List<DispatchBean>>() {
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
	
	public static void detail(final BaseActivity activity, final String dispatchId, final ModelCallback<DispatchBean> callback){
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("dispatch_id", dispatchId);
		OkHttpApiManager.postRequest(activity, "/demand/dispatch/detail/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Both outcomes reach the callback, with a null item on failure. No alert is shown
				// here, so error display is left to the caller.
				DispatchBean item = null;
				if ("1".equalsIgnoreCase(response.getStatus())) {
					item = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("dispatch")), new TypeToken<DispatchBean>() {
					});
				}
				if (callback != null) callback.call(item, response.getErrorCode(), response.getErrorMsg());
			}
		});
	}
	
	public static void updateMark(BaseActivity activity, String dispatchId, String type){
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("dispatch_id", dispatchId);
		params.put("type", type);
		// The callback is null, so this code never reads the reply to the mark request.
		OkHttpApiManager.postRequest(activity, "/demand/dispatch/mark/", params, false, null);
	}

	public static void getNewestPull(final BaseActivity activity, final ModelCallback<DispatchBean> callback) {
		OkHttpApiManager.postRequest(activity, "/demand/dispatch/pull/", null, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// A pull counts as a hit only when three things hold: the status is "1", the data
				// map is not empty, and the string form of dispatchId is not "0". For example, a
				// dispatchId of 0 or an empty data map takes the else branch with a null item.
				if ("1".equalsIgnoreCase(response.getStatus()) && response.getData().size() > 0 && !"0".equals(String.valueOf(response.getData().get("dispatchId")))) {
					String dispatchId = String.valueOf(response.getData().get("dispatchId"));
					// The detail result goes to the same callback, so a caller gets one callback
					// per pull whether or not a dispatch was found.
					detail(activity, dispatchId, callback);
				} else {
					if (callback != null)callback.call(null, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}
}
