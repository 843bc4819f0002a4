/*
 * Floats "like" icons upward over a root view. Likes from others arrive as a count, which is
 * spread across the poll interval as delayed main-thread messages. Each message launches a small
 * pooled image along a random quadratic Bezier curve that fades out near the top. A self like
 * first moves a larger avatar view in a 200 ms straight line; when the avatar reports its end, a
 * second Bezier flight starts from where the line stopped. Finished views leave the root and go
 * back to a pool for their type. setRootView, setStartPos and setLikeIcons must be called before
 * likes can show, and full-screen mode clears the root and cancels queued likes from others.
 */
package com.ss.android.livechat.chat.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.image.AsyncImageView;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.like.AvatarAnimationView;
import com.ss.android.livechat.chat.like.LinearEvaluater;
import com.ss.android.livechat.chat.like.SecondBezierEvaluator;
import com.ss.android.livechat.chat.listener.KeyBoardListener;

import java.util.LinkedList;
import java.util.Random;

public class LikeAnimationManager implements KeyBoardListener, WeakHandler.IHandler {

    private static String TAG = LikeAnimationManager.class.getSimpleName();

    /**
     * Values stored as a view's tag to record which one-shot sub-animation has already started on
     * it; pooled views are reset to NONE so their next flight can trigger both again.
     */
    private static final int ANIMATION_FLAG_NONE = -1000;
    private static final int ANIMATION_FLAG_SCALE_ALPHA = 1000;
    private static final int ANIMATION_FLAG_SCALE_LARGE = 1001;


   /*for Others like*/
    private LinkedList<AsyncImageView> sOtherLikeViewPool = new LinkedList<>();
    /**
     * Each delayed message with this code launches exactly one like from others.
     */
    private static final int MSG_DO_OHTER_LIKE = 1;
    /**
     * Bound to the main looper, so doOtherLike always runs on the UI thread with this object as
     * the callback.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);

    /*For  Self like*/
    private LinkedList<AvatarAnimationView> sSelfLikeViewPool = new LinkedList<>();

    private Context mContext;
    private ViewGroup mRootView;
    private PointF mStartPoint;
    private boolean mIsShowkeyBoard;
    private Random mRandom;
    private Interpolator mLine;
    private boolean mIsViewer; //是否是观察者
    private boolean mIsFullScreen;
    private String[] mLikeIconUrls;

    public LikeAnimationManager(Context context) {
        mContext = context;
        mLine = new LinearInterpolator();
        mRandom = new Random();
    }

    /**
     * Entering full screen drops every child of the root, including icons still in flight; in both
     * modes any likes from others that are still queued are cancelled. The root view must already
     * be set.
     */
    public void setFullScreen(boolean enable) {
        mIsFullScreen = enable;
        if (mIsFullScreen) {
            mRootView.removeAllViews();
        }
        mHandler.removeMessages(MSG_DO_OHTER_LIKE);
    }

    public void setLikeIcons(String[] urls) {
        if (urls != null && urls.length > 0) {
            mLikeIconUrls = urls;
        } else {
            Logger.d(TAG, "like urls is null");
        }
    }

    /**
     * @param v rootview
     */
    public void setRootView(ViewGroup v) {
        if (v != null && ViewGroup.class.isInstance(v)) {
            mRootView = v;
        }
    }

    /**
     * @param pos 设置动画的起点区域
     */
    public void setStartPos(PointF pos, boolean isViewer) {
        if (pos != null) {
            mStartPoint = pos;
            mIsViewer = isViewer;
        }
    }

    /**
     * Spaces likeCount launches evenly over the poll interval, given in seconds. Example: interval
     * 5 and likeCount 4 give doInterval 1250, so messages fire at 0, 1250, 2500 and 3750 ms. With
     * more likes than milliseconds in the interval, the integer division gives 0 and all of them
     * fire at once.
     */
    public void performOtherLike(int likeCount) {
        int interval = (int) ChatInfoDataManager.getInstance().getPollInterval();
        if (likeCount > 0 && interval > 0 && !mIsFullScreen) {
            int doInterval = interval * 1000 / likeCount;
            for (int i = 0; i < likeCount; i++) {
                Message msg = Message.obtain();
                msg.what = MSG_DO_OHTER_LIKE;
                if (!mIsFullScreen) {
                    mHandler.sendMessageDelayed(msg, i * doInterval);
                }
            }

        }
    }

    /**
     * Launches one like from others. It takes a pooled view or makes a new 25 dp one, shows a
     * random icon from the list, adds the view to the root and starts its flight. When no animator
     * can be built, the view is removed again at once.
     */
    private void doOtherLike() {

        if (mContext == null || !ViewGroup.class.isInstance(mRootView) || mLikeIconUrls == null || mLikeIconUrls.length <= 0) {
            return;
        }

        int itemSize = mLikeIconUrls.length;
        int imgSize = (int) UIUtils.dip2Px(mContext, 25);

        AsyncImageView imgView = null;
        if (sOtherLikeViewPool.size() > 0) {
            imgView = sOtherLikeViewPool.removeFirst();
        } else {
            imgView = new AsyncImageView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
            imgView.setLayoutParams(params);
        }
        if (imgView == null || mStartPoint == null) {
            return;
        }

        imgView.setPlaceHolderImage(R.drawable.chatroom_icon_bless);
        int nRandom = mRandom.nextInt(itemSize);
        imgView.setUrl(mLikeIconUrls[nRandom]);
        ChatHelper.setColorFilter(imgView);
        imgView.setScaleType(ImageView.ScaleType.CENTER);
        imgView.setAlpha(1.0f);
        // The view has to be a child of the root before the animator starts setting its X and Y.
        mRootView.addView(imgView);

        Animator animator = getOtherAnimator(imgView);
        if (animator == null) {
            if (mRootView != null && mRootView.indexOfChild(imgView) != -1) {
                mRootView.removeView(imgView);
            }
        } else {
            // When the flight ends, the view is detached and returned to the pool for reuse.
            animator.addListener(new AnimEndListener(imgView));
            animator.start();
        }

    }

    private Animator getOtherAnimator(View target) {
        ValueAnimator evaluater = getOtherBezierValueAnimator(target);
        AnimatorSet animatorSet;
        if (evaluater == null) {
            animatorSet = null;
        } else {
            // Each flight lasts a random 2500 to 3499 ms, so simultaneous likes drift apart.
            int time = 2500 + mRandom.nextInt(1000);
            evaluater.setDuration(time);
            evaluater.setInterpolator(new LinearInterpolator());
            animatorSet = new AnimatorSet();
            animatorSet.play(evaluater);
        }
        return animatorSet;
    }

    /**
     * The horizontal range is centered on the start x and reaches the right edge: rangeW is twice
     * the gap to the edge, and the range begins at defStartX. Example: width 1080 and start x 900
     * give rangeW 360 and defStartX 720. The control point lies within one icon width of the start
     * x, at one third of the height. The end point is one icon above the top edge, at a random x
     * one icon inside either side of the range.
     */
    private ValueAnimator getOtherBezierValueAnimator(final View target) {
        ValueAnimator animation = null;
        if (mRootView == null || mStartPoint == null) {
            return animation;
        }

        int imgSize = (int) UIUtils.dip2Px(mContext, 25);
        int rangeW = (int) ((mRootView.getWidth() - mStartPoint.x) * 2);
        int defStartX = mRootView.getWidth() - rangeW;
        final int height = mRootView.getHeight();

        float startY;
        // In viewer mode the start is raised by half an icon, so the icon is centered vertically
        // on the start point.
        if (mIsViewer) {
            startY = mStartPoint.y - imgSize / 2;
        } else {
            startY = mStartPoint.y;
        }

        PointF startP = new PointF(mStartPoint.x - imgSize / 2, startY);
        PointF controlP = new PointF(mRandom.nextInt(imgSize * 2) + mStartPoint.x - imgSize * 1, height / 3);

        // Returns no animator when the range is at most two icons wide, since nextInt needs a
        // positive bound.
        if ((rangeW - imgSize * 2) <= 0) {
            return null;
        }
        PointF endP = new PointF(defStartX + imgSize + mRandom.nextInt(rangeW - imgSize * 2), -imgSize);

        SecondBezierEvaluator evaluator = new SecondBezierEvaluator(controlP);
        animation = ValueAnimator.ofObject(evaluator, startP, endP);
        final ValueAnimator finalAnimator = animation;
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF curPos = (PointF) animation.getAnimatedValue();
                target.setX(curPos.x);
                target.setY(curPos.y);
                try {
                    // The icon is animating upward. Above 55% of the height it fades to
                    // transparent over the remaining play time. While it is still below 80%, it
                    // grows from half to full size over 1 s. The tag check lets each effect start
                    // only once per flight.
                    if (curPos.y < height * 0.55 && (target.getTag() == null || (int) target.getTag() != ANIMATION_FLAG_SCALE_ALPHA)) {
                        target.setTag(ANIMATION_FLAG_SCALE_ALPHA);
                        long duration = finalAnimator.getDuration() - finalAnimator.getCurrentPlayTime();
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
                        alphaAnim.setDuration(duration);
                        alphaAnim.start();
                    } else if (curPos.y >= height * 0.8 && (target.getTag() == null || (int) target.getTag() != ANIMATION_FLAG_SCALE_LARGE)) {
                        target.setTag(ANIMATION_FLAG_SCALE_LARGE);
                        long duration = 1000;
                        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.5f, 1f);
                        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.5f, 1f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(duration);
                        animatorSet.play(scaleXAnim).with(scaleYAnim);
                        animatorSet.start();
                    }
                } catch (Exception e) {
                }

            }
        });
        animation.setTarget(target);
        return animation;
    }

    /**
     * Self like, phase one: a 60 dp avatar moves in a straight line for 200 ms from the start
     * point, centered on it. The end y falls between 60% and 70% of the height from the top; for
     * example, a height of 1000 gives 601 to 700. Because nextInt needs a positive bound, the root
     * must be at least 10 px tall. The root view and start point must already be set.
     */
    public void performSelfLike() {
        if (mLikeIconUrls != null && mLikeIconUrls.length > 0) {
            int rangeW = (int) ((mRootView.getWidth() - mStartPoint.x) * 2);
            int defStartX = mRootView.getWidth() - rangeW;
            final int height = mRootView.getHeight();
            int imgSize = (int) UIUtils.dip2Px(mContext, 60);
            float lineStartX = mStartPoint.x - imgSize / 2;
            float lineStartY = mStartPoint.y - imgSize / 2;
            // The end x keeps a 20% icon margin inside the range. If rangeW is not more than 1.2
            // icon sizes, no random offset is added.
            int lineRangeW = (int) (rangeW - imgSize * 1.2);
            // Example: rangeW 360 and imgSize 180 give lineRangeW 144, so the end x is defStartX +
            // 36 plus 0 to 143.
            float lineEndX = (float) (defStartX + imgSize * 0.2f + (lineRangeW > 0 ? mRandom.nextInt(lineRangeW) : 0));
            Logger.d(TAG, "lineStartX = " + lineEndX);
            float lineEndY = height - (height * 0.3f + mRandom.nextInt((int) (height * 0.1f)));
            AvatarAnimationView avatarImgV;
            if (sSelfLikeViewPool.size() > 0) {
                avatarImgV = sSelfLikeViewPool.removeFirst();
                // A reused avatar view is reset through setAvatar before it gets a new icon.
                avatarImgV.setAvatar();
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
                avatarImgV = new AvatarAnimationView(mContext);
                avatarImgV.setLayoutParams(params);
            }
            final AvatarAnimationView finalAvatarImgV = avatarImgV;
            int nIndex = mRandom.nextInt(mLikeIconUrls.length);
            avatarImgV.setLikeImage(mLikeIconUrls[nIndex]);
            avatarImgV.setX(lineStartX);
            avatarImgV.setY(mStartPoint.y);
            avatarImgV.setAlpha(1.0f);
            // This listener is handed to the avatar view as its end listener. When it is called,
            // it starts the Bezier phase from the line's end point, or removes the view if the
            // range is too narrow.
            AnimatorListenerAdapter endAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator target) {
                    Animator animator = getSelfAnimator(finalAvatarImgV, lineEndX, lineEndY);
                    if (animator == null) {
                        if (mRootView.indexOfChild(finalAvatarImgV) != -1) {
                            mRootView.removeView(finalAvatarImgV);
                        }
                    } else {
                        animator.start();
                    }
                }
            };
            avatarImgV.setEndAnimatorListener(endAnimatorListener);
            mRootView.addView(avatarImgV);
            final AvatarAnimationView finalAvatarImgV1 = avatarImgV;
            ValueAnimator animator = ValueAnimator.ofObject(new LinearEvaluater(), new PointF(lineStartX, lineStartY), new PointF(lineEndX, lineEndY));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    PointF curPos = (PointF) animation.getAnimatedValue();
                    finalAvatarImgV1.setX(curPos.x);
                    finalAvatarImgV1.setY(curPos.y);
                }
            });
            final AvatarAnimationView finalAvatarImgV2 = avatarImgV;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //开始扩大
                    finalAvatarImgV2.scaleImgView();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //开始帧动画
                    finalAvatarImgV2.doAnimation();
                }
            });

            // The straight-line phase is fixed at 200 ms with linear timing.
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

    }

    /**
     * Wraps the self-like Bezier in a 2000 ms linear animator. When it ends, AnimEndListener
     * detaches the avatar and returns it to the self pool.
     */
    private Animator getSelfAnimator(View target, float startX, float startY) {

        ValueAnimator animator = getSelfBezierValueAnimator(target, startX, startY);

        if (animator == null) {
            return null;
        }
        animator.addListener(new AnimEndListener(target));
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * The curve starts at controlP, which is the straight line's end point. Its control point is
     * startP, directly above that point at one third of the height. It ends half an icon above the
     * top edge, at a random x using the same range rule as likes from others but with a 50 dp icon
     * size.
     */
    private ValueAnimator getSelfBezierValueAnimator(final View target, float startX, float startY) {

        int rangeW = (int) ((mRootView.getWidth() - mStartPoint.x) * 2);
        int defStartX = mRootView.getWidth() - rangeW;
        int imgSize = (int) UIUtils.dip2Px(mContext, 50);
        final int height = mRootView.getHeight();

        PointF startP = new PointF(startX, height / 3.0f);
        PointF controlP = new PointF(startX, startY);
        // Same rule for the end x as for others' likes, but with a 50 dp margin. When the range is
        // too narrow, no animation is made.
        if ((rangeW - imgSize * 2) <= 0) {
            return null;
        }
        PointF endP = new PointF(defStartX + imgSize + mRandom.nextInt(rangeW - imgSize * 2), -imgSize / 2);

        SecondBezierEvaluator evaluator = new SecondBezierEvaluator(startP);
        ValueAnimator animation = ValueAnimator.ofObject(evaluator, controlP, endP);

        final ValueAnimator finalAnimator = animation;
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF curPos = (PointF) animation.getAnimatedValue();
                target.setX(curPos.x);
                target.setY(curPos.y);

                try {
                    // A single fade starts once the avatar rises above 45% of the height, and it
                    // lasts for the rest of the flight.
                    if (curPos.y < height * 0.45 && (target.getTag() == null || (int) target.getTag() != ANIMATION_FLAG_SCALE_ALPHA)) {
                        target.setTag(ANIMATION_FLAG_SCALE_ALPHA);
                        long duration = finalAnimator.getDuration() - finalAnimator.getCurrentPlayTime();
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
                        alphaAnim.setDuration(duration);
                        alphaAnim.start();
                    }
                } catch (Exception e) {
                }
            }
        });
        animation.setTarget(target);
        return animation;
    }

    /**
     * Only records the keyboard state.
     */
    @Override
    public void onKeyBoardStateChanged(boolean isShow) {
        mIsShowkeyBoard = isShow;
    }

    /**
     * Runs at the end of a flight. It detaches the view, resets its tag and returns it to the pool
     * that matches its type, so views are recycled rather than made anew.
     */
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;

        public AnimEndListener(View target) {
            this.target = target;
        }

        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (mRootView != null && mRootView.indexOfChild(target) != -1) {
                mRootView.removeView(target);
            }

            if (AsyncImageView.class.isInstance(target)) {
                sOtherLikeViewPool.add((AsyncImageView) target);
                target.setTag(ANIMATION_FLAG_NONE);
            } else if (AvatarAnimationView.class.isInstance(target)) {
                sSelfLikeViewPool.add((AvatarAnimationView) target);
                target.setTag(ANIMATION_FLAG_NONE);
            }

            // Also detaches the view from any other parent, so it can be added to a root again
            // later.
            if (target.getParent() != null) {
                ViewGroup v = (ViewGroup) target.getParent();
                v.removeView(target);
            }
        }
    }

    /**
     * Empties both pools. Views still in flight are added back to a pool when their animations
     * end.
     */
    public void clear() {
        if (sSelfLikeViewPool != null) {
            sSelfLikeViewPool.clear();
        }

        if (sOtherLikeViewPool != null) {
            sOtherLikeViewPool.clear();
        }
    }

    /**
     * Only MSG_DO_OHTER_LIKE is handled; any other message code is ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_DO_OHTER_LIKE:
                doOtherLike();
                break;
            default:

        }
    }
}
