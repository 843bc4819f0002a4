/*
 * Three-button bar built from one inflated layout. setText fills the left, middle or right
 * TextView, and each click becomes an AlignType for the single registered listener. Callers redraw
 * the bar by calling setText for each position whenever their state changes.
 */
package com.ss.android.livechat.media.camera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.livechat.R;

/**
 * The bar under a camera or preview: a left, a middle and a right button, each showing a text or
 * an icon, reporting which of them was clicked.
 */
public class MediaToolbar extends LinearLayout implements View.OnClickListener {

    public enum AlignType {
        LEFT,
        MIDDLE,
        RIGHT
    }

    public interface OnToolbarClickListener {
        void onToolbarClicked(AlignType alignType);
    }

    private TextView mLeft;
    private TextView mMiddle;
    private TextView mRight;
    /**
     * Only one listener is kept; a later set replaces it, and with none, clicks are dropped.
     */
    private OnToolbarClickListener mOnToolbarClickListener;

    public MediaToolbar(Context context) {
        this(context, null);
    }

    public MediaToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflated into this view itself, so the three buttons are its children.
        LayoutInflater.from(context).inflate(R.layout.media_toolbar, this, true);
        mLeft = (TextView) findViewById(R.id.media_toolbar_left);
        mMiddle = (TextView) findViewById(R.id.media_toolbar_middle);
        mRight = (TextView) findViewById(R.id.media_toolbar_right);
        mLeft.setOnClickListener(this);
        mMiddle.setOnClickListener(this);
        mRight.setOnClickListener(this);
    }

    /**
     * Shows text and icon (either may be null) on one button; an icon is the button's face, and a
     * button with neither is hidden.
     */
    public void setText(String text, Drawable icon, AlignType alignType) {
        // Any type other than LEFT or RIGHT selects the middle button.
        TextView button = alignType == AlignType.LEFT ? mLeft : alignType == AlignType.RIGHT ? mRight : mMiddle;
        button.setText(text);
        // A null icon leaves the earlier background in place, so an icon once set stays until
        // another replaces it.
        if (icon != null) {
            button.setBackgroundDrawable(icon);
        }
        boolean empty = (text == null || text.length() == 0) && icon == null;
        // INVISIBLE rather than GONE keeps the button's space, so the other two do not shift; an
        // invisible button also gets no clicks.
        button.setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    public void setOnToolbarClickListener(OnToolbarClickListener listener) {
        mOnToolbarClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnToolbarClickListener == null) {
            return;
        }
        if (v == mLeft) {
            mOnToolbarClickListener.onToolbarClicked(AlignType.LEFT);
        } else if (v == mRight) {
            mOnToolbarClickListener.onToolbarClicked(AlignType.RIGHT);
        } else {
            mOnToolbarClickListener.onToolbarClicked(AlignType.MIDDLE);
        }
    }
}
