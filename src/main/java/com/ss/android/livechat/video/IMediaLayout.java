/*
 * Defines the video view and its control overlay as commands the owner issues. Paired show and
 * dismiss methods drive the loading, cover, retry, toolbar, volume and touch-progress pieces and
 * the no-Wi-Fi dialog. Other methods set sizes, titles, progress and time text, switch fullscreen
 * and chat-live modes, and manage clarity selection. User actions travel back through the
 * IMediaCallback given to setCallback.
 */
package com.ss.android.livechat.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.image.model.ImageInfo;
import com.ss.android.livechat.chat.model.VideoInfo;

/**
 * 视频及其控制界面
 * 通过{@link #getMediaView()} 把view获取到，add到自己的layout中
 */
public interface IMediaLayout {

    public void autoSelectClarityItem(VideoInfo item);

    public void dismissCover();

    boolean dismissNoWifiNoticeDialog();

    public void showLoading();

    public void dismissLoading();

    public void dismissLoadingCover();

    public void dismissMediaPlayer();

    public void showMediaPlayer(ViewGroup container);

    public void releaseMediaPlayer();

    public void dismissRetry();

    /**
     * Unlike most dismiss methods, dismissVolume, dismissTouchProgress and
     * dismissNoWifiNoticeDialog return a boolean.
     */
    boolean dismissVolume();

    boolean dismissTouchProgress();

    void dismissToolBar();

    void initViewForChatLive();

    void updateChatLiveStatus(String onlineCount);

    void updateChatFansCount(String onlineCount);

    void updateChatLiveTitle(String totalCount);

    void updateChatFollow(boolean statusChanged);

    void showChatLiveView(boolean show);

    void setVideoId(String videoId);

    void setIsChatVideoLive(boolean live);

    void setIsChatVideoReview(boolean live);

    void setIsLiveVideo(boolean live);

    public void setDirectPlay(boolean direct);

    public boolean outOfBuffer(int position);

    public boolean isCellType();

    void setContainerSize(int measuredWidth, int measuredHeight);

    void setVideoSize(int width, int height);

    void setPlayIcon(boolean playIconVisibility, boolean enableAnim);

    void disableAutoRotate();

    void enableAutoRotate();

    void enterFullScreen(ViewGroup container);

    void exitFullScreen(ViewGroup container);

    boolean isFullScreen();

    int getContainerHeight();

    boolean isSurfaceViewValid();

    void showNoSoundTip(boolean visiable);

    void showTrafficTipToast(long fileSize);

    void setTitle(String title);

    void showLoadingCover(ImageInfo info);

    void showCover(ImageInfo info, boolean isLoading);

    void setSeekProgress(int progress);

    void showFinishCover();

    public VideoInfo getSelectClarity();

    void resetClaritySelectors();

    void removeDismissToolBarMsg();

    void sendDismissToolBarMsg();

    /**
     * Varargs, so any number of clarity options, including none, can be passed along with the id.
     */
    void restoreClaritySelectByCache(String uniqueID, VideoInfo... videoInfos);

    void setSelectClarityItem(VideoInfo videoInfo, View confirm);

    boolean showVolume(Context context, int offset);

    boolean showTouchProgress(Context context, boolean isChat, long progress, long duration);

    void showToolBar(boolean needConsiderCover);

    void showHideBottomLayout(boolean visible);

    /**
     * Overload of showToolBar with orientation and chat flags, matching the two-flag
     * dismissToolBar.
     */
    void showToolBar(boolean needConsiderCover, boolean needEnableOritation, boolean isChat);

    void setThirdImageUrl(String thirdImageUrl);

    void setSeekSecondaryProgress(int percent);

    void showPlayBtn(boolean show);

    /**
     * The setter takes FrameLayout.LayoutParams, but the getter returns MarginLayoutParams, its
     * superclass, so the returned type does not promise a FrameLayout one.
     */
    void setLayoutParams(FrameLayout.LayoutParams params);

    ViewGroup.MarginLayoutParams getLayoutParams();

    public void setTitleTextSize(int titleTextSize);

    View getMediaView();

    void clearView();

    void setCallback(IMediaCallback callback);

    void onAccountRefresh(boolean logined);

    void setVisibility(int visibility);

    int getVisibility();

    void setTimeDesc(long currentTime, long duration);

    void trySetTitleVisiable(boolean isChat);

    /**
     * A second listener channel besides setCallback, typed as IVideoController.VideoEventListener.
     */
    void setUIEventListener(IVideoController.VideoEventListener listener);

    void setContainerLayoutParams(int containerHeight, int containerWidth);

    void showLiveError(String errorMsg,boolean showBack);

    void setSurfaceViewVisible(int visibility);

    void setPlayerSurfaceViewSize(boolean isOrientationVertical);

    void dismissToolBar(boolean needEnableOritation, boolean isChat);

    void showRetry();

    void dismissTrafficTipCover();

    boolean isNoWifiDialogShowing();

    boolean showNoWifiNoticeDialog(Context context);

    void setTheme(boolean isNight);

    void showOrHideWatermark(boolean show);

    void removeMediaView();

    void showRelatedVideo(Object relatedVideo,View relatedvideoView);

}
