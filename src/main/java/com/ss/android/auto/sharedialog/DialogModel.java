/*
 * An immutable value holder: all four fields are public and final and are set once by the
 * constructor. The icon and text ids are Android resource ids.
 */
package com.ss.android.auto.sharedialog;

/**
 * One share target of the share dialog: its type (what the share service is told), the name it is
 * reported under, its icon and its label.
 */
public class DialogModel {
    public final int mItemType;
    public final String mName;
    public final int mIconId;
    public final int mTextId;

    public DialogModel(int itemType, String name, int iconId, int textId) {
        mItemType = itemType;
        mName = name;
        mIconId = iconId;
        mTextId = textId;
    }
}
