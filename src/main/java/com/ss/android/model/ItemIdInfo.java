/*
 * Group, item and aggregation ids of one item, used as a dedup entry that is never skipped. The
 * key prefers a positive item id, e.g. item 7 gives "i_7". Otherwise it uses the group id, e.g.
 * "g_5".
 */
package com.ss.android.model;

import com.ss.android.newmedia.app.IDedupItem;

public class ItemIdInfo implements IDedupItem {

	public final long mGroupId;
	public final long mItemId;
	public final int mAggrType;

	public ItemIdInfo(long group_id) {
		mGroupId = group_id;
		mItemId = 0;
		mAggrType = 0;
	}

	public ItemIdInfo(long group_id, long item_id, int aggr_type) {
		mGroupId = group_id;
		mItemId = item_id;
		mAggrType = aggr_type;
	}

	@Override
	public boolean skipDedup() {
		return false;
	}

	@Override
	public String getItemKey() {
		return mItemId > 0 ? "i_" + mItemId : "g_" + mGroupId;
	}
}
