/*
 * Holds a generic status, data and error result, and offers static calls to the system endpoints:
 * upgrade checks, the IM token, home banners, device registration, SMS codes and image upload.
 * Each static method posts its parameters through OkHttpApiManager and handles the reply in an
 * OkHttpApiCallback, where a response status of "1" means success. On success a method either acts
 * on the activity directly or hands a result to a ModelCallback. The dialog variant of
 * checkUpgrade, neteaseIMToken and updateDevice act directly, through dialogs, settings intents or
 * by storing the user. The others pass a result, usually a new SystemModel whose data field holds
 * raw text from the response rather than parsed objects.
 */
package net.melvelin.zkb.component.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.common.util.AppInfoUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.utils.AppUtil;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.UpGradeBean;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.component.base.ModelBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.AppInfoUtils;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.dialog.UpgradeDialog;
import net.melvelin.zkb.job.thread.DownloadJob;
import net.melvelin.zkb.utils.StorageUtil;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

/**
 * 系统相关
 */
public class SystemModel extends ModelBean {

	/**
	 * Status and payload of a result; methods in this file set status to "1" for success, and data
	 * holds either JSON text (banners) or a plain value such as an uploaded image URL.
	 */
	private String status, data;

	/**
	 * Server error code and message, left null by the two-argument constructor.
	 */
	private String errorCode, errorMsg;

	public SystemModel(String status, String data) {
		this(status, data, null, null);
	}

	public SystemModel(String status, String data, String errorCode, String errorMsg) {
		this.status = status;
		this.data = data;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Sends the installed version code and, on status "1", drives the whole upgrade flow on the
	 * activity. When installs from unknown sources are off it shows a settings prompt. Otherwise
	 * it shows an upgrade dialog whose confirm button starts a download. When isToast is true and
	 * no upgrade exists, a "latest version" message is passed to T.s. Responses whose status is
	 * not "1" produce no reaction at all.
	 */
	public static void checkUpgrade(final BaseActivity activity, final boolean isToast) {
		Map<String, String> params = new HashMap<>(1);
		params.put("version_code", String.valueOf(AppInfoUtils.getApkVersionCode(activity)));

		OkHttpApiManager.postRequest(activity, "/system/app/upgrade/", params, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					// The info object is reserialised to JSON and parsed as a flat string map, so
					// upgrade, title, desc and url are all read as strings; upgrade equal to "1"
					// means a newer version exists.
					final Map<String, String> upgradeMap = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("info")), new TypeToken<Map<String, String>>() {});
					if ("1".equals(upgradeMap.get("upgrade"))) {
						// In this branch only the settings prompt appears; the upgrade dialog
						// itself is not shown until a later check finds the permission on.
						if (AppUtil.isUnknowSourceClose(activity)) {
							activity.alertConfirm("打开设置，开启自动安装更新？", null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 若用户未开启<来自未知应用的安装>权限，则引导开启
									Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
									// The package URI scopes the system settings screen to this
									// app's own entry.
									Uri packageUri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
									intent.setData(packageUri);
									activity.startActivity(intent);
								}
							});
						} else {
							UpgradeDialog.Builder builder = new UpgradeDialog.Builder(activity);
							builder.setTitle(upgradeMap.get("title"));
							builder.setMessage(upgradeMap.get("desc"));
							builder.setNegativeButton("取消", null);
							builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url = upgradeMap.get("url");
									// The APK file is named after the server title, e.g. a title
									// of X gives X.apk for the download job.
									String fileName = upgradeMap.get("title") + ".apk";
									new DownloadJob(activity, url, fileName, true, true).start();
								}
							});
							builder.create().show();
						}
					} else if (isToast) {
						T.s("当前已是最新版本");
					}
				}
			}
		});
	}

	/**
	 * Same request as the dialog variant, but parses info into an UpGradeBean and leaves all UI to
	 * the callback, which is called only on status "1", so a failed check produces no callback
	 * call.
	 */
	public static synchronized void checkUpgrade(final BaseActivity activity, final boolean isToast, final ModelCallback<UpGradeBean> callback) {
		Map<String, String> params = new HashMap<>(1);
		params.put("version_code", String.valueOf(AppInfoUtils.getApkVersionCode(activity)));

		OkHttpApiManager.postRequest(activity, "/system/app/upgrade/", params, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					final UpGradeBean upGradeBean = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("info")), new TypeToken<UpGradeBean>() {});
					callback.call(upGradeBean, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	/**
	 * 获取网易IM通信令牌
	 * 
	 * @param activity
	 */
	public static void neteaseIMToken(final BaseActivity activity) {
		// Fetches an IM userId and token; the current user is updated and saved through
		// NaApplication.setUser only when both fields are present, otherwise it is left untouched.
		OkHttpApiManager.postRequest(activity, "/system/netease_im/token/", null, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					if (response.getData().get("userId") == null || response.getData().get("token") == null)
						return;
					// The current user object is modified in place and then passed back to
					// setUser.
					UserBean user = activity.getNaApplication().getCurrentUser();
					user.setNeteaseImToken(response.getData().get("token").toString());
					user.setNeteaseImUserId(response.getData().get("userId").toString());
					NaApplication.setUser(user);
				}
			}
		});
	}

	/**
	 * On success the items array is passed as JSON text inside a status "1" SystemModel; on
	 * failure the callback receives null with the server error, so callers must null-check the
	 * model.
	 */
	public static void getBanners(final BaseActivity activity, final ModelCallback<SystemModel> callback) {
		OkHttpApiManager.postRequest(activity, "/system/home/banner/list/", null, false, new OkHttpApiCallback() {

			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus())) {
					final SystemModel banners = new SystemModel("1", GsonUtils.toJson(response.getData().get("items")));
					callback.call(banners, response.getErrorCode(), response.getErrorMsg());
				} else {
					callback.call(null, response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	/**
	 * 更新设备信息，如果获取不到信息均处理为停止操作
	 * 
	 */
	public static void updateDevice(final BaseActivity activity) {
		// Each required value short-circuits: an empty version name or stored push device id means
		// no request is sent at all.
		String versionName = AppInfoUtil.getAppVersionName(activity);
		if (TextUtils.isEmpty(versionName))
			return;
		String deviceId = StorageUtil.getString(activity, "KEY_PUSH_DEVICE_ID");
		if (TextUtils.isEmpty(deviceId))
			return;
		String marketId = "Official";
		// The channel comes from the CHANNEL_NAME manifest meta-data; if the lookup throws, e.g.
		// no meta-data bundle exists, marketId stays "Official", while a bundle without that key
		// makes getString return null.
		try {
			marketId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL_NAME");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<>(2);
		params.put("market_id", marketId);
		params.put("app_version", AppInfoUtil.getAppVersionName(activity));
		params.put("device_id", StorageUtil.getString(activity, "KEY_PUSH_DEVICE_ID"));
		// A null callback means the response is not examined.
		OkHttpApiManager.postRequest(activity, "/system/device/update/", params, null);
	}

	/**
	 * 发送手机短信验证码
	 * 
	 * @param activity
	 * @param phoneNum
	 */
	public static void sendSmsCode(final BaseActivity activity, String phoneNum, final ModelCallback<SystemModel> callback) {
		// Blank and malformed numbers are rejected before any request is made, and the callback is
		// not called.
		if (TextUtils.isEmpty(phoneNum)) {
			T.s("手机号不能为空");
			return;
		}
		if (!ValidateUtils.isMobile(phoneNum)) {
			T.s("请输入正确的手机号");
			return;
		}

		Map<String, String> params = new HashMap<>(1);
		params.put("phone_num", phoneNum);
		OkHttpApiManager.postRequest(activity, "/system/verify/code/send/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Success requires both status "1" and a callback; the model passed on success
				// carries only status "1" as a signal.
				if ("1".equalsIgnoreCase(response.getStatus()) && callback != null) {
					T.s("发送成功");
					final SystemModel model = new SystemModel("1", null, null, null);
					callback.call(model, response.getErrorCode(), response.getErrorMsg());
				} else {
					activity.toastNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

	/**
	 * 上传图片
	 * 
	 * @param activity
	 * @param filePath
	 * @param callback
	 */
	public static void uploadImage(final BaseActivity activity, String filePath, final ModelCallback<SystemModel> callback) {
		// An empty path returns at once without a request or a callback call.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// The single file is passed as a one-element path array to the multi-file upload helper.
		OkHttpApiManager.postRequestFiles(activity, "/upload/image/", null, new String[] { filePath }, new OkHttpApiCallback() {

			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus()) && callback != null) {
					// The model's data is the uploaded image URL read from the response.
					final SystemModel model = new SystemModel("1", response.getData().get("url").toString());
					callback.call(model, response.getErrorCode(), response.getErrorMsg());
				} else {
					activity.toastNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}

}
