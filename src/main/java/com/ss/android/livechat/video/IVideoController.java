/*
 * Declares what a video player controller offers its hosts: reading playback and fullscreen state,
 * pausing, resuming and releasing media, keeping the player in step with a list page, carrying
 * event data for mini-window playback, and passing on live-chat actions. Hosts register an
 * IVideoFullscreen listener and an IChatVideoLiveListener through setters. The controller builds
 * its views in initMediaView. The nested interfaces are callbacks that the controller's users
 * implement.
 */
package com.ss.android.livechat.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.auto.repluginprovidedjar.coordinator.hostaction.IVideoFullscreen;

import java.util.EnumSet;

public interface IVideoController {
    /**
     * The seven toast info codes are distinct negative values that fill the range -981 to -975, so
     * a caller can switch on a code to pick a message without it clashing with any other code
     * here.
     */
    int TOAST_INFO_VIDEO_NETWORK_UNAVAILABLE = -977;// 网络无法连接 ,SSMediaPlayer无法自己autoFix的错误
    int TOAST_INFO_VIDEO_FETCH_URL_FAIL = -978;// 获取播放地址失败
    int TOAST_INFO_VIDEO_EMPTY_RESPONSE = -979;  // videoDetail 返回为空
    int TOAST_INFO_VIDEO_API_FAIL = -980;  // video/detail/api 请求失败
    int TOAST_INFO_VIDEO_TIME_OUT = -981;  // video/detail/api 请求超时
    int TOAST_INFO_VIDEO_ADDRESS_FAIL = -976;  // 请求地址解析失败
    int TOAST_INFO_VIDEO_MOBILE_CODEC_ERROR = -975;  // 不支持的格式，提示点击更换播放器

    Context getContext();

    boolean isFullScreen();

    boolean isDirectPlay();

    long getCurrentPlayPosition();

    int getContainerHeight();

    void resumeMedia(View videoContainer, View adMediaLayout);

    void releaseMediaFromSplash(boolean play, int from);

    void continuePlay(boolean isUserStart);

    void releaseMedia();

    void clSetFullScreenListener(IVideoFullscreen iv);

    void clReleaseMedia();

    boolean clIsVideoVisible();

    boolean clIsVideoPlaying();

    boolean clIsVideoPaused();

    boolean clIsFullScreen();

    void clPauseVideo();

    void clContinuePlay();

    void setFullScreenListener(IVideoFullscreen fullScreenListener);

    int getPct();

    void tryGetChatLiveInfo(String id);

    void setChatVideoListener(IChatVideoLiveListener chatVideoListener);

    void updateChatTitle(String title);

    void onChatFollow(boolean followed);

    void onChatTitleClose();

    void onChatFansCountRefresh(String count);

    void setToolBarVisible(boolean visible);

    boolean isVideoPaused();

    void onAccountRefresh(boolean isLogin);

    void pauseVideo();

    void resumeVideo();

    /**
     * 是否在列表页暂停
     */
    boolean isPauseFromList();

    void pauseAtList();

    /**
     * 停止播放
     *
     * @param isShutDown 是否完全关闭播放器
     */
    void dismiss(boolean isShutDown);

    /**
     * 让播放器和列表页面的状态同步
     *
     * @param isRestore
     */
    void syncPosition(boolean isRestore);

    boolean isVideoVisible();

    boolean isVideoPlaying();

    String getVideoId();

    /**
     * The bound tag is an untyped Object paired with setBindedTag, so a reader must cast it back
     * to whatever type was stored.
     */
    Object getBindedTag();

    void setBindedTag(Object bindedTag);

    /**
     * 负责 小窗口的播放异常问题
     *
     * @param isIgnorePlayData 如果传入 true 必须自己loadDataWithPct()
     */
    void releaseWithMiniVideo(boolean isIgnorePlayData);

    /**
     * 设置视频信息用于在小窗口播放
     *
     * @param pct
     * @param currentPlayPos
     */
    void setEventData(long pct, long currentPlayPos, String category, String currLabel, String chatFrom, String videoID);

    String getCategory();

    void setActivityOnDestroy(boolean isActivityOnDestroy);

    void onActivityDestroy();

    boolean isActivityOnDestroy();

    /**
     * 修复一个列表页的异常，因为MVL的视频没有回收，导致无法点击播放
     */
    void releaseWhenOnPause();

    void setBottomLayoutVisibility(boolean visibility);

    void cleanEventData();

    void onEnterDetailEvent();

    void handleChatPressBackKey();

    boolean isVideoPlaybackCompleted();

    String getCurrentLabel();

    void onLiveStart();

    void unRegisterReceiver();

    void handleOrientationChanged(int state);

    boolean backPress(Activity activity);

    /**
     * Both replay and share callbacks take no arguments, so an implementer must hold any video
     * context it needs in its own state.
     */
    interface IPlayCompleteListener {

        void onReplay();

        void onShare();
    }

    /**
     * uiOnChangeSeekBar reports the position as a String, while videoOver passes play position and
     * total time as longs.
     */
    interface VideoEventListener {
        // 滑动进度条快进或者快退
        String FORWARD_REWIND_SLIDE_PROGRESS = "slide_progress";
        // 滑动屏幕快进或者快退
        String FORWARD_REWIND_SLIDE_SCREEN = "slide_screen";

        // 播放完成
        void videoOver(String event, long playPos, long totalTime);

        // 拖动进度小球改变播放时间的回调
        void uiOnChangeSeekBar(String event, String currentPos);

    }

    /**
     * Registered through setChatVideoListener. onGetChatLiveStatus reports status as a raw int, so
     * caller and implementer must agree on what each value means.
     */
    interface IChatVideoLiveListener {

        void onComplete();

        void onShare();

        void onFollow();

        void onExit();

        void onVideoLiveContinue();

        void cancelPlayWhenNoWifi();

        void onGetChatLiveStatus(int status);

        void onPlayError();
    }

    /**
     * Takes control flags as an EnumSet of IMediaViewLayout.CtrlFlag, so a caller can pass any
     * combination, or an empty set, in one call alongside the top container.
     */
    void initMediaView(Context context, ViewGroup topContainer, boolean backable, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlagsSet);
}
