/*
 * Loads lists of regions for the UI, first from local storage and otherwise from the server, and
 * opens the region picker at the province level. getRegions looks up a per-parent cache key,
 * deserializes cached JSON into CommRegionBean lists, or posts the parent id to the region list
 * endpoint and caches a non-empty answer. Results reach callers only through RegionsGotListener:
 * synchronously on a cache hit, or later from the HTTP callback. selectRegions builds on
 * getRegions with parent id "1" and passes the list to RegionSelectFragment as JSON.
 */
package net.melvelin.zkb.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.comn.RegionSelectFragment;
import net.melvelin.zkb.component.CommRegionBean;
import net.melvelin.zkb.component.CommRegionSelectedBean;
import net.melvelin.zkb.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.zkb.utils.https.OkHttpApiResponse;

/**
 * 区域工具类
 */
public class RegionUtils {

    /**
     * 选择区域
     *
     * @param activity
     * @param multiple 是否允许多选
     */
    public static void selectRegions(final BaseActivity activity, final boolean multiple) {
        // Parent id "1" requests the top level, whose cache key is "REGION_1".
        getRegions(activity, "1", new RegionsGotListener() {
            @Override
            public void onRegionsGot(List<CommRegionBean> regions) {
                // With no regions, the picker is not opened and nothing else happens.
                if (regions != null && regions.size() > 0) {
                    CommRegionSelectedBean bean = new CommRegionSelectedBean();
                    bean.setShowingArray(regions);
                    bean.setMultiple(multiple);
                    bean.setType(CommRegionBean.LEVEL_PROVINCE);
                    // The selection state goes through MainBusiActivity.Jump as a JSON string
                    // titled "中国", so the fragment must parse it back into a
                    // CommRegionSelectedBean.
                    MainBusiActivity.Jump(activity, RegionSelectFragment.class, "中国", GsonUtils.toJson(bean));
                }
            }
        });
    }

    /**
     * 获取区域数据
     *
     * @param activity
     * @param regionId 区域ID
     */
    public static void getRegions(final BaseActivity activity, String regionId, final RegionsGotListener listener) {
        // One cache entry per parent id, so different levels never overwrite each other.
        final String LOCAL_REGION_KEY = "REGION_" + regionId;
        //查看本地是否有区域数据
        String RegionsStr = StorageUtil.getString(activity, LOCAL_REGION_KEY);
        if (!TextUtils.isEmpty(RegionsStr)) {
            List<CommRegionBean> Regions = GsonUtils.fromJson(RegionsStr, new TypeToken<List<CommRegionBean>>() {
            });
            // A cache hit answers immediately, before getRegions returns, with no network call.
            listener.onRegionsGot(Regions);
        } else {
            Map<String, String> params = new LinkedHashMap<String, String>() {
                {
                    put("region_id", regionId);
                }
            };

            OkHttpApiManager.postRequest(activity, "/system/region/list/", params, new OkHttpApiCallback() {
                @Override
                public void call(OkHttpApiResponse response) {
                    // Status "1" means success; any other status shows an error and never calls
                    // the listener.
                    if ("1".equals(response.getStatus())) {
                        //json转换区域列表对象
                        String RegionStr = GsonUtils.toJson(response.getData().get("regions"));
                        List<CommRegionBean> Regions = GsonUtils.fromJson(RegionStr, new TypeToken<List<CommRegionBean>>() {
                        });
                        // Empty or null lists are not cached, so the next call asks the server
                        // again.
                        if (Regions != null && Regions.size() > 0) {
                            //保存区域列表至本地
                            StorageUtil.setString(activity, LOCAL_REGION_KEY, RegionStr);
                        }
                        // Called even when the server's list is empty or null, so listeners must
                        // handle both.
                        listener.onRegionsGot(Regions);
                    } else {
                        activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Callback through which getRegions delivers regions, on a cache hit or after a successful
     * server reply.
     */
    public interface RegionsGotListener {
        void onRegionsGot(List<CommRegionBean> regions);
    }

}
