/*
 * A name-based local event bus built on LocalBroadcastManager. For each broadcast name, one
 * receiver is registered and kept in a static map together with the list of objects subscribed to
 * that name. sendBroadcast puts a method name ("FUNC") and a string payload ("DATA") on an intent
 * whose action is the name. The receiver then looks up the subscriber list and uses reflection to
 * call that method with the payload on every object, through the UI thread handler 200 ms later.
 * unRegistReceiver takes objects out of the list and unregisters the receiver once the list is
 * empty.
 */
package net.melvelin.zkb.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.BaseApplication;
import net.melvelin.baselibrary.utils.L;

/**
 * Description: 本地广播
 */
public class ReceiverUtils {
    /**
     * Maps each broadcast name to its receiver and subscribers. It is static, so entries last for
     * the whole process until unregistered, and it is used without synchronization.
     */
    private static final Map<String, LocalReceiverBean> ReceiverMap = new HashMap<>();

    /**
     * 广播名称：微信支付结果
     */
    public static final String RECEIVER_WX_PAY = "RECEIVER_WX_PAY";

    /**
     * 广播名称：支付宝支付
     */
    public static final String RECEIVER_ALI_PAY = "RECEIVER_ALI_PAY";

    /**
     * 广播名称：微信登陆用户和openId
     */
    public static final String RECEIVER_WX_LOGIN = "RECEIVER_WX_LOGIN";


    /**
     * 广播名称：选中条目
     */
    public static final String RECEIVER_ITEM_SELECTED = "RECEIVER_ITEM_SELECTED";

    /**
     * 广播名称：选中媒体
     */
    public static final String RECEIVER_MEDIA_SELECTED = "RECEIVER_MEDIA_SELECTED";

    /**
     * 广播名称：选中区域
     */
    public static final String RECEIVER_REGION_SELECTED = "RECEIVER_REGION_SELECTED";

    /**
     * 广播名称：扫码返回
     */
    public static final String RECEIVER_QRCODE_SCANED = "RECEIVER_QRCODE_SCANED";

    /**
     * 广播名称：提交投诉成功刷新列表
     */
    public static final String RECEIVER_ADD_COMPLIANT = "RECEIVER_DISPATCH_PAIDAN";

    /**
     * 广播名称：优惠券已使用
     */
    public static final String RECEIVER_COUPON_CONSUMED = "RECEIVER_COUPON_CONSUMED";

    /**
     * 广播名称：接收到消息
     */
    public static final String RECEIVER_IM_MSG_RECEIVED = "RECEIVER_IM_MSG_RECEIVED";

    /**
     * 广播名称：会话开始
     */
    public static final String RECEIVER_CHAT_STARTED = "RECEIVER_CHAT_STARTED";

    /**
     * 广播名称：派单
      */
    public final static String RECEIVER_DISPATCH_PAIDAN = "RECEIVER_DISPATCH_PAIDAN";

    /**
     * 广播名称：刷新订单列表
     */
    public static final String RECEIVER_REFRESH_ORDERLIST = "RECEIVER_REFRESH_ORDERLIST";

    public static final String RECEIVER_IM_NOTIFY_RECEIVED = "RECEIVER_IM_NOTIFY_RECEIVED";

    public static final String RECEIVER_DISPATCH_BUYED = "RECEIVER_DISPATCH_BUYED";

    public static final String RECEIVER_COIN_UPDATED = "RECEIVER_COIN_UPDATED";


    /**
     * 注册本地广播
     *
     * @param mainAct
     * @param obj          接收广播时被调用方法的对象
     * @param functionName 广播名称
     */
    public static void registReceiver(final Activity mainAct,
                                      final Object obj, final String functionName) {
        // When the name is already registered, only the object is appended. Registering the same
        // object twice adds it twice, and it will then be called twice per broadcast.
        if (ReceiverMap.get(functionName) != null) {
            //已经存在receiver,只添加obj
            ReceiverMap.get(functionName).getObjects().add(obj);
        } else {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // FUNC is read from each broadcast, so one broadcast name can call different
                    // methods on the same subscribers.
                    final String data = intent.getStringExtra("DATA");
                    final String function = intent.getStringExtra("FUNC");
                    L.i("ReceiverUtils>>registReceiver>>接收到 ("
                            + intent.getAction() + ") 广播，参数: " + data);
                    // The action is the name the receiver was registered with, so this finds the
                    // same bean that was stored at registration.
                    if (ReceiverMap.get(intent.getAction()) != null) {
                        for (Object object : ReceiverMap.get(intent.getAction())
                                .getObjects()) {
                            BaseApplication bApp = (BaseApplication) context.getApplicationContext();
                            // Each subscriber gets its own Runnable on the UI thread, 200 ms after
                            // the broadcast is received.
                            BaseApplication.getUIThreadHandler().
                                    postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                Method method;
                                                // getDeclaredMethod finds only methods declared on
                                                // the object's own class, not inherited ones, that
                                                // take exactly one String. Any other shape throws
                                                // and is caught below.
                                                method = object.getClass()
                                                        .getDeclaredMethod(function, String.class);
                                                method.invoke(object,
                                                        intent.getStringExtra("DATA"));
                                                // Successful calls to onImMsgReceived are not
                                                // logged. All other successful calls are.
                                                if(!function.equals("onImMsgReceived")) {
                                                    L.i("ReceiverUtils>>registReceiver>>"
                                                            + object.getClass().getSimpleName()
                                                            + "." + function);
                                                }
                                            } catch (Exception e) {
                                                // If the method is missing or the call fails, the
                                                // failure is logged and the remaining subscribers
                                                // are still called.
                                                L.i("ReceiverUtils>>registReceiver>>"
                                                        + object.getClass().getSimpleName()
                                                        + "." + function + " " + e.getCause());
                                                e.printStackTrace();
                                            }
                                        }

                                    }, 200);
                        }
                    }
                }
            };
            // Registering with the application's broadcast manager means the receiver is not tied
            // to mainAct's lifecycle. It stays active until unRegistReceiver removes it.
            LocalBroadcastManager.getInstance(mainAct.getApplication()).registerReceiver(receiver,
                    new IntentFilter(functionName));
            ReceiverMap.put(functionName, new LocalReceiverBean(receiver, obj));
        }

    }

    public static void unRegistReceiver(Activity activity, Object obj, String functionName) {
        // A null activity or name does nothing.
        if (activity == null || functionName == null) {
            return;
        }

        if (ReceiverMap.get(functionName) == null) {
            return;
        }

        try {
            LocalReceiverBean bean = ReceiverMap.get(functionName);
            // ArrayList.remove deletes only the first equal entry, so an object that was
            // registered twice needs two calls.
            bean.getObjects().remove(obj);

            // After the last subscriber is removed, both the receiver and the map entry are
            // dropped, so the next registration builds a fresh receiver.
            if (bean.getObjects().size() <= 0) {
                LocalBroadcastManager.getInstance(activity.getApplication()).unregisterReceiver(bean.getReceiver());
                ReceiverMap.remove(functionName);
            }
        } catch (Exception e) {
            L.i("ReceiverUtils>>unRegistReceiver>> 注销广播异常 (" + functionName + "): " + e.toString());
        }
    }

    /**
     * Pairs one receiver with its subscriber list. getObjects returns the live list, which callers
     * change directly.
     */
    public static class LocalReceiverBean {
        BroadcastReceiver receiver;
        ArrayList<Object> objects = new ArrayList<Object>();

        public LocalReceiverBean(BroadcastReceiver receiver, Object obj) {
            this.receiver = receiver;
            this.objects.add(obj);
        }

        public BroadcastReceiver getReceiver() {
            return this.receiver;
        }

        public void setReceiver(BroadcastReceiver receiver) {
            this.receiver = receiver;
        }

        public ArrayList<Object> getObjects() {
            return this.objects;
        }

        public void setObjects(ArrayList<Object> objects) {
            this.objects = objects;
        }

        public void addObject(Object object) {
            this.objects.add(object);
        }
    }

    /**
     * 发送广播
     *
     * @param mainAct      activity实例
     * @param receiverName 接收者广播名称
     * @param functionName 调用方法名
     * @param data         参数（JSON类型）
     */
    public static void sendBroadcast(Activity mainAct, String receiverName,
                                     String functionName, String data) {
        L.i("ReceiverUtils>>sendBroadcast:" + "\n"
                + "name=" + receiverName + "\n"
                + "function=" + functionName + "\n"
                + "data=" + data);
        // The action must equal a registered name, and functionName must name a
        // one-String-parameter method that the subscribers declare.
        Intent intent = new Intent(receiverName);
        intent.putExtra("DATA", data);
        intent.putExtra("FUNC", functionName);
        LocalBroadcastManager.getInstance(mainAct.getApplication()).sendBroadcast(intent);
    }
}
