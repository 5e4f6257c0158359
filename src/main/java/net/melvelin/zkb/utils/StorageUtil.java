/*
 * Stores strings in the "APP_DATA" SharedPreferences. Each value is wrapped in a StorageBean that
 * carries an expiry in milliseconds, then Java-serialized and saved as Base64 text. setString
 * removes the key for an empty value and otherwise saves a bean. getString reads the bean back and
 * returns the value only if it has no expiry or is still within it. The check compares
 * DateUtils.getTimeStamp() with the bean's timestamp. The key constants name the entries this app
 * stores.
 */
package net.melvelin.zkb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.melvelin.coproject.component.StorageBean;
import net.melvelin.zkb.utils.DateUtils;

import org.apache.commons.codec.binary.Base64;

/**
 * @Description: SharedPreferences 管理类
 */

public class StorageUtil {
    //推送ID
    public static final String KEY_PUSH_DEVICE_ID = "KEY_PUSH_DEVICE_ID";
    //调度提示
    public static final String KEY_NOTIFY_DISPATCH_ID = "KEY_NOTIFY_DISPATCH_ID";
    //新特性
    public static final String KEY_NEW_FEATURE_VERSION = "KEY_NEW_FEATURE_VERSION";

    /**
     * 设置String参数到sp中
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setString(Context context, String key, String value) {
        // A day value of -1 gives a negative expiry, which getString treats as permanent.
        setString(context, key, value, -1);
    }

    /**
     * 设置String参数到sp中
     *
     * @param context
     * @param key
     * @param value   要设置的值
     * @param day     保存的天数，小于0的话为永久保存
     */
    public static void setString(Context context, String key, String value, final int day) {
        if (TextUtils.isEmpty(value)) {
            remove(context, key);
        } else {
            // Days become milliseconds through long arithmetic, so 3 becomes 259,200,000. A day
            // value of 0 gives an expiry of 0, which getString honors only while the elapsed time
            // is 0 or less.
            StorageBean storageBean = new StorageBean(value, 86400000L * day);
            saveObject(context, key, storageBean);
        }
    }

    /**
     * 到宝库中获取String
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {
        // A key that is absent or empty, or whose data fails to deserialize, yields null.
        if (null == getObject(context, key)) {
            return null;
        }

        // The cast requires the key to have been written by setString. Any other stored object
        // type throws ClassCastException here.
        StorageBean storageBean = (StorageBean) getObject(context, key);
        if (storageBean.getExpire() < 0) {
            return storageBean.getValue();
        } else {
            long nowTime = DateUtils.getTimeStamp();
            // With a one-day expiry of 86,400,000 ms, the value is returned while now minus the
            // timestamp is at most 86,400,000 ms, and null after that.
            if (nowTime - storageBean.getTimestamp() <= storageBean.getExpire()) {
                return storageBean.getValue();
            } else {
                return null;
            }
        }
    }

    /**
     * 删除sp中的某个key
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = getSharePreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * 返回sp
     *
     * @param context
     * @return
     */
    private static SharedPreferences getSharePreferences(Context context) {
        return context.getSharedPreferences("APP_DATA", context.MODE_PRIVATE);
    }

    /**
     * 到宝库中获取序列化对象
     *
     * @param context
     * @param key
     * @return
     */
    private static Object getObject(Context context, String key) {
        SharedPreferences sp = getSharePreferences(context);
        // The default "" stands for a missing key, and the code returns null for it without
        // decoding.
        String objBase64 = sp.getString(key, "");
        if (!"".equalsIgnoreCase(objBase64)) {
            byte[] base64Bytes = Base64.decodeBase64(objBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                Object object = ois.readObject();
                return object;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 把序列化对象存入sp中
     *
     * @param context
     * @param key
     * @param obj
     */
    private static void saveObject(Context context, String key, Serializable obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            SharedPreferences sp = getSharePreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // Base64 turns the serialized bytes into text so they can be stored as a string
            // preference.
            String value = new String(Base64.encodeBase64(baos.toByteArray()));
            editor.putString(key, value);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
