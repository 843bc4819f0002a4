/*
 * Holds the wrapper every answer comes in. It is filled through setters rather than by Gson. data
 * is kept as a raw JSONObject so that each endpoint can read it into its own type, such as the
 * nested Msg, Data or WeiBoShareMsg.
 */
package com.ss.android.livechat.chat.net.model;

import org.json.JSONObject;

/**
 * The server's envelope: {"message":"success","data":{...},"desc":"","tips":"","expired_platform":""}.
 * Tips are meant for the user (e.g. why a room is gone).
 */
public class ResponseData {

    private String mMessage;
    private String mDesc;
    /**
     * Raw JSON, left for the caller to parse into the type its endpoint expects. It is null until
     * setData runs.
     */
    private JSONObject mData;
    private String mTips;
    private String mExpiredPlatform;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    public String getTips() {
        return mTips;
    }

    public void setTips(String tips) {
        mTips = tips;
    }

    public String getExpiredPlatform() {
        return mExpiredPlatform;
    }

    public void setExpiredPlatform(String expiredPlatform) {
        mExpiredPlatform = expiredPlatform;
    }

    /**
     * The data of /live_talk/talk/: the id the posted message got.
     */
    public static class Msg {
        /**
         * Gson leaves the id at 0 when the key is missing.
         */
        private long id;

        public long getId() {
            return id;
        }
    }

    /**
     * The data of /live_talk/follow/ and /live_talk/infinite_like/; only its presence is used.
     */
    public static class Data {
    }

    /**
     * The data of /2/data/share_message/; only its presence is used.
     */
    public static class WeiBoShareMsg {
    }
}
