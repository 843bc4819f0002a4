/*
 * Abstract chat-room header whose subclasses supply the layout and the rendering of background,
 * live status and the retract title bar. Construction inflates the subclass layout into this view,
 * binds and wires the shared retract-bar views, applies colours, then enables audio auto-play.
 * Each update with new ChatInfo caches the background sub-model matching the background type and
 * runs the render hooks in a fixed order. It then fires the live or review start hook by status,
 * and only after that records the status change. Clicks on the retract bar go to the title
 * listener or are posted on the message bus.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostaction.IVideoFullscreen;
import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.image.AsyncImageView;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.event.OpenTitleHeadEvent;
import com.ss.android.livechat.chat.listener.TitleActionListener;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.utils.AudioPlayManager;
import com.ss.android.livechat.chat.videolive.ILiveStatusListener;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.messagebus.MessageBus;

public abstract class ChatHeader extends FrameLayout implements View.OnClickListener {
    protected static final String TAG = ChatHeader.class.getSimpleName();
    protected AsyncImageView mBackGround;

    protected ImageView mRetractBackBtn;
    protected TextView mRetractTitleView;
    protected ImageView mRetractReviewLive;
    protected ImageView mRetractShare;
    protected TextView mRetractFollow;
    protected View mRetractBarView;
    protected DrawableButton mRetractStatView;
    protected View mRetractStatContainer;

    protected LayoutInflater mInflater;
    protected ILiveStatusListener mLiveStatusListener;
    protected ImageView mFullScreenBtn;
    protected DrawableButton mLiveStatusView;
    protected View mLiveStatusBarView;
    protected DrawableButton mLiveParticipatedView;
    protected View mLiveStatusContainer;
    protected ImageView mLiveStatusIcon;
    protected TextView mLiveStatusDesc;
    protected View mLiveParticipateContainer;
    protected ImageView mLiveParticipateIcon;
    protected TextView mLiveParticipateDesc;
    /**
     * mCurrentStatus is the status last recorded by tryUpdateLivingStatus, and mLastStatus is the
     * one before its latest change. Both start at 0, so a first update with status 0 counts as no
     * change.
     */
    protected int mLastStatus = 0;
    protected int mCurrentStatus = 0;

    protected TitleActionListener mOnClickTitleBarListener;
    protected ChatInfo mChatInfo;
    /**
     * Data model, unlike the mBackGround image view. update refreshes only the sub-model of the
     * current background type, so the others keep values from earlier updates.
     */
    protected ChatInfo.Background mBackground;
    protected ChatInfo.Video mVideo;
    protected ChatInfo.Star mStar;
    protected ChatInfo.Match mMatch;
    protected ChatInfo.Simple mSimple;

    public ChatHeader(Context context) {
        super(context);
        init();
    }

    public ChatHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from the super constructor, so subclass initView and initSkin overrides execute before
     * subclass field initializers. initView must precede initSkin because skinning styles the
     * views it binds.
     */
    protected void init() {
        inflate(getContext(), getLayout(), this);
        initView();
        initSkin();

        AudioPlayManager.getInstance(getContext()).setAllowAutoPlay(true);
    }

    public abstract int getLayout();

    /**
     * A layout lacking the back, follow, share or root id fails here, since each found view is
     * dereferenced to attach this as click listener.
     */
    public void initView() {
        mBackGround = (AsyncImageView) findViewById(R.id.title_background);
        mRetractBarView = findViewById(R.id.retract_title_root);
        mRetractBackBtn = (ImageView) findViewById(R.id.title_bar_retract_back);
        mRetractTitleView = (TextView) findViewById(R.id.retract_title_back_live_desc);
        mRetractFollow = (TextView) findViewById(R.id.retract_title_follow);
        mRetractShare = (ImageView) findViewById(R.id.retract_title_button_share);


        mInflater = LayoutInflater.from(getContext());

        mRetractBackBtn.setOnClickListener(this);
        mRetractFollow.setOnClickListener(this);
        mRetractShare.setOnClickListener(this);
        mRetractBarView.setOnClickListener(this);

    }

    public void initSkin() {
        mBackGround.setPlaceHolderImage(R.color.ssxinmian9);
    }

    /**
     * Uses INVISIBLE rather than GONE so the bar keeps its layout space while hidden.
     */
    public void setRetractViewVisible(boolean visible) {
        UIUtils.setViewVisibility(mRetractBarView, visible ? VISIBLE : INVISIBLE);
    }

    public View getRetractView() {
        return mRetractBarView;
    }

    public void setTitleActionListener(TitleActionListener listener) {
        this.mOnClickTitleBarListener = listener;
    }

    public void setLiveStatusListener(ILiveStatusListener listener) {
        mLiveStatusListener = listener;
    }

    /**
     * Null info is ignored and the cached ChatInfo is kept.
     */
    public final void update(ChatInfo info) {
        if (info != null) {
            this.mChatInfo = info;
            update();
        }
    }

    public void update() {
        if (mChatInfo != null) {
            mBackground = mChatInfo.getBackground();
            final int type = mChatInfo.getBackgroundType();
            // background type: 1 star, 2 match, 3 video, 4 simple
            switch (type) {
                case 1:
                    mStar = mBackground.getStar();
                    break;
                case 2:
                    mMatch = mBackground.getMatch();
                    break;
                case 3:
                    mVideo = mBackground.getVideo();
                    break;
                case 4:
                    mSimple = mBackground.getSimple();
                    break;
            }

            // The render hooks run before tryUpdateLivingStatus so that canRefreshLivingStatus
            // still compares the new status with the previous record. Recording the status first
            // would stop the status view from ever redrawing.
            updateBackground();
            updateLiveStatus();
            updateParticipatedCount();
            updateRetractView();

            if (mChatInfo.getStatus() == 2) {
                startLiveIfCan(true);
            } else if (mChatInfo.getStatus() == 3) {
                startReviewIfCan();
            }

            tryUpdateLivingStatus();
        }
    }

    /**
     * true shows the unfollow label with no background in ssxinzi3. false shows the follow label
     * on the match background in ssxinzi1.
     */
    public void updateFollow(boolean is){
        if (mRetractFollow != null) {
            mRetractFollow.setText(is ? R.string.unfollow : R.string.follow);
            if (!is) {
                mRetractFollow.setBackgroundResource(R.drawable.chat_follow_background_match);
            } else {
                mRetractFollow.setBackgroundDrawable(null);
            }

            mRetractFollow.setTextColor(is ? getResources().getColor(R.color.ssxinzi3)
                    : getResources().getColor(R.color.ssxinzi1));
        }
    }

    /**
     * Needs a cached ChatInfo because it reads the background type: type 3 picks the chat share
     * icon, any other type the tab-bar one. After the onAccountRefresh hook, isMe hides share and
     * shows follow, otherwise the reverse.
     */
    public void showShare(boolean isMe) {
        if (mChatInfo.getBackgroundType() == 3) {
            mRetractShare.setImageResource(R.drawable.chat_title_share);
        } else {
            mRetractShare.setImageResource(R.drawable.livechat_share_tabbar);
        }
        onAccountRefresh(isMe);
        UIUtils.setViewVisibility(mRetractShare, isMe ? GONE : VISIBLE);
        UIUtils.setViewVisibility(mRetractFollow, isMe ? VISIBLE : GONE);
    }

    public void onAccountRefresh(boolean isMe) {

    }

    protected abstract void updateBackground();

    protected abstract void updateLiveStatus();


    /**
     * True only when cached info exists and its status differs from mCurrentStatus, so a status
     * view is redrawn once per change.
     */
    protected boolean canRefreshLivingStatus() {
        boolean isRefresh = false;
        if (mChatInfo != null) {
            int status = mChatInfo.getStatus();
            if (status != mCurrentStatus) {
                isRefresh = true;
            }
        }
        return isRefresh;
    }


    /**
     * Shifts current into last only on a change. For example, statuses 1, 2, 2 leave last at 1 and
     * current at 2.
     */
    protected void tryUpdateLivingStatus() {
        if (mChatInfo != null) {
            int status = mChatInfo.getStatus();
            if (status != mCurrentStatus) {
                mLastStatus = mCurrentStatus;
                mCurrentStatus = mChatInfo.getStatus();
            }
        }
    }


    /**
     * Groups the participant count by threes with commas, zero-padding every group after the
     * first, and appends a space. Without info it returns an empty string. For example, 1005 gives
     * remainder 5 as ",005" and count 1, so the result is "1,005 ". 1234567 builds ",567", then
     * ",234,567", then "1,234,567 ". Counts below 1000, negatives included, print as is.
     */
    protected String getParticipatedStr() {
        String ret;
        if (mChatInfo == null) {
            ret = "";
        } else {
            long pCount = mChatInfo.getParticipated();
            String fansNum = "";
            long fansLastNum = 0;
            // format with thousands separators
            while (pCount >= 1000) {
                fansLastNum = pCount % 1000;
                pCount = pCount / 1000;
                if (fansLastNum == 0) {
                    fansNum = ",000" + fansNum;
                } else if (fansLastNum < 10) {
                    fansNum = ",00" + String.valueOf(fansLastNum) + fansNum;
                } else if (fansLastNum < 100) {
                    fansNum = ",0" + String.valueOf(fansLastNum) + fansNum;
                } else {
                    fansNum = "," + String.valueOf(fansLastNum) + fansNum;
                }
            }
            fansNum = String.valueOf(pCount) + fansNum;
            ret = fansNum+" ";
        }
        return ret;
    }

    protected abstract void updateRetractView();

    protected void updateParticipatedCount() {

    }

    @Override
    public void onClick(View v) {
        // Back, follow and share act only when a title listener is set, but a retract-bar root
        // click always posts OpenTitleHeadEvent(true). Follow always passes false and logs a click
        // event. When the cached info reports followed, it also logs a cancel event, so it needs
        // mChatInfo to be non-null.
        int id = v.getId();

        if (mOnClickTitleBarListener != null) {
            if (id == R.id.title_bar_retract_back) {
                if (mOnClickTitleBarListener != null) {
                    mOnClickTitleBarListener.onClickBack();
                }
            } else if (id == R.id.retract_title_follow) {
                mOnClickTitleBarListener.onClickFollow(false);
                EventHelper.onEvent(getContext(), "live", "reserse_low_click", 0L);
                if (mChatInfo.isFollowed()) {
                    EventHelper.onEvent(getContext(), "live", "reserse_low_cancel", 0L);
                }
            } else if (id == R.id.retract_title_button_share) {
                if (mOnClickTitleBarListener != null) {
                    mOnClickTitleBarListener.onClickShare();
                }
            }
        }
        if (id == R.id.retract_title_root) {
            MessageBus.getInstance().post(new OpenTitleHeadEvent(true));
        }
    }

    /**
     * The single empty state set matches every state, so the chosen colour applies in any view
     * state. dim picks the end colour, otherwise ssxinzi12.
     */
    protected ColorStateList getStatusColorstateList(boolean dim) {
        int[] colors = new int[]{dim ? getResources().getColor(R.color.live_status_end_font)
                : getResources().getColor(R.color.ssxinzi12)};
        int[][] states = new int[1][];
        states[0] = new int[]{};


        return new ColorStateList(states, colors);
    }


    /**
     * Default does nothing. update calls it with true when the status is 2, and calls
     * startReviewIfCan when it is 3.
     */
    public void startLiveIfCan(boolean showFloat) {

    }

    public void startReviewIfCan() {

    }

    public void onActivityPause() {

    }

    public void onActivityResume() {

    }

    public void onActivityFinish() {

    }

    public boolean onPressBack() {
        return false;
    }

    public void setFullScreenListener(IVideoFullscreen fullscreenListener) {
    }

    public abstract View getBackgroundView();
}
