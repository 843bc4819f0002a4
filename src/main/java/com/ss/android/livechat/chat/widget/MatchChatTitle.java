/*
 * Draws the title bar of a match chat room on top of the base ChatTitle, using its own layout plus
 * notice text, a participant count, a live-status icon and a participation icon. initView looks up
 * the extra views after the parent's, initSkin sets their colors and default icons, and update
 * hands the ChatInfo to the parent before refreshing the extra views. The live icon begins as the
 * video icon set by initSkin, and updateLiveState swaps it for the picture icon when the match
 * data holds no playable video for the room's status. getAinimatedPart hands the middle section of
 * the bar to callers.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.MatchVideo;
import com.ss.android.livechat.chat.utils.ChatHelper;

/**
 * 直播间头部
 */
public class MatchChatTitle extends ChatTitle {

    private TextView mNoticeText;
    private TextView mFansText;
    private ImageView mLiveStatusIcon;
    private ImageView mParticipatedIcon;
    private View mTitleMidPart;

    public MatchChatTitle(Context context) {
        super(context);
    }

    public MatchChatTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchChatTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.include_chat_title_bar_match_new;
    }

    @Override
    protected void initView() {
        super.initView();
        // initSkin and updateLiveState use these fields without null checks, so the layout
        // returned by getLayout must contain each of these ids.
        mNoticeText = (TextView) findViewById(R.id.chat_info_notice_text);
        mFansText = (TextView) findViewById(R.id.chat_info_fans_text);
        mLiveStatusIcon = (ImageView) findViewById(R.id.title_bar_live_icon);
        mParticipatedIcon = (ImageView) findViewById(R.id.title_bar_participate_icon);
        mTitleMidPart = findViewById(R.id.title_mid_root);
    }

    @Override
    protected void initSkin() {
        super.initSkin();
        mNoticeText.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mFansText.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mLiveStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.chatroom_icon_video1));
        mParticipatedIcon.setImageDrawable(getResources().getDrawable(R.drawable.chatroom_icon_fans));
    }

    @Override
    public void update(ChatInfo info) {
        super.update(info);
        updateLiveState(info);
    }

    private void updateLiveState(ChatInfo info) {
        if (info != null) {
            // The count and the status text are refreshed on every non-null update, even when the
            // icon logic below returns early.
            String fanstext = ChatHelper.getParticipated(info.getParticipated());
            mFansText.setText(fanstext);
            mNoticeText.setText(info.getStatusDisplay());
            // Without a refreshable state or match background, the method stops here and the live
            // icon keeps whatever drawable it already had.
            if (!canRefreshLivingStatus(info) || info.getBackground() == null
                    || info.getBackground().getMatch() == null) {
                return;
            }
            ChatInfo.Match match = info.getBackground().getMatch();
            MatchVideo matchVideo = match.getMatchVideo();
            // No video data of any kind means the picture icon, whatever the status.
            if (matchVideo == null) {
                mLiveStatusIcon.setImageDrawable(getResources()
                        .getDrawable(R.drawable.chatroom_icon_picture1));
                return;
            }
            // Status 1 and 2 need a live object with at least one source; status 3 needs sources
            // on either collection or playback. Any other status leaves the icon unchanged.
            switch (info.getStatus()) {
                case 1:
                case 2:
                    MatchVideo.MatchVideoObject liveVideo = matchVideo.getLive();
                    if (liveVideo == null || liveVideo.getSources() == null
                            || liveVideo.getSources().size() <= 0) {
                        mLiveStatusIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.chatroom_icon_picture1));
                        return;
                    }
                    // This case is the only one that sets the video icon again, so a later live
                    // update can undo an earlier switch to the picture icon.
                    mLiveStatusIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.chatroom_icon_video1));
                    break;
                case 3:
                    MatchVideo.MatchVideoObject collectionVideo = matchVideo.getCollection();
                    MatchVideo.MatchVideoObject playbackVideo = matchVideo.getPlayback();
                    // For example, an empty collection list but one playback source gives true, so
                    // the icon is left as it was rather than being reset to the video icon.
                    boolean existsVidoe = false;
                    if ((collectionVideo != null && collectionVideo.sources != null && collectionVideo.sources
                            .size() > 0) || (playbackVideo != null && playbackVideo.sources != null && playbackVideo.sources
                            .size() > 0)) {
                        existsVidoe = true;
                    }
                    if (!existsVidoe) {
                        mLiveStatusIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.chatroom_icon_picture1));
                    }
                    break;
            }

        }
    }

    /**
     * Returns null if called before initView has run.
     */
    public View getAinimatedPart() {
        return mTitleMidPart;
    }

}
