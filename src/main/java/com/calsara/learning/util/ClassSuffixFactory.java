/*
 * Maps class id 1 and 2 to Roman numeral suffixes and 0 to an empty suffix; any other id returns
 * null.
 */
package com.calsara.learning.util;

import java.util.HashMap;
import java.util.Map;

public class ClassSuffixFactory {

	private static  Map<Integer, String> classMap = new HashMap<Integer, String>();
	static {
		classMap.put(1, " ( I )");
		classMap.put(2, " ( II )");
		classMap.put(0, "");
	}
	
	public static String getSuffix(Integer classId) {
		return classMap.get(classId);
	}
}
