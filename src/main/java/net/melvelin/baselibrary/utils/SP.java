/*
 * Static wrapper over one private SharedPreferences file named APP_SP. init must run first,
 * because every method dereferences sp. Booleans and ints are stored natively and everything else
 * as strings, while Serializable objects and string lists are Java-serialised and kept as Base64
 * text. Every write uses commit, so it is synchronous.
 */
package net.melvelin.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 全局 SharedPreferences，由 BaseApplication 初始化
 */
public class SP {

	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("APP_SP", Context.MODE_PRIVATE);
	}

	/**
	 * 按默认值的类型读取
	 */
	public static Object get(String key, Object defaultValue) {
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		}
		// Any other default, including Long or null, is read as a string.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// A null value is stored as the text "null" through String.valueOf.
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public static void remove(String key) {
		sp.edit().remove(key).commit();
	}

	/**
	 * 字符串列表，没有时为空列表
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getList(String key) {
		Object list = getSerializableObject(key);
		return list == null ? new ArrayList<String>() : (List<String>) list;
	}

	public static void removeFromList(String key, String value) {
		List<String> list = getList(key);
		list.remove(value);
		// Copying into a new ArrayList gives putSerializableObject a Serializable value whatever
		// list type was read back.
		putSerializableObject(key, new ArrayList<>(list));
	}

	/**
	 * 读取序列化对象（Base64 存储），没有或读取失败时为 null
	 */
	public static Object getSerializableObject(String key) {
		String base64 = sp.getString(key, "");
		// A missing key and an empty stored string both mean there is no object.
		if ("".equals(base64)) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(base64.getBytes())));
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void putSerializableObject(String key, Serializable obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Closing flushes the object stream's buffer into baos before its bytes are taken.
			oos.close();
			sp.edit().putString(key, new String(Base64.encodeBase64(baos.toByteArray()))).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
