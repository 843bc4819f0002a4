/*
 * A plain ListView that adds only the two standard constructors and a callback type for a pull at
 * the top.
 */
package com.ss.android.livechat.mvp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The chat tabs' message list; its owner loads older messages when it is pulled at the top.
 */
public class InternalListView extends ListView {

    public InternalListView(Context context) {
        super(context);
    }

    public InternalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing in this class calls onTopRefresh; the code that sees the pull invokes it.
     */
    public interface OnTopRefreshListener {
        void onTopRefresh();
    }
}
