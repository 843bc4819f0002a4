/*
 * A tab label for one chat channel: centered 15sp text in the tab color with 12dp of padding at
 * each side, a name set through setChannelName, and an optional dot drawable after the name.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ss.android.livechat.R;

/**
 * A channel's tab in the tab strip: its name.
 */
public class ChatChannelView extends TextView {

    public ChatChannelView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(15);
        setTextColor(getResources().getColor(R.color.tab_text));
        // This converts dp to px; with density 3 it gives 36 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setChannelName(CharSequence name) {
        setText(name);
    }

    /**
     * The dot after the name tells of new messages in a channel not shown.
     */
    public void setDotVisible(boolean visible) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.chat_tab_dot : 0, 0);
    }
}
