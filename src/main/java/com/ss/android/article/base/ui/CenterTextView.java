/*
 * Shifts drawing so the text and a single compound drawable sit centred together as a group.
 * Setting drawables also sets a gravity that pushes the content to that drawable's side, and
 * onDraw then moves the canvas back by half the free space.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 当xml里面分别设置了 text 和 drawable时，某个drawable为空时，文字不居中， 使得文字和drawable都居中
 */
public class CenterTextView extends TextView {

	public CenterTextView(Context context) {
		super(context);
	}

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		// Each non-null drawable overwrites the gravity, so when several are given the last one
		// checked wins: bottom over top, top over right, right over left.
		if (left != null) {
			setGravity(Gravity.CENTER_VERTICAL);
		}
		if (right != null) {
			setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		if (top != null) {
			setGravity(Gravity.CENTER_HORIZONTAL);
		}
		if (bottom != null) {
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int i = 0;
		Drawable drawable = null;
		// getCompoundDrawables returns left, top, right, bottom in that order, so i ends up as the
		// index of the first non-null drawable; any later drawables are ignored.
		for (Drawable d : this.getCompoundDrawables()) {
			if (d != null) {
				drawable = d;
				break;
			}
			i++;
		}
		if (drawable == null) {
			super.onDraw(canvas);
			return;
		}
		if (i % 2 == 0) { // left or right
			int freeWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			float textWidth = getPaint().measureText(getText().toString());
			// For example, free width 280, text 100, drawable padding 8 and drawable 32 give t =
			// (280 - 100 - 8 - 32) / 2 = 70, which moves left-aligned content 70 px right, or
			// right-aligned content 70 px left.
			int t = (int) ((freeWidth - textWidth - getCompoundDrawablePadding() - drawable.getIntrinsicWidth()) / 2.0f);
			t *= i == 0 ? 1 : -1;
			// Saving and restoring the canvas keeps the shift from leaking into anything drawn
			// after this view.
			int saveCount = canvas.save();
			canvas.translate(t, 0);
			super.onDraw(canvas);
			canvas.restoreToCount(saveCount);
		} else {
			int freeHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			Paint.FontMetrics fm = getPaint().getFontMetrics();
			float textHeight = fm.bottom - fm.top;
			int t = (int) ((freeHeight - textHeight - getCompoundDrawablePadding() - drawable.getIntrinsicHeight()) / 2.0f);
			// A top drawable (index 1) moves the content down; a bottom drawable moves it up.
			t *= i == 1 ? 1 : -1;
			int saveCount = canvas.save();
			canvas.translate(0, t);
			super.onDraw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
