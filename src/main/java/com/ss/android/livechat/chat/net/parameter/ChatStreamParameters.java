/*
 * Builds the request for pulling a live room's message stream. Each addChannel call appends one
 * channel, cursor and history entry to a cursors array and also overwrites the single channel,
 * cursor and history fields, so those getters report the last added channel while the request
 * carries every entry. build sends the room id, the cursors array as JSON text, the current like
 * count from the ChatInfoDataManager singleton and a fixed sequence of 1.
 */
package com.ss.android.livechat.chat.net.parameter;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取直播间消息流的参数
 */
public class ChatStreamParameters extends Parameters {
    private static final String TAG = ChatStreamParameters.class.getSimpleName();
    public static final int NEW = 0;//拉取更新的msg
    public static final int OLD = 1;//拉取更旧的msg

    private long liveId;// 直播间的id
    private boolean isPoll;// 是否是轮询

    /**
     * Entries accumulate for the object's lifetime; reusing one instance for a second request
     * sends the earlier channels again.
     */
    private JSONArray cursors = new JSONArray();
    private int channel;// 频道
    private long cursor;// 拉取消息的起始点
    private int history;// 拉取的方向 0 往更新的消息方向拉取,1 为往旧的消息方向拉取

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public long getLiveId() {
        return liveId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getCursor() {
        return cursor;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public boolean isPoll() {
        return isPoll;
    }

    public void setPoll(boolean poll) {
        isPoll = poll;
    }

    /**
     * Example: addChannel(2, 100, OLD) appends {"channel":2,"cursor":100,"history":1}; history
     * takes the NEW (0) or OLD (1) values.
     */
    public void addChannel(int channel, long cursor, int history) {
        this.channel = channel;
        this.cursor = cursor;
        this.history = history;
        JSONObject obj = new JSONObject();

        try {
            obj.put("channel", channel);
            obj.put("cursor", cursor);
            obj.put("history", history);
        } catch (Exception e) {
            Logger.d(TAG, "insert cursor error", e);
        }

        cursors.put(obj);

    }

    public void build(UrlBuilder ub) {
        ub.addParam("live_id", liveId);
        if (cursors != null)
            ub.addParam("cursors", cursors.toString());
        ub.addParam("last_infinite_like", ChatInfoDataManager.getInstance().getCurLikeNum());

        // isPoll is kept only for callers and is not sent.
        ub.addParam("sequence", 1);
    }

}
