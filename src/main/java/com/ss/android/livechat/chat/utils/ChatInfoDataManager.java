/*
 * Holds process-wide state for the current live chat session in one lazily created instance: live
 * id, status and enter status, channel, enter mode, ad id and log extra, like count, poll
 * interval, a first-enter flag, and the referrer and tab data used for logging. Callers share it
 * through getInstance and use plain accessors that have no locking. clear resets only part of this
 * state, so the other fields carry over into the next session unless they are set again.
 */
package com.ss.android.livechat.chat.utils;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.utils.EventHelper;

public class ChatInfoDataManager {
    private static final String TAG = ChatInfoDataManager.class.getSimpleName();

    private static ChatInfoDataManager sInstance;
    private long liveId;

    private int status;
    private int enterStatus;

    private int mCurChannelID;
    /**
     * Starts as EventHelper.ENTER_MODE_NONE until a caller sets an enter mode.
     */
    private int mEnterMode = EventHelper.ENTER_MODE_NONE;
    private String mLogExtra;
    private long mAdID;
    private long mCurLikeNum;
    private long pollInterval;
    /**
     * True for a new instance; clear does not reset it, so once set to false it stays false until
     * set back explicitly.
     */
    private boolean firstEnter = true;

    public int getCurChannelID() {
        return mCurChannelID;
    }

    public void setCurChannelID(int curChannelID) {
        mCurChannelID = curChannelID;
    }

    public long getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public String getmLogExtra() {
        return mLogExtra;
    }

    public void setmLogExtra(String mLogExtra) {
        this.mLogExtra = mLogExtra;
    }

    public long getmAdID() {
        return mAdID;
    }

    public void setmAdID(long mAdID) {
        this.mAdID = mAdID;
    }

    public long getCurLikeNum() {
        return mCurLikeNum;
    }

    public void setCurLikeNum(long curLikeNum) {
        mCurLikeNum = curLikeNum;
    }

    //CommonLogData
    private String refer;
    private String currTabName;
    private String lastTabName;
    private long mEnterTabTime;

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    private ChatInfoDataManager() {
    }

    /**
     * Resets only liveId, status, refer and currTabName; enter status, channel, enter mode, ad
     * fields, like count, poll interval, last tab name, tab time and the first-enter flag keep
     * their values.
     */
    public void clear() {
        liveId = 0;
        status = 0;
        refer = null;
        currTabName = null;
        Logger.d(TAG,"clear");
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the constructor is private,
     * so this is the only way to get one.
     */
    public static synchronized ChatInfoDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatInfoDataManager();
        }
        return sInstance;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public int getStatus() {
        return status;
    }


    public int getEnterStatus() {
        return enterStatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEnterStatus(int enterStatus) {
        this.enterStatus = enterStatus;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getCurrTabName() {
        return currTabName;
    }

    public void setCurrTabName(String currTabName) {
        this.currTabName = currTabName;
    }

    public String getLastTabName() {
        return lastTabName;
    }

    public void setLastTabName(String lastTabName) {
        this.lastTabName = lastTabName;
    }

    public void setEnterTabTime(long enterTabTime) {
        mEnterTabTime = enterTabTime;
    }

    public long getEnterTabTime() {
        return mEnterTabTime;
    }

    public void setEnterMode(int enterMode) {
        this.mEnterMode = enterMode;
    }

    public int getEnterMode() {
        return mEnterMode;
    }
}
