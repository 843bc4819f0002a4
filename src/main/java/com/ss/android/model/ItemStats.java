/*
 * Counts and user flags for one item, tied to a fixed id. extractStats overwrites all eight values
 * from a non-null JSON object. Missing keys read as 0 or false, and a flag is true only when its
 * value is positive, e.g. user_digg 2.
 */
package com.ss.android.model;

import org.json.JSONObject;

public class ItemStats {

	public final long mItemId;
	public int mCommentCount;
	public int mDiggCount;
	public int mBuryCount;
	public int mRepinCount;
	public boolean mUserDigg;
	public boolean mUserBury;
	public SpipeItem mItem;
	public int mLikeCount;
	public boolean mUserLike;

	public ItemStats(long itemId) {
		mItemId = itemId;
	}

	public void extractStats(JSONObject json) {
		mCommentCount = json.optInt("comment_count");
		mDiggCount = json.optInt("digg_count");
		mBuryCount = json.optInt("bury_count");
		mRepinCount = json.optInt("repin_count");
		mLikeCount = json.optInt("like_count");
		mUserDigg = json.optInt("user_digg") > 0;
		mUserBury = json.optInt("user_bury") > 0;
		mUserLike = json.optInt("user_like") > 0;
	}
}
