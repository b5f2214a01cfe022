/*
 * A static initializer loads the resource into props once, and every getter resolves its key
 * through get, so a system property wins over the file.
 */
package com.meltavik.scenemanager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Client settings from the classpath resource config.properties, read once; a Java system
 * property with the same key overrides each key.
 */
public class AppConfig {

	private static final Properties props = new Properties();

	static {
		// Without the resource, props stays empty and only system properties give values.
		InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("config.properties");
		try {
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String get(String key) {
		return System.getProperty(key, props.getProperty(key));
	}

	private static int getInt(String key) {
		// An absent key makes get return null and trim throw; a non-number throws
		// NumberFormatException.
		return Integer.parseInt(get(key).trim());
	}

	public static String getApiUrl() {
		return get("api_url");
	}

	public static String getApiKey() {
		return get("api_key");
	}

	public static int getRetryCount() {
		return getInt("retry_count");
	}

	public static int getRetryIntervalSecs() {
		return getInt("retry_interval_secs");
	}

	public static int getConnectionTimeout() {
		return getInt("connection_timeout");
	}

	public static int getReadTimeout() {
		return getInt("read_timeout");
	}

	public static boolean isDebug() {
		// An absent key reads as false.
		return Boolean.parseBoolean(get("debug"));
	}
}
