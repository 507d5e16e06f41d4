/*
 * Turns a JSON response string into nested raw Maps: objects become Maps, arrays become Lists of
 * Maps, and numbers and strings are copied as values. A failure yields null instead of a partial
 * result.
 */
package com.framework.wujun.net;

import com.framework.wujun.base.unit.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analyze {


	/**
	 * 解析字符串 未作密钥处理
	 * 
	 * @param result
	 * @return
	 */
	public static Map AnalyzeResult(String result) {
		// Null input and invalid JSON both return null, and HttpAsyncTask forwards that null to
		// its handler.
		Map map = null;
		if (result == null) {
			LOG.e("Analyze", "find result is null");
		} else {
			LOG.e("Analyze", result);
			try {
				JSONObject obj = new JSONObject(result);
				map=AnalyzeHelpJsonObject(obj);
			} catch (JSONException e) {
				LOG.e("Analyze", "解析数据失败");
			}
		}
		return map;
	}
	
	
	public static Map AnalyzeHelpJsonObject(final JSONObject obj) {
		Map map=new HashMap();
		try {
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
					String key = iter.next();
					Object value = obj.get(key);
					if (value instanceof JSONObject) {
						Map maps=AnalyzeHelpJsonObject((JSONObject) value);
						//键值 - 嵌值
						map.put(key, maps);
					}
					// Only Integer, String, Float, Long and Double values are copied, so Boolean
					// and JSONObject.NULL values are left out of the map.
					if (value instanceof Integer) {
						map.put(key, value);
					}
					if (value instanceof String) {
						map.put(key, value);
					}
					if (value instanceof Float) {
						map.put(key, value);
					}
					if (value instanceof Long) {
						map.put(key, value);
					}
					if (value instanceof Double) {
						map.put(key, value);
					}
					if (value instanceof JSONArray) {
						JSONArray array = (JSONArray) value;
						int length = array.length();
						List<Map> list = new ArrayList<Map>(length);
						for (int i = 0; i < length; i++) {
							// getJSONObject throws when an element is not an object. The catch
							// below then returns null for this whole level.
							Map map2 = AnalyzeHelpJsonObject(array.getJSONObject(i));
							list.add(map2);
						}
						map.put(key, list);
					}
			}
		} catch (Exception e) {
			LOG.e("Analyze", "AnalyzeHelpJsonObject ... 解析异常");
			map=null;
		}
		return map;
	}

}
