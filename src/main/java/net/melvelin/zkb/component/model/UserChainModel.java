/*
 * Static calls for login and logout, company certification and account info, plus the routing that
 * sends the user to the right page for their certification state. Requests go through
 * OkHttpApiManager and treat status "1" as success; detail and managerDetail also store the parsed
 * bean on the application object before calling back. switchForStatus checks certification status
 * first and configuration status second. The index page is reached only when the chain status
 * matches none of the empty, failed or waiting codes and configuration is not empty. The Status
 * and Config enums supply the numeric codes, as strings, that those checks compare against.
 */
package net.melvelin.zkb.component.model;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.UserManagerBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.auth.ChainAddFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainConfigFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainFailedFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainWaitingFragment;
import net.melvelin.zkb.component.nim.NimManage;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

/**
 * 认证相关
 */
public class UserChainModel {

	/**
	 * 根据账号认证、配置状态，跳转至相关页面
	 *
	 * @param activity
	 * @param chainStatus
	 * @param configStatus
	 * @param refuseNote
	 */
	public static void switchForStatus(final BaseActivity activity, String chainStatus, String configStatus, String refuseNote) {
		// Comparisons use VALUE() strings, e.g. a chainStatus of "2" matches WAITING and opens the
		// waiting page; a null status matches nothing and falls through to the configuration
		// check.
		if (Status.EMPTY.VALUE().equals(chainStatus)) {
			MainBusiActivity.Jump(activity, ChainAddFragment.class, "企业认证", null, false);
			activity.delayFinish(400L);

		} else if (Status.FAILED.VALUE().equals(chainStatus)) {
			activity.delayFinish(400L);
			// The failed page receives the refuse note as its argument.
			MainBusiActivity.Jump(activity, ChainFailedFragment.class, "认证失败", refuseNote, false);

		} else if (Status.WAITING.VALUE().equals(chainStatus)) {
			MainBusiActivity.Jump(activity, ChainWaitingFragment.class, "认证中", null, false);
			activity.delayFinish(400L);

		} else if (Config.EMPTY.VALUE().equals(configStatus)) {
			MainBusiActivity.Jump(activity, ChainConfigFragment.class, "服务范围设置", null, false);
			activity.delayFinish(400L);

		} else {
			// Any other combination, including AUTHRIZED with configuration done or unrecognised
			// codes, calls NimManage.doLogin and opens the index page after 800 ms on the UI
			// handler, closing this activity 400 ms after that.
			NimManage.doLogin(activity, false);
			NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
				public void run() {
					IndexActivity.Jump(activity, null);
					activity.delayFinish(400L);
				}
			}, 800);
		}
	}

	public static void login(final BaseActivity activity, final String phoneNum, String code, final ModelCallback<UserBean> callback) {
		Map<String, String> params = new HashMap<>(2);
		params.put("phone_num", phoneNum);
		params.put("code", code);
		OkHttpApiManager.postRequest(activity, "/manager/login/code/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// The whole data object is parsed as the UserBean, not a nested field; on failure
				// the callback gets null with the server error.
				final UserBean user = "1".equalsIgnoreCase(response.getStatus()) ? GsonUtils.fromJson(GsonUtils.toJson(response.getData()), new TypeToken<UserBean>() {})
						: null;

				if (callback != null) {
					callback.call(user, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	public static void logout(BaseActivity activity, final ModelCallback<SystemModel> callback) {
		OkHttpApiManager.postRequest(activity, "/manager/logout/", null, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Success is signalled only by a non-null model; its fields hold the literal text
				// "null", not Java null.
				final SystemModel model = "1".equalsIgnoreCase(response.getStatus()) ? new SystemModel("null", "null") : null;

				if (callback != null) {
					callback.call(model, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	/**
	 * 新增企业认证或更新营业执照
	 *
	 * @param activity
	 * @param params
	 * @param isUpdateCert
	 */
	public static void add(final BaseActivity activity, final Map<String, String> params, final boolean isUpdateCert) {
		// isUpdateCert picks the endpoint; both routes open the waiting page on success and alert
		// with the server error otherwise.
		OkHttpApiManager.postRequest(activity, isUpdateCert ? "/chain/update/cert/" : "/chain/add/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					MainBusiActivity.Jump(activity, ChainWaitingFragment.class, "认证中", null, false);
					activity.delayFinish(400L);
				} else {
					activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});

	}

	/**
	 * 根据账号获取认证详情
	 *
	 * @param activity
	 * @param callback
	 */
	public static void detail(final BaseActivity activity, final ModelCallback<UserChainBean> callback) {
		OkHttpApiManager.postRequest(activity, "/chain/detail/", null, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				UserChainBean chain = null;
				if ("1".equalsIgnoreCase(response.getStatus())) {
					// The parsed chain is stored on the application before the callback runs, so
					// callbacks can read it through getCurrentUserChain; on failure the stored
					// value is left as it was and the callback gets null.
					chain = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("chain")), new TypeToken<UserChainBean>() {});
					L.i("chain0=" + chain);
					activity.getNaApplication().setCurrentUserChain(chain);
					L.i("chain1=" + chain);
				}
				if (callback != null) {
					callback.call(chain, response.getErrorCode(), response.getErrorMsg());
					L.i("chain2=" + chain);
					L.i("chain3=" + activity.getNaApplication().getCurrentUserChain());
				}
			}
		});

	}

	/**
	 * 账号信息
	 *
	 * @param activity
	 * @param callback
	 */
	public static void managerDetail(final BaseActivity activity, final ModelCallback<UserManagerBean> callback) {
		OkHttpApiManager.postRequest(activity, "/manager/info/", null, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				UserManagerBean manager = null;
				if ("1".equalsIgnoreCase(response.getStatus())) {
					manager = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("manager")), new TypeToken<UserManagerBean>() {});
					// Stored on the application before the callback runs, the same way detail
					// stores the chain.
					activity.getNaApplication().setCurrentUserManager(manager);
				}
				if (callback != null) {
					callback.call(manager, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});

	}

	public static void managerUpdate(final BaseActivity activity, final Map<String, String> params, final ModelCallback<SystemModel> callback) {
		// The callback gets a status "1" model on success or null otherwise, with the server error
		// code and message either way.
		OkHttpApiManager.postRequest(activity, "/manager/info/update/", params, true, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				final SystemModel model = "1".equalsIgnoreCase(response.getStatus()) ? new SystemModel("1", null) : null;

				if (callback != null) {
					callback.call(model, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	/**
	 * Certification states; switchForStatus compares the int code in string form, not the label.
	 */
	public enum Status {
		EMPTY("未提交", 0), FAILED("失败", 1), WAITING("审核中", 2), AUTHRIZED("已完成", 3);

		// 定义私有变量
		private String name;
		private int value;

		// 定义构造函数，默认为私有
		Status(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String NAME() {
			return this.name;
		}

		public String VALUE() {
			// Returns the code as a string for comparison with server strings, e.g. WAITING gives
			// "2".
			return String.valueOf(this.value);
		}
	}

	/**
	 * Configuration states compared the same way; switchForStatus checks only EMPTY, whose VALUE()
	 * is "0".
	 */
	public enum Config {
		EMPTY("未提交", 0), DONE("已完成", 1);

		// 定义私有变量
		private String name;
		private int value;

		// 定义构造函数，默认为私有
		Config(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String NAME() {
			return this.name;
		}

		public String VALUE() {
			return String.valueOf(this.value);
		}
	}

}
