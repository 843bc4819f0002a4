/*
 * Parses one JSON object into up to three optional parts: an on-demand VideoRef from
 * video_info.data, a list of VideoAdRef from video_ad_list, and a LiveVideoRef from
 * live_info.data. A part whose key is absent is not assigned, so it stays null on a fresh object.
 * A null input is ignored.
 */
package com.ss.android.livechat.chat.model;

import com.ss.android.article.base.feature.video.LiveVideoRef;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDataContainer {

	public VideoRef videoRef;
	public List<VideoAdRef> videoAdRefList;
	public LiveVideoRef liveVideoRef;
	
	public void extractFields(JSONObject jsonObject) {
		if (null != jsonObject) {
			JSONObject objVideoInfo = jsonObject.optJSONObject("video_info");
			if (objVideoInfo != null) {
				videoRef = new VideoRef();
				JSONObject objData = objVideoInfo.optJSONObject("data");
				// objData may be null here; VideoRef.extractFields returns without change on null,
				// leaving all its fields unset.
				videoRef.extractFields(objData);
			}
			
			JSONArray adArray = jsonObject.optJSONArray("video_ad_list");
			// An empty or absent array leaves videoAdRefList unassigned rather than empty.
			if (adArray != null && adArray.length() > 0) {
				videoAdRefList = new ArrayList<VideoAdRef>();
				for (int i = 0; i < adArray.length(); i ++) {
					// An entry that is not an object or fails to parse is skipped silently, and
					// the remaining entries are still read.
					try {
						VideoAdRef videoAdRef = new VideoAdRef();
						videoAdRef.extractFields(adArray.getJSONObject(i));
						videoAdRefList.add(videoAdRef);
					} catch (Exception e) {
					}
				}
			}
			
			JSONObject objLiveVideoInfo = jsonObject.optJSONObject("live_info");
			if (objLiveVideoInfo != null) {
				liveVideoRef = new LiveVideoRef();
				JSONObject objData = objLiveVideoInfo.optJSONObject("data");
				liveVideoRef.extractFields(objData);
			}
		}
	}
}
