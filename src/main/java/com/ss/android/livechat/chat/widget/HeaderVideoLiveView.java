/*
 * Header view for a chat room tied to a video live stream: it shows the live status, participant
 * count and a retracted title bar, and plays either the live stream or its replay in an embedded
 * video controller. A start request runs from startLiveIfCan or playChatVideoReview through
 * tryStartLive and checkNetwork to doPlayChatVideo, which hands a JSON parameter string to the
 * controller. The controller answers through onGetChatLiveStatus, onPlayError and onComplete,
 * which set mCurrentPlayType and swap the background, status bar and video container. The flags
 * mCanTryStartLive, mCanShowNetDialog and mIsShowNetDialog keep at most one start and one
 * mobile-data dialog pending. Audio playback and voice recording pause the video and resume it
 * afterward, and updateBackground sets the video id and replay flag that both start paths check.
 */
package com.ss.android.livechat.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostaction.IVideoFullscreen;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.Image;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.utils.AudioPlayManager;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.livechat.chat.videolive.IAudioRecordListener;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.Utils;
import com.ss.android.livechat.video.IMediaViewLayout;
import com.ss.android.livechat.video.IVideoController;
import com.ss.android.livechat.video.VideoController;
import com.ss.android.newmedia.app.AdsAppBaseActivity;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.MobClickProxy;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the controller's callback interface, the audio play and record listeners, and
 * WeakHandler's handler interface so delayed work runs through this view's handler.
 */
public class HeaderVideoLiveView extends ChatHeader implements IVideoController.IChatVideoLiveListener, AudioPlayManager.IPlayStatusListener, WeakHandler.IHandler, IAudioRecordListener {
    /**
     * Which stream, if any, the controller is playing; NONE means idle, which is what lets
     * auto-starts and replays begin again.
     */
    private static final int PLAY_TYPE_VIDEO_NONE = 0;
    private static final int PLAY_TYPE_VIDEO_LIVE = 1;
    private static final int PLAY_TYPE_VIDEO_REVIEW = 2;
    private static final String TAG = HeaderVideoLiveView.class.getSimpleName();

    /**
     * Set to LIVE or REVIEW only in onGetChatLiveStatus once playback starts, and back to NONE on
     * error, on completion, on a live-to-ended reset or when the mobile-data dialog is refused.
     */
    private int mCurrentPlayType;

    private TextView mErrorTip;
    private View mErrorView;

    /**
     * Weak-reference handler; handleMsg is empty, so it only runs the posted Runnables for the
     * delayed live start and the resume after audio.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    private IVideoController mVideoController;
    private RelativeLayout mVideoLiveContainer;
    /**
     * True when the video reports a replay (getPlayBack() nonzero); it picks between the replay
     * and ended labels and gates playChatVideoReview.
     */
    private boolean mHasPlayBack;

    /**
     * Mode of the last request: true for the live stream, false for a replay; the callbacks read
     * it to choose play type, listener calls and error text.
     */
    private boolean mIsChatVideoLive = true;
    /**
     * When true, the resume and audio-stop paths leave the video paused, startLiveIfCan returns
     * early, and resetChatIfNeed keeps the status bar hidden.
     */
    private boolean mIsTitleClose = false;
    private boolean mIsFirstEnter = true;
    private boolean mEnterBeforeEnd = false;
    private boolean mPlayError = false;
    private boolean mIsReviewClickWhenClose = false;//标识是否在全屏后点击了回放
    private boolean mIsBackLiveClickWhenClose = false;//标识是否在全屏后点击了回到直播

    /**
     * Gate for startLiveIfCan; it is reopened by onGetChatLiveStatus, by a missing network, by a
     * refused dialog, or when prompts are already disabled.
     */
    private boolean mCanTryStartLive = true;
    /**
     * Cleared once the user refuses mobile playback, after which mobile-data starts are dropped
     * instead of prompting again.
     */
    private boolean mCanShowNetDialog = true;
    /**
     * True while the no-Wi-Fi dialog is on screen, so repeated start attempts do not stack
     * dialogs.
     */
    private boolean mIsShowNetDialog = false;
    //log 相关
    private String mOpenBgUrl;
    /**
     * Live id taken from the video in updateBackground; it is sent as video_id and must be
     * non-empty for either start path to proceed.
     */
    private String mVideoID;
    private long mStartPlayTime;

    /**
     * Only this constructor calls init() directly.
     */
    public HeaderVideoLiveView(Context context) {
        super(context);
        init();
    }

    public HeaderVideoLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderVideoLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(){
        super.init();
        setAudioStatCallBack();
    }

    /**
     * Registers this view with the shared AudioPlayManager so audio start and stop can pause and
     * resume the video, and turns its auto-play off; it is called from both init and initView.
     */
    private void setAudioStatCallBack(){
        AudioPlayManager.getInstance(getContext()).setStatusListener(this);
        AudioPlayManager.getInstance(getContext()).setAllowAutoPlay(false);
    }

    @Override
    public int getLayout() {
        return R.layout.merge_title_video_live;
    }

    /**
     * Looks up the status bar, retracted bar and video views from the merged layout and routes
     * their clicks to onClick; a background click opens the video's open URL.
     */
    @Override
    public void initView(){
        super.initView();
        mBackGround.setOnClickListener(this);
        mRetractStatContainer = findViewById(R.id.retract_title_status_container);
        mRetractStatView = (DrawableButton)findViewById(R.id.retract_title_status);
        mRetractReviewLive = (ImageView)findViewById(R.id.retract_title_review);
        mLiveStatusBarView = findViewById(R.id.live_status_bar);
        mLiveStatusView = (DrawableButton)findViewById(R.id.live_status_bar_status);
        mLiveParticipatedView = (DrawableButton)findViewById(R.id.live_status_bar_participated);
        mFullScreenBtn = (ImageView)findViewById(R.id.chat_video_full_screen);
        mVideoLiveContainer = (RelativeLayout)findViewById(R.id.video_live_container);
        mErrorView = findViewById(R.id.video_live_error);
        mErrorTip = (TextView)findViewById(R.id.video_live_error_tip);
        mLiveStatusView.setOnClickListener(this);
        mRetractStatContainer.setOnClickListener(this);
        mRetractReviewLive.setOnClickListener(this);
        mRetractTitleView.setOnClickListener(this);
        // The status bar starts visible; it is hidden only once a video begins playing.
        UIUtils.setViewVisibility(mLiveStatusBarView, View.VISIBLE);
        setAudioStatCallBack();
    }

    @Override
    public void initSkin(){
        super.initSkin();
        mRetractBarView.setBackgroundColor(getResources().getColor(R.color.ssxinmian9));
        mRetractBackBtn.setImageResource(R.drawable.shadow_btn_back);
        mRetractStatView.setTextColor(getStatusColorstateList(false), false);
        mRetractStatView.setTextSize((int)UIUtils.sp2px(getContext(),12f),false);
        mRetractTitleView.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mRetractFollow.setTextColor(getResources().getColor(R.color.ssxinzi12));
        mRetractFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_follow_background));
        mLiveStatusView.setTextColor(getStatusColorstateList(false), false);
        mLiveStatusView.setTextSize((int)UIUtils.sp2px(getContext(),12f),false);
        mLiveParticipatedView.setTextColor(getStatusColorstateList(false), false);
        mLiveParticipatedView.setTextSize((int)UIUtils.sp2px(getContext(),12f),false);
        mLiveParticipatedView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_fans), false);
        UIUtils.setViewBackgroundWithPadding(mLiveParticipatedView, getResources().getDrawable(R.drawable.live_status_not_start));
        mErrorView.setBackgroundColor(getResources().getColor(R.color.ssxinmian11));

    }

    /**
     * A replay is paused only if its view is visible, while a live stream is paused if it is
     * visible or still playing; the bottom controls are hidden in both cases.
     */
    public void onActivityPause(){
        if (mVideoController != null){
            if (mCurrentPlayType == PLAY_TYPE_VIDEO_REVIEW && mVideoController.clIsVideoVisible()){
                mVideoController.clPauseVideo();
                mVideoController.setBottomLayoutVisibility(false);
            }else if (mCurrentPlayType == PLAY_TYPE_VIDEO_LIVE && mVideoController != null && (mVideoController.clIsVideoVisible() || mVideoController.clIsVideoPlaying())){
                mVideoController.clPauseVideo();
                mVideoController.setBottomLayoutVisibility(false);
            }
        }
    }

    /**
     * A live stream is not continued but requested again through tryGetChatLiveInfo, while a
     * paused replay simply continues; neither happens while the title is closed.
     */
    public void onActivityResume(){
        if (mVideoController != null && mCurrentPlayType == PLAY_TYPE_VIDEO_LIVE && mCurrentStatus == 2 && !mIsTitleClose){
            mVideoController.tryGetChatLiveInfo(getParamString(true));
            mIsChatVideoLive = true;
        }else if (mVideoController != null && mCurrentPlayType == PLAY_TYPE_VIDEO_REVIEW && mVideoController.clIsVideoPaused() && !mIsTitleClose){
            mVideoController.clContinuePlay();
        }
    }

    /**
     * Releases the player and restores background and status bar; the controller object itself
     * stays in mVideoController.
     */
    public void onActivityFinish(){
        if (mVideoController != null){
            mVideoController.clReleaseMedia();
        }
        resetViewToInitialState();
    }

    /**
     *
     * @return true if full screen exit success
     */
    public boolean onPressBack(){
        if (mVideoController == null){
            return false;
        }
        // In full screen the controller consumes the back key and the method returns true;
        // otherwise the header resets and false leaves the back press to the caller.
        if (mVideoController.clIsFullScreen()){
            mVideoController.handleChatPressBackKey();
            return true;
        }else {
            resetViewToInitialState();
            //退出详情页对这里记录的广告js上报
            if (ChatInfoDataManager.getInstance().getmAdID() > 0){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("live_status", mChatInfo.getStatus());
                    jsonObject.putOpt("log_extra", ChatInfoDataManager.getInstance().getmLogExtra());
                    jsonObject.putOpt("is_ad_event","1");
                    MobClickProxy.getInstance().onEvent(getContext(),"embeded_ad", "detail_to_feed", ChatInfoDataManager.getInstance().getmAdID(), 0l, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public void onAccountRefresh(boolean isViewer){
        if (mVideoController != null){
            mVideoController.onAccountRefresh(isViewer);
        }
    }

    /**
     * Creates the controller on demand, so a full-screen listener can be set before any playback
     * starts.
     */
    public void setFullScreenListener(IVideoFullscreen listener){
        if (mVideoController == null){
            initVideoController();
        }
        mVideoController.clSetFullScreenListener(listener);
    }

    public void startLiveIfCan(final boolean isChatVideoLive){
        // Acts only for a live chat (status 2) while idle and not blocked by a pending start or a
        // closed title.
        if (mChatInfo == null || mIsTitleClose ||!mCanTryStartLive){
            return;
        }
        if (mChatInfo.getStatus() == 2 && mCurrentPlayType == PLAY_TYPE_VIDEO_NONE && mCanTryStartLive){
            if (mVideoController == null){
                initVideoController();
            }
            // When video is already visible or playing, nothing is posted and mCanTryStartLive
            // stays true.
            if (mVideoController.clIsVideoVisible() || mVideoController.clIsVideoPlaying()){

            }else if (!TextUtils.isEmpty(mVideoID)){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryStartLive(isChatVideoLive);
                    }
                },1000);
                // This stays false until onGetChatLiveStatus sets it back to true, or until the
                // attempt ends without a request. Further calls are ignored meanwhile, so a burst
                // of triggers posts at most one start.
                mCanTryStartLive = false;
            }
        }
    }

    /**
     * Every start, live or replay, goes through the network check here; replay calls reach it
     * directly, without the mCanTryStartLive gate.
     */
    private void tryStartLive(boolean isChatVideoLive){
        checkNetwork(isChatVideoLive);
    }

    /**
     * Builds the request JSON for the controller. putOpt skips null values, so a null video id
     * leaves out the video_id key; width and height are this view's current size, which is zero
     * before layout. On any exception the method returns null.
     */
    private String getParamString(boolean isChatVideoLive){
        JSONObject jsonObject = new JSONObject();
        String res = null;
        try {
            jsonObject.putOpt("live_id", ChatInfoDataManager.getInstance().getLiveId())
                    .putOpt("video_id",mVideoID)
                    .putOpt("width", getWidth())
                    .putOpt("height", getHeight())
                    .putOpt("is_chat_video_live",isChatVideoLive)
                    .putOpt("ad_id", ChatInfoDataManager.getInstance().getmAdID())
                    .putOpt("log_extra",ChatInfoDataManager.getInstance().getmLogExtra())
                    .putOpt("group_id",mChatInfo.group_id)
                    .putOpt("status",mChatInfo.getStatus());
            res = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Creates the controller if needed, asks it for the stream info and records the mode; the
     * answer arrives through onGetChatLiveStatus or onPlayError.
     */
    private void doPlayChatVideo(boolean isChatVideoLive){
        if (mVideoController == null){
            initVideoController();
        }
        mVideoController.tryGetChatLiveInfo(getParamString(isChatVideoLive));
        if (isChatVideoLive){
            mIsChatVideoLive = true;
        }else {
            mIsChatVideoLive = false;
        }
        UIUtils.setViewVisibility(mErrorView, View.GONE);
    }

    /**
     * No network shows a toast and reopens the gate; Wi-Fi plays at once; mobile data plays if the
     * app-wide allow flag is set and otherwise prompts.
     */
    private void checkNetwork(final boolean isChatVideoLive){
        if (!NetworkUtils.isNetworkAvailable(getContext())){
            UIUtils.displayToastWithIcon(getContext(), R.drawable.close_popup_textpage, R.string.network_unavailable);
            mCanTryStartLive = true;
        }else {
            // check whether wifi is connected
            if (NetworkUtils.isWifi(getContext())) {
                doPlayChatVideo(isChatVideoLive);
            } else {
                if (BaseAppDataProxy.getInstance().getAllowPlay()){
                    doPlayChatVideo(isChatVideoLive);
                }else{
                    // While the dialog already shows, the call is dropped and the gate stays
                    // closed until a dialog button is handled; once prompts are disabled, the
                    // start is dropped and the gate reopens.
                    if (mCanShowNetDialog && !mIsShowNetDialog){
                        showNoWifiNoticeDialog(isChatVideoLive);
                        mIsShowNetDialog = true;
                    }else if (!mCanShowNetDialog){
                        mCanTryStartLive = true;
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons always runs and clears
     * mIsShowNetDialog.
     */
    private void showNoWifiNoticeDialog(final boolean isChatVideoLive) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(R.string.video_mobile_play_dlg_content);
        dialogBuilder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The allow flag is stored app-wide, so later mobile-data starts in checkNetwork
                // skip the dialog.
                BaseAppDataProxy.getInstance().setAllowPlay(true);
                doPlayChatVideo(isChatVideoLive);
                mIsShowNetDialog = false;
            }
        });
        dialogBuilder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing disables further prompts for this view and returns it to idle with the
                // start gate open.
                mCanShowNetDialog = false;
                //取消播放，所有状态重置为初始状态,
                resetStatus();
                mCurrentPlayType = PLAY_TYPE_VIDEO_NONE;
                mPlayError = false;
                mIsShowNetDialog = false;
                mCanTryStartLive = true;
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Does nothing without a video. Otherwise it forwards the chat title to the controller, shows
     * the first cover as background, and stores the video id and replay flag.
     */
    public void updateBackground(){

        if (mVideo != null){
            String title = mChatInfo.getTitle();
            if (!TextUtils.isEmpty(title) && mVideoController != null){
                mVideoController.updateChatTitle(title);
            }
            List<Image> bgs = mVideo.getCovers();
            if (bgs != null && bgs.size() > 0){
                mBackGround.setImage(bgs.get(0));
            }
            mVideoID = mVideo.getLiveID();
            // Example: getPlayBack() of 0 gives false; any other value, such as 1, gives true.
            mHasPlayBack = mVideo.getPlayBack() == 0 ? false : true;
        }
    }

    /**
     * The same participant text goes to the status bar and to the controller.
     */
    public void updateParticipatedCount(){
        String content =  getParticipatedStr();
        mLiveParticipatedView.setText(content, true);
        if (mVideoController != null){
            mVideoController.onChatFansCountRefresh(content);
        }
    }

    /**
     * Compares the stored mCurrentStatus with the new status from mChatInfo. If a live stream was
     * shown, it is released, the idle header returns, the labels switch to replay or ended, and
     * the listener gets onVideoLiveComplete for status 3 or onLiveWait otherwise. Without
     * playback, a 3-to-1 change reports complete or wait by title state, and a 1-to-3 change
     * reports complete.
     */
    private void resetChatIfNeed(){
        if (mCurrentStatus == 2 && (mVideoController.clIsVideoPlaying() || mVideoController.clIsVideoVisible())){
            mVideoController.clReleaseMedia();
            // With the title closed only the background returns; the status bar keeps its current
            // visibility.
            if (!mIsTitleClose){
                UIUtils.setViewVisibility(mBackGround, View.VISIBLE);
                UIUtils.setViewVisibility(mLiveStatusBarView,View.VISIBLE);
            }else{
                UIUtils.setViewVisibility(mBackGround, View.VISIBLE);
            }

            mLiveStatusView.setText(mVideo.getPlayBack() != 0 ? getResources().getString(R.string.video_live_review_video) : getResources().getString(R.string.video_live_end), true);
            mRetractStatView.setText(mVideo.getPlayBack() != 0 ? getResources().getString(R.string.video_live_review_video) : getResources().getString(R.string.video_live_end), true);
            mCurrentPlayType = PLAY_TYPE_VIDEO_NONE;
            mPlayError = false;
            if (mLiveStatusListener != null){
                if (mChatInfo.getStatus() == 3){
                    mLiveStatusListener.onVideoLiveComplete();
                }else {
                    mLiveStatusListener.onLiveWait();
                }
            }
        }else if (mCurrentStatus == 3 && mChatInfo.getStatus() == 1){
            if (mIsTitleClose){
                mLiveStatusListener.onVideoLiveComplete();
            }else{
                mLiveStatusListener.onLiveWait();
            }
        }else if (mCurrentStatus == 1 && mChatInfo.getStatus() == 3){
            mLiveStatusListener.onVideoLiveComplete();
        }
    }

    @Override
    protected void updateLiveStatus(){
        if (!canRefreshLivingStatus()){
            return ;
        }
        int status = mChatInfo.getStatus();
        switch (status) {
            case 0:  //未知
                resetChatIfNeed();
                mLiveStatusView.setTextColor(getStatusColorstateList(false),true);
                mLiveStatusView.setText(getResources().getString(R.string.video_live_stat_unknow), true);
                mLiveStatusView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_video1),true);
                UIUtils.setViewVisibility(mFullScreenBtn, View.GONE);
                UIUtils.setViewBackgroundWithPadding(mLiveStatusView, R.drawable.live_status_not_start);
                break;

            case 1:  //未开始
                resetChatIfNeed();
                mLiveStatusView.setTextColor(getStatusColorstateList(false),true);
                mLiveStatusView.setText(mChatInfo.getStatusDisplay(), true);
                mLiveStatusView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_video1),true);
                UIUtils.setViewVisibility(mFullScreenBtn, View.GONE);
                UIUtils.setViewBackgroundWithPadding(mLiveStatusView, R.drawable.live_status_not_start);
                break;

            case 2:   //直播中
                mLiveStatusView.setTextColor(getStatusColorstateList(false), true);
                mLiveStatusView.setText(mChatInfo.getStatusDisplay(), true);
                mLiveStatusView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_video1), true);
                UIUtils.setViewBackgroundWithPadding(mLiveStatusView, R.drawable.live_status_living_bg);
                break;

            case 3: //结束
                mLiveStatusView.setTextColor(getStatusColorstateList(true),true);
                mLiveStatusView.setText(mHasPlayBack ? getResources().getString(R.string.video_live_review_video) : getResources().getString(R.string.video_live_end),true);
                mLiveStatusView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_end), true);
                UIUtils.setViewVisibility(mFullScreenBtn, View.GONE);
                UIUtils.setViewBackgroundWithPadding(mLiveStatusView, R.drawable.live_status_end_bg);
                resetChatIfNeed();
                break;
        }
    }

    @Override
    public void setRetractViewVisible(boolean show) {
        if (show){
            mRetractBarView.setVisibility(View.VISIBLE);
        }else{
            mRetractBarView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateRetractView(){
        if (!canRefreshLivingStatus()){
            return ;
        }

        int status = mChatInfo.getStatus();
        boolean showReview = false;
        switch (status) {
            case 0: //未知
                mRetractStatView.setText(getResources().getString(R.string.video_live_stat_unknow) , true);
                mRetractStatView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_video1),true);
                mRetractTitleView.setText(getResources().getString(R.string.video_live_back));
                UIUtils.setViewBackgroundWithPadding(mRetractStatView, R.drawable.live_status_not_start);
                showReview = false;
                break;

            case 1: //未开始
                mRetractTitleView.setText(R.string.video_live_back);
                mRetractStatView.setText(mChatInfo.getStatusDisplay() , true);
                mRetractStatView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_video1),true);
                UIUtils.setViewBackgroundWithPadding(mRetractStatView, R.drawable.live_status_not_start);
                showReview = false;
                break;

            case 2: //直播中
                mRetractTitleView.setText(R.string.video_live_back);
                mRetractStatView.setText(mChatInfo.getStatusDisplay() , true);
                mRetractStatView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_live),true);
                mRetractTitleView.setText(getResources().getString(R.string.video_live_back));
                UIUtils.setViewBackgroundWithPadding(mRetractStatView, R.drawable.live_status_living_bg);
                showReview = false;
                break;

            case 3: //结束
                mRetractTitleView.setText(mHasPlayBack ? getResources().getString(R.string.video_live_review_video) : mChatInfo.getStatusDisplay());
                mRetractStatView.setText(mChatInfo.getStatusDisplay(), true);
                mRetractStatView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_end),true);
                UIUtils.setViewBackgroundWithPadding(mRetractStatView, R.drawable.live_status_end_bg);
                showReview = true;
                break;

        }

        // Example: status 3 with a replay hides the badge and shows the review icon; status 3
        // without one, or any other status, keeps the badge and hides the icon.
        if (mHasPlayBack && showReview){
            UIUtils.setViewVisibility(mRetractStatView, View.GONE);
            UIUtils.setViewVisibility(mRetractReviewLive, View.VISIBLE);
        }else {
            UIUtils.setViewVisibility(mRetractStatView, View.VISIBLE);
            UIUtils.setViewVisibility(mRetractReviewLive, View.GONE);
        }
    }

    @Override
    public void updateFollow(boolean followed){
        super.updateFollow(followed);
        if (mRetractFollow != null){
            mRetractFollow.setText(followed ? R.string.unfollow : R.string.follow);
            if(!followed){
                mRetractFollow.setBackgroundResource(R.drawable.chat_follow_background);
            }else{
                mRetractFollow.setBackgroundDrawable(null);
            }
            mRetractFollow.setTextColor(followed ? getResources().getColor(R.color.ssxinzi3) : getResources().getColor(R.color.ssxinzi12));
        }
        if (mVideoController != null){
            mVideoController.onChatFollow(followed);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.retract_title_review || id == R.id.retract_title_back_live_desc) {
            if (mCurrentStatus == 3 && mCurrentPlayType == PLAY_TYPE_VIDEO_NONE){
                mIsReviewClickWhenClose = true;
            }
            if (mOnClickTitleBarListener != null){
                mOnClickTitleBarListener.onClickBackToLive();
            }
            EventHelper.onEvent(this.getContext(), "live", "video_header_launch", 0);
        } else if (id == R.id.retract_title_status_container) {
            if (mCurrentStatus == 2 && mCurrentPlayType == PLAY_TYPE_VIDEO_NONE){
                mIsBackLiveClickWhenClose = true;
            }

            if (mOnClickTitleBarListener != null){
                mOnClickTitleBarListener.onClickBackToLive();
            }
            EventHelper.onEvent(getContext(), "live", "video_header_launch", 0);
        } else if (id == R.id.live_status_bar_status || id == R.id.video_live_error) {
            playChatVideoReview();
        } else if (id == R.id.title_background) {
            onClickBg();
        }
    }

    /**
     * Requires a video with an open URL, which tryConvertScheme converts before the activity
     * starts.
     */
    private void onClickBg(){
        if (mVideo != null){
            if (mVideo.getOpenUrl() != null){
                mOpenBgUrl = mVideo.getOpenUrl();
                String uri = AdsAppBaseActivity.tryConvertScheme(mOpenBgUrl);
                AppUtil.startAdsAppActivity(getContext(), uri);
            }
        }
    }

    @Override
    public View getBackgroundView() {
        return mBackGround;
    }

    /**
     * Auto-starts a replay for an ended chat while idle; a visible error view blocks it, so after
     * a failure the replay restarts only from a tap.
     */
    public void startReviewIfCan(){
        if (mChatInfo.getStatus() == 3 && mCurrentPlayType == PLAY_TYPE_VIDEO_NONE && mErrorView.getVisibility() != View.VISIBLE){
            playChatVideoReview();
        }
    }

    /**
     * Requires ended status, a replay and a video id. The container is shown and the error hidden
     * before the answer arrives; the background stays until onGetChatLiveStatus hides it.
     */
    private void playChatVideoReview(){
        if (mChatInfo != null && mChatInfo.getStatus() == 3 && mHasPlayBack && !TextUtils.isEmpty(mVideoID)){
            tryStartLive(false);
            UIUtils.setViewVisibility(mVideoLiveContainer, View.VISIBLE);
            UIUtils.setViewVisibility(mErrorView, View.GONE);
        }
    }

    /**
     * Built once inside the live container, at a fixed size and with no close button, with this
     * view as its callback target.
     */
    private void initVideoController(){
        if (mVideoController == null){
            mVideoController = new VideoController(getContext(), mVideoLiveContainer, false, EnumSet.of(IMediaViewLayout.CtrlFlag.hideCloseBtn, IMediaViewLayout.CtrlFlag.fixedSize));
            mVideoController.setChatVideoListener(this);
        }
    }

    @Override
    public void onGetChatLiveStatus(int status){
        switch (status){
            case 2://无回放
                if (mIsChatVideoLive && mLiveStatusListener != null){
                    mLiveStatusListener.onLiveWait();
                }
                break;

            case 3://播放
                if (mIsChatVideoLive){
                    mCurrentPlayType = PLAY_TYPE_VIDEO_LIVE;
                }else {
                    mCurrentPlayType = PLAY_TYPE_VIDEO_REVIEW;
                }
                if (mLiveStatusListener != null){
                    mLiveStatusListener.onVideoLivePlay();
                }
                UIUtils.setViewVisibility(mVideoLiveContainer, View.VISIBLE);
                UIUtils.setViewVisibility(mBackGround, View.GONE);
                UIUtils.setViewVisibility(mLiveStatusBarView, View.GONE);
                mPlayError = false;
                break;
        }
        mCanTryStartLive = true; //置为true
    }

    @Override
    public void onVideoLiveContinue() {
        if (mLiveStatusListener != null){
            mLiveStatusListener.onVideoLiveContinue();
        }
    }

    @Override
    public void onPlayError(){
        Logger.d("zx", "video live on error");
        if (mIsChatVideoLive && mLiveStatusListener != null){
            mLiveStatusListener.onVideoLiveComplete();
        }
        mPlayError = true;
        if (mVideoController != null){
            mVideoController.clReleaseMedia();
        }
        mCurrentPlayType = PLAY_TYPE_VIDEO_NONE;
        UIUtils.setViewVisibility(mErrorView, View.VISIBLE);
        mErrorTip.setText(mIsChatVideoLive ? getResources().getString(R.string.video_live_play_error) : getResources().getString(R.string.video_review_play_error));
        // Only a replay error registers the error view for clicks, routing a tap through onClick
        // to playChatVideoReview.
        if (!mIsChatVideoLive){
            mErrorView.setOnClickListener(this);
        }
        mErrorView.setBackgroundColor(getResources().getColor(R.color.ssxinmian11));
        //点错误界面上布局显示
        UIUtils.setViewVisibility(mLiveStatusBarView, View.VISIBLE);
    }

    @Override
    public void onExit() {
        if (mOnClickTitleBarListener != null){
            mOnClickTitleBarListener.onClickBack();
        }
        resetViewToInitialState();
    }

    /**
     * Shows status bar and background again; the video container's visibility is left as it was.
     */
    private void resetViewToInitialState(){
        UIUtils.setViewVisibility(mLiveStatusBarView, View.VISIBLE);
        UIUtils.setViewVisibility(mBackGround, View.VISIBLE);
    }

    @Override
    public void onComplete() {
        if (mLiveStatusListener != null){
            mLiveStatusListener.onVideoLiveComplete();
        }
        mPlayError = false;
        //切换到退出结束状态，去掉所有视频相关
        resetViewToInitialState();
        //状态变更为回放
        mLiveStatusView.setText(mHasPlayBack ? getResources().getString(R.string.video_live_review_video) : getResources().getString(R.string.video_live_end), true);
        mLiveStatusView.setmDrawableLeft(getResources().getDrawable(R.drawable.chatroom_icon_end),true);
        UIUtils.setViewBackgroundWithPadding(mLiveStatusView, R.drawable.live_status_end_bg);
        UIUtils.setViewVisibility(mFullScreenBtn, View.GONE);
        // With a replay, the retracted bar shows the review icon in place of the status badge,
        // matching what updateRetractView shows for status 3.
        if (mHasPlayBack) {
            UIUtils.setViewVisibility(mRetractReviewLive, View.VISIBLE);
            mRetractReviewLive.setImageDrawable(getResources().getDrawable(R.drawable.chatroom_icon_voice_play));
            UIUtils.setViewVisibility(mRetractStatView, View.GONE);
        }
        mRetractTitleView.setText(mHasPlayBack ? R.string.video_live_review_video : R.string.video_live_end);
        mCurrentPlayType = PLAY_TYPE_VIDEO_NONE;
    }


    @Override
    public void onFollow() {
        if (mOnClickTitleBarListener != null){
            mOnClickTitleBarListener.onClickFollow(true);
        }
    }

    @Override
    public void onShare(){
        mOnClickTitleBarListener.onClickShare();
    }

    @Override
    public void cancelPlayWhenNoWifi() {
        mCanShowNetDialog = false;
        resetStatus();
    }

    private void resetStatus(){
        UIUtils.setViewVisibility(mBackGround, View.VISIBLE);
        UIUtils.setViewVisibility(mLiveStatusBarView, View.VISIBLE);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onAudioPlayStart() {
        //停止视频播放
        if (mVideoController != null && !mVideoController.clIsVideoPaused()){
            mVideoController.clPauseVideo();
        }
    }

    @Override
    public void onAudioPlayStop() {
        //开启视频播放
        if (mVideoController != null && !Utils.isAppBackground(getContext()) && mVideoController.clIsVideoPaused() && !mIsTitleClose){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoController.clContinuePlay();
                }
            }, 200);

        }
    }

    @Override
    public void onRecordStart() {
        if (mVideoController != null){
            mVideoController.clPauseVideo();
        }
    }

    @Override
    public void onRecordEnd() {
        if (mVideoController != null){
            mVideoController.clContinuePlay();
        }
    }
}
