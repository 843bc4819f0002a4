/*
 * Reads the android:background attribute from a few fixed styles to supply clickable, borderless
 * and ripple-only backgrounds, and holds the Lollipop flag that ThemeCompat checks. The static
 * block fills sThemeMap only on Lollipop and above, and adjustTheme consults it only while night
 * mode is toggled. Activities opt into setTheme by implementing ITheme and reporting their
 * original theme. The resource-id getters and drawable getters share the same style lookup and
 * differ only in which TypedArray accessor they call.
 */
package com.ss.android.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;

import com.ss.android.common.R;

/**
 *  功能：
 *
 *      1. Activity系统自动适配，兼容闪烁问题
 *      2. 系统自动降级
 *      3. 支持RippleEffect，并分文本和非文本控件的建议
 *
 *  定律：
 *
 *      1. 新的控件请选定一批建议的style，即在Theme.xml/Style.xml中新建Style
 *      2. 使用ThemeUtils获取Style对应的属性
 *      3. Activity自动兼容只只解决带自定义Activity的闪烁，系统自动降级熟悉默认后续新的Activity也会兼容
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ThemeUtils {
    static final boolean sAboveLollipop;
    // Style-to-style lookup for adjustTheme; null below Lollipop, where adjustTheme returns its
    // input.
    private static SparseArray<Integer> sThemeMap;

    static {
        sAboveLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (sAboveLollipop) {
            sThemeMap = new SparseArray<>();
            // Each listed style maps to itself, so a lookup that hits still returns the same id.
            sThemeMap.put(R.style.Theme_Light_NoActionBar, R.style.Theme_Light_NoActionBar);
            sThemeMap.put(R.style.Theme_Transparent, R.style.Theme_Transparent);
            sThemeMap.put(R.style.Theme_Video, R.style.Theme_Video);
        } else {
            sThemeMap = null;
        }
    }

    /**
     * Android系统是否支持动态设置Theme，如果支持会接管所有的Adapter工作，
     *
     * @return 是否支持动态修改Theme背景色
     */
    public static boolean needAdjustTheme() {
        return sAboveLollipop;
    }

    static int adjustTheme(int theme) {
        // The null check covers pre-Lollipop devices; with isNightModeToggled returning false, the
        // map is not read and the input comes straight back.
        if (null != sThemeMap && ThemeConfig.isNightModeToggled()) {
            Integer darkTheme = sThemeMap.get(theme);
            if (null != darkTheme) {
                theme = darkTheme;
            }
        }

        return theme;
    }

    /**
     * 设置Activity Theme主题色
     *
     * @param activity Activity
     */
    public static void setTheme(Activity activity) {
        if (null != activity && activity instanceof ITheme) {
            ITheme che = (ITheme) activity;
            final int origin = che.getOriginTheme();
            // A negative origin such as -1 signals that the activity wants no dynamic theme, so
            // setTheme is skipped; 0 still passes this check.
            if (origin >= 0) {
                che.setTheme(origin);
            }
        }
    }

    // Returns the resource id set for android:background in the given style, or 0 when the context
    // is null, the style id is not positive or the attribute is unset.
    private static int getBackgroundResource(Context context, int style) {
        int bg = 0;
        if (null != context && style > 0) {
            TypedArray array = context.obtainStyledAttributes(style, new int[]{
                    android.R.attr.background
            });
            if (null != array) {
                bg = array.getResourceId(0, 0);
                // The TypedArray must be recycled after reading, so the id is copied out first
                // because the array may not be used afterwards.
                array.recycle();
            }
        }

        return bg;
    }

    private static Drawable getBackgroundDrawable(Context context, int style) {
        Drawable bg = null;
        if (null != context && style > 0) {
            TypedArray array = context.obtainStyledAttributes(style, new int[]{
                    android.R.attr.background
            });
            if (null != array) {
                // getDrawable(0) gives null when the attribute is unset, which ThemeCompat's
                // Lollipop path treats as the cue to fall back.
                bg = array.getDrawable(0);
                array.recycle();
            }
        }

        return bg;
    }

    /**
     * 获取纯文本控件，选中时改变文本色的Drawable
     *
     * @param context 上下文
     * @return 改变文本色的Drawable
     */
    public static Drawable getClickableDrawable(Context context) {
        return getBackgroundDrawable(context, R.style.Clickable);
    }

    /**
     * 获取ClickableDrawable对应的Resource ID
     *
     * @param context 上下文
     * @return @Drawable/xxx
     */
    public static int getClickableResource(Context context) {
        return getBackgroundResource(context, R.style.Clickable);
    }

    /**
     * 选中效果时没有边界，超出部分不进行裁剪
     *
     * @param context 上下文
     * @return 没有边界限制的Drawable
     */
    public static int getClickableBorderless(Context context) {
        return getBackgroundResource(context, R.style.ClickableBorderless);
    }

    /**
     * 选中效果时没有边界，超出部分不进行裁剪
     * {@link ThemeUtils#getClickableBorderless(Context)}
     *
     * @param context 上下文
     * @return 没有边界限制的Drawable
     */
    public static Drawable getClickableBorderlessDrawable(Context context) {
        return getBackgroundDrawable(context, R.style.ClickableBorderless);
    }

    /**
     * 只有溢点的背景色
     *
     * @param context 上下文
     * @return 溢点的Drawable
     */
    public static Drawable getClickableOnlyRippleEffectBackground(Context context) {
        return getBackgroundDrawable(context, R.style.Clickable_OnlyRippleEffect);
    }


    // Implemented by activities that want ThemeUtils.setTheme to reapply their original theme.
    public interface ITheme {
        /**
         * 获取原始的Theme，Activity生命周期中不会改变
         *
         * @return Theme Resource ID; 如果不需要进行系统动态Theme操作，返回-1即可;
         */
        int getOriginTheme();

        /**
         * 设置Theme
         *
         * @param theme Theme resource id
         */
        void setTheme(int theme);
    }
}
