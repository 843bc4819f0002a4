/*
 * Turns a bitmap into a square avatar of mSize pixels with rounded corners and a colored border. A
 * rounded-rectangle mask is drawn first, then the source is drawn with SRC_IN so it survives only
 * inside the mask, and then the same outline is stroked.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundStrokenAvatarMaker implements AvatarLoader.AvatarMaker {

	private int mCorner;
	private int mSize;
	private int mStrokenWidth;
	private int mStrokenColor;

	public RoundStrokenAvatarMaker(int corner, int size, int strokenWidth, int strokenColor) {
		mCorner = corner;
		mSize = size;
		mStrokenWidth = strokenWidth;
		mStrokenColor = strokenColor;
	}

	@Override
	public Bitmap makeAvatar(Bitmap origin) {
		Bitmap bitmap = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawARGB(0, 0, 0, 0);

		// The whole source is stretched into the square without keeping its aspect ratio, so a
		// 200x100 image fills the square, distorted.
		final Rect rect1 = new Rect(0, 0, origin.getWidth(), origin.getHeight());
		final Rect rect2 = new Rect(0, 0, mSize, mSize);
		final RectF rectF = new RectF(rect2);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		canvas.drawRoundRect(rectF, mCorner, mCorner, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(origin, rect1, rect2, paint);

		paint.setColor(mStrokenColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mStrokenWidth);
		// The stroke is centered on the bitmap edge, so half its width is clipped. For example, a
		// width of 4 shows 2 pixels.
		canvas.drawRoundRect(rectF, mCorner, mCorner, paint);

		return bitmap;
	}

}
