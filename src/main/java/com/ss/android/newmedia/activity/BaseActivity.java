/*
 * Base screen that inflates a layout, then wires an optional title bar (back button, title, right
 * text and progress) and an optional swipe overlay that both lead to back navigation. onCreate
 * runs onCreateHook before super.onCreate, inflates getLayout(), and only then calls init() to
 * look up views by id. Subclasses change behaviour by overriding getLayout, useSwipe,
 * useSwipeRight and onBackBtnClick. Every view field may stay null when the layout lacks its id,
 * so each use is null-checked. On each resume, mIsNightMode is synced with ThemeConfig's toggle
 * state.
 */
package com.ss.android.newmedia.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.R;
import com.ss.android.common.ui.view.LiveSwipeOverlayFrameLayout;
import com.ss.android.common.ui.view.OnSwipeListener;
import com.ss.android.theme.ThemeConfig;

public class BaseActivity extends SSActivity {

    protected static final int THEME_MODE_DAYNIGHT = 0;
    protected static final int THEME_MODE_NONE = 1;
    protected static final int THEME_MODE_OVERLAY = 2;

    // 转场动画
    public static final int BACK_ANIMATION_ACTIVITY = 0;
    public static final int BACK_ANIMATION_VIEW = 1;
    /**
     * The default back animation is the activity transition, value 0.
     */
    public static final int BACK_ANIMATION_DEFAULT = BACK_ANIMATION_ACTIVITY;

    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * The default orientation is auto, value 0.
     */
    public static final int ORIENTATION_DEFAULT = ORIENTATION_AUTO;

    protected View mRootView;
    protected ViewGroup mTitleBar;
    protected TextView mTitleView;
    protected TextView mBackBtn;
    protected TextView mRightBtn;
    protected ProgressBar mRightProgress;
    protected LiveSwipeOverlayFrameLayout mSwipeOverlay;
    protected View mNightModeOverlay;
    protected boolean mIsNightMode = false;
    private boolean mFinishAnimating = false;

    /**
     * The layout must hold the ids that init() looks up; any id it lacks leaves the matching field
     * null.
     */
    protected int getLayout() {
        return R.layout.fragment_activity;
    }

    protected int getDayBackgroundRes() {
        return R.color.default_window_bg;
    }

    protected int getNightBackgroundRes() {
        return R.color.default_window_bg_night;
    }

    @Override
    public void setTitle(CharSequence title) {
        // mTitleView is null before init() runs or when the title bar has no title view, so the
        // call then does nothing.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because window features must be requested before any content
        // view is set.
        onCreateHook();
        super.onCreate(savedInstanceState);

        // A missing layout resource finishes the activity and skips init(), so every view field
        // stays null.
        try {
            setContentView(getLayout());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }

        init();
    }
    
    protected void onCreateHook() {
        supportRequestWindowFeature(10);
    }

    protected void init() {
        mRootView = findViewById(R.id.root_view);
        mTitleBar = (ViewGroup) findViewById(R.id.title_bar);
        mNightModeOverlay = findViewById(R.id.night_mode_overlay);

        if (mTitleBar != null) {
            mBackBtn = (TextView) mTitleBar.findViewById(R.id.back);
            mRightBtn = (TextView) mTitleBar.findViewById(R.id.right_text);
            mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
            mRightProgress = (ProgressBar) mTitleBar.findViewById(R.id.right_progress);
        }

        // The back button runs onBackBtnClick, so a subclass can override that method to change
        // the click without touching the listener.
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackBtnClick();
                }
            });
        }

        View swipeView = findViewById(R.id.swipe_overlay);
        // The swipe overlay is kept only when it is a LiveSwipeOverlayFrameLayout; a view of any
        // other type is ignored.
        if (swipeView != null && swipeView instanceof LiveSwipeOverlayFrameLayout) {
            mSwipeOverlay = (LiveSwipeOverlayFrameLayout) swipeView;
        }

        // useSwipe() is checked here and again inside each callback, so a subclass whose answer
        // changes later stops swipe-back without the listener being removed.
        if (useSwipe() && mSwipeOverlay != null) {
            final OnSwipeListener listener = new OnSwipeListener() {

                @Override
                public boolean onSwipeRight() {
                    // With useSwipeRight() true, a right swipe goes back and a left swipe returns
                    // false; with false, the directions swap.
                    if (useSwipe() && useSwipeRight()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onSwipeLeft() {
                    if (useSwipe() && !useSwipeRight()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

            };
            mSwipeOverlay.setOnSwipeListener(listener);
        }
    }

    protected boolean useSwipe() {
        return true;
    }

    protected boolean useSwipeRight() {
        return true;
    }

    protected void onBackBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryRefreshTheme();
    }

    /**
     * Only updates mIsNightMode, and only when it differs from ThemeConfig's current toggle.
     */
    protected void tryRefreshTheme() {
        boolean isNightModeToggled = ThemeConfig.isNightModeToggled();
        if (mIsNightMode != isNightModeToggled) {
            mIsNightMode = isNightModeToggled;
        }
    }

    public void showTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE also frees the title bar's layout space, unlike INVISIBLE.
     */
    public void hideTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }
}
