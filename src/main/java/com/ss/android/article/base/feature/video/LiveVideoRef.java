/*
 * Parses the live part of the play info from JSON into a status and two optional LiveVideoInfo
 * entries, each built by its own extractFields.
 */
package com.ss.android.article.base.feature.video;

import org.json.JSONObject;

/**
 * The live stream part of the play info (live_info.data): its status and up to two play urls.
 */
public class LiveVideoRef {

    public int mLiveStatus;
    public LiveVideoInfo mLiveVideo1;
    public LiveVideoInfo mLiveVideo2;

    public void extractFields(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // A missing live_status reads as 0.
        mLiveStatus = jsonObject.optInt("live_status");
        JSONObject videoList = jsonObject.optJSONObject("video_list");
        // Without video_list, both video fields keep the values from any earlier call.
        if (videoList != null) {
            // A missing video_1 or video_2 sets that field to null.
            mLiveVideo1 = extractVideo(videoList.optJSONObject("video_1"));
            mLiveVideo2 = extractVideo(videoList.optJSONObject("video_2"));
        }
    }

    private static LiveVideoInfo extractVideo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        LiveVideoInfo info = new LiveVideoInfo();
        info.extractFields(jsonObject);
        return info;
    }
}
