/*
 * Adds transition animations, a lazily created popup toast and theme adjustment on top of
 * AbsActivity. onCreate reads the delay-override flag and, unless a subclass already set a nonzero
 * type, the animation type from the intent. Unless the flag is set, ActivityTransUtils plays the
 * enter animation there and the exit animation in finish. overridePendingTransition is a no-op, so
 * superOverridePendingTransition is the route to the platform method. Each toast call needs
 * isViewValid() and builds one PopupToast on first use, released in onDestroy. setTheme keeps the
 * first requested theme and applies a ThemeCompat-adjusted one when ThemeUtils asks for it.
 */
package com.ss.android.newmedia.activity;

import android.os.Bundle;

import com.bytedance.common.utility.ICustomToast;
import com.ss.android.common.app.AbsActivity;
import com.ss.android.common.ui.view.OnSwipeListener;
import com.ss.android.common.ui.view.Swipeable;
import com.ss.android.newmedia.app.ActivityTransUtils;
import com.ss.android.newmedia.app.PopupToast;
import com.ss.android.theme.ThemeCompat;
import com.ss.android.theme.ThemeUtils;

public class SSActivity extends AbsActivity implements ICustomToast, ThemeUtils.ITheme {
    public static final String ACTIVITY_TRANS_TYPE = "activity_trans_type";
    public static final String OVERRIDE_ACTIVITY_TRANS = "delay_override_activity_trans";

    /**
     * 0 means "not set", which lets the intent extra supply the type in onCreate.
     */
    protected int mActivityAnimType = 0;
    // 是否需要delay做overrideActivit的动画，
    // true: 需要延后
    // false: 不需要
    protected boolean mIsOverrideAnimation = false;
    private PopupToast mCustomToast;

    private int mOriginTheme = -1;
    private int mCurTheme = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsOverrideAnimation = getIntent().getBooleanExtra(
                OVERRIDE_ACTIVITY_TRANS, false);
        // A nonzero value set by a subclass before this point wins over the intent extra.
        if (mActivityAnimType == 0) {
            mActivityAnimType = getIntent().getIntExtra(ACTIVITY_TRANS_TYPE,
                    0);
        }
        // When the override flag is true, neither this enter animation nor the exit animation in
        // finish is played here.
        if (!mIsOverrideAnimation) {
            ActivityTransUtils.startActivityAnim(this, mActivityAnimType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCustomToast != null) {
            mCustomToast.onDestroy();
        }
    }

    public void superOverridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Does nothing, so calls through this name have no effect; superOverridePendingTransition
     * reaches the platform method.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {

    }

    @Override
    public void finish() {
        super.finish();
        if (!mIsOverrideAnimation) {
            ActivityTransUtils.finishActivityAnim(this, mActivityAnimType);
        }
    }

    @Override
    public void showCustomToast(String text) {
        // When isViewValid() is false, the call does nothing and no toast is created.
        if (isViewValid()) {
            ensureCustomToast();
            mCustomToast.showToast(text);
        }
    }

    @Override
    public void showCustomLongToast(int icon_resid, String text) {
        if (isViewValid()) {
            ensureCustomToast();
            mCustomToast.showLongToast(icon_resid, text);
        }
    }

    @Override
    public void showCustomToast(String text, int delay_milis, int show_duration) {
        if (isViewValid()) {
            ensureCustomToast();
            mCustomToast.showToast(text, delay_milis, show_duration);
        }
    }

    @Override
    public void showCustomToast(int icon_resid, String text) {
        if (isViewValid()) {
            ensureCustomToast();
            mCustomToast.showToast(icon_resid, text);
        }
    }

    @Override
    public void showCustomToast(int icon_resid, String text, int delay_milis,
            int show_duration) {
        if (isViewValid()) {
            ensureCustomToast();
            mCustomToast.showToast(icon_resid, text, delay_milis, show_duration);
        }
    }

    /**
     * Creates at most one PopupToast per activity, shared by every show call.
     */
    private void ensureCustomToast() {
        if (mCustomToast == null) {
            mCustomToast = new PopupToast(this);
        }
    }

    @Override
    public void dismissCustomToast() {
        // If no toast was ever shown, there is nothing to hide and the call does nothing.
        if (mCustomToast != null) {
            mCustomToast.hidePopupToast();
        }
    }

    @Override
    public int getOriginTheme() {
        return mOriginTheme;
    }

    @Override
    public void setTheme(int resid) {
        // Without adjustment, any id passes straight through; with adjustment, negative ids are
        // dropped and no theme is set.
        if (!ThemeUtils.needAdjustTheme()) {
            super.setTheme(resid);
        } else if (resid >= 0) {
            // Only the first non-negative id is kept: setTheme(A) then setTheme(B) leaves the
            // origin at A, while mCurTheme follows B's adjusted value.
            if (mOriginTheme == -1) {
                mOriginTheme = resid;
            }
            mCurTheme = ThemeCompat.adjustTheme(resid);
            super.setTheme(mCurTheme);
        }
    }

    /**
     * 为layout中指定id的Swipeable设置滑动监听：右滑关闭当前Activity，左滑不处理
     * 
     * @param swipeId
     *            layout中Swipeable控件的id资源
     */
    public void initSwipeLayout(int swipeId) {
        // swipeId must name a view that implements Swipeable in the current content view, or the
        // cast fails.
        Swipeable swipeable = (Swipeable) findViewById(swipeId);
        swipeable.setOnSwipeListener(new OnSwipeListener() {
            @Override
            public boolean onSwipeRight() {
                onBackPressed();
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                return false;
            }
        });
    }

    /**
     * 设置slide的开关，基类中为空实现，由子类覆盖
     */
    public void setSlideable(boolean slideable) {
    }
}
