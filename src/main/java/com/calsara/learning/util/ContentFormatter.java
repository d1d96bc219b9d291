/*
 * Fills a named template, loaded once through AndroidTemplates and kept in a static map shared by
 * all instances, by replacing each {$key} with the value given to addParam.
 */
package com.calsara.learning.util;

import android.content.Context;

import com.x5.template.providers.AndroidTemplates;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ContentFormatter {
	private static final Map<String,String> TEMPLATEMAP = new HashMap<String, String>();
	private Context ctx;
	private Map<String,String> params;
	
	public ContentFormatter(Context ctx) {
		params = new HashMap<String, String>();
		this.ctx = ctx;
	}
	
	public void addParam(String key, String value) {
		params.put(key, value);
	}
	
	public String parse(String template) {
		String temp = null;
		if(TEMPLATEMAP.containsKey(template)) {
			temp = TEMPLATEMAP.get(template);
		}else {
			AndroidTemplates templates = new AndroidTemplates(ctx);
			try {
				temp = templates.loadContainerDoc(template);
				TEMPLATEMAP.put(template, temp);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed load returns null and caches nothing, so the next parse tries loading
				// again.
				return null;
			} 
		}
		for (String key : params.keySet()) {
			String val = params.get(key);
			// A null value removes the placeholder rather than inserting the text null.
			if(val == null) {
				val = "";
			}
			temp = temp.replace("{$"+key+"}",val);
		}
		return temp;
	}
}
