/*
 * Adds a like button to the text chat bar. init wires the like container's clicks into onClick,
 * and onClick calls onLike. onLike tells the listener, plays a shrink-and-restore animation on the
 * icon and ignores further taps for 300 ms through mEnableLikeBtn. updateLikeNum prints counts of
 * 10000 or more in units of 万 with one decimal. showOrHideLikeView and bindLikeIcon trade the like
 * controls against the send button. getLikeAnchorPoint gives the icon's top-center point in screen
 * coordinates.
 */
package com.ss.android.livechat.chat.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.ChatHelper;

public class TextChatBarWithLike extends TextChatBar {

    private View mLikeContainer;
    private AsyncImageView mLikeIcon;
    private TextView mLikeNum;
    /**
     * onLike clears this flag and a runnable posted to the like container sets it back. Both
     * happen on the main thread, because View.postDelayed runs its runnable there.
     */
    private boolean mEnableLikeBtn = true;

    public TextChatBarWithLike(Context context) {
        super(context);
    }

    public TextChatBarWithLike(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayout() {
        return R.layout.text_chat_bar_with_like;
    }

    @Override
    public void init() {
        super.init();
        mLikeContainer = findViewById(R.id.like_container);
        mLikeNum = (TextView) findViewById(R.id.like_number);
        mLikeIcon = (AsyncImageView) findViewById(R.id.like_icon);
        mLikeContainer.setOnClickListener(this);

        UIUtils.setViewVisibility(mActionContainer, View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.like_container) {
            onLike();
        }
    }

    @Override
    public void bindLikeIcon(String url) {
        // A null or empty url leaves both the placeholder icon and the send button as they were.
        if (!TextUtils.isEmpty(url)) {
            mLikeIcon.setUrl(url);
            mSend.setVisibility(View.GONE);
        }
    }

    private void onLike() {

        // Taps inside the lockout window are dropped entirely, so the listener is not told about
        // them either.
        if (!mEnableLikeBtn) {
            return;
        }
        if (null != mListener) {
            // 通知聊天页面点赞
            mListener.onLike();
        }
        // more like 表情动画
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(mLikeIcon, SCALE_X, 1.0f, 0.6f,
                1.0f);
        // Both axes go 1.0 → 0.6 → 1.0 together over 200 ms at a linear rate, so the icon dips to
        // 60% size at about 100 ms.
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(mLikeIcon, SCALE_Y, 1.0f, 0.6f,
                1.0f);
        AnimatorSet scaleAnims = new AnimatorSet();
        scaleAnims.play(scaleAnimX).with(scaleAnimY);
        scaleAnims.setInterpolator(new LinearInterpolator());
        scaleAnims.setDuration(200);
        scaleAnims.start();

        // 短时间内禁止重复点赞
        mEnableLikeBtn = false;
        // The 300 ms lockout outlasts the 200 ms animation, so a new animation never starts while
        // the previous one is still running.
        mLikeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEnableLikeBtn = true;
            }
        }, 300L);

    }

    @Override
    public void initSkin() {
        super.initSkin();
        mLikeIcon.setPlaceHolderImage(R.drawable.chatroom_icon_bless);
        ChatHelper.setColorFilter(mLikeIcon);
        mLikeNum.setTextColor(getResources().getColor(R.color.ssxinzi4));
    }

    private ColorStateList getLikeColor() {
        // ColorStateList takes the first entry whose states match. The empty state set matches
        // everything, so it must stay last or the pressed color would never show.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{} // default
        };
        final int[] colors = new int[]{
                getResources().getColor(R.color.ssxinzi4),
                getResources().getColor(R.color.ssxinzi3)
        };
        return new ColorStateList(states, colors);
    }

    @Override
    public void updateLikeNum(long num) {
        final double KEEP10K = 10000;
        String likes;
        // 12345 formats as "1.2" and becomes "1.2万". 20000 gives "2.0", loses its last two
        // characters and becomes "2万". 99999 rounds up to "10.0" and becomes "10万". Values below
        // 10000, including negative ones, are printed as plain digits.
        if (num >= KEEP10K) {
            likes = String.format("%.1f", (double) num / KEEP10K);
            if ('0' == likes.charAt(likes.length() - 1)) {
                likes = likes.substring(0, likes.length() - 2) + "万";
            } else {
                likes += "万";
            }
        } else {
            likes = String.valueOf(num);
        }

        if (!TextUtils.isEmpty(likes)) {
            mLikeNum.setText(likes);
        }
    }

    @Override
    public void updateLikeColor(boolean animation) {
        // The color set here is the same one initSkin uses.
        mLikeNum.setTextColor(getResources().getColor(R.color.ssxinzi4));
    }

    @Override
    public void showOrHideLikeView(boolean show) {
        Logger.d(TAG, " showOrHideLikeView () " + show);
        // Showing the likes hides the send button and shows the action container; hiding them does
        // the reverse. requestLayout then re-measures the bar for the changed visibilities.
        UIUtils.setViewVisibility(mLikeContainer, show ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(mSend, show ? View.GONE : View.VISIBLE);
        UIUtils.setViewVisibility(mActionContainer, show ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    public PointF getLikeAnchorPoint() {
        Rect rect = new Rect();
        mLikeIcon.getGlobalVisibleRect(rect);

        final float top = rect.top;
        // The x value is the visible rect's left edge plus half the icon's full width, with
        // integer division. An icon 41 px wide whose visible rect starts at (300, 900) gives (320,
        // 900).
        final float left = rect.left + mLikeIcon.getWidth() / 2;
        return new PointF(left, top);
    }
}
