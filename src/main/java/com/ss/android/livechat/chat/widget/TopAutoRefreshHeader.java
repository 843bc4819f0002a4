/*
 * A centered header built in code: a 20dp square spinner and a hint, with 8dp of padding above and
 * below. show and hide toggle both parts. showLoadingProgress sets whether later show calls
 * include the spinner.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.livechat.R;

/**
 * The chat list's top header while older messages load: a spinner and a hint.
 */
public class TopAutoRefreshHeader extends LinearLayout {

    private ProgressBar mProgress;
    private TextView mHint;
    /**
     * This flag is kept across hide, so show brings the spinner back only if the last
     * showLoadingProgress allowed it.
     */
    private boolean mShowProgress = true;

    public TopAutoRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        mProgress = new ProgressBar(context);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(mProgress, new LayoutParams(size, size));
        mHint = new TextView(context);
        mHint.setTextColor(getResources().getColor(R.color.ssxinzi3));
        mHint.setPadding(padding, 0, 0, 0);
        addView(mHint);
    }

    public void show() {
        mProgress.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
        mHint.setVisibility(View.VISIBLE);
    }

    /**
     * A list header cannot be GONE, so its parts are.
     */
    public void hide() {
        mProgress.setVisibility(View.GONE);
        mHint.setVisibility(View.GONE);
    }

    public void showLoadingProgress(boolean show) {
        mShowProgress = show;
        // This also takes effect at once, even while the header is hidden; in that case only the
        // spinner appears.
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLoadingHint(String hint) {
        mHint.setText(hint);
    }
}
