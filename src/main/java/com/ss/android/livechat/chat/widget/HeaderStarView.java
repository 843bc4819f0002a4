/*
 * Header for the star background type, following the base header's inflate, bind, skin and update
 * sequence. On top of the shared retract bar it binds the star's avatar, name and title. It also
 * binds the same live-status and participant-count pills as the simple header, with the
 * full-screen button hidden. Each update fills the name, title, first cover and avatar from the
 * cached star, plus the comma-grouped count, the retract title and a status pill restyled on
 * status change. An avatar click opens the star's link and logs an event; status-container or
 * title clicks go to onClickBackToLive.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.ChatHelper;
import com.ss.android.livechat.utils.EventHelper;

import java.util.List;

public class HeaderStarView extends ChatHeader {
    /**
     * Star-specific views bound in initView. They carry no initializers because initView runs from
     * the base constructor, before subclass field initializers would run and reset them.
     */
    private AsyncImageView mChatInfoAvatar;
    private TextView mStarName;
    private TextView mStarDesc;

    public HeaderStarView(Context context) {
        super(context);
    }

    public HeaderStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.merge_title_star;
    }

    @Override
    public void initView() {
        // Binds everything initSkin touches, since the base init runs initSkin right after. The
        // avatar gets this as click listener so onClick below can handle it.
        super.initView();
        mChatInfoAvatar = (AsyncImageView) findViewById(R.id.chat_info_avatar);
        mChatInfoAvatar.setOnClickListener(this);
        mStarName = (TextView) findViewById(R.id.title_star_name);
        mStarDesc = (TextView) findViewById(R.id.title_star_desc);

        mLiveStatusBarView = findViewById(R.id.live_status_bar);
        mLiveStatusContainer = findViewById(R.id.live_status_status_container);
        mLiveStatusIcon = (ImageView) findViewById(R.id.live_status_status_icon);
        mLiveStatusDesc = (TextView) findViewById(R.id.live_status_status_desc);

        mLiveParticipateContainer =
                findViewById(R.id.live_status_participate_container);
        mLiveParticipateIcon =
                (ImageView) findViewById(R.id.live_status_participate_icon);
        mLiveParticipateDesc =
                (TextView) findViewById(R.id.live_status_participate_desc);

        mFullScreenBtn = (ImageView) findViewById(R.id.chat_video_full_screen);
        UIUtils.setViewVisibility(mLiveStatusBarView, VISIBLE);
        UIUtils.setViewVisibility(mFullScreenBtn, GONE);
    }

    @Override
    public void initSkin() {
        // Applies the star colours and the not-started styling of both pills before any data
        // arrives. Afterwards, updateLiveStatus restyles only the status pill, and only on a
        // status change.
        super.initSkin();
        mChatInfoAvatar.setPlaceHolderImage(R.color.ssxinmian2);
        mStarName.setTextColor(ContextCompat.getColor(getContext(), R.color.ssxinzi12));
        mStarDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.ssxinzi12));
        mRetractBarView.setBackgroundColor(getResources().getColor(R.color.ssxinmian4));

        mRetractBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.live_btn_back));
        mRetractTitleView.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mRetractFollow.setTextColor(getResources().getColor(R.color.ssxinzi3));
        mRetractFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_follow_background_match));

        mLiveStatusDesc.setTextColor(getStatusColorstateList(false));
        mLiveStatusDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        UIUtils.setViewBackgroundWithPadding(mLiveStatusView,
                R.drawable.live_status_not_start);
        mLiveParticipateDesc.setTextColor(getStatusColorstateList(false));
        mLiveParticipateDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLiveParticipateIcon.setImageDrawable(getResources().
                getDrawable(R.drawable.chatroom_icon_fans));
        UIUtils.setViewBackgroundWithPadding(mLiveParticipateContainer,
                getResources().getDrawable(R.drawable.live_status_not_start));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // An avatar click is handled only here, and only once a star was cached by an update with
        // background type 1. It opens the star's link and logs the guest-head event.
        if (id == R.id.chat_info_avatar) {
            if (mStar != null) {
                ChatHelper.openUrl(getContext(), mStar.getOpenUrl());
                EventHelper.onEvent(getContext(), "live", "cell_guest_head", 0L);
            }
        } else if ((id == R.id.retract_title_status_container
                || id == R.id.retract_title_back_live_desc)
                && mOnClickTitleBarListener != null) {
            mOnClickTitleBarListener.onClickBackToLive();
        }
    }

    @Override
    public void updateBackground() {
        // Fills anything only when a star has been cached. A null or empty cover list, or a null
        // icon, leaves that image as it was.
        if (mStar != null) {
            if (mChatInfo != null) {
                mStarName.setText(mStar.getName());
                mStarDesc.setText(mStar.getTitle());
                // 标题背景图片
                List<Image> covers = mStar.getCovers();
                if (covers != null && covers.size() > 0) {
                    mBackGround.setImage(covers.get(0));
                }
                // 嘉宾头像
                Image img = mStar.getIcon();
                if (img != null) {
                    mChatInfoAvatar.setImage(img);
                }
            }
        }
    }

    @Override
    public void updateParticipatedCount() {
        // Count text from the base formatter; for example, 999 stays "999 " and 1000 becomes
        // "1,000 ".
        String str = getParticipatedStr();
        mLiveParticipateDesc.setText(str);
    }

    @Override
    public void updateRetractView() {
        // mChatInfo cannot be null here because the base update calls this only inside its null
        // check.
        mRetractTitleView.setText(mChatInfo.getTitle());
    }

    @Override
    protected void updateLiveStatus() {
        // Redraws only when the status differs from the last recorded one. Status 0 uses the
        // unknown string, and 1 to 3 use the info's display text. Status 3 dims the text and uses
        // the end icon and background, 2 uses the living background, and 0 and 1 the not-started
        // one. Other values change nothing.
        if (canRefreshLivingStatus()) {
            int status = mChatInfo.getStatus();
            switch (status) {
                case 0:
                    mLiveStatusDesc.setText(getResources().getString(R.string.video_live_stat_unknow));
                    mLiveStatusDesc.setTextColor(getStatusColorstateList(false));
                    mLiveStatusIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chatroom_icon_picture1));
                    UIUtils.setViewBackgroundWithPadding(mLiveStatusContainer,
                            R.drawable.live_status_not_start);

                    break;
                case 1:
                    mLiveStatusDesc.setTextColor(getStatusColorstateList(false));
                    mLiveStatusDesc.setText(mChatInfo.getStatusDisplay());

                    mLiveStatusIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chatroom_icon_picture1));
                    UIUtils.setViewBackgroundWithPadding(mLiveStatusContainer,
                            R.drawable.live_status_not_start);
                    break;
                case 2:
                    mLiveStatusDesc.setTextColor(getStatusColorstateList(false));
                    mLiveStatusDesc.setText(mChatInfo.getStatusDisplay());

                    mLiveStatusIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chatroom_icon_picture1));
                    UIUtils.setViewBackgroundWithPadding(mLiveStatusContainer,
                            R.drawable.live_status_living_bg);
                    break;
                case 3:
                    mLiveStatusDesc.setTextColor(getStatusColorstateList(true));
                    mLiveStatusDesc.setText(mChatInfo.getStatusDisplay());

                    mLiveStatusIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chatroom_icon_end));
                    UIUtils.setViewBackgroundWithPadding(mLiveStatusContainer,
                            R.drawable.live_status_end_bg);
                    break;
            }
        }
    }

    @Override
    public View getBackgroundView() {
        return mBackGround;
    }
}
