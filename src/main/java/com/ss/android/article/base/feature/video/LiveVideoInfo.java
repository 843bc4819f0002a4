/*
 * Holds a main and a backup play URL read from JSON; a missing key gives an empty string.
 */
package com.ss.android.article.base.feature.video;

import org.json.JSONObject;

public class LiveVideoInfo {
	public String mMainUrl;
	public String mBackupUrl;

	public void extractFields(JSONObject jsonObject) {
		mMainUrl = jsonObject.optString("main_play_url");
		mBackupUrl = jsonObject.optString("backup_play_url");
	}
}
