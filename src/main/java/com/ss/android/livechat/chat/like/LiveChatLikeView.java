/*
 * Hosts floating like icons that rise from the bottom of the layout and leave past its top edge.
 * performOtherLike spreads a number of plain 25dp icons over a span of seconds, and each icon
 * follows a randomised cubic Bézier curve. performSelfLike runs a staged path: an
 * AvatarAnimationView rises straight up, then plays its own burst. Only when that burst's end
 * listener fires does the avatar start a quadratic Bézier flight. Each flying view shrinks toward
 * 0.2 once it passes half the height and is removed when its flight ends. All durations are
 * multiplied by mFactor.
 */
package com.ss.android.livechat.chat.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.ChatHelper;

import java.util.Random;

public class LiveChatLikeView extends RelativeLayout {
    private static final String TAG = LiveChatLikeView.class.getSimpleName();
    /**
     * Stored as a view's tag once its shrink has begun. The update listeners start the shrink only
     * while the tag is null, so it runs once per view.
     */
    private static final int ANIMATION_FLAG = 1000;

    private String mImageUrl;
    /**
     * Multiplier on every duration in this class: 2.0 doubles and 0.5 halves both the rise and
     * each flight.
     */
    private float mFactor = 1.0f;
    private Random random = new Random();
    /**
     * One linear interpolator shared by all flights, so each curve parameter advances evenly with
     * time.
     */
    private Interpolator line = new LinearInterpolator();

    public LiveChatLikeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public LiveChatLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLikeImage(String image) {
        // Null or empty input is ignored, so the previous URL is kept.
        if (!TextUtils.isEmpty(image)) {
            mImageUrl = image;
        }
    }

    public void setFactor(float factor) {
        mFactor = factor;
    }

    /************************* 点赞 ***********************/

    public void performOtherLike(int num, boolean isGift, int duration) {
        // Zero or negative counts or durations do nothing, which also keeps the division below
        // away from zero.
        if (num <= 0 || duration <= 0) {
            return;
        }
        // duration is in seconds. Integer division gives each icon's slot in milliseconds: num 4
        // and duration 2 give 500, so icons start at 0, 500, 1000 and 1500ms, while num 3 and
        // duration 1 give 333.
        int singleDuration = duration * 1000 / num;
        for (int i = 0; i < num; i++) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doOtherLike();
                }
            }, singleDuration * i);
        }
    }

    /**
     * Each call adds a new view, so many icons can fly at once. The view is removed right away
     * when no animator is made, or by AnimEndListener once its flight ends.
     */
    private void doOtherLike() {
        AsyncImageView imageView = new AsyncImageView(getContext());
        LayoutParams layoutParams = new LayoutParams((int) UIUtils.dip2Px(getContext(), 25), (int) UIUtils.dip2Px(getContext(), 25));
        imageView.setLayoutParams(layoutParams);
        imageView.setPlaceHolderImage(R.drawable.chatroom_icon_bless);
        imageView.setUrl(mImageUrl);

        ChatHelper.setColorFilter(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        addView(imageView);
        Animator animator = getOtherAnimator(imageView);
        if (animator == null) {
            if (indexOfChild(imageView) != -1) {
                removeView(imageView);
            }
        } else {
            animator.addListener(new AnimEndListener(imageView));
            animator.start();
        }
    }


    public void performSelfLike() {
        // The avatar is 80dp square, and the start x is drawn from 0 up to the width minus 60dp.
        // nextInt needs a positive bound, so the layout must be wider than three quarters of
        // imageSize.
        int imageSize = (int) UIUtils.dip2Px(getContext(), 80);
        float lineStartX = random.nextInt(getWidth() - imageSize * 3 / 4);
        Logger.d(TAG, "lineStartX = " + lineStartX);
        // The rise stops near 80% of the height, raised by a third of the image and by up to a
        // tenth of the height. For example, height 1000px and imageSize 240px give 800 − (80 +
        // 0..99), a stop between 621 and 720.
        float lineEndY = (float) (getHeight() * 0.8 - (imageSize / 3 + random.nextInt(getHeight()) / 10));

        /**
         * Create avatar the animation view.
         */
        AvatarAnimationView avatarAnimImageView = new AvatarAnimationView(getContext());
        avatarAnimImageView.setLikeImage(mImageUrl);
        LayoutParams layoutParams = new LayoutParams(imageSize, imageSize);
        // These rules only give a resting slot; setX and setY in the animators position the view
        // absolutely, whatever the slot.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        avatarAnimImageView.setLayoutParams(layoutParams);

        // Runs when the avatar's fade-in ends, after both the rise and the burst, and starts the
        // final curved flight from the point where the rise stopped.
        Animator.AnimatorListener endAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Animator animator = getSelfAnimator(avatarAnimImageView, lineStartX, lineEndY);
                if (animator == null) {
                    if (indexOfChild(avatarAnimImageView) != -1) {
                        removeView(avatarAnimImageView);
                    }
                } else {
                    animator.start();
                }
            }
        };
        // Has to be in place before doAnimation runs, which happens only when the rise below ends.
        avatarAnimImageView.setEndAnimatorListener(endAnimatorListener);

        addView(avatarAnimImageView);
        // Start and end share lineStartX, so the rise goes straight up from the bottom edge to
        // lineEndY.
        ValueAnimator verticalValueAnimator = ValueAnimator.ofObject(new LinearEvaluater(), new PointF(lineStartX, getHeight()), new PointF(lineStartX, lineEndY));
        verticalValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                avatarAnimImageView.setX(p.x);
                avatarAnimImageView.setY(p.y);
            }
        });
        verticalValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Halves the inner image before the rise so it already matches the 0.5 start scale
                // of the burst.
                avatarAnimImageView.scaleImgView();
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                avatarAnimImageView.doAnimation();
                super.onAnimationEnd(animation);
            }
        });
        // The rise lasts 200ms times mFactor and slows toward its stop.
        verticalValueAnimator.setDuration((long) (200 * mFactor));
        verticalValueAnimator.setInterpolator(new DecelerateInterpolator());
        verticalValueAnimator.start();
    }

    /**
     * Removes its view from this layout when an animation ends; the indexOfChild check turns the
     * call into a no-op if the view is already gone.
     */
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;

        public AnimEndListener(View v) {
            target = v;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (indexOfChild(target) != -1) {
                removeView(target);
            }
        }
    }


    /**
     * Each icon gets a random 2000–2999ms duration times mFactor, so icons started together drift
     * apart. The curve is wrapped in an AnimatorSet, and doOtherLike attaches its removal listener
     * to that set.
     */
    private Animator getOtherAnimator(View target) {
        Animator animator = getOtherBezierValueAnimator(target);
        if (animator != null) {
            int rand = random.nextInt(1000);
            animator.setDuration((long) ((2000 + rand) * mFactor));
            animator.setInterpolator(line);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            return animatorSet;
        }
        return null;
    }

    /**
     * 获取自己点赞的animator。
     */
    private Animator getSelfAnimator(View target, float view_start_x, float line_end_y) {
        // Unlike the other-like path, the removal listener goes straight onto the curve animator,
        // and the duration is a fixed 2000ms times mFactor.
        Animator animator = getSelfBezierValueAnimator(target, view_start_x, line_end_y);
        if (animator != null) {
            animator.addListener(new AnimEndListener(target));
            animator.setDuration((long) (2000 * mFactor));
            animator.setInterpolator(line);
            return animator;
        }
        return null;
    }

    private ValueAnimator getSelfBezierValueAnimator(final View target, float start_x, float line_end_y) {
        // 点赞点的边界
        int left = getWidth() - target.getWidth() * 2 / 3 + target.getWidth() * 2 / 5;

        // The only control point shares the start x and sits at 60% of the height, so the flight
        // leaves almost vertically before bending toward its end.
        float controlY = 0.6f * getHeight();
        // a为控制点
        PointF a = new PointF(start_x, controlY);
        final SecondBezierEvaluator evaluator = new SecondBezierEvaluator(a);

        // The end y is minus the view height, so the view finishes fully above the top edge. End x
        // is random plus a third of the width: with width 1080 and view 240 it falls between 80
        // and 919.
        final ValueAnimator animator = ValueAnimator.ofObject(evaluator,
                new PointF(start_x, line_end_y),
                new PointF(random.nextInt(getWidth() - target.getWidth()) + target.getWidth() / 3, -target.getHeight()));

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                target.setX(pointF.x);
                target.setY(pointF.y);
                try {
                    // Once the view passes above the middle, the remaining play time is measured
                    // so the 1 to 0.2 shrink ends with the flight. A 2000ms flight crossing at
                    // 1200ms shrinks over the last 800ms.
                    if (pointF.y < 0.5 * getHeight()) {
                        if (target.getTag() == null) {
                            target.setTag(ANIMATION_FLAG);
                            long duration = animator.getDuration() - animator.getCurrentPlayTime();
                            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, 1, 0.2f);
                            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1, 0.2f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(duration);
                            animatorSet.setInterpolator(new AccelerateInterpolator());
                            animatorSet.play(scaleXAnim).with(scaleYAnim);
                            animatorSet.start();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        animator.setTarget(target);
        return animator;
    }

    private ValueAnimator getOtherBezierValueAnimator(final View target) {
        // 起点 终点
        PointF a = new PointF(random.nextInt(getWidth()), 0.5f * getHeight());
        PointF b = new PointF(random.nextInt(getWidth()), 0.75f * getHeight());
        TripleBezierEvaluator evaluator = new TripleBezierEvaluator(a, b);

        // Starts horizontally centred, with its top at half a view height above the bottom edge,
        // and ends at a random x with y set to minus the view height, fully above the top.
        final ValueAnimator animator = ValueAnimator.ofObject(evaluator,
                new PointF(getWidth() / 2 - target.getWidth() / 2, getHeight() - target.getHeight() / 2),
                new PointF(random.nextInt(getWidth() - target.getWidth() / 2) + target.getWidth() / 3, -1 * target.getHeight()));

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                target.setX(pointF.x);
                target.setY(pointF.y);
                try {
                    if (pointF.y < 0.5 * getHeight()) {
                        if (target.getTag() == null) {
                            target.setTag(ANIMATION_FLAG);
                            long duration = animator.getDuration() - animator.getCurrentPlayTime();
                            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, 1, 0.2f);
                            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1, 0.2f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(duration);
                            // Linear here, whereas the self flight shrinks with an accelerating
                            // curve.
                            animatorSet.setInterpolator(new LinearInterpolator());
                            animatorSet.play(scaleXAnim).with(scaleYAnim);
                            animatorSet.start();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        animator.setTarget(target);
        return animator;
    }
}
