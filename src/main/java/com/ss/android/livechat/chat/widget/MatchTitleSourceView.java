/*
 * A horizontal strip built entirely in code: an icon, a small white name and a white marker, on a
 * tinted background. Callers fill it through the three setters. The marker is visible until
 * setSourceSelectVisible(false) takes it out of the layout.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A match's video source button in the header: an icon, the source's name and, when tapping it
 * opens a choice of sources, a "more" mark.
 */
public class MatchTitleSourceView extends LinearLayout {

    private ImageView mIcon;
    private TextView mName;
    private TextView mSelect;

    public MatchTitleSourceView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is 6dp; with density 2 it gives 12 px at the sides, 6 px above and below, and 6 px
        // on each side of the name.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setBackgroundColor(0x66000000);
        mIcon = new ImageView(context);
        addView(mIcon);
        mName = new TextView(context);
        mName.setTextColor(0xffffffff);
        mName.setTextSize(12);
        mName.setPadding(padding / 2, 0, padding / 2, 0);
        addView(mName);
        mSelect = new TextView(context);
        mSelect.setTextColor(0xffffffff);
        mSelect.setText("\u25BE");
        addView(mSelect);
    }

    public void setSourceIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setSourceName(String name) {
        mName.setText(name);
    }

    public void setSourceSelectVisible(boolean visible) {
        // GONE is used rather than INVISIBLE, so the strip shrinks when the marker is hidden.
        mSelect.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
