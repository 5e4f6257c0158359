/*
 * Runs actions requested as JSON by calling its own public methods by name. action(String) parses
 * the text into a JsActionBean, and action(JsActionBean) finds the public method named by the
 * bean's action name that takes one JsActionBean, then invokes it. Each handler reads its params
 * string as a JSON string map and starts an activity on the held Activity. Bad JSON, unknown names
 * and handler exceptions are printed and never rethrown.
 */
package net.melvelin.coproject.utils.jsaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

public class JsActionService {

    private Activity activity;

    public JsActionService(Activity activity) {
        this.activity = activity;
    }

    public void action(String params) {
        Gson gson = new Gson();
        JsActionBean bean = null;
        Type type = new TypeToken<JsActionBean>() {
        }.getType();
        try {
            // Empty or null text gives a null bean; the dispatcher then fails on it and prints the
            // error.
            bean = gson.fromJson(params, type);
            action(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dispatches to the public method named by the action, taking the bean as its argument
    public void action(JsActionBean bean) {
        Method m;
        try {
            m = getClass().getMethod(bean.getActionName(), JsActionBean.class);
            // Exceptions thrown by a handler arrive wrapped in InvocationTargetException and are
            // caught below.
            m.invoke(this,bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openLink(JsActionBean bean) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // Expects params such as {"url":"..."}.
        Map<String, String> map = gson.fromJson(bean.getParams(), type);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(map.get("url"));
        intent.setData(content_url);
        activity.startActivity(intent);
    }

    /**
     * 调用app
     */
    public void openAppNative(JsActionBean bean) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> map = gson.fromJson(bean.getParams(), type);

        String schemaUrl = map.get("schemaUrl");
        String androidDownloadUrl = map.get("androidDownloadUrl");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl));
        // When no installed activity can handle the scheme URL, the download URL is opened
        // instead.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidDownloadUrl));
            activity.startActivity(downloadIntent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

    }


}
