/*
 * Handles the coin wallet and buying coins. Each static method posts form parameters through
 * OkHttpApiManager and handles the reply in an OkHttpApiCallback, where a status of "1" means
 * success. A purchase runs three calls in order. configs fetches the items and a tip. order
 * creates an order for the chosen item id and hands back its id. pay posts that id and passes the
 * returned info map to TencentUtil.WXPay. No state is kept between calls; each method gets what it
 * needs through its arguments.
 */
package net.melvelin.zkb.component.model;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.ChargeItemBean;
import net.melvelin.zkb.utils.TencentUtil;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class ChargeModel {
    
    public static void pay(final BaseActivity activity, String order_id) {
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        
        OkHttpApiManager.postRequest(activity, "/order/pay/wechat/", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                // On any status other than "1" the user gets the network error alert, and the
                // payment SDK is not called.
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // The info object is turned back into JSON and read again as a Map<String,
                    // String>, the form WXPay is given.
                    String infoString = GsonUtils.toJson(response.getData().get("info"));
                    TencentUtil.WXPay(activity, GsonUtils.fromJson(infoString, new TypeToken<Map<String, String>>() {}));
                } else {
                    activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }
    
    public static void order(final BaseActivity activity, String item_id, final ModelCallback<SystemModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", item_id);
        
        OkHttpApiManager.postRequest(activity, "/order/create/coin/", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // The callback runs only on success. A failure shows the alert instead, so a
                    // caller never gets a failure callback from this method.
                    if (callback != null) {
                        // The new order id is wrapped in a SystemModel with "1" as its first
                        // value. A reply without orderId throws on toString here instead of
                        // reaching the callback.
                        SystemModel item = new SystemModel("1", response.getData().get("orderId").toString());
                        callback.call(item, response.getErrorCode(), response.getErrorMsg());
                    }
                } else {
                    activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }
    
    public static void configs(final BaseActivity activity, final ModelListCallback<ChargeItemBean> callback) {
        OkHttpApiManager.postRequest(activity, "/wallet/coin/list/", null, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
               
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // chargeTip goes out in the callback's middle slot, the slot the list calls
                    // use for the next page start, and the third argument is always false.
                    String chargeTip = response.getData().get("chargeTip").toString();
                    List<ChargeItemBean> items = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("items")), new TypeToken<List<ChargeItemBean>>() {
                    });
                    if (callback != null) callback.call(items, chargeTip, false);
                      
                } else {
                    activity.alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }

    public static void balance(BaseActivity activity, final ModelCallback<SystemModel> callback) {
        // Unlike the other methods here, a failure shows no alert. The callback always runs, with
        // a null item and null tips when the status is not "1".
        OkHttpApiManager.postRequest(activity, "/wallet/coin/balance/", null, false, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                SystemModel item = null;
                String tips = null;
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // Missing keys give null rather than an exception. For example, a reply with a
                    // balance of 12 and no tip yields SystemModel("1", "12") and null tips.
                    item = response.getData().get("balance") != null ? new SystemModel("1", response.getData().get("balance").toString()) : null;
                    tips = response.getData().get("tip") != null ? response.getData().get("tip").toString() : null;
                }
                if (callback != null) callback.call(item, response.getErrorCode(), tips);
            }
        });
    }
}
