/*
 * Applies per-activity status bar styling: background color, light or dark icon style, optional
 * drawing under the status bar with a top padding inset on the content view, and animated color
 * changes. A static enable flag gates most changes, together with API levels 21 and 23, and is
 * read from an IStatusBarConfig service when a config asks for it. Callers build an
 * ImmersedStatusBarConfig, pass it to the constructor and call setup() to apply the window flags
 * and color. They call onContentChanged() after the content view is set so the inset lands on the
 * newest content child. Later color, night-mode and inset changes go through the helper so the
 * icon style follows the color.
 */
package com.ss.android.common.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.common.R;
import com.ss.android.theme.ThemeConfig;

public class ImmersedStatusBarHelper {

    private Activity mActivity;

    private boolean mIsFullscreen;
    private boolean mIsSetContentViewInset;

    /**
     * Cached pixel height; 0 means not yet computed.
     */
    private int mStatusBarHeight; //px

    /**
     * Static, so one service lookup affects every helper and the static setUseLightStatusBar; it
     * stays false until a helper is built with mNeedInitConfig true.
     */
    private static boolean mIsEnable = false;
    private boolean mIsUseLightStatusBar;
    private boolean mIsAutoSwitchStatusBarStyle;
    /**
     * A color resource id, not an ARGB value; it is resolved through getResources().getColor
     * wherever it is applied.
     */
    private int mStatusBarColor;
    /**
     * Read from the theme at construction, then updated only by onNightModeChanged.
     */
    private boolean mIsNightMode = ThemeConfig.isNightModeToggled();

    private View mContentView;

    private ObjectAnimator mStatusBarAnimator;

    public ImmersedStatusBarHelper(Activity activity, ImmersedStatusBarConfig config) {
        mActivity = activity;

        mStatusBarColor = config.mStatusBarColor;
        mIsFullscreen = config.mIsFullscreen;
        mIsSetContentViewInset = config.mIsSetContentViewInset;
        mIsUseLightStatusBar = config.mIsUseLightStatusBar;
        mIsAutoSwitchStatusBarStyle = config.mIsAutoSwitchStatusBarStyle;

        if(config.mNeedInitConfig) {
            initConfig();
        }
    }

    private static void initConfig() {
        IStatusBarConfig statusBarConfig = (IStatusBarConfig) ServiceManager.getService(IStatusBarConfig.class);
        // A missing service leaves the feature disabled.
        mIsEnable = statusBarConfig != null && statusBarConfig.isEnableImmersedStatusBar();
    }

    public static boolean isEnabled() {
        // This reports true from API 21, while setup() itself acts only from API 23.
        return mIsEnable && Build.VERSION.SDK_INT >= 21;
    }

    public void setup() {
        // setup needs API 23 because it also sets the light-status-bar flag; on 21 and 22 it does
        // nothing even when enabled.
        if (Build.VERSION.SDK_INT >= 23) {
            if(mIsEnable) {
                if (mIsFullscreen) {
                    // LAYOUT_FULLSCREEN lets content draw behind the status bar, which is why
                    // onContentChanged may add a top inset; this call replaces the visibility
                    // flags rather than adding to them.
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                Window window = mActivity.getWindow();
                window.setStatusBarColor(mActivity.getResources().getColor(mStatusBarColor));

                int sysUiVisibility = window.getDecorView().getSystemUiVisibility();
                boolean lightStatusBar = true;

                // These three dark colors get light icons (flag cleared) and every other color
                // gets dark icons. This list differs from the one in setUseLightStatusBarByColor.
                if (mStatusBarColor == R.color.status_bar_color_black || mStatusBarColor == R.color.status_bar_color_transparent || mStatusBarColor == R.color.status_bar_color_mine_dark) {
                    lightStatusBar = false;
                }

                // OR or AND-NOT toggles only the light-status-bar bit and keeps the other flags,
                // such as the fullscreen layout set above.
                window.getDecorView().setSystemUiVisibility(lightStatusBar ? (sysUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (sysUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));

                if(DeviceUtils.isMiui()) {//小米额外设置
                    DeviceUtils.setMiuiStatusBarDarkMode(lightStatusBar, window);
                }
            } else {
                // When disabled, clearing FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS means the window does
                // not draw its own status bar background.
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    public void onContentChanged() {
        if (mIsFullscreen) {
            ViewGroup contentView = mActivity.findViewById(android.R.id.content);
            if(contentView != null) {
                // The last child of the content frame is the view most recently added there.
                mContentView = contentView.getChildAt(contentView.getChildCount() - 1);
                setContentViewInsetInternal(mIsSetContentViewInset);
            }
        }
    }

    public int getStatusBarHeight() {
        // The fallback is never 0, so the height is computed once and then reused.
        if(mStatusBarHeight != 0) {
            return mStatusBarHeight;
        } else {
            mStatusBarHeight = getStatusBarHeight(mActivity, true);
            return mStatusBarHeight;
        }
    }

    public static int getStatusBarHeight(Context context, boolean px) {
        int result = 0;
        // The dimension is looked up by name in a fixed package's resources; an id of 0 means it
        // was not found and the 25 dp fallback below applies.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "com.ss.android.livechat");
        if (resourceId > 0) {
            if(px) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                // dp value = pixel dimension / density, e.g. 72 px at density 3 gives 24.
                result = (int) (context.getResources().getDimension(resourceId) / context.getResources().getDisplayMetrics().density);
            }
        }
        if(px) {
            // The fallback is 25 dp converted to pixels, e.g. 50 px at density 2.
            result = result != 0 ? result : (int) UIUtils.dip2Px(context, 25);
        } else {
            result = result != 0 ? result : 25;
        }

        return result;
    }

    public void setContentViewInset(boolean needInset) {
        // Skips unchanged values; onContentChanged applies the stored flag directly, bypassing
        // this check.
        if(mIsSetContentViewInset == needInset) return;
        setContentViewInsetInternal(needInset);
        mIsSetContentViewInset = needInset;
    }

    private void setContentViewInsetInternal(boolean needInset) {
        if (Build.VERSION.SDK_INT >= 21 && mIsEnable && mContentView != null) {
            // Only the top padding is set; left, right and bottom padding are reset to 0.
            mContentView.setPadding(0, needInset ? getStatusBarHeight() : 0, 0, 0);
        }
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21 && mIsEnable) {
            mStatusBarColor = color;

            // The icon style is updated from the new color before the window color is applied.
            setUseLightStatusBarByColor();
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(color));
        }
    }

    public void animStatusBarColor(int color, int duration) {
        if (Build.VERSION.SDK_INT >= 21 && mIsEnable) {
            if(mStatusBarAnimator == null) {
                // ofArgb interpolates each ARGB channel on the window's statusBarColor property;
                // one animator is kept so a running change can be cancelled and restarted.
                mStatusBarAnimator = ObjectAnimator.ofArgb(mActivity.getWindow(),"statusBarColor", mActivity.getWindow().getStatusBarColor(), mActivity.getResources().getColor(color));
            } else {
                if(mStatusBarAnimator.isStarted()) {
                    mStatusBarAnimator.cancel();
                }
                // The animation restarts from the color currently shown, so a change mid-animation
                // continues from where it is.
                mStatusBarAnimator.setIntValues(mActivity.getWindow().getStatusBarColor(), mActivity.getResources().getColor(color));
            }
            mStatusBarAnimator.setDuration(duration);
            mStatusBarAnimator.start();
            // The stored color and icon style switch when the animation starts, not when it ends.
            mStatusBarColor = color;
            setUseLightStatusBarByColor();
        }
    }

    private void setUseLightStatusBarByColor() {
        // Acts only in auto-switch mode. Night mode always gets light icons; otherwise four dark
        // colors get light icons, white gets dark icons, and any other color leaves the current
        // flag as it is.
        if(mIsAutoSwitchStatusBarStyle) {
            if(mIsNightMode) {
                setUseLightStatusBarInternal(false);
            } else {
                if (mStatusBarColor == R.color.status_bar_color_black
                        || mStatusBarColor == R.color.status_bar_color_gallery
                        || mStatusBarColor == R.color.status_bar_color_red
                        || mStatusBarColor == R.color.status_bar_color_transparent) {
                    setUseLightStatusBarInternal(false);
                } else if (mStatusBarColor == R.color.status_bar_color_white) {
                    setUseLightStatusBarInternal(true);
                }
            }
        }
    }

    public void setUseLightStatusBarInternal(boolean useLightStatusBar) {
        setUseLightStatusBar(mActivity.getWindow(), useLightStatusBar);
    }

    public void onNightModeChanged(boolean isNightMode) {
        if (Build.VERSION.SDK_INT >= 21 && mIsEnable) {
            mIsNightMode = isNightMode;
            // Re-resolves the same stored color resource so the window shows its current value.
            mActivity.getWindow().setStatusBarColor(mActivity.getResources().getColor(mStatusBarColor));
            setUseLightStatusBarByColor();
        }
    }

    public static void setUseLightStatusBar(Window window, boolean useLightStatusBar) {
        // Static, yet still gated by the enable flag, so it has no effect until some helper's
        // initConfig has enabled the feature.
        if(Build.VERSION.SDK_INT >= 23 && mIsEnable) {
            int sysUiVisibility = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(useLightStatusBar ? (sysUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (sysUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            if(DeviceUtils.isMiui()) {
                DeviceUtils.setMiuiStatusBarDarkMode(useLightStatusBar, window);
            }
        }
    }

    public static class ImmersedStatusBarConfig {
        /**
         * Defaults: white color, not fullscreen, no inset, no auto style switching, and a service
         * lookup at construction.
         */
        private int mStatusBarColor = R.color.status_bar_color_white;
        private boolean mIsFullscreen = false;
        private boolean mIsSetContentViewInset = false;
        private boolean mIsUseLightStatusBar = false;
        private boolean mIsAutoSwitchStatusBarStyle = false;
        /**
         * When true, every helper built with this config queries the service again and overwrites
         * the shared enable flag.
         */
        private boolean mNeedInitConfig = true;

        public ImmersedStatusBarConfig setStatusBarColor(int statusBarColorRes) {
            mStatusBarColor = statusBarColorRes;
            return this;
        }

        public ImmersedStatusBarConfig setIsFullscreen(boolean isFullscreen) {
            mIsFullscreen = isFullscreen;
            return this;
        }

        public ImmersedStatusBarConfig setIsSetContentViewInset(boolean isSetContentViewInset) {
            mIsSetContentViewInset = isSetContentViewInset;
            return this;
        }

        public ImmersedStatusBarConfig setIsUseLightStatusBar(boolean isUseLightStatusBar) {
            mIsUseLightStatusBar = isUseLightStatusBar;
            return this;
        }

        public ImmersedStatusBarConfig setIsAutoSwitchStatusBarStyle(boolean isAutoSwitchStatusBarStyle) {
            mIsAutoSwitchStatusBarStyle = isAutoSwitchStatusBarStyle;
            return this;
        }

        public ImmersedStatusBarConfig setNeedInitConfig(boolean needInitConfig) {
            mNeedInitConfig = needInitConfig;
            return this;
        }
    }

    /**
     * Obtained through ServiceManager in initConfig; its answer becomes the shared enable flag.
     */
    public interface IStatusBarConfig {
        boolean isEnableImmersedStatusBar();
    }

}
