/*
 * Holds objects in memory in one shared instance, as group name mapped to key mapped to object;
 * put and get both send a group that LearningUtil.isEmpty accepts to one default group.
 */
package com.calsara.learning.util;

import java.util.HashMap;
import java.util.Map;

public class Cache {
	private static final String DEFAULT_CACHE = "_default_";
	
	private static Cache cache = new Cache();
	private Map<String,Map<String,Object>> cacheMap;
	
	private Cache() {
		cacheMap = new HashMap<String,Map<String,Object>>();
	}
	
	public static Cache getCache() {
		return cache;
	}

	public void put(String group, String key, Object object) {
		if (LearningUtil.isEmpty(group)) {
			group = DEFAULT_CACHE;
		}
		Map<String,Object> map = cacheMap.get(group);
		// Only put creates a group's inner map, on the first put to that group.
		if (map == null) {
			map= new HashMap<String, Object>();
			cacheMap.put(group, map);
		}
		map.put(key, object);
	}
	
	public Object get(String group, String key) {
		if (LearningUtil.isEmpty(group)) {
			group = DEFAULT_CACHE;
		}
		Map<String, Object> map = cacheMap.get(group);
		if (map != null ) {
			return map.get(key);
		}
		return null;
	}
}
