/*
 * Holds one rendition of a video parsed from JSON: its URLs, dimensions, size, gbr, type, store
 * path and definition code with a derived Chinese label. extractFields reads each key with a
 * fallback, so missing keys give "" for strings and 0 for numbers. definitionToString and
 * stringToDefinition map the three codes 360p, 480p and 720p to and from their labels, and map
 * anything else to "".
 */
package com.ss.android.livechat.chat.model;

import org.json.JSONObject;

public class VideoInfo {
	public static final String KEY_MAIN_URL = "main_url";
	public static final String KEY_BACKUP_URL_1 = "backup_url_1";
	public static final String KEY_BACKUP_URL_2 = "backup_url_2";
	public static final String KEY_BACKUP_URL_3 = "backup_url_3";
	public static final String KEY_VWIDTH = "vwidth";
	public static final String KEY_VHEIGHT = "vheight";
	public static final String KEY_SIZE = "size";
	public static final String KEY_GBR = "gbr";
	public static final String KEY_DEFINITION = "definition";
	public static final String KEY_STOREPATH = "storePath";
	public static final String KEY_VTYPE = "vtype";

	public String mMainUrl;
	public String mBackupUrl1;
	public String mBackupUrl2;
	public String mBackupUrl3;
	public int mVWidth;
	public int mVHeight;
	public long mSize = 0;
	public int mGbr;
	//清晰度。类似360p/480p/720p
	public String mDefinition;
	//清晰度汉字翻译
	public String mDefinitionStr;
	public String mStorePath;
	//文件类型。
	public String mVType;
	
	public void extractFields(JSONObject jsonObject) {
		mMainUrl = jsonObject.optString(KEY_MAIN_URL);
		mBackupUrl1 = jsonObject.optString(KEY_BACKUP_URL_1);
		mBackupUrl2 = jsonObject.optString(KEY_BACKUP_URL_2);
		mBackupUrl3 = jsonObject.optString(KEY_BACKUP_URL_3);
		try {
			// The width is read as a string and parsed. A missing key gives "", which throws and
			// yields 0. A JSON number 640 gives "640", which yields 640, and "640.5" also yields
			// 0.
			mVWidth = Integer.valueOf(jsonObject.optString(KEY_VWIDTH));
		} catch (NumberFormatException e) {
			mVWidth = 0;
		}
		try {
			mVHeight = Integer.valueOf(jsonObject.optString(KEY_VHEIGHT));
		} catch (NumberFormatException e) {
			mVHeight = 0;
		}
		try {
			mSize = jsonObject.optLong(KEY_SIZE, 0);
		} catch (Exception e) {
			mSize = 0;
		}
		// optInt falls back to 0 when gbr is absent or not numeric.
		mGbr = jsonObject.optInt(KEY_GBR);
		mStorePath = jsonObject.optString(KEY_STOREPATH);
		mVType = jsonObject.optString(KEY_VTYPE);
		mDefinition = jsonObject.optString(KEY_DEFINITION);
		// The label is always derived from the code, e.g. "480p" gives "流畅", and unknown codes
		// give "", never null.
		mDefinitionStr = definitionToString(mDefinition);
	}
	
	public static String definitionToString(String definition) {
		String CHAOJI_VIDEO_STR = "极速";
		String LIUCHANG_VIDEO_STR = "流畅";
		String GAOQING_VIDEO_STR = "高清";
		// Matching is exact and case-sensitive; "360P" or null returns "".
		if ("360p".equals(definition)) {
			return CHAOJI_VIDEO_STR;
		} else if ("480p".equals(definition)) {
			return LIUCHANG_VIDEO_STR;
		} else if ("720p".equals(definition)) {
			return GAOQING_VIDEO_STR;
		} else {
			return "";
		}
	}

	public static String stringToDefinition(String definecString) {
		String CHAOJI_VIDEO_STR = "极速";
		String LIUCHANG_VIDEO_STR = "流畅";
		String GAOQING_VIDEO_STR = "高清";
		// Exact inverse of definitionToString for its three labels, e.g. "高清" gives "720p".
		if (CHAOJI_VIDEO_STR.equals(definecString)) {
			return "360p";
		} else if (LIUCHANG_VIDEO_STR.equals(definecString)) {
			return "480p";
		} else if (GAOQING_VIDEO_STR.equals(definecString)) {
			return "720p";
		} else {
			return "";
		}
	}
}
