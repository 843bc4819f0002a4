/*
 * Static helpers for dp and sp conversion, view visibility, backgrounds and margins, fitting text
 * on one line with an ellipsis, screen orientation, and toasts. Each one does nothing when given a
 * null view or context. ellipseSingleLineStr writes into a result object the caller passes, such
 * as the shared sTempEllipsisResult, instead of returning a new one.
 */
package com.bytedance.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View, unit and toast helpers.
 */
public class UIUtils {
    // A margin argument of this value keeps the current margin
    private static final int KEEP_MARGIN = -3;

    /**
     * Shared result of ellipseSingleLineStr; main thread only, read it right after the call.
     */
    public static final EllipsisMeasureResult sTempEllipsisResult = new EllipsisMeasureResult();

    /**
     * The text to draw and its width in pixels.
     */
    public static class EllipsisMeasureResult {
        /**
         * The text, cut and ending in an ellipsis when it didn't fit.
         */
        public String ellipsisStr;
        /**
         * Pixel width of ellipsisStr, rounded up; 0 for empty input.
         */
        public int length;
    }

    public static float dip2Px(Context context, float dipValue) {
        // Pixels are dips times display density, e.g. 12dp at density 3 is 36px; the result isn't
        // rounded.
        return dipValue * context.getResources().getDisplayMetrics().density;
    }

    public static float sp2px(Context context, float spValue) {
        // Unlike dip2Px, this also applies the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
    }

    public static int floatToIntBig(float value) {
        // Rounds up, e.g. 10.2 becomes 11, so a width taken from it is never narrower than the
        // drawn text.
        return (int) Math.ceil(value);
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Sets the background but keeps the view's own padding, which a nine-patch would replace.
     */
    public static void setViewBackgroundWithPadding(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // The padding is read before setBackground, because a drawable with its own padding, such
        // as a nine-patch, replaces it.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // View.setBackground needs API 16.
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    public static void setViewBackgroundWithPadding(View view, int resId) {
        if (view != null) {
            // getDrawable throws Resources.NotFoundException for an unknown id.
            setViewBackgroundWithPadding(view, view.getResources().getDrawable(resId));
        }
    }

    /**
     * Sets the view's margins; an argument of -3 keeps that margin as it is.
     */
    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views whose parent doesn't use margin params are left alone.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
        // e.g. updateLayoutMargin(v, -3, 10, -3, -3) changes only the top margin; a real margin of
        // -3 can't be set this way.
        if (left != KEEP_MARGIN) {
            lp.leftMargin = left;
        }
        if (top != KEEP_MARGIN) {
            lp.topMargin = top;
        }
        if (right != KEEP_MARGIN) {
            lp.rightMargin = right;
        }
        if (bottom != KEEP_MARGIN) {
            lp.bottomMargin = bottom;
        }
        // Setting the params back makes the view request a new layout, so the change takes effect.
        view.setLayoutParams(lp);
    }

    /**
     * Fits text into one line of the given width, cutting it and adding an ellipsis when it is
     * too long. ellipsisLength is the width of the ellipsis in this paint.
     */
    public static void ellipseSingleLineStr(String text, int width, Paint paint, int ellipsisLength,
            EllipsisMeasureResult result) {
        if (result == null) {
            return;
        }
        // Empty text, no paint or no room gives an empty string of width 0.
        if (TextUtils.isEmpty(text) || paint == null || width <= 0) {
            result.ellipsisStr = "";
            result.length = 0;
            return;
        }
        int textWidth = floatToIntBig(paint.measureText(text));
        // Text that fits is kept whole and reported at its own width.
        if (textWidth <= width) {
            result.ellipsisStr = text;
            result.length = textWidth;
            return;
        }
        // The room left for text once the ellipsis is reserved; with 100px and a 12px ellipsis
        // this is 88px.
        int available = width - ellipsisLength;
        // breakText counts how many characters from the start fit in that room; with no room only
        // the ellipsis is shown.
        int count = available > 0 ? paint.breakText(text, true, available, null) : 0;
        String cut = text.substring(0, count);
        result.ellipsisStr = cut + '\u2026';
        // The width is the kept part's measure plus the given ellipsis width, not a new measure of
        // the whole string.
        result.length = floatToIntBig(paint.measureText(cut)) + ellipsisLength;
    }

    /**
     * Turns the activity to landscape (e.g. for a full-screen video) or back to portrait.
     */
    public static void requestOrienation(Activity activity, boolean landscape) {
        if (activity == null) {
            return;
        }
        // Locks the activity to landscape or portrait; it stays locked until this is called again.
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void displayToast(Context context, String text) {
        // Empty text shows no toast at all.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void displayToastWithIcon(Context context, int iconResId, int textResId) {
        if (context == null) {
            return;
        }
        // getString throws for an unknown text id.
        displayToastWithIcon(context, iconResId, context.getString(textResId));
    }

    /**
     * A short toast showing an icon above the text; iconResId 0 shows the text only.
     */
    public static void displayToastWithIcon(Context context, int iconResId, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // 12dp inner padding, converted to pixels and truncated.
        int padding = (int) dip2Px(context, 12);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Black at alpha 0xcc, about 80 percent opaque, behind opaque white text.
        layout.setBackgroundColor(0xcc000000);
        // With iconResId 0 no ImageView is added.
        if (iconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResId);
            layout.addView(icon);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        // A toast with a custom view needs setView before show, or show throws.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centered on the screen with no offset, instead of the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
