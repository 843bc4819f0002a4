/*
 * Filled from a JSONObject by extractFields rather than by Gson. The opt getters turn a missing
 * key into 0 or an empty string instead of throwing.
 */
package com.ss.android.livechat.chat.model;

import org.json.JSONObject;

/**
 * One patch ad of the video area (an entry of video_ad_list): patch_position 1 plays before the
 * video, 2 after it; its video is video_list.video_1.
 */
public class VideoAdRef {

    public long id;
    public String log_extra;
    public String external_url;
    public int skip_time;
    public int patch_position;
    public VideoInfo mVideo1;

    public void extractFields(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        log_extra = jsonObject.optString("log_extra");
        external_url = jsonObject.optString("external_url");
        skip_time = jsonObject.optInt("skip_time");
        patch_position = jsonObject.optInt("patch_position");
        JSONObject videoList = jsonObject.optJSONObject("video_list");
        // Each level is checked before it is read. When video_list or video_1 is missing, mVideo1
        // is not touched: it stays null, or keeps its old value if extractFields runs again.
        JSONObject video = videoList != null ? videoList.optJSONObject("video_1") : null;
        if (video != null) {
            mVideo1 = new VideoInfo();
            mVideo1.extractFields(video);
        }
    }
}
