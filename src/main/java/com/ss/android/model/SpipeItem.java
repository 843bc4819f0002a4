/*
 * Holds one feed item's engagement state: digg, bury, like, comment and repin counts, the current
 * user's own flags, and feed metadata such as tag, hot time and share URL. extractFields fills it
 * from a server JSON object. updateBasicField merges in another copy of the same item,
 * needRefreshStats and applyStatsRefresh pull in newer counts, and UserActionState overwrites only
 * the fields a caller chose to set. All state is in public mutable fields with no locking, so
 * callers must agree on which thread touches an item.
 */
package com.ss.android.model;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.json.KeyName;

import org.json.JSONObject;

public abstract class SpipeItem extends ItemIdInfo {
    public static final String KEY_IMPRESSION_TIMESTAMP = "impression_timestamp";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_UGC_USER = "user_info";
    public static final String KEY_INFO_FLAG = "info_flag";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_USER_REPIN_TIME = "user_repin_time";
    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_BEHOT_TIME = "behot_time";
    public static final String KEY_AGGR_TYPE = "aggr_type";
    public static final String KEY_ALERT_TEXT = "alert_text";
    public static final String KEY_TAG = "tag";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_DIGG_COUNT = "digg_count";
    public static final String KEY_USER_DIGG = "user_digg";
    public static final String KEY_BURY_COUNT = "bury_count";
    public static final String KEY_USER_BURY = "user_bury";
    public static final String KEY_COMMENT_COUNT = "comment_count";
    public static final String KEY_REPIN_COUNT = "repin_count";
    public static final String KEY_USER_REPIN = "user_repin";
    public static final String KEY_ZZ_COMMENT_LIST = "zzcomment";
    public static final String KEY_COMMENT_LIST = "comments";
    public static final String LEVEL = "level";
    public static final String KEY_PGC_USER = "media_info";
    public static final String KEY_USER_LIKE = "user_like";
    public static final String KEY_USER_LIKE_COUNT = "like_count";
    public static final String KEY_USER_LIKE_DESC = "like_desc";
    public static final String KEY_GALLARY_FLAG = "gallary_flag";
    public static final String KEY_GALLARY_IMAGE_COUNT = "gallary_image_count";



    /**
     * 10 * 60 * 1000 = 600,000 ms, ten minutes; stats older than this are stale for
     * needRefreshStats.
     */
    public static final long STATS_REFRESH_INTERVAL = 10 * 60 * 1000;
    /**
     * 20 * 1000 = 20,000 ms; after a failed or pending fetch attempt, needRefreshStats waits at
     * least this long before allowing another.
     */
    public static final long STATS_RETRY_INTERVAL = 20 * 1000;


    public static final int ACTION_ID_DIGG = 1;
    public static final int ACTION_ID_BURY = 2;
    public static final int ACTION_ID_DOWNLOAD = 3;
    public static final int ACTION_ID_REPIN = 4;
    public static final int ACTION_ID_UNREPIN = 5;
    public static final int ACTION_ID_PLAY = 6;
    public static final int ACTION_ID_SHARE = 7;
    public static final int ACTION_ID_COMMENT = 8;
    public static final int ACTION_ID_DISLIKE = 9;
    public static final int ACTION_ID_UNDISLIKE = 10;
    public static final int ACTION_ID_SHARE_WEIXIN = 11;
    public static final int ACTION_ID_SHARE_WX_MOMENTS = 12;
    public static final int ACTION_ID_SHARE_SYSTEM = 13;
    public static final int ACTION_ID_SHARE_QQ = 15;
    public static final int ACTION_ID_SHARE_QZONE = 17;
    public static final int ACTION_ID_LIKE = 18;
    public static final int ACTION_ID_UNLIKE = 19;
    public static final int ACTION_ID_SHARE_DINGDING = 20;

    /**
     * Single-bit masks that can be OR-ed together; MASK_SHOW_LIKE | MASK_SHOW_WEIXIN |
     * MASK_SHOW_MOMENTS = 0x7.
     */
    public static final int MASK_SHOW_LIKE = 0x1;
    public static final int MASK_SHOW_WEIXIN = 0x1 << 1;
    public static final int MASK_SHOW_MOMENTS = 0x1 << 2;

    @KeyName("like_count")
    public int mLikeCount;
    @KeyName("user_like")
    public boolean mUserLike;


    /**
     * Fixed at construction by either constructor and never reassigned.
     */
    public final ItemType mItemType;

    /**
     * Time of the last stats fetch attempt; 0 or below means none yet, which lets needRefreshStats
     * skip the retry wait.
     */
    public long mTryStatsTime;
    public long mStatsTimestamp;
    public int mRepinCount;
    public int mBuryCount;
    public int mDiggCount;

    public int mCommentCount;
    public boolean mUserDislike;
    public boolean mUserRepin;
    public long mUserRepinTime;


    public int mLevel;
    public String mTag;
    public long mBehotTime;
    public String mShareUrl;
    public boolean mUserDigg;
    public boolean mUserBury;
    public boolean mDeleted = false;
    public long mImpressionTimestamp;

    @KeyName("ban_comment")
    public boolean mBanComment = false;


    public long mReadTimestamp;


    /**
     * Builds an item from a group id only; the item id and aggregation type are left to
     * ItemIdInfo's one-argument constructor.
     */
    protected SpipeItem(ItemType itemType, long groupId) {
        super(groupId);
        mItemType = itemType;
    }

    public SpipeItem(ItemType itemType, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        mItemType = itemType;
    }

    public ItemType getItemType() {
        return mItemType;
    }


    /**
     * Always false here; skipDedup returns this value, so a subclass that overrides it opts out of
     * deduplication.
     */
    public boolean isPhony() {
        return false;
    }

    @Override
    public boolean skipDedup() {
        return isPhony();
    }

    public long getTopCommentId() {
        return 0;
    }


    @Override
    public String getItemKey() {
        // A null tag is treated as empty, so the key never contains the text "null".
        String tag = mTag == null ? "" : mTag;
        // Prefers the item id when positive, else the group id, then appends the tag with no
        // separator: item id 7, tag "news" gives "7news"; item id 0, group id 42, tag null gives
        // "42".
        return (mItemId > 0 ? mItemId : mGroupId) + tag;
    }

    /**
     * Both gates must pass. With now = 1,000,000 and mStatsTimestamp = 300,000 the age is 700,000
     * > 600,000. Then mTryStatsTime = 0 returns true, but mTryStatsTime = 990,000 gives 10,000 <
     * 20,000 and returns false.
     */
    public boolean needRefreshStats(long now) {
        if (now - mStatsTimestamp > STATS_REFRESH_INTERVAL) {
            if (mTryStatsTime <= 0 || now - mTryStatsTime >= STATS_RETRY_INTERVAL) {
                return true;
            }
        }
        return false;
    }

    /**
     * itemStats must not be null. Digg, bury and like counts only ever grow, so local 5 diggs
     * against fetched 3 stays 5. The comment count may go down, but a negative fetched value is
     * ignored. The repin count is not touched. Returns true if any field changed.
     */
    public boolean applyStatsRefresh(ItemStats itemStats) {
        boolean ret = false;

        if (mDiggCount < itemStats.mDiggCount) {
            mDiggCount = itemStats.mDiggCount;
            ret = true;
        }


        if (mBuryCount < itemStats.mBuryCount) {
            mBuryCount = itemStats.mBuryCount;
            ret = true;
        }

        if (mLikeCount < itemStats.mLikeCount) {
            mLikeCount = itemStats.mLikeCount;
            ret = true;
        }

        if (mCommentCount != itemStats.mCommentCount && itemStats.mCommentCount >= 0) {
            mCommentCount = itemStats.mCommentCount;
            ret = true;
        }

        return ret;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Missing keys become 0 or the empty string. A user flag is true for any positive int, so 2
     * counts as set while 0 or a missing key clears it. Ids, item type, timestamps, repin flags
     * and dislike are not touched.
     */
    public void extractFields(JSONObject jo) {
        mTag = jo.optString(KEY_TAG, "");
        mBehotTime = jo.optLong(KEY_BEHOT_TIME);
        mShareUrl = jo.optString(KEY_SHARE_URL);
        mCommentCount = jo.optInt(KEY_COMMENT_COUNT);
        mDiggCount = jo.optInt(KEY_DIGG_COUNT);
        mBuryCount = jo.optInt(KEY_BURY_COUNT);
        mRepinCount = jo.optInt(KEY_REPIN_COUNT);
        mLikeCount = jo.optInt(KEY_USER_LIKE_COUNT);

        mUserDigg = jo.optInt(KEY_USER_DIGG) > 0;
        mUserBury = jo.optInt(KEY_USER_BURY) > 0;
        mUserLike = jo.optInt(KEY_USER_LIKE) > 0;

    }


    /**
     * Returns the empty string when no share URL is stored. Otherwise the utm_medium and
     * utm_campaign parameters are always appended, and the from-based and utm_source parameters
     * only when those arguments are non-empty.
     */
    public String getShareUrlWithFrom(String from, String utmSourceFrom) {
        String shareUrl = "";

        if (!StringUtils.isEmpty(mShareUrl)) {
            UrlBuilder urlBuilder = new UrlBuilder(mShareUrl);

            if (!StringUtils.isEmpty(from)) {
                // Only these two from values get the extra wxshare_count=1 parameter.
                if ("weixin".equals(from) || "weixin_moments".equals(from)) {
                    urlBuilder.addParam("wxshare_count", 1);
                }
                urlBuilder.addParam("tt_from", from);
            }
            if (!StringUtils.isEmpty(utmSourceFrom)) {
                urlBuilder.addParam("utm_source", utmSourceFrom);
            }
            urlBuilder.addParam("utm_medium", "toutiao_android");
            urlBuilder.addParam("utm_campaign", "client_share");

            shareUrl = urlBuilder.build();
        }

        return shareUrl;
    }


    /**
     * Merges another copy of the same item into this one; a null argument does nothing. Timestamps
     * and most counts keep the larger value, while level, hot time, share URL, like flag, repin
     * count and comment count are taken from the argument as-is.
     */
    protected void updateBasicField(SpipeItem item) {
        if (item != null) {
            if (item.mStatsTimestamp > mStatsTimestamp) {
                mStatsTimestamp = item.mStatsTimestamp;
            }

            // Overwritten unconditionally, even when the incoming value is 0 or null.
            mLevel = item.mLevel;
            mBehotTime = item.mBehotTime;

            mShareUrl = item.mShareUrl;
            // A vote already recorded locally wins; the incoming digg and bury flags are used only
            // when this copy has neither.
            if (!mUserDigg && !mUserBury) {
                mUserDigg = item.mUserDigg;
                mUserBury = item.mUserBury;
            }

            if (mBuryCount < item.mBuryCount) {
                mBuryCount = item.mBuryCount;
            }

            if (mDiggCount < item.mDiggCount) {
                mDiggCount = item.mDiggCount;
            }

            // 避免既digg又bury的情况存在，bury不显示负数
            if (mUserDigg && mUserBury) {
                mUserBury = false;
            }
            // A user who has dug the item implies at least one digg, so a count of 0 or less is
            // raised to 1; the same rule follows for bury and like.
            if (mUserDigg && mDiggCount <= 0) {
                mDiggCount = 1;
            }
            if (mUserBury && mBuryCount <= 0) {
                mBuryCount = 1;
            }

            // Unlike digg and bury, the like flag is copied from the argument unconditionally, so
            // it can be cleared by the merge.
            mUserLike = item.mUserLike;
            if (mLikeCount < item.mLikeCount) {
                mLikeCount = item.mLikeCount;
            }

            if (mUserLike && mLikeCount <= 0) {
                mLikeCount = 1;
            }


            // These two counts are replaced outright and so may decrease.
            mRepinCount = item.mRepinCount;
            mCommentCount = item.mCommentCount;
            // Dislike and repin can only be turned on by a merge, never turned off; the repin time
            // is taken only when it is positive.
            if (item.mUserDislike) {
                mUserDislike = item.mUserDislike;
            }
            if (item.mUserRepin) {
                mUserRepin = item.mUserRepin;
                if (item.mUserRepinTime > 0) {
                    mUserRepinTime = item.mUserRepinTime;
                }
            }
            if (mReadTimestamp < item.mReadTimestamp) {
                mReadTimestamp = item.mReadTimestamp;
            }
            if (mImpressionTimestamp < item.mImpressionTimestamp) {
                mImpressionTimestamp = item.mImpressionTimestamp;
            }

        }
    }

    /**
     * 用户相关状态信息（包括点赞、踩、评论、收藏等）的存储
     * 1.int最小值： VALUE_KEEP_OLD 用来保留之前的状态，new UserActionState()之后不做任何修改就是KEEP_OLD的状态
     * 2.状态字段>=1表示设置为true，其余值表示设置为false；计数字段直接使用新值
     */
    public static class UserActionState{

        /**
         * Integer.MIN_VALUE marks a field as unset, so that exact value can never be written to an
         * item through this class.
         */
        public static final int VALUE_KEEP_OLD = Integer.MIN_VALUE;

        public int diggCount = VALUE_KEEP_OLD;
        public int buryCount = VALUE_KEEP_OLD;
        public int userDigg = VALUE_KEEP_OLD;
        public int userBury = VALUE_KEEP_OLD;
        public int commentCount = VALUE_KEEP_OLD;
        public int userRepin = VALUE_KEEP_OLD;
        public int userLike = VALUE_KEEP_OLD;
        public int likeCount = VALUE_KEEP_OLD;

        /**
         * True when no field has been assigned since construction; applyNewStateToSpipeItem then
         * returns false at once.
         */
        public boolean isAllStateKeepOld() {
            if (diggCount != VALUE_KEEP_OLD) { return false; }
            if (buryCount != VALUE_KEEP_OLD) { return false; }
            if (userDigg != VALUE_KEEP_OLD) { return false; }
            if (userBury != VALUE_KEEP_OLD) { return false; }
            if (commentCount != VALUE_KEEP_OLD) { return false; }
            if (userRepin != VALUE_KEEP_OLD) { return false; }
            if (userLike != VALUE_KEEP_OLD) { return false; }
            if (likeCount != VALUE_KEEP_OLD) { return false; }
            return true;
        }

        /**
         * Returns false for a null item or an untouched state. Otherwise each set field is written
         * only if it differs, and the method reports whether anything changed. Unlike
         * updateBasicField, counts may go down and no digg/bury conflict is corrected: userDigg =
         * 1 with userBury = 1 leaves both flags true.
         */
        public boolean applyNewStateToSpipeItem(SpipeItem spipeItem) {
            if (spipeItem == null || isAllStateKeepOld()) {
                return false;
            }
            boolean ret = false;

            if (userLike != VALUE_KEEP_OLD && (userLike > 0) != spipeItem.mUserLike) {
                spipeItem.mUserLike = userLike > 0;
                ret = true;
            }

            if (likeCount != VALUE_KEEP_OLD  && likeCount != spipeItem.mLikeCount) {
                spipeItem.mLikeCount = likeCount;
                ret = true;
            }

            if (diggCount != VALUE_KEEP_OLD  && diggCount != spipeItem.mDiggCount) {
                spipeItem.mDiggCount = diggCount;
                ret = true;
            }

            if (buryCount != VALUE_KEEP_OLD && buryCount != spipeItem.mBuryCount) {
                spipeItem.mBuryCount = buryCount;
                ret = true;
            }

            if (userDigg != VALUE_KEEP_OLD && (userDigg > 0) != spipeItem.mUserDigg) {
                spipeItem.mUserDigg = userDigg > 0;
                ret = true;
            }

            if (userBury != VALUE_KEEP_OLD && (userBury > 0) != spipeItem.mUserBury) {
                spipeItem.mUserBury = userBury > 0;
                ret = true;
            }
            if (commentCount != VALUE_KEEP_OLD && commentCount != spipeItem.mCommentCount) {
                spipeItem.mCommentCount = commentCount;
                ret = true;
            }
            if (userRepin != VALUE_KEEP_OLD && (userRepin > 0) != spipeItem.mUserRepin) {
                spipeItem.mUserRepin = userRepin > 0;
                ret = true;
            }

            return ret;
        }
    }
}
