/*
 * Turns action requests from web pages into native operations. A JSON string is parsed by Gson
 * into a JsActionBean. action(JsActionBean) then looks up the public method of this class whose
 * name equals ActionName and whose only parameter is a JsActionBean, and invokes it. Any exception
 * from parsing, lookup or the handler is printed and shown as a toast on the owning activity
 * instead of being thrown. Most handlers read Params as a flat JSON object of string values and
 * pick named keys from it. Every handler works through the BaseActivity given to the constructor.
 */
package net.melvelin.zkb.utils.jsaction;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.zkb.job.thread.DownloadJob;
import net.melvelin.zkb.utils.ScreenUtil;
import net.melvelin.zkb.utils.TencentUtil;
import net.melvelin.zkb.utils.scancode.QRCodeUtil;

public class JsActionService {

	private BaseActivity activity;

	public JsActionService(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 执行action 解析为JsActionBean
	 * 
	 * @param actionAttr
	 *            {"ActionName":"方法名","Callback":"回调方法","Params":"参数json"}
	 */
	@SuppressWarnings("unchecked")
	public void action(String actionAttr) {
		try {
			Gson gson = new Gson();
			// A null input makes Gson return null. The overload below then fails on getActionName,
			// and its own catch reports the error.
			JsActionBean bean = gson.fromJson(actionAttr,
					new TypeToken<JsActionBean>() {
					}.getType());
			action(bean);
		} catch (Exception e) {
			e.printStackTrace();
			AppToast.show(activity, e.toString(), 0);
		}
	}

	/**
	 * 按ActionName通过反射调用同名方法
	 * 
	 * @param bean
	 */
	public void action(JsActionBean bean) {
		try {
			// getMethod finds only public methods, so a handler must be public and take exactly
			// one JsActionBean to be reachable by name.
			Method method = getClass().getMethod(
					bean.getActionName(), JsActionBean.class);
			// An exception thrown inside a handler arrives wrapped in InvocationTargetException,
			// so the toast shows the wrapper's text.
			method.invoke(this, bean);
		} catch (Exception e) {
			e.printStackTrace();
			AppToast.show(activity, e.toString(), 0);
		}
	}

	/*************************************************************************************************/
	/*************************************** 实现接口区 *********************************************/
	/*************************************************************************************************/

	/**
	 * 打开一个链接
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void openLink(JsActionBean bean) throws Exception {
		Gson gson = new Gson();
		Map<String, String> paramsMap = gson.fromJson(bean.getParams(),
				new TypeToken<Map<String, String>>() {
				}.getType());

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// The "url" value is opened with a generic VIEW intent, so whichever app handles that Uri
		// scheme receives it.
		Uri content_url = Uri.parse(paramsMap.get("url"));
		intent.setData(content_url);
		activity.startActivity(intent);
	}

	/**
	 * 微信分享
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void wechatShare(JsActionBean bean) throws Exception {
		Gson gson = new Gson();
		Map<String, String> paramsMap = gson.fromJson(bean.getParams(),
				new TypeToken<Map<String, String>>() {
				}.getType());
		String title = paramsMap.get("title");
		String desc = paramsMap.get("desc");
		String url = paramsMap.get("url");

		// "type" is compared case-insensitively: SESSION passes scene 0 and MOMENTS passes scene
		// 1. Any other value does nothing. A missing type throws on toUpperCase, and the
		// dispatcher reports that error.
		if ("SESSION".equals(paramsMap.get("type").toUpperCase())) {
			TencentUtil.WXShare(activity, 0, title, desc, url);
		} else if ("MOMENTS".equals(paramsMap.get("type").toUpperCase())) {
			TencentUtil.WXShare(activity, 1, title, desc, url);
		}
	}

	/**
	 * 保存屏幕截图
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void saveScreen(JsActionBean bean) throws Exception {
		// The Callback string is passed along with the activity's web view.
		ScreenUtil.saveViewAsImage(activity, activity.getWebview(),
				bean.getCallback());
	}

	/**
	 * 扫描二维码
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void scanQRCode(JsActionBean bean) throws Exception {
		// The whole bean goes to the scanner so it keeps the callback and params.
		QRCodeUtil.scanQRCode(activity, bean);
	}

	/**
	 * 下载文件
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void downloadFile(JsActionBean bean) throws Exception {
		Gson gson = new Gson();
		Map<String, String> paramsMap = gson.fromJson(bean.getParams(),
				new TypeToken<Map<String, String>>() {
				}.getType());
		String name = paramsMap.get("name");
		String url = paramsMap.get("url");
		// Each call starts its own thread so the download runs off the caller's thread and this
		// method returns at once.
		Thread t = new Thread(new DownloadJob(activity, url, name));
		t.start();
	}

	/**
	 * 打开原生app
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void openAppNative(JsActionBean bean) throws Exception {
		Gson gson = new Gson();
		Map<String, String> paramsMap = gson.fromJson(bean.getParams(),
				new TypeToken<Map<String, String>>() {
				}.getType());
		String schemaUrl = paramsMap.get("schemaUrl");
		String androidDownloadUrl = paramsMap.get("androidDownloadUrl");

		Intent intent = new Intent("android.intent.action.VIEW",
				Uri.parse(schemaUrl));
		// An empty result means no installed activity can handle schemaUrl. In that case the
		// page-supplied androidDownloadUrl is opened instead.
		List<ResolveInfo> resolveInfos = activity.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (resolveInfos.isEmpty()) {
			intent = new Intent("android.intent.action.VIEW",
					Uri.parse(androidDownloadUrl));
			activity.startActivity(intent);
		} else {
			// setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK before the target
			// app is launched.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 退出App
	 * @param bean
	 */
	@SuppressWarnings("unused")
	public void exitApp(JsActionBean bean) {
		// Exiting is delegated to the application's activity manager, with the current activity
		// passed in.
		activity.getNaApplication().getActivityManager().exitApp(activity);
	}
}
