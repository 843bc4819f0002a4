/*
 * A show request stores the duration in a message and posts it after the delay. When that message
 * runs, the popup is shown and a hide message is scheduled for the duration. Hiding removes both
 * pending messages and dismisses the popup, so only one toast is ever pending or visible.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.R;

/**
 * A toast drawn by the activity itself: a popup in the middle of its window with an optional icon
 * over the text, shown after a delay for a given time.
 */
public class PopupToast implements WeakHandler.IHandler {
    private static final String TAG = "PopupToast";
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    /**
     * Durations in milliseconds.
     */
    private static final int DURATION_SHORT = 2000;
    private static final int DURATION_LONG = 3500;

    private final Activity mActivity;
    private final WeakHandler mHandler = new WeakHandler(this);
    private final PopupWindow mPopup;
    private final ImageView mIconView;
    private final TextView mTextView;

    public PopupToast(Activity activity) {
        mActivity = activity;
        // Inflated without a parent, so the popup's wrap-content size decides the layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.ss_toast, null);
        mIconView = (ImageView) view.findViewById(R.id.toast_icon);
        mTextView = (TextView) view.findViewById(R.id.toast_text);
        mPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches pass through the popup to the activity below.
        mPopup.setTouchable(false);
    }

    public void showToast(String text) {
        showToast(0, text, 0, DURATION_SHORT);
    }

    public void showToast(String text, int delayMillis, int showDuration) {
        showToast(0, text, delayMillis, showDuration);
    }

    public void showToast(int iconResId, String text) {
        showToast(iconResId, text, 0, DURATION_SHORT);
    }

    public void showLongToast(int iconResId, String text) {
        showToast(iconResId, text, 0, DURATION_LONG);
    }

    /**
     * Replaces any toast shown or waiting; nothing shows without text or icon.
     */
    public void showToast(int iconResId, String text, int delayMillis, int showDuration) {
        // Any earlier toast is cleared first, even when the new one turns out empty.
        hidePopupToast();
        // For example, text "" with icon 0 only clears what was showing.
        if (StringUtils.isEmpty(text) && iconResId <= 0) {
            return;
        }
        mTextView.setText(text);
        // An icon-only toast hides the text view.
        mTextView.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (iconResId > 0) {
            mIconView.setImageResource(iconResId);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        // The display time rides in arg1; zero or a negative value falls back to 2000 ms.
        Message msg = mHandler.obtainMessage(MSG_SHOW, showDuration > 0 ? showDuration : DURATION_SHORT, 0);
        // A negative delay is treated as 0.
        mHandler.sendMessageDelayed(msg, Math.max(delayMillis, 0));
    }

    public void hidePopupToast() {
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_HIDE);
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * The owning screen calls this when it goes away, so no pending show or hide runs later.
     */
    public void onDestroy() {
        hidePopupToast();
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_HIDE) {
            hidePopupToast();
        } else if (msg.what == MSG_SHOW) {
            // The decor view gives the whole window, and CENTER places the popup in its middle.
            View anchor = mActivity.getWindow().getDecorView();
            // A window not yet attached, or a closing one, cannot hold the popup.
            if (mActivity.isFinishing() || anchor.getWindowToken() == null) {
                // A show that cannot happen is dropped, not retried.
                return;
            }
            try {
                mPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                // The hide is only scheduled after a successful show: showToast("hi") appears at
                // once and goes after 2000 ms.
                mHandler.sendEmptyMessageDelayed(MSG_HIDE, msg.arg1);
            } catch (Exception e) {
                Logger.w(TAG, "show: " + e);
            }
        }
    }
}
