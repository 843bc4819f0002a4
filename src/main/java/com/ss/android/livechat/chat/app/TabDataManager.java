/*
 * Keeps per-position chat message lists and per-channel cursor records in one shared singleton.
 * setData replaces a position's list, while addData appends to an existing non-empty list or else
 * stores the given list; getData returns the stored list itself. initTabData seeds zero cursor
 * records for channel ids 1 and 2 through addTabData, which updates an existing record in place.
 * clear nulls both maps and the instance, so the next getInstance builds a fresh manager and a
 * reference kept from before clear must not be used.
 */
package com.ss.android.livechat.chat.app;

import android.util.SparseArray;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.model.ChatInfo;

import java.util.HashMap;
import java.util.List;

public class TabDataManager {
    private static final String TAG = TabDataManager.class.getSimpleName();
    private static TabDataManager mInstance;

    /**
     * Keyed by position; values are the callers' list objects, stored by reference.
     */
    private SparseArray<List<ChatMessage>> mCache;
    /**
     * Keyed by channel id; getChannel hands out this map itself.
     */
    private HashMap<Integer, TabData> mChannel;

    private TabDataManager() {
        this.mCache = new SparseArray<>(6); // 这里给了默认值，如果默认值显示不完，会自动扩充
        mChannel  = new HashMap<>(6);
    }

    public static synchronized TabDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new TabDataManager();
        }
        return mInstance;
    }

    public void setData(int position, List<ChatMessage> data) {
        mCache.put(position, data);
    }


    /**
     * When the slot is missing or empty, the given list becomes the stored one. For example,
     * addData(0, A) on an empty slot stores A, and a later addData(0, B) copies B's items into A.
     */
    public void addData(int position, List<ChatMessage> data) {
        List<ChatMessage> list = mCache.get(position);
        if (list == null || list.isEmpty()) {
            mCache.put(position, data);
        } else {
            list.addAll(data);
        }
    }

    public List<ChatMessage> getData(int position) {
        return mCache.get(position);
    }

    /**
     * Clears and drops both maps and the instance in one step.
     */
    public void clear() {
        mCache.clear();
        mCache = null;
        mChannel.clear();
        mChannel = null;
        mInstance = null;
        Logger.d(TAG, "clear");
    }

    /**
     * Both the max cursor and otherPullMaxCursor take maxCursor, overwriting whatever an existing
     * record held; put is a no-op replacement when the record already existed.
     */
    public void addTabData(int channelId, long maxCursor, long minCursor) {
        TabData tabData;
        if(mChannel.containsKey(channelId)) {
            tabData = mChannel.get(channelId);
        } else {
            tabData  = new TabData();
        }
        tabData.setChannelId(channelId);
        tabData.setMaxCursor(maxCursor);
        tabData.setMinCursor(minCursor);
        tabData.setOtherPullMaxCursor(maxCursor);
        mChannel.put(channelId, tabData);
        Logger.d(TAG, "addTabData:" + tabData.toString());
    }

    public TabData getTabData(int channelId) {
        return mChannel.get(channelId);
    }

    public void initTabData(ChatInfo chatInfo) {
        if(chatInfo.getChannels() != null) {
            for (ChatInfo.Channel channel: chatInfo.getChannels()) {
                // Only ids 1 and 2 pass; for example, id 0 or 3 gets no record.
                if(channel.getId() < 3 && channel.getId() > 0) {
                    addTabData(channel.getId(), 0, 0);
                }
            }
        }
    }

    public HashMap<Integer, TabData> getChannel() {
        return mChannel;
    }

    /**
     * Mutable cursor record for one channel; toString leaves out otherPullMaxCursor.
     */
    public static class TabData {
        private int channelId;
        private long maxCursor;
        private long minCursor;
        private long otherPullMaxCursor;

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public long getMaxCursor() {
            return maxCursor;
        }

        public void setMaxCursor(long maxCursor) {
            this.maxCursor = maxCursor;
        }

        public long getMinCursor() {
            return minCursor;
        }

        public void setMinCursor(long minCursor) {
            this.minCursor = minCursor;
        }

        public long getOtherPullMaxCursor() {
            return otherPullMaxCursor;
        }

        public void setOtherPullMaxCursor(long otherPullMaxCursor) {
            this.otherPullMaxCursor = otherPullMaxCursor;
        }

        @Override
        public String toString() {
            return "[channelId="+channelId+" maxCursor="+maxCursor + " minCursor="+minCursor+"]";
        }
    }
}
