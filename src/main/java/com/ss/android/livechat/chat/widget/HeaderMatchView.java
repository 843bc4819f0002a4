/*
 * Renders the header of a match chat room in an expanded form and a retracted bar, and builds the
 * video-source buttons below it. initView binds the views. updateBackground copies team names,
 * icons and the first cover from mMatch, and updateLiveStatus shows the start time for status 1 or
 * the scores for status 2 and 3, taken from mChatInfo. tryUpdateLivingStatus rebuilds
 * mSourceContainer from the live, collection or playback videos before the superclass runs, and
 * posts a ScrollDownEnabledEvent. A source list too long for direct buttons opens a single-choice
 * dialog whose choice is remembered for each source type.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.event.ScrollDownEnabledEvent;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.MatchVideo;
import com.ss.android.livechat.chat.utils.ChatHelper;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.theme.ThemeConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面头部视图class for 体育衍生的聊天室
 */
public class HeaderMatchView extends ChatHeader {

    /**
     * Expanded-header views; the two team frames are click targets that open that team's page.
     */
    private View mFrameTeam1;
    private View mFrameTeam2;
    private AsyncImageView mTeam1Avatar;
    private AsyncImageView mTeam2Avatar;
    private LinearLayout mStartTime;
    private TextView mTeam1Name;
    private TextView mTeam2Name;
    private TextView mDate;
    private TextView mTime;

    /**
     * Score views that take the place of mStartTime when the status is 2 or 3.
     */
    private View mScoreRoot;
    private TextView mScoreLeft;
    private TextView mScoreDivider;
    private TextView mScoreRight;
    private TextView mExtraScoreInfo;

    /**
     * Retracted-bar counterparts; showScore, updateBackground and updateLiveStatus fill them
     * alongside the expanded views.
     */
    private AsyncImageView mRetractTeam1Avatar;
    private AsyncImageView mRetractTeam2Avatar;
    private View mRetractScoreRoot;
    private View mRetractScoreWrapper;
    private TextView mRetractScore;
    private TextView mRetractScoreLeft;
    private TextView mRetractScoreRight;
    private LinearLayout mRetractStartTime;
    private TextView mRetractDate;
    private TextView mRetractTime;
    private TextView mRetractExtraScoreInfo;

    /**
     * Holds the video-source buttons and the spacer views between them; it is cleared and rebuilt
     * when a refresh finds sources.
     */
    private LinearLayout mSourceContainer;

    /**
     * Dialog last shown by showSourceSelectDialog; its item listener reads this field to re-enable
     * the positive button.
     */
    private AlertDialog mAlertDialog;
    /**
     * Source list the picker dialog was opened for; a button click sets it just before the dialog
     * appears, and onSelectSource reads it when the positive button is pressed.
     */
    private List<MatchVideo.SourceItem> mCurrentSources;
    /**
     * Scratch copy of the per-type index for the dialog being shown or confirmed;
     * getSelectedSourceIndex loads it.
     */
    private int mCurSelectSourceIndex = 0;
    /**
     * Remembered dialog positions for live, collection and playback sources. A value of -1 means
     * nothing has been chosen yet, which leaves the dialog unchecked and its positive button
     * disabled. The values are positions in the filtered name list, not in the raw source list.
     */
    private int mCurSelectSourceIndexLive = -1;
    private int mCurSelectSourceIndexCollection = -1;
    private int mCurSelectSourceIndexPlayback = -1;

    private int mCurSourceType;
    private static final String TAG = HeaderMatchView.class.getSimpleName();
    /**
     * Teams of the current match, set in updateBackground; they stay null until then, so team
     * clicks before that do nothing.
     */
    private ChatInfo.Team mTeam1;
    private ChatInfo.Team mTeam2;

    /**
     * Keys that select which remembered index and which analytics labels a source button uses.
     */
    private static final int SOURCE_TYPE_LIVE = 1;
    private static final int SOURCE_TYPE_COLLECTION = 2;
    private static final int SOURCE_TYPE_PLAYBACK = 3;

    public HeaderMatchView(Context context) {
        super(context);
    }

    public HeaderMatchView(Context context,
                           AttributeSet attrs) {
        super(context,
                attrs);
    }

    public HeaderMatchView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context,
                attrs,
                defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.merge_title_match;
    }

    /**
     * Binds every child view; these fields are assigned only here, so initSkin and the update
     * methods need this to have run. Centering the team names is deferred until after the first
     * layout pass.
     */
    @Override
    public void initView() {
        super.initView();
        mBackGround = (AsyncImageView) findViewById(R.id.title_background);

        mFrameTeam1 = findViewById(R.id.team1);
        mFrameTeam2 = findViewById(R.id.team2);
        mTeam1Avatar = (AsyncImageView) findViewById(R.id.chat_info_team1_avatar);
        mTeam2Avatar = (AsyncImageView) findViewById(R.id.chat_info_team2_avatar);
        mStartTime = (LinearLayout) findViewById(R.id.chat_info_start_time);
        mTeam1Name = (TextView) findViewById(R.id.chat_info_team1_name);
        mTeam2Name = (TextView) findViewById(R.id.chat_info_team2_name);
        mDate = (TextView) findViewById(R.id.chat_info_date);
        mTime = (TextView) findViewById(R.id.chat_info_time);

        mScoreRoot = findViewById(R.id.chat_info_match_info);
        mScoreLeft = (TextView) findViewById(R.id.chat_info_score_left);
        mScoreDivider = (TextView) findViewById(R.id.score_divider);
        mScoreRight = (TextView) findViewById(R.id.chat_info_score_right);

        mRetractTeam1Avatar = (AsyncImageView) findViewById(R.id.chat_info_retract_team1_avatar);
        mRetractTeam2Avatar = (AsyncImageView) findViewById(R.id.chat_info_retract_team2_avatar);
        mRetractScoreRoot = findViewById(R.id.chat_info_retract_score_root);
        mRetractScoreWrapper = findViewById(R.id.retract_score_container);
        mRetractScore = (TextView) findViewById(R.id.chat_info_retract_score);
        mRetractScoreLeft = (TextView) findViewById(R.id.chat_info_retract_score_left);
        mRetractScoreRight = (TextView) findViewById(R.id.chat_info_retract_score_right);
        mRetractStartTime = (LinearLayout) findViewById(R.id.chat_info_retract_start_time);
        mRetractDate = (TextView) findViewById(R.id.chat_info_retract_date);
        mRetractTime = (TextView) findViewById(R.id.chat_info_retract_time);

        mExtraScoreInfo = (TextView) findViewById(R.id.extra_score_info);
        mRetractExtraScoreInfo = (TextView) findViewById(R.id.retract_extra_score_info);

        mSourceContainer = (LinearLayout)findViewById(R.id.source_container);

        // The expanded frame and the retracted avatar of a team both go to the same branch in
        // onClick.
        mFrameTeam1.setOnClickListener(this);
        mFrameTeam2.setOnClickListener(this);
        mRetractTeam1Avatar.setOnClickListener(this);
        mRetractTeam2Avatar.setOnClickListener(this);

        adjusMatchTeamPos();
    }

    /**
     * Centers each team name under its avatar once both are measured, using name x = avatar left +
     * avatar width / 2 - name width / 2. For an avatar at left 20 with width 60, the center is 50,
     * so a name 80 wide gets x = 10. The result lines up only when the avatar's left and the
     * name's x are measured in the same parent.
     */
    private void adjusMatchTeamPos() {
        if (mTeam1Avatar != null) {
            mTeam1Avatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before measuring so later layout passes do not
                    // move the name again; if the name text later changes width, it keeps the old
                    // position.
                    mTeam1Avatar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    float avatarLeft = mTeam1Avatar.getLeft() + mTeam1Avatar.getWidth() / 2.0f;
                    float name1Left = avatarLeft - mTeam1Name.getWidth() / 2.0f;
                    mTeam1Name.setX(name1Left);
                }
            });
        }

        if (mTeam2Avatar != null) {
            mTeam2Avatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTeam2Avatar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    float avatarLeft2 = mTeam2Avatar.getLeft() + mTeam2Avatar.getWidth() / 2.0f;
                    float name2Left = avatarLeft2 - mTeam2Name.getWidth() / 2.0f;
                    mTeam2Name.setX(name2Left);
                }
            });
        }
    }

    /**
     * Applies colors and drawables to the superclass retract-bar views and to the views bound in
     * initView; it dereferences those fields, so it must run after initView.
     */
    @Override
    public void initSkin() {
        super.initSkin();

        mRetractBarView.setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
        mRetractBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.live_btn_back));
        mRetractFollow.setTextColor(getResources().getColor(R.color.ssxinzi3));
        mRetractFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_follow_background_match));

        mTeam1Avatar.setPlaceHolderImage(R.drawable.chatroom_background_image);
        mTeam2Avatar.setPlaceHolderImage(R.drawable.chatroom_background_image);

        mScoreLeft.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mScoreDivider.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mScoreRight.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mRetractExtraScoreInfo.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mExtraScoreInfo.setTextColor(getResources().getColor(R.color.ssxinzi12));

        mDate.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mTime.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mTeam1Name.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mTeam2Name.setTextColor(getResources().getColor(R.color.ssxinzi12));

        mRetractTeam1Avatar.setPlaceHolderImage(R.drawable.chatroom_background_image);
        mRetractTeam2Avatar.setPlaceHolderImage(R.drawable.chatroom_background_image);

        // Only the retracted avatars get ChatHelper's color filter; the expanded avatars do not.
        ChatHelper.setColorFilter(mRetractTeam1Avatar);
        ChatHelper.setColorFilter(mRetractTeam2Avatar);

        mRetractScore.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mRetractScoreLeft.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mRetractScoreRight.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mRetractDate.setTextColor(getResources().getColor(R.color.ssxinzi1));
        mRetractTime.setTextColor(getResources().getColor(R.color.ssxinzi1));
    }

    /**
     * Switches both the expanded and the retracted header between score and start time. With a
     * non-empty subtitle from mMatch, the subtitle goes into both extra-info views; otherwise
     * adjustScorePos hides the retracted one and moves the score block down. mMatch is
     * dereferenced when visible is true, so it must be set by then.
     */
    private void showScore(boolean visible) {
        if (visible) {
            String subTitle = mMatch.getSubTitle();

            if (!TextUtils.isEmpty(subTitle)) {
                UIUtils.setViewVisibility(mRetractExtraScoreInfo,View.VISIBLE);
                mExtraScoreInfo.setText(subTitle);
                mRetractExtraScoreInfo.setText(subTitle);
            } else {
                adjustScorePos();
            }

            UIUtils.setViewVisibility(mStartTime,View.GONE);
            UIUtils.setViewVisibility(mScoreLeft,View.VISIBLE);
            UIUtils.setViewVisibility(mScoreDivider,View.VISIBLE);
            UIUtils.setViewVisibility(mScoreRight,View.VISIBLE);

            UIUtils.setViewVisibility(mRetractStartTime,View.GONE);
            UIUtils.setViewVisibility(mRetractScoreRoot,View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(mStartTime,View.VISIBLE);
            UIUtils.setViewVisibility(mScoreLeft, View.GONE);
            UIUtils.setViewVisibility(mScoreDivider, View.GONE);
            UIUtils.setViewVisibility(mScoreRight, View.GONE);

            UIUtils.setViewVisibility(mRetractStartTime,View.VISIBLE);
            UIUtils.setViewVisibility(mRetractScoreRoot,View.GONE);
        }
    }

    /**
     * The superclass handles its own views first; then either target of a team sends the user to
     * that team's URL.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.team1 || id == R.id.chat_info_retract_team1_avatar) {//Team1
            openTeamProfile(mTeam1);
        } else if (id == R.id.team2 || id == R.id.chat_info_retract_team2_avatar) {//Team2
            openTeamProfile(mTeam2);
        }
    }

    /**
     * A null team is ignored, which covers clicks made before updateBackground; otherwise the
     * method opens the team URL and logs a cell_match_head event under live.
     */
    private void openTeamProfile(ChatInfo.Team team) {
        if (team != null) {
            ChatHelper.openUrl(getContext(),team.getUrl());
            EventHelper.onEvent(getContext(), "live",
                    "cell_match_head", 0L);
        }
    }

    @Override
    public void update() {
        super.update();
    }

    /**
     * Reads teams and covers from mMatch, not from mChatInfo. Each team's name and icon go to the
     * expanded view, and the icon also goes to the retracted avatar. A missing icon or an empty
     * cover list leaves the previous image in place. It also caches mTeam1 and mTeam2 for onClick.
     */
    @Override
    public void updateBackground() {
        if (mMatch != null){
            mTeam1 = mMatch.getTeam1();
            if (mTeam1 != null) {
                mTeam1Name.setText(mTeam1.getName());
                Image teamIcon1 = mTeam1.getIcon();
                if (teamIcon1 != null) {
                    mTeam1Avatar.setImage(teamIcon1);
                    mRetractTeam1Avatar.setImage(teamIcon1);
                }
            }

            mTeam2 = mMatch.getTeam2();
            if (mTeam2 != null) {
                mTeam2Name.setText(mTeam2.getName());
                Image teamIcon2 = mTeam2.getIcon();
                if (teamIcon2 != null) {
                    mTeam2Avatar.setImage(teamIcon2);
                    mRetractTeam2Avatar.setImage(teamIcon2);
                }
            }

            List<Image> covers = mMatch.getCovers();
            if (covers != null && covers.size() > 0) {
                mBackGround.setImage(covers.get(0));
            }
        }
    }

    /**
     * Used when there is no subtitle: it hides the retracted extra info and sets the score block's
     * top margin to 35dp in pixels, which is 70px at density 2. The cast requires mScoreRoot's
     * layout params to be RelativeLayout params, and requestLayout applies the new margin.
     */
    private void adjustScorePos() {
        UIUtils.setViewVisibility(mRetractExtraScoreInfo,View.GONE);
        if (mScoreRoot != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScoreRoot.getLayoutParams();
            layoutParams.topMargin = (int) UIUtils.dip2Px(getContext(), 35);
            mScoreRoot.requestLayout();
        }
    }

    /**
     * Status 1 shows the formatted start time and status 2 or 3 shows the two scores; any other
     * status leaves the header unchanged.
     */
    @Override
    protected void updateLiveStatus() {
        if (mChatInfo != null){
            int status = mChatInfo.getStatus();
            switch (status){
                case 1:
                    //显示日期
                    SimpleDateFormat sdfDate = new SimpleDateFormat("MM" + getResources().getString(R.string.month)
                            + "dd" + getResources().getString(R.string.day));
                    //显示时间
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                    // The start time is a string of whole seconds, multiplied by 1000 for Date, so
                    // "90" becomes 90000 ms. A non-numeric value is caught and logged and the
                    // previous time text stays, but the start-time views are still shown.
                    if (!TextUtils.isEmpty(mChatInfo.getStartTime())) {
                        try {
                            Date date = new Date();
                            date.setTime(Long.parseLong(mChatInfo.getStartTime()) * 1000L);
                            String time = sdfTime.format(date);
                            String dateStr = sdfDate.format(date);

                            mTime.setText(time);
                            mDate.setText(dateStr);

                            mRetractTime.setText(time);
                            mRetractDate.setText(dateStr);
                        } catch (Exception e) {
                            Logger.e(TAG,"catch",e);
                        }
                    }
                    showScore(false);
                    break;
                case 2:
                case 3:

                    // Scores come from mChatInfo's background match, not from mMatch. If either
                    // team is missing, the score text keeps its previous value, yet the score
                    // views are still shown.
                    if (mChatInfo.getBackground() != null
                                 && mChatInfo.getBackground().getMatch() != null) {
                        ChatInfo.Team team1 = mChatInfo.getBackground().getMatch().getTeam1();
                        ChatInfo.Team team2 = mChatInfo.getBackground().getMatch().getTeam2();
                        if (team1 != null && team2 != null) {
                            mScoreLeft.setText(String.valueOf(team1.getScore()));
                            mScoreRight.setText(String.valueOf(team2.getScore()));

                            mRetractScoreLeft.setText(String.valueOf(team1.getScore()));
                            mRetractScoreRight.setText(String.valueOf(team2.getScore()));
                        }
                    }
                    showScore(true);
                    break;
            }
         }
    }

    @Override
    public void updateRetractView() {
        // not used in this view
    }

    @Override
    public void tryUpdateLivingStatus() {
        updateMatchVideoSource();
        super.tryUpdateLivingStatus();
    }

    /**
     * Picks which video set to show from the chat status: 1 and 2 use the live sources, and 3 uses
     * collection and playback. For these statuses a ScrollDownEnabledEvent carries true when there
     * is nothing to show and false when there is. The early return on canRefreshLivingStatus posts
     * nothing and leaves the buttons as they were.
     */
    private void updateMatchVideoSource() {
        if (!canRefreshLivingStatus() || mMatch == null) {
            return;
        }

        MatchVideo matchVideo = mMatch.getMatchVideo();
        if (matchVideo == null) {
            MessageBus.getInstance().post(new ScrollDownEnabledEvent(true));
            Logger.d(TAG,"matchVideo is null");
            return;
        }

        switch (mChatInfo.getStatus()) {
            case 1:
            case 2:
                MatchVideo.MatchVideoObject live = matchVideo.getLive();

                // When there are no live sources, the container is not cleared on this path, so
                // buttons from an earlier refresh stay.
                if (live != null && live.getSources() != null && live.getSources().size() > 0) {
                    updateMatchSource(matchVideo.getLive(), SOURCE_TYPE_LIVE);
                    MessageBus.getInstance().post(new ScrollDownEnabledEvent(false));
                } else {
                    MessageBus.getInstance().post(new ScrollDownEnabledEvent(true));
                }

                break;
            case 3:
                boolean isReviewVideosExists = false;
                MatchVideo.MatchVideoObject collection = matchVideo.getCollection();//集锦
                MatchVideo.MatchVideoObject playback = matchVideo.getPlayback();//回放
                // Review videos count as present when either collection or playback has at least
                // one source; && binds tighter than ||, so each side is tested as a group.
                if (collection != null && collection.sources != null && collection.sources.size() > 0
                        || playback != null && playback.sources != null && playback.sources.size() > 0) {
                    isReviewVideosExists = true;
                }

                if (!isReviewVideosExists) {
                    MessageBus.getInstance().post(new ScrollDownEnabledEvent(true));
                } else {
                    MessageBus.getInstance().post(new ScrollDownEnabledEvent(false));
                }
                // Runs whatever the flag is, and clears the container even when both lists are
                // empty.
                updateMatchReviewSource(matchVideo);//更新集锦回放视频播放源
                break;
            default:
                break;
        }
    }

    /**
     * A missing or empty list returns before the container is cleared. One or two sources each get
     * their own button that opens the source URL directly. Three or more collapse into one button,
     * labeled with the object's name, that opens the picker dialog. Null items get no button.
     */
    private void updateMatchSource(final MatchVideo.MatchVideoObject matchVideoObject, final int type) {
        if(matchVideoObject == null
                || matchVideoObject.getSources() == null
                || matchVideoObject.getSources().size() == 0) {
            return;
        }
        mSourceContainer.removeAllViews();
        final List<MatchVideo.SourceItem> sources = matchVideoObject.getSources();
        if (sources.size() <= 2) {//一到两个源
            for (int index = 0; index < sources.size(); index ++) {
                final MatchVideo.SourceItem item = sources.get(index);
                if (item != null) {
                    MatchTitleSourceView sourceView = new MatchTitleSourceView(getContext());
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,ViewGroup.MarginLayoutParams.WRAP_CONTENT);

                    // A spacer 45dp wide and 10px high separates the second button from the first;
                    // it depends on the index, so it is added even when the first item was null.
                    if (index != 0) {
                        View view = new View(getContext());
                        view.setLayoutParams(new LinearLayout.LayoutParams((int) UIUtils.dip2Px(getContext(), 45),10));
                        mSourceContainer.addView(view);
                    }

                    sourceView.setLayoutParams(layoutParams);
                    sourceView.setSourceIcon(R.drawable.chatroom_icon_video1);
                    sourceView.setSourceName(item.getName());
                    sourceView.setSourceSelectVisible(false);
                    sourceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtils.isEmpty(item.getOpenUrl())) {
                                // A clickState of false marks a direct launch, as opposed to
                                // opening the picker.
                                sendClickSourcesEvent(type,false);
                                AppUtil.startAdsAppActivity(getContext(),item.getOpenUrl());
                            } else {
                                Logger.d(TAG, "open url is null");
                            }
                        }
                    });
                    mSourceContainer.addView(sourceView);
                }
            }
        } else {
            MatchTitleSourceView sourceView = new MatchTitleSourceView(getContext());
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            sourceView.setLayoutParams(layoutParams);
            sourceView.setSourceIcon(R.drawable.chatroom_icon_video1);
            sourceView.setSourceName(matchVideoObject.getName());
            sourceView.setSourceSelectVisible(true);
            sourceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is captured on click, so the dialog shows the sources of the button
                    // that was pressed even if another button set mCurrentSources earlier.
                    mCurrentSources = sources;
                    showSourceSelectDialog(type);
                }
            });
            mSourceContainer.addView(sourceView);
        }
    }

    /**
     * Lays out collection, then playback. With a collection but no playback, the collection goes
     * through updateMatchSource and may give up to two direct buttons or one picker button. With
     * both, each becomes a single button through showReviewSource, which appends without clearing,
     * so the two sit side by side with a spacer before playback. With no collection, playback goes
     * through updateMatchSource. The collection counts as present when the object is non-null,
     * even if its source list is empty.
     */
    private void updateMatchReviewSource(MatchVideo matchVideo) {
        if (matchVideo == null) {
            return;
        }
        mSourceContainer.removeAllViews();

        boolean isCollectionEmpty = true;
        if (matchVideo.getCollection() != null) {//集锦
            isCollectionEmpty = false;
            if (matchVideo.getPlayback() == null) {//集锦没有回放的情况
                updateMatchSource(matchVideo.getCollection(), SOURCE_TYPE_COLLECTION);
            } else {//集锦和回放都有的情况
                showReviewSource(matchVideo.getCollection(), false, SOURCE_TYPE_COLLECTION);
            }
        }

        //处理回放逻辑
        if (isCollectionEmpty) {//没有集锦的情况
            updateMatchSource(matchVideo.getPlayback(), SOURCE_TYPE_PLAYBACK);
        } else {//有集锦的情况
            // If playback is null here, showReviewSource returns at once and only the collection
            // button remains.
            showReviewSource(matchVideo.getPlayback(), true, SOURCE_TYPE_PLAYBACK);
        }
    }

    /**
     * Adds one button for a non-empty list and does not clear the container. With a single source,
     * the button carries that source's name and opens its URL on click. With more, it carries the
     * object's name, shows the select indicator and opens the picker.
     */
    private void showReviewSource(MatchVideo.MatchVideoObject matchVideoObject,boolean addMarginLeft, final int type) {
        if(matchVideoObject == null
                || matchVideoObject.getSources() == null
                || matchVideoObject.getSources().size() == 0) {
            return;
        }

        final List<MatchVideo.SourceItem> sourceItems = matchVideoObject.getSources();
        MatchTitleSourceView sourceView = new MatchTitleSourceView(getContext());
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,ViewGroup.MarginLayoutParams.WRAP_CONTENT);

        // The spacer keeps the second review button 45dp away from the first.
        if (addMarginLeft) {
            View view = new View(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams((int) UIUtils.dip2Px(getContext(), 45),10));
            mSourceContainer.addView(view);
        }

        sourceView.setLayoutParams(layoutParams);
        sourceView.setSourceIcon(R.drawable.chatroom_icon_video1);
        sourceView.setSourceName(sourceItems.size() > 1 ? matchVideoObject.getName() : sourceItems.get(0).getName());
        sourceView.setSourceSelectVisible(sourceItems.size() > 1 ? true : false);
        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sourceItems.size() == 1) {//只有一个源
                    if (StringUtils.isEmpty(sourceItems.get(0).getOpenUrl())) {
                        Logger.d(TAG, "open url is null");
                    } else {
                        sendClickSourcesEvent(type,false);
                        AppUtil.startAdsAppActivity(getContext(), sourceItems.get(0).getOpenUrl());
                    }
                } else {
                    mCurrentSources = sourceItems;
                    showSourceSelectDialog(type);
                }
            }
        });
        mSourceContainer.addView(sourceView);
    }

    /**
     * Loads the remembered position for type into mCurSelectSourceIndex; an unknown type leaves
     * the previous value there.
     */
    private void getSelectedSourceIndex(int type) {
        switch (type) {
            case SOURCE_TYPE_LIVE:
                mCurSelectSourceIndex = mCurSelectSourceIndexLive;
                break;
            case SOURCE_TYPE_COLLECTION:
                mCurSelectSourceIndex = mCurSelectSourceIndexCollection;
                break;
            case SOURCE_TYPE_PLAYBACK:
                mCurSelectSourceIndex = mCurSelectSourceIndexPlayback;
                break;
        }
    }

    /**
     * Logs the picker click, builds the filtered name list and shows a single-choice dialog
     * checked at the remembered position for type. Choosing an item stores it at once for that
     * type, so the choice survives a cancel, and enables the positive button; confirming hands off
     * to onSelectSource.
     */
    private void showSourceSelectDialog(final int type) {
        sendClickSourcesEvent(type, true);
        List<String> names = getDisplayName(mCurrentSources);

        // Names skip null or unnamed sources. onSelectSource maps a dialog position back to
        // mCurrentSources through the same filter.
        if (names == null || names.size() == 0) {
            return;
        }

        // Loaded after the empty check so the checked item matches this type; an index of -1 shows
        // no item checked.
        getSelectedSourceIndex(type);

        String [] nameSources = names.toArray(new String[]{});
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getContext());
        builder.setSingleChoiceItems(nameSources,mCurSelectSourceIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Stores the list position, which indexes the filtered names rather than
                        // mCurrentSources.
                        setSelectedSourceIndex(which,type);

                        // mAlertDialog is assigned by builder.show() before any item can be
                        // tapped, so it is set when this runs.
                        Button positiveBtn = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (positiveBtn != null) {
                            positiveBtn.setEnabled(true);
                            positiveBtn.setTextColor(getResources().getColor(R.color.ssxinmian8));
                        }
                    }
                });
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.enter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Here which is the positive button's id, not a list position;
                        // onSelectSource ignores it and reads the stored index for type.
                        onSelectSource(which,type);
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        mAlertDialog = builder.show();

        // With nothing remembered for this type, the positive button starts disabled and grey, so
        // confirming is possible only after a choice.
        if (mCurSelectSourceIndex == -1) {
            Button positiveBtn = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveBtn != null) {
                positiveBtn.setEnabled(false);
                positiveBtn.setTextColor(getResources().getColor(R.color.send_button_unable));
            }
        }
    }

    /**
     * Returns an empty list, not null, for missing input; only non-null items with a non-empty
     * name are kept, in their original order.
     */
    private List<String> getDisplayName(List<MatchVideo.SourceItem> items) {
        List<String> names = new ArrayList<String>();

        if (items == null || items.size() == 0){
            return names;
        }

        for (int i = 0; i < items.size(); i ++) {
            MatchVideo.SourceItem source = items.get(i);

            if (source != null && !StringUtils.isEmpty(source.getName())) {
                names.add(source.getName());
            }
        }

        return names;
    }

    /**
     * Applies the same filter as getDisplayName: it counts only named, non-null items and returns
     * the one at position. For [A, null, unnamed, B], position 1 gives B. A position out of range
     * gives null, and items must not be null.
     */
    private MatchVideo.SourceItem getSourceAtDisplayPosition(List<MatchVideo.SourceItem> items, int position) {
        int pos = 0;
        for (MatchVideo.SourceItem source : items) {
            if (source != null && !StringUtils.isEmpty(source.getName())) {
                if (pos == position) {
                    return source;
                }
                pos++;
            }
        }
        return null;
    }

    /**
     * An unknown type is ignored and nothing is stored.
     */
    private void setSelectedSourceIndex(int which, int type) {
        switch ( type) {
            case SOURCE_TYPE_LIVE:
                mCurSelectSourceIndexLive = which;
                break;
            case SOURCE_TYPE_COLLECTION:
                mCurSelectSourceIndexCollection = which;
                break;
            case SOURCE_TYPE_PLAYBACK:
                mCurSelectSourceIndexPlayback = which;
                break;
        }
    }

    /**
     * Resolves the remembered position for type against mCurrentSources and launches that source's
     * URL, logging a direct click. An index of -1, a position that does not resolve or an empty
     * URL launches nothing.
     */
    private void onSelectSource(int which, int type) {
        if (mCurrentSources == null || mCurrentSources.size() == 0) {
            Logger.d(TAG,"mCurrentSources is null");
            return;
        }

        getSelectedSourceIndex(type);

        if (mCurSelectSourceIndex >= 0) {
            MatchVideo.SourceItem source = getSourceAtDisplayPosition(mCurrentSources, mCurSelectSourceIndex);

            if (source != null && !StringUtils.isEmpty(source.getOpenUrl())) {
                sendClickSourcesEvent(type, false);
                AppUtil.startAdsAppActivity(getContext(), source.getOpenUrl());
            } else {
                Logger.d(TAG, "onSelectSource() : open url is null ");
            }
        }
    }

    /**
     * Maps type and clickState to a label under the live category: true means the picker was
     * opened and false means a source was launched. An unknown type logs an empty label.
     */
    private void sendClickSourcesEvent(int type, boolean clickState) {
        String label = "";
        switch (type) {
            case SOURCE_TYPE_LIVE:
                if (!clickState) {
                    label = "sport_live_click";
                } else {
                    label = "sport_live_source_click";
                }
                break;
            case SOURCE_TYPE_COLLECTION:
                if (!clickState) {
                    label = "sport_ht_click";
                } else {
                    label = "sport_ht_source_click";
                }
                break;
            case SOURCE_TYPE_PLAYBACK:
                if (!clickState) {
                    label = "sport_back_click";
                } else {
                    label = "sport_back_source_click";
                }
                break;
        }

        EventHelper.onEvent(getContext(),"live",label, 0L);
    }

    /**
     * Returns the cover image view that initView binds and updateBackground fills.
     */
    @Override
    public View getBackgroundView() {
        return mBackGround;
    }
}
