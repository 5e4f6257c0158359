/*
 * Loads region lists by parent id and caches each list in local storage under a key built from
 * that id. selectRegions asks getRegions for id "1". When regions come back, it serializes a
 * selection object set to province level and opens RegionSelectFragment through
 * MainBusiActivity.Jump. getRegions answers from the cache when an entry exists. Otherwise it
 * posts to the server and stores any non-empty result for later calls.
 */
package net.melvelin.zkb.component.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.comn.RegionSelectFragment;
import net.melvelin.zkb.component.CommRegionBean;
import net.melvelin.zkb.component.CommRegionSelectedBean;
import net.melvelin.zkb.utils.StorageUtil;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class RegionModel {

	/**
	 * Prefix for cache keys. Region id "1" is stored under "REGION_1".
	 */
	private static final String LOCAL_REGION_KEY = "REGION_";
	
	public interface RegionsGotListener {
		public void onRegionsGot(List<CommRegionBean> regions);
	}
	
	public static void selectRegions(final BaseActivity activity, final boolean multiple, final boolean checked) {
		getRegions(activity, "1", new RegionsGotListener() {
			@Override
			public void onRegionsGot(List<CommRegionBean> regions) {
				// A null or empty list opens nothing, so no picker appears.
				if (regions != null && regions.size() > 0) {
					CommRegionSelectedBean selectObject = new CommRegionSelectedBean();
					selectObject.setShowingArray(regions);
					selectObject.setMultiple(multiple);
					selectObject.setChecked(checked);
					selectObject.setType(CommRegionBean.LEVEL_PROVINCE);
					MainBusiActivity.Jump(activity, RegionSelectFragment.class, "中国", GsonUtils.toJson(selectObject));
				}
			}
		});
	}
	
	public static void getRegions(final BaseActivity activity, final String regionId, final RegionsGotListener listener) {
		final String storeKey = LOCAL_REGION_KEY + regionId;
		String localRegionData = StorageUtil.getString(activity, storeKey);
		// A cached list reaches the listener before getRegions returns. A server fetch calls it
		// later from the callback, so callers must handle both timings.
		if (!TextUtils.isEmpty(localRegionData)) {
			listener.onRegionsGot(GsonUtils.fromJson(localRegionData, new TypeToken<List<CommRegionBean>>() {}));
			return;
		}
		
		// The anonymous subclass puts region_id in an instance initializer. regionId is final so
		// that it can be captured there.
		Map<String, String> params = new LinkedHashMap<String, String>() {
			{
				put("region_id", regionId);
			}
		};

		OkHttpApiManager.postRequest(activity, "/system/region/list/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// The status check here is case-sensitive, unlike the other models. An empty list
				// still reaches the listener but is not cached, so the next call asks the server
				// again.
				if ("1".equals(response.getStatus())) {
					String regionData = GsonUtils.toJson(response.getData().get("regions"));
					List<CommRegionBean> instance = GsonUtils.fromJson(regionData,
							new TypeToken<List<CommRegionBean>>() {
					});
					if (instance != null && instance.size() > 0) {
						StorageUtil.setString(activity, storeKey, regionData);
					}
					listener.onRegionsGot(instance);
				} else {
					// On failure the listener is not called at all, only the alert is shown.
					activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}
}
