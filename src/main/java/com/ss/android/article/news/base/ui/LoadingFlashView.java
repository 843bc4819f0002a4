/*
 * Draws a logo drawable as a dimmed loading placeholder with a bright diagonal shine sweeping
 * across it in a loop. On each frame, dispatchDraw renders the children into an offscreen bitmap
 * and paints it at reduced alpha. While animating, it renders them again into a second bitmap
 * masked by a gradient strip, so only the part under the white band shows on top. A repeating
 * ValueAnimator slides the strip and invalidates the view. startAnim and stopAnim are driven by
 * inflation, visibility and window attach or detach; stopping recycles all three bitmaps, which
 * are then recreated lazily on the next draw.
 */
package com.ss.android.article.news.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.R;

public class LoadingFlashView extends FrameLayout {
    private static final int DURATION= 1200;

    private ImageView mImageView;
    private Resources mRes;
    /**
     * With stops at 0.4, 0.6 and 0.8 along the gradient line, the band fades in from transparent,
     * peaks white at 0.6 and fades out by 0.8.
     */
    private int[] colors = {Color.TRANSPARENT, Color.WHITE, Color.TRANSPARENT};
    private  float[] positions = {0.4f, 0.6f, 0.8f};

    private Bitmap mMaskBitmap;
    private int mDrawableWidth;
    private int mDrawableHeight;
    /**
     * DST_IN keeps the already-drawn logo pixels only where the mask is opaque, scaled by the
     * mask's alpha.
     */
    private static final PorterDuffXfermode DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Updated by the animator on every frame; yOffSet stays 0, so the sweep is purely horizontal.
     */
    private float xOffSet = 0;
    private float yOffSet = 0;
    private int maskWidth = -1;
    private int maskHeight = -1;

    /**
     * Guards startAnim and stopAnim against repeats and decides whether the shine pass is drawn.
     */
    boolean mIsAnimating;
    /**
     * Remembers whether the shine was running at detach, so reattaching can resume it.
     */
    private boolean mResumeOnAttach;
    private ValueAnimator mAnimator;
    private float mDrawX;
    private float mDrawY;
    private Paint mMaskPaint;
    private Paint mAlphaPaint;
    private Bitmap mRenderMaskBitmap;
    private Bitmap mRenderUnmaskBitmap;

    public LoadingFlashView(Context context) {
        super(context);
        init();
    }

    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mRes = getResources();
        mAlphaPaint = new Paint();
        // 130 of 255, about 51% opacity, for the base logo under the shine.
        mAlphaPaint.setAlpha(130);
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setDither(true);
        mMaskPaint.setFilterBitmap(true);
        mMaskPaint.setXfermode(DST_IN);;
        addImageView();
    }

    private void addImageView() {
        // The drawable's intrinsic size sets the child's layout size and the size of every
        // offscreen bitmap.
        Drawable dr = mRes.getDrawable(R.drawable.public_slogan);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(dr);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDrawableWidth = dr.getIntrinsicWidth();
        mDrawableHeight = dr.getIntrinsicHeight();
        LayoutParams lp = new LayoutParams(mDrawableWidth, mDrawableHeight);
        addView(imageView, lp);
        mImageView = imageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts the shine as soon as inflation completes, even before the view is attached.
        startAnim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if the shine was running at detach and the view is still visible.
        if (mResumeOnAttach && getVisibility() == VISIBLE) {
            startAnim();
        }
        mResumeOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must read the flag before stopAnim clears it, or the resume state would always be false.
        mResumeOnAttach = mIsAnimating;
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float navHeight = UIUtils.dip2Px(getContext(), 28);
        final float screenHeight = dm.heightPixels - navHeight;
        // Integer division centres the logo in the view; for example, a width of 300 and a
        // drawable width of 100 give 100.
        mDrawX = (getWidth() - mDrawableWidth)/2;
        mDrawY = (getHeight() - mDrawableHeight)/2;
        float halfTop = (screenHeight - mDrawableHeight) / 2.0f + navHeight;
        // Example: screen height 1920, a 28dp band of 84px and a drawable height of 200 give
        // screenHeight 1836 and halfTop 902. A view at y=500 with height 1000 passes the check, so
        // mDrawY becomes 402. If the screen-centred logo would not fit inside the view, the
        // view-centred value is kept.
        if (location[1] > halfTop || mDrawableHeight + halfTop > location[1] + getHeight()) {
            return;
        }
        mDrawY = halfTop - location[1];

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        // The translation lets the bitmaps be drawn at 0,0 yet land at the logo's position.
        canvas.translate(mDrawX, mDrawY);
        dispatchDrawUsingBitmap(canvas);
        canvas.restoreToCount(count);
    }

    private void dispatchDrawUsingBitmap(Canvas canvas) {
        // Both bitmaps are drawable-sized, so any child content outside that area is cut off.
        Bitmap unmaskDraw = getRenderUnmaskBitmap();
        Bitmap maskDraw = getRenderMaskBitmap();
        if (unmaskDraw != null) {
            Canvas unmaskCanvas = new Canvas(unmaskDraw);
            drawUnmaskBitmap(unmaskCanvas);
            canvas.drawBitmap(unmaskDraw, 0, 0, mAlphaPaint);
        }
        // The shine pass runs only while animating; a stopped view shows just the dimmed logo.
        if (maskDraw != null && mIsAnimating) {
            Canvas maskCanvas = new Canvas(maskDraw);
            drawMaskBitmap(maskCanvas);
            canvas.drawBitmap(maskDraw, 0, 0, null);
        }
    }

    private void drawMaskBitmap(Canvas mbCanvas) {
        Bitmap mask = getMaskBitmap();
        if (mask != null) {
            // The render bitmaps are reused across frames, so each one is cleared before
            // redrawing.
            mbCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            super.dispatchDraw(mbCanvas);
            // Drawn after the children with DST_IN, so only logo pixels under the gradient band
            // survive.
            mbCanvas.drawBitmap(mask, xOffSet, yOffSet, mMaskPaint);
        }
    }

    private void drawUnmaskBitmap(Canvas ubCanvas) {
        ubCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.dispatchDraw(ubCanvas);
    }

    private Bitmap getRenderMaskBitmap() {
        if (mRenderMaskBitmap == null) {
            mRenderMaskBitmap = createBitmap(mDrawableWidth, mDrawableHeight);
        }
        return mRenderMaskBitmap;
    }

    private Bitmap getRenderUnmaskBitmap() {
        if (mRenderUnmaskBitmap == null) {
            mRenderUnmaskBitmap = createBitmap(mDrawableWidth, mDrawableHeight);
        }
        return mRenderUnmaskBitmap;
    }

    private Bitmap getMaskBitmap() {

        // Also rebuilt after recycleBitmaps has nulled the field.
        if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
            setMaskSize();
            try {
                Shader shader = createShader();
                mMaskBitmap = createBitmap(maskWidth, maskHeight);
                if (mMaskBitmap != null) {
                    Canvas canvas = new Canvas(mMaskBitmap);
                    Paint paint = new Paint();
                    paint.setShader(shader);
                    canvas.drawRect(0, 0, maskWidth, maskHeight, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mMaskBitmap;
    }

    private void setMaskSize() {
        // The mask is 2.5 times the drawable width so the band can enter from beyond the left
        // edge; a 100px drawable gives a 250px mask.
        maskWidth = (int) (mDrawableWidth * 2.5f);
        maskHeight = mDrawableHeight;
    }

    private Shader createShader() {
        // For a 250px-wide mask, the gradient runs from (87.5, bottom) to (162.5, top), which
        // tilts the band diagonally.
        float startPointX = maskWidth * 0.35f;
        float startPointY = maskHeight * 1.0f;
        float endPointX = maskWidth * 0.65F;
        float endPointY = maskHeight * 0.0f;

        return new LinearGradient(startPointX, startPointY, endPointX, endPointY, colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * Returns null if allocation fails twice, and a zero width or height also ends as null; every
     * caller checks for null.
     */
    private Bitmap createBitmap(int width,int hight) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
        } catch (Throwable oom) { // out of memory
            System.gc();
            try {
                b = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    private Animator getShiningAnimator() {
        if (mAnimator != null) {
            return mAnimator;
        }
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.5f);
        mAnimator.setDuration(DURATION);
        mAnimator.setFloatValues();
        // Repeats forever, restarting every 1200 ms.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float animValue = (Float) animation.getAnimatedValue();
                        handOffSetValue(animValue);
                        invalidate();
                    }
        });
        return mAnimator;
    }


    private void handOffSetValue(float animV) {
        // The value runs from 0 to 1.5, so for a 100px drawable the mask slides from x=-150 to 0,
        // carrying the band across the logo.
        xOffSet = mDrawableWidth * (animV - 1.5f);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE stops the shine, and VISIBLE starts it.
        if (getVisibility() != VISIBLE) {
            stopAnim();
        } else {
            startAnim();
        }
    }

    public void stopAnim() {
        if (mIsAnimating) {
            mIsAnimating = false;
            getShiningAnimator().cancel();
            recycleBitmaps();
        }
        // Invalidates even when already stopped, so the next draw drops the shine pass.
        invalidate();
    }

    public void startAnim() {
        if (!mIsAnimating) {
            mIsAnimating = true;
            // Any previous animator is cancelled and discarded, so a fresh one with a single
            // listener is built.
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            getShiningAnimator();
            mAnimator.start();
        }
    }

    /**
     * The fields are nulled after recycling, so the getters create new bitmaps on the next draw.
     */
    private void recycleBitmaps() {
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        if (mRenderMaskBitmap != null) {
            mRenderMaskBitmap.recycle();
            mRenderMaskBitmap = null;
        }

        if (mRenderUnmaskBitmap != null) {
            mRenderUnmaskBitmap.recycle();
            mRenderUnmaskBitmap = null;
        }
    }

}
