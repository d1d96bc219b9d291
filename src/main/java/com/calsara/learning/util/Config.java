/*
 * Loads assets/config.properties through the context class loader once, when the class
 * initializes, and serves its values as strings, ints or booleans through static getters.
 */
package com.calsara.learning.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
	private static final String PROPERTIES_FILE_NAME = "assets/config.properties";
	private static Config config = new Config();
	private Properties properties = null;

	private Config() {
		loadProperties();
	}

	public static String getProperty(String key) {
		return config.properties.getProperty(key);
	}
	
	/**
	 * Throws NumberFormatException when the key is absent or its value is not an integer.
	 */
	public static int getInt(String key) {
		return Integer.parseInt(getProperty(key));
	}
	
	/**
	 * Returns true only for the value true in any letter case; an absent key gives false.
	 */
	public static boolean getBoolean(String key) {
		return Boolean.valueOf(getProperty(key));
	}
	
	private void loadProperties() {
		InputStream ips = Thread.currentThread().getContextClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME);
		// A missing resource leaves properties null, so every getter then throws
		// NullPointerException.
		if(ips != null) {
			try {
				properties = new Properties();
				properties.load(ips);
			}catch(IOException e) {
				e.printStackTrace();
			}finally {
				try {
					ips.close();
				}catch(IOException e) {}
			}
		}
	}
}
