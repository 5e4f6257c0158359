/*
 * Static calls that load and save the company's service configuration: regions, demand categories
 * and service squares, plus the update that submits the choice and the step that opens the
 * multi-select page. The list loaders build their lists before checking the status and call any
 * non-null callback even on failure, so screens then receive empty lists. After a successful
 * update the method uses the activity stack size to decide between closing the page and fetching
 * chain details to route through UserChainModel.switchForStatus.
 */
package net.melvelin.zkb.component.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.ItemSelectBean;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.coproject.component.base.ModelTwoListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.comn.MultiItemSelectFragment;
import net.melvelin.zkb.component.CommRegionSelectedOnlineBean;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

/**
 * 企业信息及认证资料相关
 */
public class UserChainConfigModel {

	public static void getRegions(final BaseActivity activity, final ModelListCallback<CommRegionSelectedOnlineBean> callback) {
		OkHttpApiManager.postRequest(activity, "/chain/config/region/list/", null, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Created before the status check so a failed request still hands an empty,
				// non-null list to the callback.
				final List<CommRegionSelectedOnlineBean> list = new ArrayList<>();
				if ("1".equals(response.getStatus())) {
					list.addAll(GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("regions")), new TypeToken<Collection<? extends CommRegionSelectedOnlineBean>>() {}));
				}
				if (callback != null) {
					// The second and third arguments are fixed to null and false whatever the
					// response says.
					callback.call(list, null, false);
				}
			}
		});
	}

	public static void getCategories(final BaseActivity activity, final ModelTwoListCallback<ItemSelectBean> callback) {
		OkHttpApiManager.postRequest(activity, "/chain/config/demand/cat/list/", null, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				final List<ItemSelectBean> list1 = new ArrayList<>();
				final List<ItemSelectBean> list2 = new ArrayList<>();
				if ("1".equals(response.getStatus())) {
					// The cats object is read as a map whose all key lists every option and whose
					// selected key lists the current choice; these fill list1 and list2 in that
					// order.
					final Map<String, List<ItemSelectBean>> map = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("cats")), new TypeToken<Map<String, List<ItemSelectBean>>>() {});
					list1.addAll(map.get("all"));
					list2.addAll(map.get("selected"));
				}
				if (callback != null) {
					callback.call(list1, list2);
				}
			}
		});
	}

	public static void getSquares(final BaseActivity activity, final ModelTwoListCallback<ItemSelectBean> callback) {
		OkHttpApiManager.postRequest(activity, "/chain/config/square/list/", null, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				final List<ItemSelectBean> list1 = new ArrayList<>();
				final List<ItemSelectBean> list2 = new ArrayList<>();
				if ("1".equals(response.getStatus())) {
					// Same shape as getCategories, read from the squares object instead of cats.
					final Map<String, List<ItemSelectBean>> map = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("squares")), new TypeToken<Map<String, List<ItemSelectBean>>>() {});
					list1.addAll(map.get("all"));
					list2.addAll(map.get("selected"));
				}
				if (callback != null) {
					callback.call(list1, list2);
				}
			}
		});

	}

	/**
	 * Submits the configuration map; on error an alert shows the server code and message and the
	 * page stays open.
	 */
	public static void update(final BaseActivity activity, Map<String, String> params) {
		OkHttpApiManager.postRequest(activity, "/chain/config/update/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					// 若直接从主页列表页进来，则获取底层详情并跳转，否则结束当前页，走后续流程
					if (activity.getNaApplication().getActivityManager().getActivities().size() > 1) {
						T.s("更新成功");
						activity.delayFinish(400L);
					} else {
						UserChainModel.detail(activity, new ModelCallback<UserChainBean>() {
							@Override
							public void call(UserChainBean chain, String errorCode, String errorMsg) {
								if (chain != null) {
									UserChainModel.switchForStatus(activity, chain.getChainStatus(), chain.getChainConfigStatus(), chain.getRefuseNote());
								} else {
									activity.alertNetworkError(errorCode, errorMsg);
								}
							}
						});
					}
				} else {
					activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});

	}

	/**
	 * Clears every check mark in allList, then marks each item whose type equals the type of any
	 * selected item, and opens the multi-select page with the whole list as JSON. The beans in
	 * allList are changed in place; e.g. 20 options against 5 selected means 100 type comparisons.
	 */
	public static void goSelectPage(final BaseActivity activity, final List<ItemSelectBean> allList, final List<ItemSelectBean> selectedList) {
		for (final ItemSelectBean e : allList) {
			e.setChecked(false);
			for (final ItemSelectBean selected : selectedList) {
				if (e.getType().equals(selected.getType())) {
					e.setChecked(true);
				}
			}
		}
		MainBusiActivity.Jump(activity, MultiItemSelectFragment.class, "请选择", GsonUtils.toJson(allList));
	}

}
