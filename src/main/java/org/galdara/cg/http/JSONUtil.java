package org.galdara.cg.http;

import com.google.gson.Gson;

/**
 * JSON text to objects, with Gson.
 */
public class JSONUtil {
	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
