/*
 * Collects one chat message for sendChatMessage: the room id, a JSON content object, a numeric
 * content type and an optional reply target, all written as request parameters in build. Each
 * content setter puts its own key into the shared content object and sets contentType to that
 * kind's number, so setters can be mixed but the last one called decides the type.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.ss.android.common.util.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间发消息的请求参数
 * 类型，type为1 为文字,2为图片，3为语音，4为视频
 */

public class ChatMessageParameters extends Parameters {

    public static final String PARAMETERS_TEXT = "text";
    public static final String PARAMETERS_PICTURE = "picture";
    public static final String PARAMETERS_AUDIO = "audio";
    public static final String PARAMETERS_VIDEO = "video";


    private long liveId;
    /**
     * Reused across setter calls, so keys from earlier setters stay; setText then setPicture sends
     * both keys with content_type 2.
     */
    private JSONObject content = new JSONObject();
    private int contentType;
    /**
     * -1 means no reply; build sends reply only when it is above 0, so 0 also means no reply.
     */
    private long reply = -1;

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public void setText(String text) {
        try {
            content.put(PARAMETERS_TEXT, text);
            contentType = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPicture(JSONArray picture) {
        try {
            content.put(PARAMETERS_PICTURE, picture);
            contentType = 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAudio(JSONArray audio) {
        try {
            content.put(PARAMETERS_AUDIO, audio);
            contentType = 3;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setVideo(JSONArray video) {
        try {
            content.put(PARAMETERS_VIDEO, video);
            contentType = 4;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReply(long reply) {
        this.reply = reply;
    }

    public JSONObject getContent() {
        return content;
    }

    public long getLiveId() {
        return liveId;
    }

    public long getReply() {
        return reply;
    }

    public int getContentType() {
        return contentType;
    }

    public void build(UrlBuilder ub) {
        ub.addParam("live_id", liveId);
        // Content goes as JSON text; after setText("hi") it is {"text":"hi"} with content_type 1.
        ub.addParam("content", content.toString());
        ub.addParam("content_type", contentType);
        if (reply > 0)
            ub.addParam("reply", reply);
    }

}
