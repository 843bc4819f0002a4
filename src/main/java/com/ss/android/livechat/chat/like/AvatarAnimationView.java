/*
 * Draws a 25dp round avatar centred in a transparent layout and plays a short burst on it. First
 * the image springs from half to full size while ten dots ringed around it shrink to nothing. Then
 * the image dims slightly, switches to the like icon and brightens again. The DIFF and RADIUS
 * properties let ObjectAnimator drive the dot offset and dot radius, and each setter invalidates
 * so onDraw repaints on every frame. The dots are painted only while the spring phase runs.
 */
package com.ss.android.livechat.chat.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.ss.android.image.AsyncImageView;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.ChatHelper;
import com.ss.android.proxy.SpipeDataProxy;

import java.util.Random;

public class AvatarAnimationView extends RelativeLayout {

    /**
     * Property adapter so ObjectAnimator.ofInt can animate mDiff through getDiff and setDiff;
     * doAnimation drives it from 33dp toward 28dp.
     */
    public static final Property<AvatarAnimationView, Integer> DIFF = new Property<AvatarAnimationView, Integer>(Integer.class, "diff") {
        @Override
        public Integer get(AvatarAnimationView object) {
            return object.getDiff();
        }

        @Override
        public void set(AvatarAnimationView object, Integer value) {
            object.setDiff(value);
        }
    };
    /**
     * Goes through setLineLength and getLineLength, which hold the dot radius in mRadius;
     * doAnimation shrinks it from 4dp to 0.
     */
    public static final Property<AvatarAnimationView, Integer> RADIUS = new Property<AvatarAnimationView, Integer>(Integer.class, "radius") {
        @Override
        public Integer get(AvatarAnimationView object) {
            return object.getLineLength();
        }

        @Override
        public void set(AvatarAnimationView object, Integer value) {
            object.setLineLength(value);
        }
    };
    private final String TAG = AvatarAnimationView.class.getSimpleName();
    // 占位图
    private int[] defaultAvartar = {R.drawable.head_1, R.drawable.head_2, R.drawable.head_3, R.drawable.head_4, R.drawable.head_5, R.drawable.head_6};
    private AsyncImageView mImgView;
    /**
     * Pixel offset added to both the x and the y of the first dot, so before rotation that dot
     * sits below and to the right of the image edge.
     */
    private int mDiff;
    private Paint mPaint;
    /**
     * True only between the start and end of the spring group in doAnimation; onDraw paints
     * nothing while it is false.
     */
    private boolean mIsAnimating = false;
    /**
     * These are read while the view is being constructed, before any layout, so width and height
     * are still 0 here and both fields start at 0. onDraw refreshes them from the current size.
     */
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    /**
     * Dot radius in pixels, rewritten on each frame of the RADIUS animation.
     */
    private int mRadius = 8;

    public AvatarAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AvatarAnimationView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AvatarAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsAnimating) {
            // Scale is read live from the child, so the ring follows the image as the spring
            // animation grows it.
            float x = mImgView.getScaleX();
            float y = mImgView.getScaleY();
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            int trueY = centerY + mDiff;
            // The first dot is right of centre by the scaled image width plus mDiff, and below
            // centre by mDiff. For example, a 25dp image at scale 1 with mDiff 28dp puts it 53dp
            // right and 28dp down.
            int trueX = (int) (mImgView.getWidth() * x) + centerX + mDiff;
            canvas.save();
            // Ten rotations of 36 degrees about the view centre make a full turn, so the same dot
            // is painted at ten even spots round a ring. save and restore undo the accumulated
            // rotation.
            for (int i = 0; i < 10; i++) {
                canvas.drawCircle(trueX, trueY, mRadius, mPaint);
                canvas.rotate(36, getWidth() / 2, getHeight() / 2);
            }
            canvas.restore();
        }
    }

    private String mImage;
    private Animator.AnimatorListener mEndAnimatorListener;

    private void initView() {
        // A background, even a transparent one, clears the ViewGroup's will-not-draw state, which
        // is what lets onDraw run for this layout.
        setBackgroundColor(Color.TRANSPARENT);
        mImgView = new AsyncImageView(getContext());
        RelativeLayout.LayoutParams  layoutParams = new LayoutParams((int) UIUtils.dip2Px(getContext(), 25), (int) UIUtils.dip2Px(getContext(), 25));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImgView.setLayoutParams(layoutParams);
        ChatHelper.setColorFilter(mImgView);
        mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // nextInt(6) picks an index from 0 to 5, so the bound has to match the six entries of
        // defaultAvartar.
        mImgView.setPlaceHolderImage(defaultAvartar[new Random().nextInt(6)]);
        mImgView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // The proxy's avatar URL is loaded only when it is non-empty; otherwise the random
        // placeholder stays.
        if (!TextUtils.isEmpty(SpipeDataProxy.getInstance().getAvatarUrl())) {
            mImgView.setUrl(SpipeDataProxy.getInstance().getAvatarUrl());
        }
        addView(mImgView);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.ssxinmian7));
    }

    public void setLikeImage(String image) {
        mImage = image;
    }

    /**
     * Presets the 0.5 start scale used by doAnimation, so the image does not jump when the spring
     * scale begins.
     */
    public void scaleImgView() {
        mImgView.setScaleX(0.5f);
        mImgView.setScaleY(0.5f);
    }

    /**
     * Chains three steps with playSequentially. A 300ms group scales the image from 0.5 to 1, the
     * dot radius from 4dp to 0 and the dot offset from 33dp to 28dp. A 50ms fade to 0.6 alpha then
     * swaps in the like icon, and a 100ms fade back to 1 ends the chain.
     */
    public void doAnimation() {
        ObjectAnimator radius = ObjectAnimator.ofInt(this, RADIUS, (int) UIUtils.dip2Px(getContext(), 4), 0);
        radius.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator diff = ObjectAnimator.ofInt(this, DIFF, (int) UIUtils.dip2Px(getContext(), 33), (int) UIUtils.dip2Px(getContext(), 28));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mImgView, View.SCALE_X, 0.5f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mImgView, View.SCALE_Y, 0.5f, 1);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        diff.setInterpolator(new SpringInterpolator());
        scaleX.setInterpolator(new SpringInterpolator());
        scaleY.setInterpolator(new SpringInterpolator());
        // The set's duration overrides each child's, so all four run for 300ms while keeping their
        // own interpolators. The spring ones overshoot, briefly pushing the scale past 1 and the
        // offset below 28dp.
        scaleAnimatorSet.setDuration(300l);
        scaleAnimatorSet.play(scaleX).with(scaleY).with(radius).with(diff);
        scaleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // onDraw checks this flag, so the dots appear only during this group and are gone
                // once it ends.
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsAnimating = false;
            }
        });

        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(mImgView, View.ALPHA, 1.0f, 0.6f);
        alphaOut.setInterpolator(new AccelerateInterpolator());
        alphaOut.setDuration(50);
        alphaOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon placeholder goes in while the image is dimmed; the URL from
                // setLikeImage is loaded only when it is non-empty.
                mImgView.setPlaceHolderImage(R.drawable.chatroom_icon_bless);
                if (!TextUtils.isEmpty(mImage)) {
                    mImgView.setUrl(mImage);
                }
            }
        });

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(mImgView, View.ALPHA, 0.6f, 1.0f);
        alphaIn.setInterpolator(new AccelerateInterpolator());
        alphaIn.setDuration(100);
        // The listener is read now, while the chain is built, so setEndAnimatorListener has to be
        // called before doAnimation for its end callback to fire after the fade-in.
        alphaIn.addListener(mEndAnimatorListener);

        AnimatorSet resultAnimatorSet = new AnimatorSet();
        resultAnimatorSet.playSequentially(scaleAnimatorSet, alphaOut, alphaIn);
        resultAnimatorSet.start();
    }

    public AsyncImageView getAvatarView() {
        return mImgView;
    }

    /**
     * Unlike initView, the empty case here also acts: setUrl receives null and a fresh random
     * placeholder is picked, which may differ from the earlier one.
     */
    public void setAvatar() {
        if (!TextUtils.isEmpty(SpipeDataProxy.getInstance().getAvatarUrl())) {
            mImgView.setUrl(SpipeDataProxy.getInstance().getAvatarUrl());
        } else {
            mImgView.setUrl(null);
            mImgView.setPlaceHolderImage(defaultAvartar[new Random().nextInt(6)]);
        }
    }

    /**
     * Returns this for chaining; invalidate makes each animation frame repaint the ring.
     */
    public AvatarAnimationView setDiff(int diff) {
        mDiff = diff;
        invalidate();
        return this;
    }

    public int getDiff() {
        return mDiff;
    }

    /**
     * 眩晕光效的半径
     */
    public AvatarAnimationView setLineLength(int lineLength) {
        mRadius = lineLength;
        invalidate();
        return this;
    }

    public int getLineLength() {
        return mRadius;
    }

    public void setEndAnimatorListener(Animator.AnimatorListener endAnimatorListener) {
        mEndAnimatorListener = endAnimatorListener;
    }
}
