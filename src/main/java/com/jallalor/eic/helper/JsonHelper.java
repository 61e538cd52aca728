/*
 * Reads server JSON replies into maps of strings under the keys the caller asks for. Keys that are
 * absent or JSON null are left out of the map, so callers get null from get().
 */
package com.jallalor.eic.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器的 JSON 应答；取出的值都是字符串，没有的键（或值为 null）不放进 Map
 */
public class JsonHelper {

	/** 应答里的 RESULT；JSON 不对或没有 RESULT 时返回 "" */
	public static String getMapResult(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// isNull is true both when RESULT is missing and when it is JSON null, so both cases
			// give "".
			return object.isNull("RESULT") ? "" : object.getString("RESULT");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取出对象里的各个键；objectKey 不为 null 时取该键下的对象
	 */
	public static Map<String, Object> jsonStringToMap(String json, String[] keys, String objectKey) throws JSONException {
		JSONObject object = new JSONObject(json);
		if (objectKey != null) {
			// Throws JSONException when objectKey is missing or does not hold an object.
			object = object.getJSONObject(objectKey);
		}
		return toMap(object, keys);
	}

	/**
	 * 取出 arrayKey 数组里每个对象的各个键，一个对象一个 Map；没有这个数组时返回 null
	 */
	public static List<Map<String, Object>> jsonStringToList(String json, String[] keys, String arrayKey) throws JSONException {
		// optJSONArray gives null, not an exception, when the key is missing or not an array.
		// Malformed JSON still throws.
		JSONArray array = new JSONObject(json).optJSONArray(arrayKey);
		if (array == null) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toMap(array.getJSONObject(i), keys));
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject object, String[] keys) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : keys) {
			if (!object.isNull(key)) {
				// getString turns numbers and booleans into text, so 3.5 becomes "3.5".
				map.put(key, object.getString(key));
			}
		}
		return map;
	}
}
