/*
 * Header for the simple background type, built on the base header's inflate, bind, skin and update
 * sequence. It adds a status bar with a live-status pill and a participant-count pill, and keeps
 * the full-screen button hidden. On each update it shows the first cover image, the title, the
 * formatted participant count and a status pill styled by status. Clicks whose id is the status
 * container or the title also route to onClickBackToLive after the base handling.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.Image;
import com.ss.android.livechat.R;

import java.util.List;

public class HeaderSimpleView extends ChatHeader {


    public HeaderSimpleView(Context context) {
        super(context);
    }

    public HeaderSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.merge_title_simple;
    }

    @Override
    public void initView() {
        // Runs inside the base constructor before initSkin, which styles these pill views, so they
        // must be bound here. The status bar is forced visible and the full-screen button gone.
        super.initView();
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
        // Sets the not-started look for both pills. updateLiveStatus restyles the status pill only
        // on a status change, so with a first status of 0 this look stays until the status later
        // changes.
        super.initSkin();
        mRetractBarView.setBackgroundColor(getResources().getColor(R.color.ssxinmian4));

        mRetractBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.live_btn_back));
        mRetractTitleView.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mRetractFollow.setTextColor(getResources().getColor(R.color.ssxinzi3));
        mRetractFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_follow_background_match));

        mLiveStatusDesc.setTextColor(getStatusColorstateList(false));
        mLiveStatusDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        UIUtils.setViewBackgroundWithPadding(mLiveStatusContainer,
                R.drawable.live_status_not_start);
        mLiveParticipateDesc.setTextColor(getStatusColorstateList(false));
        mLiveParticipateDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLiveParticipateIcon.setImageDrawable(getResources().
                getDrawable(R.drawable.chatroom_icon_fans));
        UIUtils.setViewBackgroundWithPadding(mLiveParticipateContainer,
                getResources().getDrawable(R.drawable.live_status_not_start));
    }

    @Override
    public void updateBackground() {
        // Draws only once mSimple is cached, which needs some update with background type 4. A
        // null or empty cover list leaves the current image; otherwise the first cover is shown.
        if (mSimple != null) {
            if (mChatInfo != null) {
                List<Image> covers = mSimple.getCovers();
                if (covers != null && covers.size() > 0) {
                    mBackGround.setImage(covers.get(0));
                }
            }
        }
    }

    @Override
    public void updateParticipatedCount() {
        // Shows the comma-grouped count; for example, 12000 participants give remainder 0 as
        // ",000" and count 12, so the text is "12,000 ".
        String str = getParticipatedStr();
        mLiveParticipateDesc.setText(str);
    }

    @Override
    public void updateRetractView() {
        // mChatInfo is non-null here because the base update calls this only inside its null
        // check.
        mRetractTitleView.setText(mChatInfo.getTitle());
    }

    @Override
    protected void updateLiveStatus() {
        // Redraws only when the status differs from the last recorded one. Status 0 shows the
        // unknown-status string, and 1, 2 and 3 show the info's display text. Status 3 dims the
        // text and uses the end icon and background, 2 uses the living background, and 0 and 1 the
        // not-started one. Any other value leaves the pill unchanged.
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
    public void onClick(View v) {
        // Base handling runs first, so a retract-bar root click still posts its event. The
        // back-to-live call additionally needs a title listener.
        super.onClick(v);
        int id = v.getId();
        if ((id == R.id.retract_title_status_container
                || id == R.id.retract_title_back_live_desc)
                && mOnClickTitleBarListener != null) {
            mOnClickTitleBarListener.onClickBackToLive();
        }
    }

    @Override
    public View getBackgroundView() {
        return mBackGround;
    }
}
