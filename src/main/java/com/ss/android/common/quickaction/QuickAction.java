/*
 * Actions are gathered by addActionItem and turned into views only when show runs, through
 * bindAction, which a subclass can override. show measures the filled bar and centres it on the
 * anchor, kept inside the screen. It then picks below or above, places the arrow, opens the
 * PopupWindow and finally calls onShow.
 */
package com.ss.android.common.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup bar of actions next to an anchor view, under it or, without room below, over it, with
 * an arrow pointing at the anchor. A tap runs the action and closes the bar.
 */
public class QuickAction {
    /**
     * ARROW_UP is passed when the bar sits below the anchor, and ARROW_DOWN when it sits above.
     */
    protected static final int ARROW_UP = 0;
    protected static final int ARROW_DOWN = 1;

    protected final Context mContext;
    protected final View mRootView;
    protected final ViewGroup mTrack;
    protected final View mArrowUp;
    protected final View mArrowDown;
    protected final Animation mTrackAnim;
    // Whether the bar grows in when shown.
    protected boolean mAnimateTrack = true;
    private final PopupWindow mWindow;
    private final List<ActionItem> mActions = new ArrayList<>();

    /**
     * The views of one action.
     */
    protected static class ViewHolder {
        public TextView title;
    }

    public QuickAction(Context context) {
        mContext = context;
        // Inflated without a parent, so its size comes from the popup window's WRAP_CONTENT
        // settings.
        mRootView = LayoutInflater.from(context).inflate(R.layout.quick_action, null);
        mTrack = (ViewGroup) mRootView.findViewById(R.id.quick_action_track);
        mArrowUp = mRootView.findViewById(R.id.quick_action_arrow_up);
        mArrowDown = mRootView.findViewById(R.id.quick_action_arrow_down);
        // Grows from 80% to full size around its own centre in 150 ms; the base class never starts
        // it.
        mTrackAnim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mTrackAnim.setDuration(150);
        // The window takes focus, and with outside touch enabled a tap outside the bar closes it.
        mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        mActions.add(action);
    }

    /**
     * Fills a view with an action; the base shows the title only.
     */
    protected void bindAction(ActionItem action, ViewHolder holder) {
        holder.title.setText(action.getTitle());
    }

    public void show(View anchor) {
        // Views are rebuilt on every show, so actions added since the last show appear and none
        // are doubled.
        mTrack.removeAllViews();
        for (final ActionItem action : mActions) {
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.quick_action_item, mTrack, false);
            bindAction(action, holder);
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.getListener() != null) {
                        action.getListener().onClick(v);
                    }
                    // The bar closes after every tap, even for an action with no listener.
                    dismiss();
                }
            });
            mTrack.addView(holder.title);
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // The window has not laid the bar out yet, so it is measured here at its natural size to
        // get the width and height used below.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mRootView.getMeasuredWidth();
        int height = mRootView.getMeasuredHeight();
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;

        // Example on a 1080 px wide screen with a 400 px bar: anchor centre 1000 gives 800,
        // clamped to 680; centre 100 gives -100, clamped to 0. A bar wider than the screen also
        // lands at 0.
        int x = Math.max(0, Math.min(anchorRect.centerX() - width / 2, screenWidth - width));
        // Screen coordinates from getLocationOnScreen are compared with the display height; the
        // bar goes above only when it would run past the bottom.
        boolean below = anchorRect.bottom + height <= screenHeight;
        int y = below ? anchorRect.bottom : anchorRect.top - height;

        // The arrow offset is measured from the bar's left edge. In the example above, centre 1000
        // with x 680 gives 320.
        showArrow(below ? ARROW_UP : ARROW_DOWN, anchorRect.centerX() - x);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        onShow();
    }

    /**
     * Shows the arrow on the anchor's side, its middle at {@code requestedX} of the bar.
     */
    protected void showArrow(int whichArrow, int requestedX) {
        View shown = whichArrow == ARROW_UP ? mArrowUp : mArrowDown;
        View hidden = whichArrow == ARROW_UP ? mArrowDown : mArrowUp;
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
        // Uses the width from the measure in show and never goes below 0. Example: requestedX 320
        // with a 40 px arrow gives a 300 px margin.
        params.leftMargin = Math.max(0, requestedX - shown.getMeasuredWidth() / 2);
        shown.setLayoutParams(params);
    }

    /**
     * Runs once the bar is on screen; a subclass plays mTrackAnim here when mAnimateTrack is set.
     */
    protected void onShow() {
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
