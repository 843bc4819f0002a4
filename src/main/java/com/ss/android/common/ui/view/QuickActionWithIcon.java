/*
 * QuickAction variant that binds each action's title and icon into the title view of a row, and
 * lets the popup's arrows be turned off. Turning them off hides both arrow views at once, and the
 * showArrow override then skips every later request to show one. When the inherited mAnimateTrack
 * flag is set, onShow also starts the track animation on the root view.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.quickaction.ActionItem;
import com.ss.android.common.quickaction.QuickAction;

public class QuickActionWithIcon extends QuickAction {


    protected boolean showArrow = true;

    public QuickActionWithIcon(Context context) {
        super(context);

    }

    public QuickActionWithIcon(Context context, boolean showArrow) {
        super(context);
        setShowArrow(showArrow);
    }


    @Override
    protected void bindAction(ActionItem action, ViewHolder holder) {
        final String title = action.getTitle();
        final Drawable icon = action.getIcon();

        // With neither a title nor an icon, the title view is hidden. Otherwise the title is set
        // when present. An icon becomes the view's background when the title is null or empty, or
        // is drawn above the text when a title exists.
        if (title == null && icon == null) {
            holder.title.setVisibility(View.GONE);
        } else {
            if (title != null) {
                holder.title.setText(title);
            }

            if (icon != null) {
                if (StringUtils.isEmpty(title)){
                    TTUtils.setViewBackground(holder.title, icon);
                }else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }
            }
        }
    }

    /**
     * Shows the arrow only when arrows are enabled.
     */
    @Override
    protected void showArrow(int whichArrow, int requestedX) {
        if (showArrow) {
            super.showArrow(whichArrow, requestedX);
        }
    }

    public void setShowArrow(boolean showArrow){
        this.showArrow = showArrow;
        // Only hiding is done here; passing true shows no arrow until the base class next calls
        // showArrow.
        if(!showArrow){
            mArrowUp.setVisibility(View.GONE);
            mArrowDown.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (mAnimateTrack) {
            mRootView.startAnimation(mTrackAnim);
        }
    }
}
