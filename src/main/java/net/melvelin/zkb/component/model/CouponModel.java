/*
 * Fetches a paged list of coupon draws and the detail of one draw. Both post through
 * OkHttpApiManager and read the reply's data map by turning a value back into JSON and parsing it
 * with Gson. list pages by passing back, as its next start argument, the start value returned in
 * the previous reply.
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
import net.melvelin.zkb.component.CouponDetailBean;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class CouponModel {
	
	static public void list(final BaseActivity activity, String start, final ModelListCallback<CouponDetailBean> callback){
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("start", start);
		params.put("size", Constants.PAGE_SIZE_DEFAULT);
		
		OkHttpApiManager.postRequest(activity, "/coupon/draw/list/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// On a status other than "1" the callback gets an empty list, a null start and
				// false more. If parsing throws partway through, values read before the throw keep
				// them.
				List<CouponDetailBean> datas = new ArrayList<>();
				boolean more = false;
				String nstart = null;
				
				if ("1".equalsIgnoreCase(response.getStatus())) {
					try {
						nstart = String.valueOf(response.getData().get("start"));
						// more is true only when its string form is exactly "1". Any other value,
						// including a missing key, which prints as "null", means there is no
						// further page.
						more = "1".equals(String.valueOf(response.getData().get("more")));
						
						List<CouponDetailBean> instance = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("draws")), new TypeToken<List<CouponDetailBean>>() {
						});
						// A null parse result, such as when "draws" is absent, makes addAll throw.
						// The catch then leaves datas empty.
						datas.addAll(instance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (callback != null) callback.call(datas, nstart, more);
			}
		});
	}
	
	public static void detail(final BaseActivity activity, String drawId, final ModelCallback<CouponDetailBean> callback) {
		Map<String, String> params = new HashMap<>(1);
		params.put("draw_id", drawId);
		OkHttpApiManager.postRequest(activity, "/coupon/draw/detail/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					if (callback != null) {
						try {
							CouponDetailBean item = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("detail")), new TypeToken<CouponDetailBean>() {
							});
							// Returning here skips the alert below. Every other path falls through
							// to alertNetworkError: a failed status, a null callback or a parse
							// exception.
							callback.call(item, response.getErrorCode(), response.getErrorMsg());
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
}
