/*
 * Plain data holder for one share request: the content to share (image, title, text, target URL,
 * video and image URLs, extra string or URI, a string map) plus nested holders for item ids, a
 * response entry and an analytics event. No code here reads or checks the fields; callers set them
 * directly.
 */
package com.ss.android.share;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareContent {
    public static class Event {
        public String mEventName = "";
        public long mValue = 0;
        public long mExtVaoue = 0;
        public JSONObject extJon = null;
    }
    public static class RespEntry {
        /**
         * Defaults to the literal text "NULL", not to a null reference.
         */
        public String title = "NULL";
        public int position;
        public long aggrType;
        /**
         * Static, so a single value is shared by every RespEntry rather than stored per instance.
         */
        public static int refer;
        public int gtype;
        public int shareSource = 0;
        public int shareType = 0;
        public long itemId;
        public long updateId;
        public long groupId;
        public long forumId;
        public long liveChatId;
        public long concerId;
        public long questionId;
        public long pgcId;
        public long adId;
        public JSONObject extJsonObj;
        public String transcation;//signature
        public String eventName;
    }

    /**
     * item id info ，
     *  mAdId needed in case of ad
     */
    public static class ShareItemIds {
        public long mGroupId;
        public long mItemId;
        public int mAggrType;
        public int mShareType;
        public long mAdId;//广告id

        public ShareItemIds(long groupId) {
            this(groupId, 0);
        }

        public ShareItemIds(long groupId, long itemId) {
            this(groupId, itemId, 0);
        }

        public ShareItemIds(long groupId, long itemId, int aggrType) {
            this(groupId, itemId, aggrType, 0);
        }

        /**
         * Every shorter constructor ends here, so mShareType is 1 unless the five-argument form is
         * called; e.g. new ShareItemIds(42) gives itemId 0, aggrType 0, shareType 1, adId 0.
         */
        public ShareItemIds(long groupId, long itemId, int aggrType, long adId) {
            this(groupId, itemId, aggrType, 1, adId);
        }

        public ShareItemIds(long groupId, long itemId, int aggrType, int shareType, long adId) {
            this.mGroupId = groupId;
            this.mItemId = itemId;
            this.mAggrType = aggrType;
            this.mShareType = shareType;
            this.mAdId = adId;
        }

    }

    public Bitmap mImage;
    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public boolean mIsVideo;
    public String mVideoUrl;
    public String mImageUrl;
    public Class mEditActivity;
    public String mExtraString;
    public Uri mExtraUri;
    public HashMap<String, String> mUtiMedia;
    public ShareItemIds mShareItemIds;
    public RespEntry mRepEntry;
    public Event mEvent;

}
