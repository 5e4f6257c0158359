/*
 * Sends app API calls as form or multipart POSTs to the host chosen by the environment flag,
 * adding the current user's token. Every outcome comes back on the UI thread as an
 * OkHttpApiResponse. postRequest and postRequestFiles build a body and pass it to send. send shows
 * and hides the loading box. It also turns network errors, non-2xx replies and unparseable bodies
 * into one failure response. switchHost chains logout, an environment flip and an app exit in that
 * order.
 */
package net.melvelin.zkb.utils.https;

import android.content.DialogInterface;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.melvelin.baselibrary.Env;
import net.melvelin.baselibrary.utils.MD5Util;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.coproject.utils.https.UnsafeOkHttpClient;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.utils.Constants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接口请求：POST 到 host + action，结果在主线程回调；失败时 status "0"、errorCode "-1"
 */
public class OkHttpApiManager {

	/**
	 * The host string is read on every request, so flipping Env.IsDevelope changes every later URL
	 * at once.
	 */
	public static String getHostUrl(BaseActivity activity) {
		return activity.getString(Env.IsDevelope ? R.string.api_host_develop : R.string.api_host_release);
	}

	/**
	 * 密码只以 MD5 摘要上送
	 */
	public static String EncryptPassword(String password) {
		return MD5Util.ToMD5NOKey(password);
	}

	/**
	 * 切换测试/生产环境：确认后退出登录并退出应用，下次启动用另一个 host
	 */
	public static void switchHost(final BaseActivity activity) {
		// The prompt names the other environment: while on develop it offers production, and the
		// reverse.
		activity.alertConfirm("确定切换到" + (Env.IsDevelope ? "生产" : "测试") + "环境?", null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the old host forgets the token first; logout runs posted to the UI thread, so the exit is posted behind it
				postRequest(activity, Constants.REQ_ACTION_LOGOUT, null, new OkHttpApiCallback() {
					@Override
					public void call(OkHttpApiResponse response) {
						// Runs whether logout succeeded or not, since the response is ignored; the
						// environment flips before the local user is cleared.
						Env.changeEnv();
						NaApplication.logout();
						NaApplication.getUIThreadHandler().post(new Runnable() {
							@Override
							public void run() {
								NaApplication.getActivityManager().exitApp(activity);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 请求期间显示加载框
	 */
	public static void postRequest(BaseActivity activity, String action, Map<String, String> params, OkHttpApiCallback callback) {
		postRequest(activity, action, params, true, callback);
	}

	/**
	 * Entries with a null value are left out rather than sent empty, and a null map sends an empty
	 * form.
	 */
	public static void postRequest(BaseActivity activity, String action, Map<String, String> params, boolean showLoading, OkHttpApiCallback callback) {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) body.add(param.getKey(), param.getValue());
			}
		}
		send(activity, action, body.build(), showLoading, callback);
	}

	/**
	 * multipart 上传，每个文件一个 "file" 部分
	 */
	public static void postRequestFiles(BaseActivity activity, String action, Map<String, String> params, String[] filePaths, OkHttpApiCallback callback) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) body.addFormDataPart(param.getKey(), param.getValue());
			}
		}
		// filePaths must not be null. Each path becomes a part named "file" carrying the file's
		// own name, and a file that cannot be read fails the call.
		for (String path : filePaths) {
			File file = new File(path);
			body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		send(activity, action, body.build(), true, callback);
	}

	private static void send(final BaseActivity activity, String action, RequestBody body, final boolean showLoading, final OkHttpApiCallback callback) {
		Request.Builder request = new Request.Builder().url(getHostUrl(activity) + action).post(body);
		UserBean user = NaApplication.getCurrentUser();
		// Requests made before login go out with no token header.
		if (user != null && user.getToken() != null) {
			request.header("token", user.getToken());
		}
		if (showLoading) activity.showLoading("");
		// enqueue runs the call on OkHttp's threads. Both outcomes pass through deliver, so the
		// callback runs only on the UI thread.
		UnsafeOkHttpClient.init().newCall(request.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				OkHttpApiResponse result = null;
				try {
					if (response.isSuccessful()) {
						// Only 2xx replies are parsed. Any other code, or a parse exception,
						// leaves result null and ends as the failure response.
						result = GsonUtils.fromJson(response.body().string(), new TypeToken<OkHttpApiResponse>() {});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally frees the connection even when reading the body throws.
					response.close();
				}
				deliver(result);
			}

			private void deliver(final OkHttpApiResponse result) {
				NaApplication.getUIThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						// The loading box is hidden before the callback runs, and a null callback
						// simply skips delivery.
						if (showLoading) activity.hideLoading();
						if (callback != null) {
							// Substituting for a null result means callers always receive a
							// non-null response and can branch on its status alone.
							callback.call(result != null ? result : new OkHttpApiResponse("0", "-1", "网络连接失败"));
						}
					}
				});
			}
		});
	}
}
