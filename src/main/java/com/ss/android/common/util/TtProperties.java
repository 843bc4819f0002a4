package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.common.utility.Logger;

import java.util.Properties;

/**
 * Desc ss.properties读取类
 * 
 */
public class TtProperties {
	public static final String KEY_RELEASE_BUILD = "release_build";
	public static final String KEY_UMENG_CHANNEL = "meta_umeng_channel";
	private static final String mPropertiesPath = "ss.properties";
	private Properties mProperties = new Properties();
	private static TtProperties sTtProperties;

	private TtProperties(Context context) {
		try {
			mProperties.load(context.getApplicationContext().getAssets().open(mPropertiesPath));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static TtProperties inst(Context context) {
		if (null == sTtProperties) {
			synchronized (TtProperties.class) {
				if (null == sTtProperties) {
					sTtProperties = new TtProperties(context);
				}
			}
		}
		return sTtProperties;
	}

	private Object readKey(String key) {
		Object result = null;
		try {
			if (mProperties.containsKey(key)) {
				result = mProperties.get(key);
			}

			if (Logger.debug()) {
				Logger.d("TtProperties", key + " = " + result);
			}

		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public String getString(String key, String def) {
		String result = def;
		Object value = readKey(key);
		if (value instanceof String) {
			result = (String) value;
		}
		return result;
	}

	public int getInt(String key, int def) {
		int result = def;
		Object value = readKey(key);
		if (value instanceof Integer) {
			result = (Integer) value;
		} else if (value instanceof String) {
			try {
				result = Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				result = def;
			}
		}
		return result;
	}

	public Boolean getBoolean(String key, Boolean def) {
		Boolean result = def;
		Object value = readKey(key);
		if (value instanceof Boolean) {
			result = (Boolean) value;
		} else if (value instanceof String) {
			result = Boolean.valueOf(((String) value).trim());
		}
		return result;
	}

	public Object get(String key) {
		return readKey(key);
	}

}
