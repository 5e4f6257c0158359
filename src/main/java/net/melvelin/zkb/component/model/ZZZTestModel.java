/*
 * Asks the server to give the current account a test dispatch and, on success, triggers the
 * home-list refresh that a real dispatch push would.
 */
package net.melvelin.zkb.component.model;

import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

/**
 * 测试：让服务端给当前账号派一条需求
 */
public class ZZZTestModel {

	/**
	 * On success the home list is refreshed through the same broadcast a dispatch push uses.
	 */
	public static void dispatch(final BaseActivity activity) {
		OkHttpApiManager.postRequest(activity, "/demand/dispatch/test/", null, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Status "1" is success, and the reply's dispatchId goes out as the refreshData
				// argument; any other status shows the server's error code and message.
				if ("1".equalsIgnoreCase(response.getStatus())) {
					ReceiverUtils.sendBroadcast(activity, "RECEIVER_DISPATCH_PAIDAN", "refreshData", String.valueOf(response.getData().get("dispatchId")));
				} else {
					activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}
}
