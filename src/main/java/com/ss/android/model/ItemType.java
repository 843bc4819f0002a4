/*
 * Item kinds with their numeric codes; the V_ constants repeat the same codes as compile-time ints
 * that can serve as switch case labels.
 */
package com.ss.android.model;

public enum ItemType {
	IMAGE(1), VIDEO(2), ESSAY(3), ARTICLE(4), ACTIVITY(5), TOPIC(6), WEITOUTIAO(23);

	public final static int V_IMAGE = 1;
	public final static int V_VIDEO = 2;
	public final static int V_ESSAY = 3;
	public final static int V_ARTICLE = 4;
	public final static int V_ACTIVITY = 5;
	public final static int V_TOPIC = 6;
	public final static int V_WEITOUTIAO = 23;

	final int nativeInt;

	ItemType(int value) {
		nativeInt = value;
	}

	public int getValue() {
		return nativeInt;
	}

	/**
	 * Returns null for any code without a kind, e.g. 7 or 0.
	 */
	public static ItemType fromValue(int val) {
		ItemType type = null;
		switch (val) {
		case 1:
			type = ItemType.IMAGE;
			break;
		case 2:
			type = ItemType.VIDEO;
			break;
		case 3:
			type = ItemType.ESSAY;
			break;
		case 4:
			type = ItemType.ARTICLE;
			break;
		case 5:
			type = ItemType.ACTIVITY;
			break;
		case 6:
			type = ItemType.TOPIC;
			break;
		case 23:
			type = ItemType.WEITOUTIAO;
			break;
		default:
			break;
		}
		return type;
	}
	
}
