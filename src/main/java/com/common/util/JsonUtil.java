/*
 * Parses JSON text with org.json into flat string maps or lists of objects, and maps JSON to typed
 * objects with a fresh Gson on each call.
 */
package com.common.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * JSON 解析工具
 */
public class JsonUtil {

	/**
	 * 解析一层 JSON 对象，键的顺序不变；嵌套的对象和数组以 JSON 文本保存。非对象的文本返回 null。
	 */
	public static HashMap<String, String> parseJsonObject(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			HashMap<String, String> map = new LinkedHashMap<String, String>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values are stored as text: numbers and strings as written, nested objects and
				// arrays as their JSON, and null as "null". For example, {"a":1,"b":{"c":2}} maps
				// a to "1" and b to {"c":2}.
				map.put(key, obj.get(key).toString());
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 解析 JSON 数组中的每个对象；非数组的文本返回空列表 */
	public static List<JSONObject> parseJsonArray(String json) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			CommonTools.debugPrint("parseJsonArray --->> " + e.getMessage());
		}
		return list;
	}

	public static Object getObjFromJson(String json, Type type) {
		return new Gson().fromJson(json, type);
	}

	public static <T> List<T> getListFromJson(String json, Type type) {
		return new Gson().fromJson(json, type);
	}
}
