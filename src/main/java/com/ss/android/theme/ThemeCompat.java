/*
 * Hands out clickable backgrounds, borderless backgrounds and drawables for views, routing the
 * facade calls through one ThemeImpl picked by SDK level when the class loads. On Lollipop and
 * above, the implementation first reads a theme style's android:background through ThemeUtils.
 * When that yields nothing, it falls back to the base behaviour, which is the only path below
 * Lollipop. The base path passes resource ids through ThemeR unchanged and loads drawables from
 * the context's resources. The set* helpers resolve a drawable this way, apply it with
 * UIUtils.setViewBackgroundWithPadding, and do nothing for a null view.
 */
package com.ss.android.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.R;

@SuppressWarnings("unused")
public class ThemeCompat {

    /**
     * Resource id 0, passed as the fallback for borderless lookups, so the base path yields 0 or a
     * null drawable for them.
     */
    public static final int NONE = 0;

    /**
     * Strategy behind the static facade; each method takes a default resource that an
     * implementation may replace with a style-defined one.
     */
    interface ThemeImpl {
        Drawable getClickableDrawable(Context ctx, int defaultBg, boolean darkModel);

        int getClickableResource(Context context, int defaultBg, boolean darkModel);

        int adjustTheme(int sourceThemeRes);

        int getClickableBorderless(Context context, int defaultBg, boolean darkModel);

        Drawable getClickableBorderlessDrawable(Context context, int defaultBg, boolean darkModel);

        Drawable getDrawable(Context ctx, int resource);
    }

    /**
     * Set once in the static block below and shared by the facade methods that delegate to it.
     */
    static ThemeImpl IMPL;

    static {
        // The SDK check runs once per process, so ctx.getDrawable in LollipopThemeImpl is only
        // reached on API 21 or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new BaseThemeImpl();
        } else {
            IMPL = new LollipopThemeImpl();
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getCommonClickableResource(Context context, boolean darkMode) {
        return IMPL.getClickableResource(context, R.drawable.clickable_background, darkMode);
    }

    public static Drawable getCommonClickableDrawable(Context context, boolean darkModel) {
        return IMPL.getClickableDrawable(context, R.drawable.clickable_background, darkModel);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int adjustTheme(int sourceThemeRes) {
        return IMPL.adjustTheme(sourceThemeRes);
    }


    /**
     * Below Lollipop this returns NONE, that is 0, since the base implementation hands its default
     * back unchanged.
     */
    public static int getClickableBorderless(Context context, boolean darkModel) {
        return IMPL.getClickableBorderless(context, NONE, darkModel);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static Drawable getClickableBorderlessDrawable(Context context, boolean darkModel) {
        return IMPL.getClickableBorderlessDrawable(context, NONE, darkModel);
    }

    public static Drawable getDrawable(Context ctx, int resource) {
        return IMPL.getDrawable(ctx, resource);
    }

    /**
     * 设置边界无限制的clickableDrawable背景
     * 5.0以上会显示新的Ripple效果
     *
     * @param view View
     */
    @SuppressWarnings("unused")
    public static void setBorderlessBackground(View view) {
        // Only acts on Lollipop and above; below that the view keeps its current background, where
        // the base path would give a null drawable for NONE anyway.
        if (view != null && ThemeUtils.sAboveLollipop) {
            UIUtils.setViewBackgroundWithPadding(view, getClickableBorderlessDrawable(view.getContext(), false));
        }
    }

    /**
     * 使用方法参考{@link ThemeUtils#getClickableOnlyRippleEffectBackground(Context)}}
     * @param view View
     */
    @SuppressWarnings("unused")
    public static void setRectRippleBackground(View view) {
        // Goes straight to ThemeUtils instead of IMPL, so the same version guard is repeated here.
        if (view != null && ThemeUtils.sAboveLollipop) {
            UIUtils.setViewBackgroundWithPadding(view, ThemeUtils.getClickableOnlyRippleEffectBackground(view.getContext()));
        }
    }

    /**
     * 设置常用的点击背景色
     *
     * @param view View
     */
    @SuppressWarnings("unused")
    public static void setCommonClickableBackground(View view, boolean darkMode) {
        if (view != null) {
            UIUtils.setViewBackgroundWithPadding(view, getCommonClickableDrawable(view.getContext(), darkMode));
        }
    }

    /**
     * 设置背景色，会自动适配主题模式
     *
     * @param view       View
     * @param resourceId Drawable Res Id
     */
    @SuppressWarnings("unused")
    public static void setBackgroundResource(View view, int resourceId) {
        if (view != null) {
            UIUtils.setViewBackgroundWithPadding(view, getDrawable(view.getContext(), resourceId));
        }
    }

    /**
     * Prefers the style-defined background from ThemeUtils and defers to BaseThemeImpl when the
     * style gives none.
     */
    static class LollipopThemeImpl extends BaseThemeImpl {
        @Override
        public Drawable getClickableDrawable(Context ctx, int defaultBg, boolean darkModel) {
            Drawable bg = ThemeUtils.getClickableDrawable(ctx);
            return null != bg ? bg : super.getClickableDrawable(ctx, defaultBg, darkModel);
        }

        @Override
        public int getClickableResource(Context context, int defaultBg, boolean darkModel) {
            int bg = ThemeUtils.getClickableResource(context);
            // getResourceId yields 0 when the style sets no background, so any value that is not
            // positive falls back to the default id.
            return bg > 0 ? bg : super.getClickableResource(context, defaultBg, darkModel);
        }

        @Override
        public int adjustTheme(int sourceThemeRes) {
            return ThemeUtils.adjustTheme(sourceThemeRes);
        }

        @Override
        public int getClickableBorderless(Context context, int defaultBg, boolean darkModel) {
            int bg = ThemeUtils.getClickableBorderless(context);
            return bg > 0 ? bg : super.getClickableBorderless(context, defaultBg, darkModel);
        }

        @Override
        public Drawable getClickableBorderlessDrawable(Context context, int defaultBg, boolean darkModel) {
            Drawable bg = ThemeUtils.getClickableBorderlessDrawable(context);
            return null != bg ? bg : super.getClickableBorderlessDrawable(context, defaultBg, darkModel);
        }

        /**
         * Context.getDrawable exists from API 21; the lint suppression rests on this class only
         * being chosen at that level.
         */
        @SuppressLint("NewApi")
        @Override
        public Drawable getDrawable(Context ctx, int resource) {
            return null != ctx && resource > 0 ? ctx.getDrawable(resource) : null;
        }
    }

    /**
     * Used directly below Lollipop and through super calls above it: ids pass through and
     * adjustTheme is the identity.
     */
    static class BaseThemeImpl implements ThemeImpl {

        @Override
        public Drawable getClickableDrawable(Context ctx, int defaultBg, boolean darkModel) {
            return null == ctx ? null : ThemeR.getDrawable(ctx, defaultBg, darkModel);
        }

        @Override
        public int getClickableResource(Context context, int defaultBg, boolean darkModel) {
            // ThemeR.getId returns defaultBg unchanged, so the common case yields
            // R.drawable.clickable_background itself.
            return ThemeR.getId(defaultBg, darkModel);
        }

        @Override
        public int adjustTheme(int sourceThemeRes) {
            return sourceThemeRes;
        }

        @Override
        public int getClickableBorderless(Context context, int defaultBg, boolean darkModel) {
            return defaultBg;
        }

        @Override
        public Drawable getClickableBorderlessDrawable(Context context, int defaultBg, boolean darkModel) {
            return getDrawable(context, defaultBg);
        }

        @Override
        public Drawable getDrawable(Context ctx, int resource) {
            // Returns null for a null context or a non-positive id, so NONE never reaches the
            // resource lookup.
            return null != ctx && resource > 0 ? ctx.getResources().getDrawable(resource) : null;
        }
    }
}
