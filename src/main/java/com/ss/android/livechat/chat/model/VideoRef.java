/*
 * Describes an on-demand video with up to three renditions, video_1 to video_3, read from
 * video_list, plus its id, name and user id. getSelectedVideoInfo picks the rendition to play. It
 * returns the explicit selection unless a cached clarity preference is in effect. Otherwise it
 * takes the first rendition matching that preference, or "极速" when there is none, and falls back
 * to the clearest rendition scanned. checkClearerClarity ranks labels for that fallback.
 * extractFields parses leniently, while extractFieldsWithException lets failures propagate.
 */
package com.ss.android.livechat.chat.model;

import android.text.TextUtils;

import com.ss.android.proxy.BaseAppDataProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播视频信息
 */
public class VideoRef {
	public static final String KEY_VIDEO_ID = "video_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_VIDEO_NAME = "video_name";
	public static final String KEY_VIDEO_LIST = "video_list";
	public static final String KEY_VIDEO_1 = "video_1";
	public static final String KEY_VIDEO_2 = "video_2";
	public static final String KEY_VIDEO_3 = "video_3";

	public String mVideoId;
	public String mVideoName;
	public String mUserId;
	public VideoInfo mVideo1;
	public VideoInfo mVideo2;
	public VideoInfo mVideo3;

	/**
	 * Returned as is only while no cached clarity preference applies.
	 */
	private VideoInfo selectedVideoInfo;

	public void setSelectedVideoInfo(VideoInfo info) {
		selectedVideoInfo = info;
	}

	public VideoInfo getSelectedVideoInfo() {

		BaseAppDataProxy ip = BaseAppDataProxy.getInstance();
		// The cached clarity counts only when HD playback is allowed; otherwise it is null, like
		// an unset preference.
		final String cacheClarity = (ip.canPlayHDVideo()) ? ip.getVideoCacheClarity() : null;
		if (TextUtils.isEmpty(cacheClarity) && selectedVideoInfo != null) {
			return selectedVideoInfo;
		} else {
			VideoInfo maxClarityVideoInfo = null;
			VideoInfo restoredSelectedVideoInfo = null;
			final VideoInfo[] ar = new VideoInfo[] {mVideo1, mVideo2, mVideo3};
			final int n = ar.length;

			// Renditions are scanned in order and the loop breaks on the first match, so the
			// fallback covers only renditions seen up to then. For example, with 流畅, 高清, 极速 and no
			// preference, 极速 matches and video_3 is returned. With preference "高清", video_2 is
			// returned. With an unmatched preference, all three are scanned and 高清 wins.
			for (int i = 0; i < n; ++i) {
				final VideoInfo info = ar[i];
				if (info == null || info.mDefinitionStr == null) {
					continue;
				}
				if (maxClarityVideoInfo == null
						|| checkClearerClarity(maxClarityVideoInfo.mDefinitionStr, info.mDefinitionStr) == -1) {
					maxClarityVideoInfo = info;
				}

				if (TextUtils.isEmpty(cacheClarity)) {
					if (info.mDefinitionStr.equals("极速")) {
						restoredSelectedVideoInfo = info;
						break;
					}
				} else {
					if (info.mDefinitionStr.equals(cacheClarity)) {
						restoredSelectedVideoInfo = info;
						break;
					}
				}
			}

			return (restoredSelectedVideoInfo == null) ? maxClarityVideoInfo : restoredSelectedVideoInfo;
		}
	}

	/**
	 * 检查一下两种清晰度，以确定哪种更加清晰
	 * @param one
	 * @param two
	 * @return -1  代表two更加清晰
	 *          1 代表one更加清晰
	 *          0 代表一样清晰
	 */
	private int checkClearerClarity(String one,String two){
		// Ranking is 高清 above 流畅 above any other label, and null lowest. Two different labels
		// outside these two, e.g. "极速" and "", compare as 0.
		boolean isOneNull = one == null;
		boolean isTwoNull = two == null;
		if (isOneNull && isTwoNull){
			return 0;
		}else if (isOneNull){
			return -1;
		}else if (isTwoNull){
			return 1;
		}
		// Equal labels fall through to return 0.
		if(one.equals(two)){

		}else if (one.equals("高清")){
			return 1;
		}else if (two.equals("高清")){
			return -1;
		}else if (one.equals("流畅")){
			return 1;
		}else if(two.equals("流畅")){
			return -1;
		}
		return 0;
	}

	/**
	 * A null input leaves every field untouched. If one rendition fails with a JSONException,
	 * those parsed before it are kept and the later ones stay unset. The ids and name are read
	 * regardless, as "" when their keys are absent.
	 */
	public void extractFields(JSONObject jsonObject) {
		if (jsonObject != null) {
			JSONObject objVideoList = jsonObject.optJSONObject(KEY_VIDEO_LIST);
			if (objVideoList != null) {
				try {
					if (objVideoList.has(KEY_VIDEO_1)) {
						mVideo1 = new VideoInfo();
						mVideo1.extractFields(objVideoList.getJSONObject(KEY_VIDEO_1));
					}
					if (objVideoList.has(KEY_VIDEO_2)) {
						mVideo2 = new VideoInfo();
						mVideo2.extractFields(objVideoList.getJSONObject(KEY_VIDEO_2));
					}
					if (objVideoList.has(KEY_VIDEO_3)) {
						mVideo3 = new VideoInfo();
						mVideo3.extractFields(objVideoList.getJSONObject(KEY_VIDEO_3));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mUserId = jsonObject.optString(KEY_USER_ID);
			mVideoId = jsonObject.optString(KEY_VIDEO_ID);
			mVideoName = jsonObject.optString(KEY_VIDEO_NAME);
		}
	}

	public void extractFieldsWithException(JSONObject jsonObject) throws Exception {
		// optJSONObject returns null when video_list is missing, so the has call below then throws
		// NullPointerException. A null jsonObject throws too, and a video_N that is not an object
		// throws JSONException.
		JSONObject objVideoList = jsonObject.optJSONObject(KEY_VIDEO_LIST);
		if (objVideoList.has(KEY_VIDEO_1)) {
			mVideo1 = new VideoInfo();
			mVideo1.extractFields(objVideoList.getJSONObject(KEY_VIDEO_1));
		}
		if (objVideoList.has(KEY_VIDEO_2)) {
			mVideo2 = new VideoInfo();
			mVideo2.extractFields(objVideoList.getJSONObject(KEY_VIDEO_2));
		}
		if (objVideoList.has(KEY_VIDEO_3)) {
			mVideo3 = new VideoInfo();
			mVideo3.extractFields(objVideoList.getJSONObject(KEY_VIDEO_3));
		}
		
		mUserId = jsonObject.optString(KEY_USER_ID);
		mVideoId = jsonObject.optString(KEY_VIDEO_ID);
		mVideoName = jsonObject.optString(KEY_VIDEO_NAME);
	}
}
