/*
 * Immutable record of one action on an item; the group-id constructor wraps the id in an
 * ItemIdInfo whose item id and aggregation type are 0.
 */
package com.ss.android.model;

public class ItemActionV2 {

	public final ItemIdInfo id_info;
	public final int action;
	public final long timestamp;

	public ItemActionV2(long group_id, int action, long timestamp) {
		this(new ItemIdInfo(group_id), action, timestamp);
	}

	public ItemActionV2(ItemIdInfo id_info, int action, long timestamp) {
		this.id_info = id_info;
		this.action = action;
		this.timestamp = timestamp;
	}

}
