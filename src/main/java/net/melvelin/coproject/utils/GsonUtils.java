/*
 * Shares one configured Gson instance for turning objects into JSON and parsing JSON into generic
 * types described by a TypeToken.
 */
package net.melvelin.coproject.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 与对象互转
 */
public class GsonUtils {

	// 整数保持整数（如 start、more），写回 JSON 时不变成 20.0
	private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		// getType keeps generic arguments such as List<ShopBean>, which a plain Class would erase.
		return gson.fromJson(json, typeToken.getType());
	}
}
