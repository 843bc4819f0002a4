/*
 * Wraps a platform Toast around a custom layout and maps the requested duration onto the two
 * platform lengths. When the duration was given in milliseconds, it posts its own cancel on the
 * main looper, and cancel removes that pending runnable before hiding the toast.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.R;

/**
 * A toast with an optional icon over its text. The duration is Toast.LENGTH_SHORT,
 * Toast.LENGTH_LONG or a time in milliseconds.
 */
public class SuperToast {
    /**
     * Millisecond durations above this use LENGTH_LONG; lower ones use LENGTH_SHORT.
     */
    private static final int LONG_AFTER = 2000;

    private final Toast mToast;
    private final ImageView mIconView;
    private final int mDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCancel = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };

    private SuperToast(Context context, String text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.ss_toast, null);
        mIconView = (ImageView) view.findViewById(R.id.toast_icon);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        mDuration = duration;
        mToast = new Toast(context);
        mToast.setView(view);
    }

    public static SuperToast makeText(Context context, String text, int duration) {
        return new SuperToast(context, text, duration);
    }

    public void setGravity(int gravity) {
        mToast.setGravity(gravity, 0, 0);
    }

    public void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        // GONE rather than INVISIBLE, so with no icon the text takes the freed space.
        mIconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    }

    public void show() {
        // E.g. 3000 gives LENGTH_LONG and 1500 gives LENGTH_SHORT.
        boolean isLong = mDuration == Toast.LENGTH_LONG || mDuration > LONG_AFTER;
        mToast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.show();
        // A time in milliseconds ends the toast itself, sooner than the platform would.
        if (mDuration > Toast.LENGTH_LONG) {
            // Any value above LENGTH_LONG counts as milliseconds: 1500 posts a cancel after 1500
            // ms, while LENGTH_SHORT and LENGTH_LONG post none.
            mHandler.postDelayed(mCancel, mDuration);
        }
    }

    public void cancel() {
        // Dropping the pending cancel first keeps a stale runnable from hiding this toast if it is
        // shown again later.
        mHandler.removeCallbacks(mCancel);
        mToast.cancel();
    }
}
