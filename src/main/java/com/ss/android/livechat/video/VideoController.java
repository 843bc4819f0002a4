/*
 * Drives one embedded video player for feed, detail and chat-live screens. It owns an
 * SSMediaPlayerWrapper and a MediaViewLayout, turns the layout's clicks, drags and surface
 * callbacks into player calls, and turns the wrapper's messages into UI updates, retries and
 * statistics; those messages arrive through a WeakHandler into handleMsg. A typical play goes from
 * the fetch result (message 10) to a pre-roll through playPatchVideo or the main video through
 * playMainVideo, then to playVideo, which sets the data source and queues startVideo until a
 * surface exists, and ends in handlePlayComplete, which chains pre-roll, main video and post-roll
 * by mVideoType. Playback state is kept in many fields shared by these paths; releaseMedia and
 * releasePatchVideo reset them, and every switch to a new video builds a new wrapper and handler.
 * Two self-rescheduling runnables on the handler, mUpdateTimeTask and mRetryTask, must be removed
 * whenever playback stops.
 */
package com.ss.android.livechat.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.video.LiveVideoInfo;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostaction.IVideoFullscreen;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.event.EventVideo;
import com.ss.android.livechat.LiveChatApplication;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.model.VideoAdRef;
import com.ss.android.livechat.chat.model.VideoDataContainer;
import com.ss.android.livechat.chat.model.VideoInfo;
import com.ss.android.livechat.chat.model.VideoRef;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.MobClickProxy;
import com.ss.android.video.diagnosis.VideoDiagnosis;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the layout's callback (IMediaCallback) and as the message target of its own WeakHandler
 * (handleMsg). The public constructors build the layout at once; the shared instance from getInst
 * starts without one.
 */
public class VideoController implements IMediaCallback, WeakHandler.IHandler, IVideoController {
    private WeakReference<Context> mContextRef;
    private ViewGroup mRootView;
    private IMediaLayout mMediaLayout;
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * mCurrent and mDuration are in milliseconds and are filled by the OP_REQUEST_CUR_POSITION and
     * OP_REQUEST_DURATION replies. Both are reset to zero on release, and both being zero is how
     * releaseMedia detects that no progress was ever reported. mGroupId comes from
     * tryGetChatLiveInfo and feeds the event data.
     */
    private long mGroupId, mCurrent, mDuration;
    private long mChatLiveID;
    /**
     * Set by handlePlayComplete and cleared by startVideo; release paths send break and video_over
     * events only while it is false.
     */
    private boolean mIsComplete;
    private String mCategoryName;
    private String mVideoId;
    private String mRelatedLabel;
    private String mCurLabel;
    private boolean mFullScreen = false;
    private String mVideoSource;
    /**
     * Set when the player reports CALLBACK_ON_ERROR; handlePlayComplete reads it to take the retry
     * or error-toast path instead of showing the finish cover.
     */
    private boolean mErrorWhenNotComplete = false;
    public boolean mIsListPlay;
    private VideoDataContainer mVideoDataContainer;
    private boolean mDestroyActivityOnClose = false;
    private JSONObject mLogExtraJson;
    private String mLogExtra;
    private String mAdVideoLandingUrl;
    private WeakReference<IVideoFullscreen> mVideoFullscreenRef;
    /**
     * Seek target in milliseconds, written by onProgressChanged or by a fullscreen touch drag, and
     * applied in onStopTrackingTouch or handleTouchUp.
     */
    private long mSeekTo_m;
    /**
     * elapsedRealtime stamp from handleRetryClick; zero means no load-time measurement is pending,
     * and it is zeroed after go_start_play is logged so each click is logged once.
     */
    private long playClickTime;

    private boolean mPrepared = false;
    private boolean mSupportRenderInfo = false;
    /**
     * Which backup url mRetryTask tries next (0 to 3); CALLBACK_ON_PREPARE and releaseMedia put it
     * back to 0.
     */
    private int mVideoBackupUrlIndex = 0;
    /**
     * Result of the quality stats' info and buffering hooks; while false, each buffering update is
     * offered to onBufferingUpdate again.
     */
    private boolean mRecordVT = false;
    /**
     * Play-time accounting: mResumePlayTime is the wall-clock start of the current playing
     * stretch, or 0 when not counting, and every pause, buffering start or stop adds the stretch
     * to mTotalPlayTime. For example, resuming at 10000 and pausing at 25000 adds 15000.
     */
    private long mTotalPlayTime = 0;
    private long mResumePlayTime = 0;
    /**
     * The list cell the player is pinned over; syncPosition reads its window position, and
     * isPinViewValid checks whether it is still alive.
     */
    private WeakReference<View> mPinViewRef;
    private int[] mPinViewLocation = new int[2];
    private int[] mRootViewLocation = new int[2];
    private WeakReference<View> mRelatedVideoRef;
    private WeakReference<IPlayCompleteListener> mPlayCompleteListener;

    /**
     * When true, dismiss and list-mode releaseMedia(false, …) return early; resumeMedia clears it,
     * so it guards at most until the next resumeMedia.
     */
    private boolean mForceDisableRelease = false;
    /**
     * Stamped whenever portrait is requested; resumeFromFullscreen treats the next 2000 ms as
     * still leaving fullscreen.
     */
    private long mResumeFromFullScreenTime = 0;
    /**
     * Running seek target of a horizontal touch drag, clamped to [0, mDuration] by
     * handleTouchProgress.
     */
    private long mMoveDuration = 0;
    /**
     * Set when the on-screen fullscreen button was used; while set, handleOrientationChanged
     * ignores sensor rotation. Any portrait request clears it.
     */
    private boolean mClickFullScreenBtn = false;
    private int mLastVideoWidth = 0;
    private int mLastVideoHeight = 0;
    /**
     * True after pauseAtList; dismiss then keeps the player, and releaseWhenOnPause does nothing.
     */
    private boolean mIsPauseFromList = false;
    /**
     * When true, surface creation pauses instead of running queued actions, and continuePlay does
     * not queue a start.
     */
    private boolean mNeedReset = false;
    private boolean mIsPauseFromDetail = false;
    private boolean mIsActivityDestroy = false;
    /**
     * mIsSurfaceValid gates execAction; mHasSetDisplay stops surfaceCreated from attaching the
     * same surface twice. Both are cleared whenever a fresh surface is forced.
     */
    private boolean mIsSurfaceValid = false;
    private boolean mHasSetDisplay = false;
    private EventVideo eventVideo;

    private long mMiniVideoStartTime = 0;
    private long mMiniVideoPlayTime = 0;
    private long mMiniVideoTotalPlayTime = 0;
    private boolean mIsRegister = false;
    /**
     * Feed auto-play mode: the toolbar is hidden, progress is not drawn, losing wifi releases
     * instead of pausing, and completion releases the player.
     */
    private boolean mIsDirectPlayInFeed = false;
    /**
     * Seek position when the current drag began; onStopTrackingTouch reports drag_time as the
     * difference from it.
     */
    private long mLastSeekPos = 0;
    private boolean mHasEnterDetail = false;

    /**
     * True while an ad patch plays; it keeps the toolbar hidden or reduced in playVideo,
     * pauseVideo and handleRootViewClick.
     */
    private boolean mHideToolBar = false;
    /**
     * 1 for a pre-roll and 2 for a post-roll (from the ad's patch_position in playPatchVideo), 3
     * for the main, live or chat video, and -1 after a release. handlePlayComplete chains videos
     * by it.
     */
    private int mVideoType = 3;
    /**
     * Id of the ad patch playing; any value above 0 makes isAd true and turns on the embeded_ad
     * events.
     */
    private long mAdId;
    private long mAdCurrent = 0;
    /**
     * Patch length in whole seconds, filled once by updateProgressAndTime while it is not above 0.
     */
    private int mPatchDuration = -1;
    private int mPatchSkipTime = -1;
    /**
     * Set when the user restarts a finished or stopped video; hasPatchVideo then returns false, so
     * the replay skips the pre-roll.
     */
    private boolean mIsReplay = false;
    private boolean mIsLiveVideo = false;
    private boolean mIsSplashAdVideo = false;
    private VideoStatistics mQualityStater;
    private boolean mIsTheVideoPreCache = false;
    private long mMainVideoDuration;

    private int mLastNet;

    private VideoEventListener mVideoEventListener;
    /**
     * Starts that must wait for a surface are queued in mPendingActions by execAction and run by
     * execPendingActions from the surface callbacks; mExecutingActions blocks re-entry while they
     * run.
     */
    private boolean mExecutingActions;
    private ArrayList<Runnable> mPendingActions;
    /**
     * Position in milliseconds for the next start to seek to, or -1 for none; startVideo consumes
     * it.
     */
    private long mPendingSeekToPosition;
    /**
     * Starts true; the first releaseWhenOnPause only pauses at the list and clears it, and later
     * calls release.
     */
    private boolean mIsClickAdLanding = true;

    //for video auto retry
    private int mErrorRetryCount = 0;
    /**
     * Touch-to-seek scale: every 10 units of horizontal movement move the seek target by 5000 ms.
     */
    private int forwardUnitTime = 5000;
    private int forwardUnitDistance = 10;
    /**
     * Background fetch of play urls; its results arrive at handleMsg as messages 10 and 11, and it
     * is cancelled on pause and release.
     */
    private GetPlayUrlThread mGetPlayUrlThread;
    /**
     * Last player error text, passed to VideoDiagnosis when a play finally fails.
     */
    private String callBackOnErrorStr = null;
    private SSMediaPlayerWrapper mMediaPlayerProxy;
    /**
     * The wrapper replaced by the latest switch; it is given onDestroy when the next switch
     * happens, so at most one previous wrapper is kept.
     */
    private SSMediaPlayerWrapper mOldMediaPlayerProxy;
    private List<String> mSplashPlayTrackUrl;

    private static final String TAG = "VideoController";

    private boolean mIsAutoPlayInFullScreen = true;
    private boolean mIsAutoPlayInFeed = true;
    private boolean mIsAutoPlayInDetail = true;
    private boolean mIsAutoPlayInAlbum = true;
    private boolean mIsAutoPlay = true;
    private String mPlayWatchId = "";
    private static final int LAST_PLAY_FROM_NONE = -1;
    private static final int LAST_PLAY_FROM_LIST = 0;
    private static final int LAST_PLAY_FROM_DETAIL = 1;
    /**
     * Passed with every eventV3: -1 by default, 1 once playLiveVideo starts, 2 once playChatVideo
     * starts.
     */
    private int mLiveType = -1;
    private boolean hasTestShowToast = false;
    /**
     * enter_from value passed to every eventV3 call.
     */
    private String mEnterFrom = "click_category";
    /**
     * Caller-owned tag for the item being played; getBindedTag hides it in fullscreen, and
     * releases clear it.
     */
    private Object mBindTag;

    // Pauses on screen off and reacts to switching between wifi and mobile data
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A SCREEN_OFF action pauses whatever plays. For connectivity changes the context must
            // still be alive, because the handling reads the network type and may show a dialog.
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                pauseVideo();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && isContextValid()) {
                NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
                // True when the no-wifi dialog is already up, mobile play was allowed, the network
                // is wifi, or there is no network; in all other cases the else branch stops
                // playback.
                if (mMediaLayout != null && mMediaLayout.isNoWifiDialogShowing()
                        || BaseAppDataProxy.getInstance().getAllowPlay()
                        || networkType == NetworkUtils.NetworkType.WIFI
                        || networkType == NetworkUtils.NetworkType.NONE) {
                    // Within that set, only mobile data with permission and no dialog showing
                    // acts; dialog-up, wifi and no-network changes do nothing.
                    if ((mMediaLayout == null || !mMediaLayout.isNoWifiDialogShowing())
                            && BaseAppDataProxy.getInstance().getAllowPlay()
                            && networkType != NetworkUtils.NetworkType.WIFI
                            && networkType != NetworkUtils.NetworkType.NONE) {
                        // An on-demand video that is playing or paused just gets a data-usage
                        // toast sized from the selected definition; feed auto-play is released
                        // instead.
                        if (mVideoDataContainer != null && mVideoDataContainer.videoRef != null
                                && mMediaLayout != null && !mIsComplete && !mIsLiveVideo
                                && !mIsDirectPlayInFeed && !mIsChatVideoLive && mMediaPlayerProxy != null
                                && (mMediaPlayerProxy.isPlaying() || mMediaPlayerProxy.isPaused())) {
                            VideoInfo selectInfo = mVideoDataContainer.videoRef.getSelectedVideoInfo();
                            mMediaLayout.showTrafficTipToast(selectInfo.mSize);
                        } else if (mIsDirectPlayInFeed) {
                            releaseMedia();
                        }
                    }
                } else {
                    // Reached on mobile data without permission and with no dialog up.
                    Context ctx = mContextRef.get();
                    if (!mIsComplete && !mIsLiveVideo && !mIsDirectPlayInFeed && !mIsChatVideoLive
                            && mMediaPlayerProxy != null
                            && (mMediaPlayerProxy.isPlaying() || mMediaPlayerProxy.isPaused())) {
                        if (mVideoDataContainer != null) {
                            VideoRef videoRef = mVideoDataContainer.videoRef;
                        }
                        // Leaves fullscreen before pausing, so the paused player returns to
                        // portrait.
                        if (mFullScreen) {
                            handleFullScreenBackClick(mMediaLayout, null);
                        }
                        pauseVideo();
                    } else if (mIsDirectPlayInFeed) {
                        releaseMedia();
                    } else if (mIsLiveVideo || mIsChatVideoLive) {
                        pauseVideo();
                        mMediaLayout.showNoWifiNoticeDialog(ctx);
                    }
                }
            }
        }
    };

    /**
     * Posted by syncPosition(true) so the margins are applied and the root is relaid out on a
     * later pass of the message loop.
     */
    private Runnable mSyncPositionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMediaLayout.getLayoutParams();
                if (lp != null) {
                    // The top margin is the pin view's y minus the root's y, both in window
                    // coordinates; the left margin is the pin's window x. For example, a pin at y
                    // 500 under a root at y 100 gives topMargin 400.
                    lp.topMargin = mPinViewLocation[1] - mRootViewLocation[1];
                    lp.leftMargin = mPinViewLocation[0];
                    lp.gravity = 51;
                    mMediaLayout.setLayoutParams(lp);
                    mRootView.requestLayout();
                }
            }
        }
    };

    // Switches to the backup urls one after another while the player is not prepared
    private Runnable mRetryTask = new Runnable() {
        @Override
        public void run() {
            // Stops as soon as the player has prepared, or when there is no main-video info to
            // take backups from.
            if (mPrepared || mVideoDataContainer == null || mVideoDataContainer.videoRef == null
                    || mVideoDataContainer.videoRef.mVideo1 == null) {
                return;
            }
            // The policy caps how many backups are tried, and 3 is the hard limit. With policy 2,
            // indexes 0 and 1 try backups 1 and 2, and at index 2 (2 + 1 > 2) the task gives up.
            if (mVideoBackupUrlIndex < 3
                    && mVideoBackupUrlIndex + 1 <= BaseAppDataProxy.getInstance().getVideoPlayRetryPolicy()) {
                // Index 0 maps to mBackupUrl1, 1 to mBackupUrl2 and 2 to mBackupUrl3.
                String encode_url = mVideoDataContainer.videoRef.mVideo1.mBackupUrl1;
                if (mVideoBackupUrlIndex == 1) {
                    encode_url = mVideoDataContainer.videoRef.mVideo1.mBackupUrl2;
                } else if (mVideoBackupUrlIndex == 2) {
                    encode_url = mVideoDataContainer.videoRef.mVideo1.mBackupUrl3;
                }
                String url = LiveVideoHelper.getVideoSource(encode_url);
                if (!StringUtils.isEmpty(url)) {
                    Logger.d(TAG, "retry backup video url");
                    if (VideoFixOnlineQuestionFlage.isFixVoiceNoView()) {
                        mMediaPlayerProxy.stop();
                    }
                    // The wrapper is reset before it gets the new source, and the new-player
                    // failure count is raised once for each retry.
                    mMediaPlayerProxy.reset();
                    SSMediaPlayerWrapper.increaseNewPlayerFailTime();
                    if (mQualityStater != null) {
                        mQualityStater.onTimeOut();
                        mQualityStater.onRetry(mVideoId, url);
                    }
                    mMediaPlayerProxy.setDataSource(url);
                    startMediaPlayer(true, -1L);
                }
                // An empty backup url is skipped with zero delay, so the next index is tried at
                // once; otherwise the task waits the retry interval value times 1000 ms.
                mVideoBackupUrlIndex++;
                mHandler.postDelayed(this, StringUtils.isEmpty(url) ? 0L
                        : BaseAppDataProxy.getInstance().getVideoPlayRetryInterval() * 1000);
                if (BaseAppDataProxy.getInstance().isVideoDiagnosisEnabled()) {
                    VideoDiagnosis.sendDiagnosisNoResponseError(getVideoId(), null);
                }
            } else {
                // Out of backups: the index is reset, the spinner is replaced by the retry button,
                // and the timeout is recorded.
                mVideoBackupUrlIndex = 0;
                mMediaLayout.dismissLoading();
                mMediaLayout.showRetry();
                if (mQualityStater != null) {
                    mQualityStater.onTimeOut();
                    mQualityStater.putLT();
                    mQualityStater.onReleaseMedia(mIsComplete);
                    if (mMediaPlayerProxy != null) {
                        mMediaPlayerProxy.release();
                    }
                }
            }
        }
    };

    /**
     * Polls the wrapper every 600 ms; the answers come back as OP_REQUEST_DURATION and
     * OP_REQUEST_CUR_POSITION messages. It reschedules itself until removeUpdateTimeTask.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayerProxy != null) {
                // The duration is asked for only until a positive value is known; chat video sets
                // it to -1, so it keeps asking.
                if (mDuration <= 0) {
                    mMediaPlayerProxy.requestDuration();
                }
                mMediaPlayerProxy.requestCurPosition();
            }
            mHandler.postDelayed(this, 600);
        }
    };

    /**
     * Only a weak reference to the context is kept. init creates the wrapper before the layout is
     * built.
     */
    public VideoController(Context context, ViewGroup rootView, boolean isListPlay, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlag) {
        mContextRef = new WeakReference<>(context);
        init();
        mRootView = rootView;
        mIsListPlay = isListPlay;

        initMediaLayout(context, rootView, isListPlay, ctrlFlag);
    }

    /**
     * The completion listener hears about the replay first; handleOnContinue then restarts
     * playback under the same network rules as a continue.
     */
    @Override
    public void handleReplayClick() {
        if (mPlayCompleteListener != null) {
            IPlayCompleteListener listener = mPlayCompleteListener.get();
            if (listener != null) {
                listener.onReplay();
            }
        }
        handleOnContinue();
    }

    @Override
    public void handleShareClick() {
        if (mPlayCompleteListener != null) {
            IPlayCompleteListener listener = mPlayCompleteListener.get();
            if (listener != null) {
                listener.onShare();
            }
        }
    }

    /**
     * Resumes after a pause or replay: it restarts the progress polling and then starts only if
     * the network allows it.
     */
    private void handleOnContinue() {
        mMediaLayout.sendDismissToolBarMsg();
        removeUpdateTimeTask();
        startUpdateTimeTask();
        if (mMediaPlayerProxy.getCurrentState() != SSMediaPlayerWrapper.STAT_PLAYBACK_COMPLETE) {
            JSONObject object = new JSONObject();
            try {
                object.put("View", mIsListPlay ? "Channel" : "Detail");
                if (mIsListPlay) {
                    object.put("View Channel", mCategoryName);
                }
            } catch (Exception e) {
            }
        }
        if (isContextValid()) {
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getContext());
            // On mobile data without permission nothing starts; fullscreen is left so the user
            // sees the inline player again.
            if (networkType != NetworkUtils.NetworkType.WIFI && networkType != NetworkUtils.NetworkType.NONE) {
                if (!BaseAppDataProxy.getInstance().getAllowPlay()) {
                    if ((mVideoDataContainer != null ? mVideoDataContainer.videoRef : null) != null && mFullScreen) {
                        handleFullScreenBackClick(mMediaLayout, null);
                    }
                } else {
                    if (mVideoDataContainer != null && mVideoDataContainer.videoRef != null && !mIsLiveVideo
                            && !mIsDirectPlayInFeed && !mIsChatVideoLive) {
                        VideoInfo selectInfo = mVideoDataContainer.videoRef.getSelectedVideoInfo();
                        mMediaLayout.showTrafficTipToast(selectInfo.mSize);
                    }
                    startVideo(false);
                }
            } else {
                // Wifi, or no network at all, starts directly without a data prompt.
                startVideo(false);
            }
        }
        try {
            JSONObject replay_json = new JSONObject();
            if (mIsListPlay) {
                replay_json.put("position", "list");
            } else {
                replay_json.put("position", "detail");
            }
        } catch (JSONException e) {
        }
        // Every continue counts as a new video_play event, tagged list or detail.
        eventV3(mEnterFrom, "video_play", 0, 0, mIsListPlay ? "list" : "detail");
    }

    private static VideoController sInst;

    /**
     * Returns the shared controller, creating it on first use.
     */
    public static VideoController getInst() {
        if (sInst == null) {
            synchronized (VideoController.class) {
                if (sInst == null) {
                    // An instance created here has no context, root view or layout until
                    // initMediaView supplies them, and most methods use the layout.
                    sInst = new VideoController();
                }
            }
        }
        return sInst;
    }

    /**
     * Drops the shared instance; the next getInst builds a fresh one.
     */
    public static void clearInstance() {
        sInst = null;
    }

    private VideoController() {
        init();
    }
    public VideoController(Context context, ViewGroup rootView, boolean isListPlay) {
        this(context, rootView, isListPlay, null);
    }

    /**
     * mSupportRenderInfo is true from API 17 on. There the first-frame info callback starts the
     * play clock; below it, CALLBACK_ON_PREPARE does that job.
     */
    private void init() {
        mSupportRenderInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

        mMediaPlayerProxy = new SSMediaPlayerWrapper(mHandler, false);
    }

    /**
     * Inflates the player view with the application context's inflater and registers this
     * controller for all of the layout's callbacks.
     */
    private void initMediaLayout(Context context, ViewGroup rootView, boolean isListPlay, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlag) {
        mMediaLayout = new MediaViewLayout(context,
                LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.media_play_layout, null, false),
                isListPlay, ctrlFlag);
        mMediaLayout.setTheme(false);
        mMediaLayout.setCallback(this);
    }


    /**
     * Rebuilds the layout only when a different context arrives; the old media view is removed
     * first so two players never sit in the view tree. Calls with the same context just update
     * mIsListPlay.
     */
    @Override
    public void initMediaView(Context context, ViewGroup rootView, boolean isListPlay, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlag) {
        mIsListPlay = isListPlay;
        if (mContextRef == null || mContextRef.get() != context) {
            mContextRef = new WeakReference<>(context);
            mRootView = rootView;
            if (mMediaLayout != null) {
                mMediaLayout.removeMediaView();
            }
            initMediaLayout(context, rootView, isListPlay, ctrlFlag);
            mDestroyActivityOnClose = false;
        }
    }


    /**
     * Confirming the mobile-data dialog either starts at once, when the selected definition
     * already matches mVideo1, or asks the layout to select mVideo1's definition.
     */
    @Override
    public void handleNoWifiPositiveClick() {
        if (isContextValid()) {
            if (mMediaLayout != null &&
                    mVideoDataContainer != null &&
                    mVideoDataContainer.videoRef != null &&
                    mVideoDataContainer.videoRef.mVideo1 != null) {
                VideoInfo mVideoInfo = mVideoDataContainer.videoRef.mVideo1;
                VideoInfo mVideoInfoPre = mMediaLayout.getSelectClarity();
                if (mVideoInfoPre != null) {
                    if (TextUtils.equals(mVideoInfo.mDefinitionStr, mVideoInfoPre.mDefinitionStr)) {
                        startVideo(false);
                    } else {
                        mMediaLayout.autoSelectClarityItem(mVideoInfo);
                    }
                } else {
                    mMediaLayout.autoSelectClarityItem(mVideoInfo);
                }

            } else if (mIsChatVideoLive || mIsChatVideoReview) {
                // Chat video has no definitions: it goes on where the dialog paused it.
                resumeVideo();
            }
            MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "video", "net_alert_confirm", 0, 0);
        }
    }


    /**
     * Same decision as handleNoWifiPositiveClick, for the cover variant, after the cover is
     * dismissed.
     */
    @Override
    public void handleNoWifiCoverPositiveClick() {
        if (isContextValid() && mMediaLayout != null) {
            mMediaLayout.dismissTrafficTipCover();
            if (mVideoDataContainer != null && mVideoDataContainer.videoRef != null && mVideoDataContainer.videoRef.mVideo1 != null) {
                VideoInfo mVideoInfo = mVideoDataContainer.videoRef.mVideo1;
                VideoInfo mVideoInfoPre = mMediaLayout.getSelectClarity();
                if (mVideoInfoPre != null) {
                    if (TextUtils.equals(mVideoInfo.mDefinitionStr, mVideoInfoPre.mDefinitionStr)) {
                        startVideo(false);
                    } else {
                        mMediaLayout.autoSelectClarityItem(mVideoInfo);
                    }
                } else {
                    mMediaLayout.autoSelectClarityItem(mVideoInfo);
                }

            }
        }
    }

    /**
     * Registers at most once, on the application context, so the receiver outlives activity
     * contexts; registration errors are swallowed. Only playChatVideo calls it.
     */
    private void registerNetReceiver() {
        if (!mIsRegister) {
            mIsRegister = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            try {
                LiveChatApplication.getContext().registerReceiver(mReceiver, intentFilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The mIsRegister flag makes repeated calls harmless; unregister errors are swallowed.
     */
    private void unregisterNetReceiver() {
        if (mIsRegister) {
            mIsRegister = false;
            try {
                LiveChatApplication.getContext().unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void unRegisterReceiver() {
        unregisterNetReceiver();
    }

    /**
     * The watch id is the current millis and the server device id joined by "_".
     */
    private void initPlayParameter() {
        mPlayWatchId = System.currentTimeMillis() + "_" + BaseAppDataProxy.getInstance().getServerDeviceId();
        hasTestShowToast = false;
    }

    /**
     * Closes the current play stretch so the duration sent with enter_detail includes it.
     */
    @Override
    public void onEnterDetailEvent() {
        mHasEnterDetail = true;
        JSONObject ext_json_dir = new JSONObject();
        try {
            if (mResumePlayTime > 0) {
                mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                mResumePlayTime = 0;
            }
            ext_json_dir.put("duration", mTotalPlayTime);
            ext_json_dir.put("percent", LiveVideoHelper.timeToPercent(mCurrent, mDuration));
            ext_json_dir.put("log_extra", mLogExtra);
            ext_json_dir.put("position", mIsListPlay ? "list" : "detail");
        } catch (JSONException e) {
        }
        MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "enter_detail", "click_feed_auto_play", 0, 0, ext_json_dir);
    }

    @Override
    public boolean isDirectPlay() {
        return mIsDirectPlayInFeed;
    }

    /**
     * Re-shows a player paused at the list: it forces a new surface and queues a start that runs
     * once that surface is reported.
     */
    @Override
    public void continuePlay(boolean isDirectPlay) {
        mHasSetDisplay = false;
        mIsSurfaceValid = false;
        mIsDirectPlayInFeed = isDirectPlay;
        mIsPauseFromList = false;
        mMediaLayout.showMediaPlayer(mRootView);
        mMediaLayout.setIsLiveVideo(mIsLiveVideo);
        mMediaLayout.setIsChatVideoLive(mIsChatVideoLive);
        mMediaLayout.setIsChatVideoReview(mIsChatVideoReview);
        // Hiding and showing the surface view, with both surface flags cleared, makes the layout
        // report a surface again, which runs the queued start.
        mMediaLayout.setSurfaceViewVisible(View.GONE);
        mMediaLayout.setSurfaceViewVisible(View.VISIBLE);
        if (mIsListPlay && isDirectPlay()) {
            mMediaLayout.setDirectPlay(true);
            mMediaLayout.dismissToolBar(false, false);
        } else {
            mMediaLayout.setDirectPlay(false);
            mMediaLayout.dismissToolBar(true, false);
        }
        mMediaLayout.dismissLoading();
        mMediaLayout.setPlayerSurfaceViewSize(!mHideToolBar);
        syncPosition(true);
        if (!mNeedReset) {
            execAction(new Runnable() {
                @Override
                public void run() {
                    startVideo(false);
                    startUpdateTimeTask();
                }
            });
        }
    }

    /**
     * In detail mode a known related label wins as is. Otherwise the action gets the category
     * appended: action "click" becomes "click_headline" for "__all__", "click_video" for category
     * "video", and stays "click" when there is no category.
     */
    @Override
    public String getCategoryLabel(String action) {
        String label;
        if (!mIsListPlay && !StringUtils.isEmpty(mRelatedLabel) && ("click_related".equals(mRelatedLabel)
                || "click_album".equals(mRelatedLabel) || "click_search".equals(mRelatedLabel)
                || "click_pgc".equals(mRelatedLabel) || "click_subject".equals(mRelatedLabel)
                || "click_favorite".equals(mRelatedLabel))) {
            label = mRelatedLabel;
        } else {
            label = action;
            if ("__all__".equals(mCategoryName)) {
                label = label + "_headline";
            } else if (!StringUtils.isEmpty(mCategoryName)) {
                label = label + "_" + mCategoryName;
            }
        }
        return label;
    }

    /**
     * Moves the list player over its pin view. It only applies in list mode, outside fullscreen,
     * with a live pin view and FrameLayout params.
     */
    @Override
    public void syncPosition(boolean needDelay) {
        if (mFullScreen) {
            return;
        }
        View view = mPinViewRef != null ? mPinViewRef.get() : null;
        if (view == null || !mIsListPlay) {
            return;
        }
        view.getLocationInWindow(mPinViewLocation);
        if (mMediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            mRootView.getLocationInWindow(mRootViewLocation);
            // needDelay defers the margin change to mSyncPositionRunnable, which also relays out
            // the root; the direct path sets the params without that call.
            if (needDelay) {
                mHandler.post(mSyncPositionRunnable);
            } else if (mMediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMediaLayout.getLayoutParams();
                if (lp != null) {
                    lp.topMargin = mPinViewLocation[1] - mRootViewLocation[1];
                    lp.leftMargin = mPinViewLocation[0];
                    lp.gravity = 51;
                    mMediaLayout.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Places the player at caller-given margins instead of a pin view's position.
     */
    private void syncPositionForSplash(int topMargin, int leftMargin) {
        if (!(mMediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            Logger.d(TAG, "syncPositionForSplash layout params!");
            return;
        }
        mRootView.getLocationInWindow(mRootViewLocation);
        if (mMediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMediaLayout.getLayoutParams();
            if (lp != null) {
                lp.topMargin = topMargin;
                lp.leftMargin = leftMargin;
                lp.gravity = 51;
                mMediaLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Skips the release when it was disabled and not forced, right after leaving fullscreen, in
     * fullscreen, or while paused at detail or list. In all of these the pinned view going away is
     * expected.
     */
    @Override
    public void dismiss(boolean forceDismiss) {
        Logger.d(TAG, "dismiss");
        if (!forceDismiss && mForceDisableRelease) {
            return;
        }
        if (mPinViewRef != null) {
            mPinViewRef.clear();
        }
        if (!resumeFromFullscreen() && !mFullScreen && !mIsPauseFromDetail && !isPauseFromList()) {
            if (!isPauseFromList()) {
                mMediaLayout.setVisibility(View.INVISIBLE);
            }
            releaseMedia(forceDismiss, false);
        }
    }

    /**
     * The first branch stores the views when none are held; when release is not disabled, they are
     * replaced anyway and the player is made visible again.
     */
    @Override
    public void resumeMedia(View pinView, View rvContainer) {
        Logger.d(TAG, "resumeMedia");
        if (mPinViewRef == null || mPinViewRef.get() == null) {
            mPinViewRef = new WeakReference<>(pinView);
            mRelatedVideoRef = new WeakReference<>(rvContainer);
        }
        if (!mForceDisableRelease) {
            mPinViewRef = new WeakReference<>(pinView);
            mRelatedVideoRef = new WeakReference<>(rvContainer);
            mMediaLayout.setVisibility(View.VISIBLE);
        }
        mForceDisableRelease = false;
    }

    @Override
    public void setFullScreenListener(IVideoFullscreen listener) {
        mVideoFullscreenRef = new WeakReference<>(listener);
    }

    /**
     * True for 2000 ms after portrait was requested.
     */
    private boolean resumeFromFullscreen() {
        return System.currentTimeMillis() - mResumeFromFullScreenTime < 2000L;
    }

    private boolean isContextValid() {
        return mContextRef != null && mContextRef.get() != null;
    }

    /**
     * Declining the dialog stops playback entirely rather than pausing it.
     */
    @Override
    public void handleNoWifiCancelClick() {
        MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "video", "net_alert_cancel", 0, 0);
        releaseMedia();
    }

    /**
     * Handles the back key for the video.
     *
     * @param activity
     * @return true if the back key was consumed
     */
    @Override
    public boolean backPress(final Activity activity) {
        if (isVideoVisible()) {
            if (mFullScreen) {
                mFullScreen = !mFullScreen;
                mMediaLayout.exitFullScreen(mRootView);
                // The title shows in portrait only for a finished list video.
                mMediaLayout.trySetTitleVisiable(mIsListPlay && mIsComplete ? true : false);
                requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                IVideoFullscreen fullscreen = mVideoFullscreenRef != null ? mVideoFullscreenRef.get() : null;
                if (fullscreen != null) {
                    fullscreen.onFullscreen(mFullScreen);
                }
                return true;
            } else if (!mIsListPlay && mContextRef != null && mContextRef.get() != null) {
                releaseMedia();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 before any layout exists.
     */
    @Override
    public int getContainerHeight() {
        if (mMediaLayout == null) {
            return 0;
        }
        return mMediaLayout.getContainerHeight();
    }

    @Override
    public void setBindedTag(Object obj) {
        mBindTag = obj;
    }

    /**
     * Hidden in fullscreen, so list code does not treat the fullscreen player as belonging to a
     * row.
     */
    @Override
    public Object getBindedTag() {
        if (mFullScreen) {
            return null;
        }
        return mBindTag;
    }

    @Override
    public String getCategory() {
        return mCategoryName;
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public boolean isVideoVisible() {
        return mMediaLayout != null && mMediaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Folds the running stretch into the total first, so time spent paused is not counted.
     */
    @Override
    public void pauseVideo() {
        Logger.d(TAG, "pauseVideo");
        if (mResumePlayTime > 0) {
            mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
            mResumePlayTime = 0;
        }
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.pause();
        }
        mMediaLayout.removeDismissToolBarMsg();
        // The normal toolbar comes back with a play icon; in ad mode the icon appears only when
        // poster-ad clicks are off.
        if (!mHideToolBar) {
            mMediaLayout.showToolBar(true, false, mHideToolBar);
            mMediaLayout.setPlayIcon(true, mIsLiveVideo);
        } else {
            if (!BaseAppDataProxy.getInstance().isPosterAdClickEnabled()) {
                mMediaLayout.setPlayIcon(true, mIsLiveVideo);
            }
        }
    }

    @Override
    public boolean isVideoPlaying() {
        return mMediaPlayerProxy != null ? mMediaPlayerProxy.isPlaying() : false;
    }

    @Override
    public boolean isVideoPaused() {
        return mMediaPlayerProxy != null ? mMediaPlayerProxy.isPaused() : false;
    }

    @Override
    public boolean isVideoPlaybackCompleted() {
        return mMediaPlayerProxy != null && mMediaPlayerProxy.getCurrentState() == SSMediaPlayerWrapper.STAT_PLAYBACK_COMPLETE;
    }

    /**
     * Runs through execAction, so a resume issued before the surface exists waits for it.
     */
    @Override
    public void resumeVideo() {
        execAction(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayerProxy != null && !mMediaPlayerProxy.isPlaying()) {
                    if (mMediaLayout != null) {
                        NetworkUtils.NetworkType networkType = null;
                        if (isContextValid()) {
                            networkType = NetworkUtils.getNetworkType(mContextRef.get());
                        }
                        // The resume is skipped while the no-wifi dialog is up on mobile data
                        // without permission; network type null (dead context) counts as allowed.
                        if (!(mMediaLayout != null && mMediaLayout.isNoWifiDialogShowing()
                                && networkType != null && !BaseAppDataProxy.getInstance().getAllowPlay() && networkType != NetworkUtils.NetworkType.WIFI && networkType != NetworkUtils.NetworkType.NONE)) {
                            Logger.d(TAG, "resumeVideo");
                            mMediaLayout.setVisibility(View.VISIBLE);
                            mMediaLayout.sendDismissToolBarMsg();
                            removeUpdateTimeTask();
                            startUpdateTimeTask();
                            startVideo(false);
                            // For ads, a resume from the completed state counts as a new play
                            // event; any other resume counts as a continue event.
                            if (mAdId > 0 && isContextValid()) {
                                if (mMediaPlayerProxy.getCurrentState() == SSMediaPlayerWrapper.STAT_PLAYBACK_COMPLETE) {
                                    String categoryName = mIsListPlay ? "feed_play" : "detail_play";
                                    MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, mLogExtraJson, 0);
                                } else {
                                    String categoryName = mIsListPlay ? "feed_continue" : "detail_continue";
                                    MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, mLogExtraJson, 0);
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Toggles playback. Playing pauses. A stopped or finished player replays through
     * playMainVideo; mIsReplay makes that replay skip the pre-roll. A paused player resumes.
     */
    @Override
    public void handlePlayClick(IMediaLayout mediaLayout, View v) {
        if (mMediaPlayerProxy == null || !isContextValid()) {
            return;
        }
        if (mMediaPlayerProxy.isPlaying()) {
            pauseVideo();
            if (mAdId > 0) {
                String categoryName = mIsListPlay ? "feed_pause" : "detail_pause";
                MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, mLogExtraJson, 0);
            }
        } else {
            mMediaLayout.sendDismissToolBarMsg();
            removeUpdateTimeTask();
            startUpdateTimeTask();
            // Any state other than STAT_PAUSED means the player has to be rebuilt, not resumed.
            if (mMediaPlayerProxy.getCurrentState() != SSMediaPlayerWrapper.STAT_PAUSED) {
                mIsReplay = true;
                mMediaLayout.showMediaPlayer(mRootView);
                if (mAdId > 0 && mIsComplete) {
                    if (mIsListPlay) {
                        MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", "click", mAdId, 0, mLogExtraJson, 2);
                        MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", "feed_play", mAdId, 0, mLogExtraJson, 2);
                    } else {
                        MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", "detail_play", mAdId, 0, mLogExtraJson, 1);
                        MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", "detail_show", mAdId, 0, mLogExtraJson, 1);
                    }
                }
                playMainVideo();

            } else {
                // For an ad, resuming an unfinished play sends a continue event.
                if (mAdId > 0 && !mIsComplete) {
                    String categoryName = mIsListPlay ? "feed_continue" : "detail_continue";
                    MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, mLogExtraJson, 0);
                }
                startVideo(false);
            }
            // Chat video tells its listener that the user resumed.
            if ((mIsChatVideoReview || mIsChatVideoLive) && mChatVideoLiveListener != null) {
                mChatVideoLiveListener.onVideoLiveContinue();
            }
        }
    }


    /**
     * fromBeginning is true for new sources and false for resumes. The pending seek is consumed
     * here, so it applies to this start only.
     */
    private void startVideo(boolean fromBeginning) {
        mMediaLayout.setPlayIcon(false, mIsLiveVideo);
        if (mMediaPlayerProxy != null) {
            startMediaPlayer(fromBeginning, mPendingSeekToPosition);
            mPendingSeekToPosition = -1;
        }
        mIsComplete = false;
        // Only resumes start the play clock here; fresh starts wait for the first frame or
        // prepare.
        if (!fromBeginning) {
            if (mResumePlayTime <= 0) {
                mResumePlayTime = System.currentTimeMillis();
            }
        }

        // A fresh start always arms the backup-url retry after 3 s. A resume arms it only when a
        // retry policy is set and the source is http.
        if (fromBeginning) {
            mHandler.postDelayed(mRetryTask, 3000L);
        } else {
            if (BaseAppDataProxy.getInstance().getVideoPlayRetryPolicy() > 0 && TTUtils.isHttpUrl(mVideoSource)) {
                mHandler.postDelayed(mRetryTask, 1000 * BaseAppDataProxy.getInstance().getVideoPlayRetryInterval());
            }
        }
    }

    /**
     * For the on-demand main video, a new video id is saved as the last video with no position;
     * patches and live streams never seek.
     */
    private void startMediaPlayer(boolean fromBeginning, long seekToPosition) {
        if (mVideoType == 3 && !mIsLiveVideo) {
            if (!TextUtils.equals(mVideoId, VideoPref.getLastVideoId())) {
                VideoPref.setLastVideoId(mVideoId);
                VideoPref.setLastVideoPos(-1L);
            }
        } else {
            mPendingSeekToPosition = -1;
        }
        // Auto-rotate stays off for feed auto-play so a silent preview cannot take over the
        // screen.
        if (isDirectPlay() && mIsListPlay) {
            mMediaLayout.disableAutoRotate();
        } else {
            mMediaLayout.enableAutoRotate();
        }
        mMediaLayout.setVisibility(View.VISIBLE);
        mMediaPlayerProxy.start(fromBeginning, mPendingSeekToPosition, mIsSplashAdVideo || (mIsDirectPlayInFeed && mIsListPlay) ? false : true);
    }

    /**
     * degree 0 enters fullscreen when the wrapper is in one of the listed states and not yet
     * fullscreen; degree 1 leaves fullscreen. Nothing happens while the fullscreen button was
     * used, or when the player is hidden or missing.
     */
    @Override
    public void handleOrientationChanged(int degree) {
        if (!isVideoVisible() || mClickFullScreenBtn || mMediaPlayerProxy == null) {
            return;
        }
        if (degree == 0) {
            int state = mMediaPlayerProxy.getCurrentState();
            if (state == 207 || state == 206 || state == 208 || state == 205 || state == 202) {
                if (!mFullScreen) {
                    handleFullScreenClick(mMediaLayout, null);
                }
            }
        }
        if (degree == 1) {
            if (mFullScreen) {
                handleFullScreenClick(mMediaLayout, null);
            }
        }
    }

    /**
     * Finishes a fullscreen drag seek. Nothing is seeked when the target equals the current
     * position or the duration is unknown.
     */
    @Override
    public void handleTouchUp() {
        if (mMediaLayout != null) {
            if (mMediaLayout.dismissTouchProgress()) {
                if (mMoveDuration == mCurrent || !mFullScreen || mDuration <= 0) {
                    return;
                }
                mSeekTo_m = mMoveDuration;
                removeUpdateTimeTask();
                seekTo(mSeekTo_m);
                startUpdateTimeTask();
                if (mVideoEventListener != null) {
                    mVideoEventListener.uiOnChangeSeekBar(mVideoId, "slide_screen");
                }
                // The buffered check uses the current position as a percent, for example 30000 of
                // 120000 ms gives 25; past the buffer the spinner shows and the play clock stops.
                if (isOutofBuffer((int) (mCurrent * 100 / mDuration))) {
                    mMediaLayout.showLoading();
                    if (mResumePlayTime > 0) {
                        mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                        mResumePlayTime = 0;
                    }
                    mRecordVT = false;
                    if (mQualityStater != null) {
                        mQualityStater.onTrackOutofBuffer(mVideoId, mVideoSource);
                    }
                }
            }
            mMediaLayout.sendDismissToolBarMsg();
        }
    }


    /**
     * Fullscreen-only volume gesture, worked in percent. Example: originalVolume 0, current 5, max
     * 15 gives 5*100/15 = 33; a movement of 30 upward gives 33 + 10 = 43, and 43*15/100 = 6 is
     * set.
     */
    @Override
    public void handleVolume(float verticalMinutes, boolean volumeControl, int originalVolume) {
        if (!mFullScreen || mMediaPlayerProxy == null || mMediaLayout == null) {
            return;
        }
        Context context = mContextRef.get();
        int maxVolume = mMediaPlayerProxy.getMaxVolume();
        int targetVolume = originalVolume;
        if (targetVolume <= 0) {
            int currentVolume = mMediaPlayerProxy.getCurrentVolume();
            targetVolume = currentVolume * 100 / maxVolume;
        }

        if (volumeControl) {
            targetVolume = (int) (targetVolume + verticalMinutes / 3);
        } else {
            targetVolume = (int) (targetVolume - verticalMinutes / 3);
        }

        targetVolume = targetVolume * maxVolume / 100;

        mMediaPlayerProxy.setVolume(targetVolume, false);
    }

    /**
     * Builds mMoveDuration from horizontal drag distance, only while the duration is known and the
     * wrapper is in state 206 or 207.
     */
    @Override
    public void handleTouchProgress(float horizontalMinutes, boolean progressControl) {
        if (mMediaPlayerProxy == null || !isContextValid() || mCurrent < 0 || mMediaLayout == null) {
            return;
        }
        Context ctxt = mContextRef.get();
        int state = mMediaPlayerProxy.getCurrentState();
        if (mDuration <= 0 || (state != 206 && state != 207)) {
            return;
        }
        // 20 units of movement give 20 / 10 * 5000 = 10000 ms forward or back, clamped to the
        // video's length.
        int progress = (int) (horizontalMinutes / forwardUnitDistance * forwardUnitTime);
        if (progressControl) {
            mMoveDuration += progress;
        } else {
            mMoveDuration -= progress;
        }
        if (mMoveDuration > mDuration) {
            mMoveDuration = mDuration;
        }
        if (mMoveDuration < 0) {
            mMoveDuration = 0;
        }

        // When the layout reports true, the target falls back to the current position.
        if (mMediaLayout.showTouchProgress(ctxt, progressControl, mMoveDuration, mDuration)) {
            mMoveDuration = mCurrent;
        }
    }


    @Override
    public void onActivityDestroy() {
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.onDestroy();
        }
    }


    public void seekTo(long msec) {
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.seekTo(msec);
        }
    }

    /**
     * secondaryProgress is a percent, compared with what the layout shows as buffered.
     */
    private boolean isOutofBuffer(int secondaryProgress) {
        return mMediaLayout.outOfBuffer(secondaryProgress);
    }

    /**
     * A drag released after completion queues the target as the pending seek and replays the main
     * video; otherwise it seeks, reports the drag, and shows loading if the target is past the
     * buffer.
     */
    @Override
    public void onStopTrackingTouch(IMediaLayout mediaLayout, SeekBar seekBar) {
        if (mMediaPlayerProxy.getCurrentState() == SSMediaPlayerWrapper.STAT_PLAYBACK_COMPLETE) {
            mPendingSeekToPosition = mSeekTo_m;
            if (mMediaLayout != null) {
                mMediaLayout.showMediaPlayer(mRootView);
            }
            playMainVideo();
        } else {
            removeUpdateTimeTask();
            seekTo(mSeekTo_m);
            startUpdateTimeTask();
            mMediaLayout.sendDismissToolBarMsg();

            JSONObject ext_json_dir = new JSONObject();
            try {
                if (mResumePlayTime > 0) {
                    mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                    mResumePlayTime = 0;
                }

                // drag_time is signed: from 10000 to 40000 it is 30000, and back from 40000 to
                // 10000 it is -30000; drag_pct keeps the same sign.
                if (mSeekTo_m - mLastSeekPos > 0) {
                    ext_json_dir.put("drag_pct", LiveVideoHelper.timeToPercent(mSeekTo_m - mLastSeekPos, mDuration));
                    ext_json_dir.put("drag_time", (mSeekTo_m - mLastSeekPos));
                } else {
                    ext_json_dir.put("drag_pct", LiveVideoHelper.timeToPercent(mLastSeekPos - mSeekTo_m, mDuration) * (-1));
                    ext_json_dir.put("drag_time", (-1) * (mLastSeekPos - mSeekTo_m));
                }
                ext_json_dir.put("log_extra", mLogExtra);

                ext_json_dir.put("position", mIsListPlay ? "list" : "detail");
            } catch (JSONException e) {
            }
            MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "drag_bar", "video_bar", 0, mAdId, ext_json_dir);

            if (isOutofBuffer(seekBar.getProgress())) {
                mMediaLayout.showLoading();
                if (mIsLiveVideo) {
                    MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "live", "loading", 0, 0);
                }
                if (mResumePlayTime > 0) {
                    mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                    mResumePlayTime = 0;
                }
                mRecordVT = false;
                if (mQualityStater != null) {
                    mQualityStater.onTrackOutofBuffer(mVideoId, mVideoSource);
                }
            }
        }

    }

    /**
     * Polling stops during a drag so progress replies do not move the thumb; the previous target
     * is kept as the drag start.
     */
    @Override
    public void onStartTrackingTouch(IMediaLayout mediaLayout, SeekBar seekBar) {
        removeUpdateTimeTask();
        mLastSeekPos = mSeekTo_m;
        mMediaLayout.removeDismissToolBarMsg();
    }

    @Override
    public void onProgressChanged(IMediaLayout mediaLayout, SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (!isContextValid()) {
            return;
        }

        Context context = mContextRef.get();
        if (mDuration > 0) {
            // The seek bar works in percent: progress 25 on a 120000 ms video gives a target of
            // 30000. With no duration the target is 0.
            mSeekTo_m = (int) (progress * mDuration * 1.0f / 100);
        } else {
            mSeekTo_m = 0L;
        }

    }

    @Override
    public void handleFullScreenClick(IMediaLayout mediaLayout, View v) {
        handleFullScreenClick(mediaLayout, v, false, false);
    }

    /**
     * Toggles fullscreen, rotates the activity, and tells the fullscreen listener; it needs an
     * Activity context.
     */
    @Override
    public void handleFullScreenClick(IMediaLayout mediaLayout, View v, boolean isReverseLandscape, boolean fromAccelerometerRotation) {

        if (!isContextValid()) {
            return;
        }
        mFullScreen = !mFullScreen;
        // Only the dedicated button sets the flag that keeps sensor rotation from undoing the
        // choice.
        if (v != null && v.getId() == R.id.video_full_screen) {
            mClickFullScreenBtn = true;
        }

        Context context = mContextRef.get();
        if (!(context instanceof Activity)) {
            Logger.d(TAG, "context is not activity, not support this function.");
            return;
        }

        if (mFullScreen) {
            mMediaLayout.enterFullScreen(mRootView);
            mMediaLayout.trySetTitleVisiable(false);
            requestOrienation(isReverseLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mMediaLayout.exitFullScreen(mRootView);
            mMediaLayout.trySetTitleVisiable(mIsListPlay && mIsComplete);
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        IVideoFullscreen fullscreen = mVideoFullscreenRef != null ? mVideoFullscreenRef.get() : null;
        if (fullscreen != null) {
            fullscreen.onFullscreen(mFullScreen);
        }
        // Ads send a fullscreen event only when entering.
        if (mFullScreen && mAdId > 0) {
            String categoryName = mIsListPlay ? "feed_fullscreen" : "detail_fullscreen";
            MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, mLogExtraJson, 0);
        }
    }

    /**
     * Landscape and reverse landscape also hide the status bar; any other orientation shows it
     * again and stamps the time checked by resumeFromFullscreen.
     */
    @Override
    public void requestOrienation(int orientation) {
        if (!isContextValid()) {
            return;
        }
        boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

        // Returning to portrait lets sensor rotation work again.
        if (landscape == false) {
            mClickFullScreenBtn = false;
        }

        Context context = mContextRef.get();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                activity.setRequestedOrientation(orientation);
            } catch (Throwable e) {
            }
            // Gesture overlays are dropped so they are not left over after the rotation.
            if (mMediaLayout != null) {
                mMediaLayout.dismissVolume();
                mMediaLayout.dismissTouchProgress();
            }
            if (landscape) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                mResumeFromFullScreenTime = System.currentTimeMillis();
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Switches the definition by building a new wrapper on the chosen info's url and restarting
     * from the saved position of the same video, if there is one.
     */
    @Override
    public void handleClarityChange() {
        if (mVideoDataContainer == null || mVideoDataContainer.videoRef == null) {
            return;
        }
        VideoInfo info = mMediaLayout.getSelectClarity();
        mVideoDataContainer.videoRef.setSelectedVideoInfo(info);
        String videoPath = LiveVideoHelper.getVideoSource(info.mMainUrl);
        videoPath = tryUseProxy(videoPath);
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        mVideoSource = videoPath;
        // The current wrapper is released and kept as the old one; the wrapper it replaces is
        // destroyed.
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.release();
            if (mOldMediaPlayerProxy != null) {
                mOldMediaPlayerProxy.onDestroy();
            }
            mOldMediaPlayerProxy = mMediaPlayerProxy;
            mMediaPlayerProxy.onRelease();
        }
        // A new handler comes with the new wrapper, and handleMsg receives its messages.
        mHandler = new WeakHandler(this);
        mMediaPlayerProxy = new SSMediaPlayerWrapper(mHandler, false);
        mMediaPlayerProxy.setDataSource(videoPath);
        // VideoPref's position, updated on every progress tick, lets the new definition continue
        // where the old one was.
        if (TextUtils.equals(mVideoId, VideoPref.getLastVideoId())) {
            mPendingSeekToPosition = VideoPref.getLastVideoPos();
        } else {
            mPendingSeekToPosition = -1;
        }
        // Clearing both flags and cycling the surface view makes the start below wait until a new
        // surface is attached to the new wrapper.
        mHasSetDisplay = false;
        mIsSurfaceValid = false;
        mMediaLayout.setSurfaceViewVisible(View.GONE);
        mMediaLayout.setSurfaceViewVisible(View.VISIBLE);

        mMediaLayout.setPlayIcon(false, mIsLiveVideo);
        mMediaLayout.dismissCover();
        mMediaLayout.showLoading();
        execAction(new Runnable() {
            @Override
            public void run() {
                startVideo(true);
                startUpdateTimeTask();
            }
        });
    }

    @Override
    public String getVideoId() {
        return mVideoId;
    }

    @Override
    public String getCurrentLabel() {
        return mCurLabel;
    }

    @Override
    public long getGroupId() {
        return 0L;
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    /**
     * Tapping the video shows the toolbar. The auto-hide timer is restarted only while playing, so
     * a paused player keeps its controls. Feed auto-play ignores taps.
     */
    @Override
    public void handleRootViewClick(IMediaLayout mediaLayout, View v, boolean needDismiss, boolean needDismissWhenShow) {
        if (mMediaPlayerProxy == null || (mIsListPlay && isDirectPlay())) {
            return;
        }

        if (needDismiss) {
            if (mHideToolBar) {
                mMediaLayout.showToolBar(needDismissWhenShow, false, true);
            } else {
                mMediaLayout.showToolBar(needDismissWhenShow);
            }

        }
        if (mMediaPlayerProxy.isPlaying()) {
            mMediaLayout.removeDismissToolBarMsg();
            mMediaLayout.sendDismissToolBarMsg();
        } else {
            mMediaLayout.removeDismissToolBarMsg();
        }
    }

    /**
     * In fullscreen the back control only returns to portrait; otherwise it marks the activity for
     * closing and releases the player.
     */
    @Override
    public void handleBackClick(IMediaLayout mediaLayout, View v) {

        if (mFullScreen) {
            mFullScreen = !mFullScreen;

            mMediaLayout.exitFullScreen(mRootView);
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        mDestroyActivityOnClose = true;
        mIsActivityDestroy = true;

        this.releaseMedia();
    }

    @Override
    public void handleFullScreenBackClick(IMediaLayout mediaLayout, View v) {
        handleFullScreenBackClick(mediaLayout, v, false);
    }

    /**
     * Callers here use it only while fullscreen, so the toggle leaves fullscreen. It needs an
     * Activity context for the rotation.
     */
    @Override
    public void handleFullScreenBackClick(IMediaLayout mediaLayout, View v, boolean fromAccelerometerRotation) {
        if (!isContextValid()) {
            return;
        }
        mFullScreen = !mFullScreen;

        Context context = mContextRef.get();
        if (!(context instanceof Activity)) {
            Logger.d(TAG, "context is not activity, not support this function.");
            return;
        }

        mMediaLayout.exitFullScreen(mRootView);

        mMediaLayout.trySetTitleVisiable(mIsListPlay && mIsComplete ? true : false);
        requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IVideoFullscreen fullscreen = mVideoFullscreenRef != null ? mVideoFullscreenRef.get() : null;
        if (fullscreen != null) {
            fullscreen.onFullscreen(mFullScreen);
        }
    }

    /**
     * Retries from scratch with fresh quality stats and a new load-time stamp, preferring a
     * pre-roll over the main video.
     */
    @Override
    public void handleRetryClick(IMediaLayout mediaLayout, View v) {
        mMediaPlayerProxy.reset();
        mQualityStater = new VideoStatistics(LiveChatApplication.getContext(), mVideoId);
        mQualityStater.onPlayClick(mPlayWatchId);
        playClickTime = SystemClock.elapsedRealtime();
        if (!playPatchVideo(true)) {
            if (mVideoDataContainer != null && mVideoDataContainer.videoRef != null) {
                playMainVideo();
            }
        }
    }


    @Override
    public void surfaceCreated(IMediaLayout mediaLayout, SurfaceHolder holder) {
        Logger.d(TAG, "surfaceCreated");
        // Ignored once a display is attached, so surface callbacks that repeat do not reattach.
        if (mHasSetDisplay) {
            return;
        }

        // The surface counts as valid even when no wrapper or context exists, so execAction can
        // run later actions immediately.
        mIsSurfaceValid = true;
        if (mMediaPlayerProxy == null || !isContextValid()) {
            return;
        }

        mMediaPlayerProxy.setDisplay(holder);
        mHasSetDisplay = true;
        Context context = mContextRef.get();


        // With a surface attached, queued starts run now; in reset mode the player is paused
        // instead.
        if (mNeedReset) {
            pauseVideo();
        } else {
            execPendingActions();
        }
    }

    /**
     * Returns -1 unless the wrapper is playing or paused, so releaseMedia saves no position for
     * idle or finished players.
     */
    @Override
    public long getCurrentPlayPosition() {
        if (isVideoPlaying() || isVideoPaused()) {
            return mCurrent;
        }
        return -1;
    }

    @Override
    public void surfaceChanged(IMediaLayout mediaLayout, SurfaceHolder holder, int format,
                               int width, int height) {
        Logger.d(TAG, "surfaceChanged, format = " + format + ", width = " + width + ", height = " + height);
    }

    /**
     * The next surface must be attached again, and actions queue until it is.
     */
    @Override
    public void surfaceDestroyed(IMediaLayout mediaLayout, SurfaceHolder holder) {
        mIsSurfaceValid = false;
        mHasSetDisplay = false;
        Logger.d(TAG, "surfaceDestroyed");
    }

    /**
     * Texture-view variant: sets the surface on the wrapper and runs queued actions in the same
     * way, without the surface-valid flag.
     */
    @Override
    public void textureViewCreated(IMediaLayout mediaLayout, Surface surface) {
        Logger.d(TAG, "textureViewCreated");
        mMediaPlayerProxy.setSurface(surface);
        mHasSetDisplay = true;
        if (mNeedReset) {
            pauseVideo();
        } else {
            execPendingActions();
        }
    }

    /**
     * The replay cover counts a replay event and a video_play event, then plays as a normal play
     * click.
     */
    @Override
    public void handleVideoCoverReplay(IMediaLayout mediaLayout, View v) {
        MobClickProxy.getInstance().onEvent(v.getContext(), "video", mIsListPlay ? "feed_replay" : "detail_replay", 0, 0);
        eventV3(mEnterFrom, "video_play", 0, 0, mIsListPlay ? "list" : "detail");
        handlePlayClick(mediaLayout, v);
    }

    @Override
    public boolean isPauseFromList() {
        return mIsPauseFromList;
    }

    /**
     * Activity pause: the first call (while mIsClickAdLanding is set) only pauses at the list;
     * later calls release. When already paused at the list, nothing changes.
     */
    @Override
    public void releaseWhenOnPause() {
        if (BaseAppDataProxy.getInstance().isEnableFeedBackWithVideoLog()) {
            SSMediaPlayerWrapper.onIjkLog("releaseWhenOnPause");
        }
        if (!mIsPauseFromList) {
            if (mIsClickAdLanding) {
                mIsClickAdLanding = false;
                pauseAtList();
            } else {
                this.releaseMedia();
            }
        }
    }


    /**
     * Only the list-view case releases, forced and as a mini release.
     */
    @Override
    public void releaseWithMiniVideo(boolean isListView) {
        if (isListView) {
            releaseMedia(true, true);
        }
    }

    /**
     * Pauses without clearing the video's data, so continuePlay can show it again; the url fetch,
     * polling, retry timer, pin view and receiver are all dropped.
     */
    @Override
    public void pauseAtList() {
        Logger.d(TAG, "pauseAtList");
        if (mMediaLayout != null) {
            mIsPauseFromList = true;
            if (mGetPlayUrlThread != null) {
                mGetPlayUrlThread.cancelRequest();
            }
            if (mMediaPlayerProxy != null) {
                mMediaPlayerProxy.pause();
            }
            mMediaLayout.dismissNoWifiNoticeDialog();
            // The layout gives up its player view, and continuePlay shows it again later.
            mMediaLayout.releaseMediaPlayer();
            removeUpdateTimeTask();
            mHandler.removeCallbacks(mRetryTask);
            if (mPinViewRef != null) {
                mPinViewRef.clear();
            }
            if (mRelatedVideoRef != null) {
                View relateVideo = mRelatedVideoRef.get();
                if (relateVideo != null && relateVideo instanceof RelativeLayout) {
                    ((RelativeLayout) relateVideo).removeAllViews();
                    relateVideo.setVisibility(View.GONE);
                }
                mRelatedVideoRef.clear();
            }
            unregisterNetReceiver();
            clearPendingActions();
        }
    }


    /**
     * Ends an ad patch but keeps the item's data (id, container, category) so the next video of
     * the chain can start. isSkipVideo adds a skip event before the break event.
     */
    private void releasePatchVideo(boolean isSkipVideo) {
        if (mGetPlayUrlThread != null) {
            mGetPlayUrlThread.cancelRequest();
        }
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.release();
        }

        // Fullscreen is left only when nothing follows, so a chain of videos stays fullscreen.
        if (mFullScreen && !hasNextVideo()) {
            mFullScreen = !mFullScreen;

            mMediaLayout.exitFullScreen(mRootView);
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            IVideoFullscreen fullscreen = mVideoFullscreenRef != null ? mVideoFullscreenRef.get() : null;
            if (fullscreen != null) {
                fullscreen.onFullscreen(mFullScreen);
            }
        }
        mMediaLayout.setPlayIcon(true, mIsLiveVideo);
        removeUpdateTimeTask();
        mHandler.removeCallbacks(mRetryTask);

        // Shows the finished state: progress at 100 and the main video's duration on both sides of
        // the time text.
        mMediaLayout.setSeekProgress(100);
        mMediaLayout.setTimeDesc(mMainVideoDuration, mMainVideoDuration);
        mMediaLayout.removeDismissToolBarMsg();
        if (mHideToolBar) {
            mMediaLayout.showToolBar(true, false, true);
        } else {
            mMediaLayout.showToolBar(true);
        }
        mMediaLayout.dismissLoading();
        mMediaLayout.trySetTitleVisiable(mIsListPlay);

        JSONObject ext_json = new JSONObject();
        try {
            if (mResumePlayTime > 0) {
                mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                mResumePlayTime = 0;
            }
            // duration excludes the mini-player time, which is reported separately as
            // small_play_time.
            ext_json.put("duration", mTotalPlayTime - mMiniVideoTotalPlayTime);
            ext_json.put("percent", LiveVideoHelper.timeToPercent(mCurrent, mDuration));
            ext_json.put("small_play_time", mMiniVideoTotalPlayTime);
            ext_json.put("log_extra", mLogExtra);
        } catch (Exception e) {
        }
        // An unfinished ad counts as broken; the break event is also what video_over reports.
        if (!mIsComplete && mAdId > 0 && !StringUtils.isEmpty(mVideoId)) {
            if (isSkipVideo) {
                String categoryName = mIsListPlay ? "feed_skip" : "detail_skip";
                MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, ext_json, 0);
            }
            String categoryName = mIsListPlay ? "feed_break" : "detail_break";
            MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, ext_json, 0);
        }
        if (!mIsComplete) {
            eventV3(mEnterFrom, "video_over", mTotalPlayTime, LiveVideoHelper.timeToPercent(mCurrent, mDuration), mIsListPlay ? "list" : "detail");
        }
        if (mVideoEventListener != null) {
            mVideoEventListener.videoOver(mVideoId, mTotalPlayTime, mDuration);
        }

        // Resets only per-video playback state; the ad id, type and toolbar mode are cleared so
        // the next video starts clean.
        mTotalPlayTime = 0;
        mResumePlayTime = 0;
        mCurrent = 0;
        mDuration = 0;
        mIsComplete = false;
        mPrepared = false;
        mErrorWhenNotComplete = false;
        mSeekTo_m = 0;
        mRecordVT = false;
        mPendingSeekToPosition = -1;
        mLastVideoHeight = 0;
        mLastVideoWidth = 0;
        mVideoType = -1;
        mHideToolBar = false;
        mAdCurrent = 0;
        mPatchDuration = 0;
        mPatchSkipTime = 0;
        mAdId = 0;
        mHideToolBar = false;

        unregisterNetReceiver();
        clearPendingActions();
    }

    /**
     * The full stop: it clears the list-pause and reset flags first so the private release is not
     * blocked by them, and then drops the event data.
     */
    @Override
    public void releaseMedia() {
        mIsPauseFromList = false;
        mNeedReset = false;
        releaseMedia(false, false);
        if (eventVideo != null) {
            eventVideo.cleanEventData();
            eventVideo = null;
        }
    }

    /**
     * A splash ad stopped early can send play_break with the given reason; percent here is play
     * time against duration rather than position against duration.
     */
    @Override
    public void releaseMediaFromSplash(boolean isSendBreakEvent, int reasonOfBreak) {
        if (isSendBreakEvent) {
            JSONObject extra = null;
            try {
                extra = new JSONObject();
                if (mResumePlayTime > 0) {
                    mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                    mResumePlayTime = 0;
                }

                extra.put("break_reason", reasonOfBreak);
                extra.put("duration", mTotalPlayTime);
                extra.put("percent", LiveVideoHelper.timeToPercent(mTotalPlayTime, mDuration));
                extra.put("log_extra", mLogExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "splash_ad", "play_break", mAdId, 0, extra, 0);
        }
        Logger.d(TAG, "mDuration :" + mDuration);
        Logger.d(TAG, "mCurrent :" + mCurrent);
        Logger.d(TAG, "mTotalPlayTime :" + mTotalPlayTime);

        releaseMedia();
    }

    /**
     * Stops playback and resets all per-video state. It does nothing when the context is gone, and
     * list mode skips it while release is disabled unless forceRelease is set.
     */
    private void releaseMedia(boolean forceRelease, boolean fromMini) {
        if (!isContextValid()) {
            return;
        }
        if (!forceRelease && mIsListPlay && mForceDisableRelease) {
            return;
        }
        // Both counters at zero means no playback progress was ever reported. Everything is still
        // released and reset, but no play event is sent.
        boolean noProgress = mDuration == 0 && mCurrent == 0;
        Logger.d(TAG, "releaseMedia");

        if (mGetPlayUrlThread != null) {
            mGetPlayUrlThread.cancelRequest();
        }
        if (mMediaPlayerProxy != null) {
            // Remember the position so the same video can continue from here
            if (!mIsComplete && TextUtils.equals(mVideoId, VideoPref.getLastVideoId())) {
                long pos = getCurrentPlayPosition();
                if (pos > 0) {
                    VideoPref.setLastVideoPos(pos);
                }
            }
            mMediaPlayerProxy.release();
        }

        // Fullscreen is left here as well, with the listener told, so a release never leaves the
        // activity in landscape.
        if (mMediaLayout != null) {
            mMediaLayout.dismissNoWifiNoticeDialog();
            if (mFullScreen) {
                mFullScreen = false;

                mMediaLayout.exitFullScreen(mRootView);
                requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                IVideoFullscreen fullscreen = mVideoFullscreenRef != null ? mVideoFullscreenRef.get() : null;
                if (fullscreen != null) {
                    fullscreen.onFullscreen(mFullScreen);
                }
            }
            mMediaLayout.releaseMediaPlayer();
        }
        // Both handler tasks must go, or the poll and retry would keep running on a released
        // wrapper.
        removeUpdateTimeTask();
        mHandler.removeCallbacks(mRetryTask);
        if (mPinViewRef != null) {
            mPinViewRef.clear();
        }
        if (mRelatedVideoRef != null) {
            View relateVideo = mRelatedVideoRef.get();
            if (relateVideo != null && relateVideo instanceof RelativeLayout) {
                ((RelativeLayout) relateVideo).removeAllViews();
                relateVideo.setVisibility(View.GONE);
            }
            mRelatedVideoRef.clear();
        }
        mBindTag = null;
        if (mQualityStater != null && !StringUtils.isEmpty(mVideoId)) {
            mQualityStater.onReleaseMedia(mIsComplete);
        }
        // Splash ads and players that never reported progress send no break or video_over events.
        if (!mIsSplashAdVideo && !noProgress) {
            JSONObject ext_json = new JSONObject();
            try {
                if (mResumePlayTime > 0) {
                    mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                    mResumePlayTime = 0;
                }
                ext_json.put("duration", mTotalPlayTime - mMiniVideoTotalPlayTime);
                ext_json.put("percent", LiveVideoHelper.timeToPercent(mCurrent, mDuration));
                ext_json.put("small_play_time", mMiniVideoTotalPlayTime);
                ext_json.put("log_extra", mLogExtra);
            } catch (Exception e) {
            }
            if (!mIsComplete && mAdId > 0 && !StringUtils.isEmpty(mVideoId)) {
                // In list mode the break event is sent only for normal plays; silent feed
                // auto-play sends none.
                if (!mIsListPlay || (mIsListPlay && !isDirectPlay())) {
                    String categoryName = mIsListPlay ? "feed_break" : "detail_break";
                    MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", categoryName, mAdId, 0, ext_json, 0);
                }
            }
            if (!mIsComplete) {
                // The answer list reports its own position instead of "list"
                boolean isAnswerList = false;
                if (getContext() != null && "AnswerListActivity".equals(getContext().getClass().getSimpleName())) {
                    isAnswerList = true;
                }
                eventV3(mEnterFrom, "video_over", mTotalPlayTime, LiveVideoHelper.timeToPercent(mCurrent, mDuration), mIsListPlay ? isAnswerList ? "answer_list" : "list" : "detail");
            }
            if (!mIsComplete) {
            }

        }
        // The listener hears about the stop only when there was progress.
        if (mVideoEventListener != null && !noProgress) {
            mVideoEventListener.videoOver(mVideoId, mTotalPlayTime, mDuration);
        }

        // From here on every field goes back to its idle value, including the video id, the
        // container and the chat flags, so the next play must supply all of them again.
        mIsDirectPlayInFeed = false;
        mHasEnterDetail = false;

        mAdVideoLandingUrl = null;
        mCategoryName = null;
        mTotalPlayTime = 0;
        mResumePlayTime = 0;
        mCurrent = 0;
        mDuration = 0;
        mIsComplete = false;
        mPrepared = false;
        mErrorWhenNotComplete = false;
        mSeekTo_m = 0;

        mVideoSource = null;
        mVideoBackupUrlIndex = 0;
        mRecordVT = false;
        mPendingSeekToPosition = -1;
        mLastVideoHeight = 0;
        mLastVideoWidth = 0;
        mVideoId = null;
        if (mMediaLayout != null) {
            mMediaLayout.setVideoId("");
        }

        mDestroyActivityOnClose = false;
        mMiniVideoTotalPlayTime = 0;
        mVideoType = -1;
        mHasSetDisplay = false;
        mHideToolBar = false;
        mAdCurrent = 0;
        mPatchDuration = 0;
        mPatchSkipTime = 0;
        mIsReplay = false;
        mIsSplashAdVideo = false;

        mIsLiveVideo = false;
        mVideoDataContainer = null;
        mMainVideoDuration = 0;
        mErrorRetryCount = 0;
        unregisterNetReceiver();
        clearPendingActions();

        // The layout clears its own views after the state is reset.
        clearView();

        mIsTheVideoPreCache = false;
        mIsChatVideoLive = false;
        mIsChatVideoReview = false;
        mGroupId = 0;
        mBindTag = null;
        mLiveType = -1;
    }

    private void clearView() {
        if (mMediaLayout != null) {
            mMediaLayout.clearView();
        }
    }


    /**
     * Passes the container size on to the layout, if one exists.
     */
    public void setContainerSize(int width, int height) {
        if (mMediaLayout != null) {
            mMediaLayout.setContainerSize(width, height);
        }
    }

    /**
     * Returns its argument unchanged, so the url played is the decoded one as given.
     */
    private String tryUseProxy(String encode_url) {

        return encode_url;
    }

    /**
     * Points the wrapper at a url, sets up the toolbar for the play mode, and queues
     * startVideo(true) for when a surface exists. It does nothing when the context is gone.
     */
    private void playVideo(String encode_url) {
        if (!isContextValid()) {
            return;
        }

        // Any non-http path counts as a local file and skips the mobile-data check, as do live
        // streams.
        boolean isLocalFile = !TTUtils.isHttpUrl(encode_url);
        NetworkUtils.NetworkType currentType = NetworkUtils.getNetworkType(getContext());
        if (!isLocalFile && currentType != NetworkUtils.NetworkType.WIFI && currentType != NetworkUtils.NetworkType.NONE && !mIsLiveVideo) {
            // On mobile data without permission, an on-demand video stops here: fullscreen is left
            // and loading dismissed, without setting a source.
            if (!BaseAppDataProxy.getInstance().getAllowPlay()) {
                VideoRef videoRef = mVideoDataContainer.videoRef;
                if (videoRef != null) {
                    if (mFullScreen) {
                        handleFullScreenBackClick(mMediaLayout, null);
                    }
                    mMediaLayout.dismissLoading();
                    return;
                }
            } else {
                if (mVideoDataContainer != null
                        && mVideoDataContainer.videoRef != null
                        && !mIsDirectPlayInFeed && !mIsChatVideoLive) {
                    VideoInfo selectInfo = mVideoDataContainer.videoRef.getSelectedVideoInfo();
                    mMediaLayout.showTrafficTipToast(selectInfo.mSize);
                }
            }
        }

        // mNeedReset is cleared because a new source is about to start.
        String videoPath = tryUseProxy(encode_url);
        mNeedReset = false;
        mVideoSource = videoPath;
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.setDataSource(videoPath);
        }

        // Feed auto-play and ad patches hide the toolbar and title, live hides only the toolbar,
        // and normal play shows the toolbar with the title in list portrait.
        if (mIsListPlay && isDirectPlay()) {
            mMediaLayout.setDirectPlay(true);
            mMediaLayout.dismissToolBar(false, false);
            mMediaLayout.trySetTitleVisiable(false);

        } else {
            if (mHideToolBar) {
                mMediaLayout.dismissToolBar(false, false);
                mMediaLayout.trySetTitleVisiable(false);
            } else if (mIsLiveVideo) {
                mMediaLayout.dismissToolBar(false, false);
            } else {
                mMediaLayout.setDirectPlay(false);
                mMediaLayout.showToolBar(false);
                mMediaLayout.trySetTitleVisiable(mIsListPlay && !this.isFullScreen());
            }
        }
        mMediaLayout.showNoSoundTip(false);
        mMediaLayout.dismissCover();
        mMediaLayout.setPlayerSurfaceViewSize(mHideToolBar ? false : true);

        // An empty path leaves the player idle. Otherwise a new surface is forced and the start is
        // queued for it.
        if (!StringUtils.isEmpty(videoPath)) {
            Logger.d(TAG, "Get Video Source: " + mVideoSource);
            mHasSetDisplay = false;
            mIsSurfaceValid = false;
            mMediaLayout.setSurfaceViewVisible(View.GONE);
            mMediaLayout.setSurfaceViewVisible(View.VISIBLE);
            mMediaLayout.setPlayIcon(false, mIsLiveVideo);
            execAction(new Runnable() {
                @Override
                public void run() {
                    startVideo(true);
                }
            });
            if (mQualityStater != null) {
                mQualityStater.setPlayUrl(videoPath);
            }
        }
    }

    /**
     * The first poll comes 800 ms after the start and later polls every 600 ms; removing first
     * keeps a single chain running.
     */
    private void startUpdateTimeTask() {
        removeUpdateTimeTask();
        mHandler.postDelayed(mUpdateTimeTask, 800);
    }

    private void removeUpdateTimeTask() {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Draws time and progress and saves the position for resume on every tick, except in feed
     * auto-play, which has no controls.
     */
    private void updateProgressAndTime(long current, long duration) {
        if (!mIsListPlay || !isDirectPlay()) {
            // The patch length is stored in seconds the first time: a duration of 15500 ms gives
            // 15.
            if (mPatchDuration <= 0) {
                mPatchDuration = (int) duration / 1000;
            }
            mMediaLayout.setTimeDesc(current, duration);
            int percent = LiveVideoHelper.timeToPercent(current, duration);
            mMediaLayout.setSeekProgress(percent);
            if (TextUtils.equals(mVideoId, VideoPref.getLastVideoId())) {
                VideoPref.setLastVideoPos(current);
            }
        }
    }


    /**
     * Starts the main video at the selected definition with a new wrapper and handler. Nothing
     * plays without a container, a video ref or selected info.
     */
    private void playMainVideo() {
        if (mVideoDataContainer == null || mVideoDataContainer.videoRef == null) {
            return;
        }
        VideoRef videoRef = mVideoDataContainer.videoRef;

        VideoInfo info = videoRef.getSelectedVideoInfo();
        if (info != null) {
            mMediaLayout.restoreClaritySelectByCache(info.mDefinitionStr, videoRef.mVideo3, videoRef.mVideo2, videoRef.mVideo1);
            mMediaLayout.setSelectClarityItem(info, null);
            mMediaLayout.setVideoSize(info.mVWidth, info.mVHeight);
            mLastVideoWidth = info.mVWidth;
            mLastVideoHeight = info.mVHeight;
            mVideoType = 3;
            // The outgoing wrapper is kept as the old one and released; the wrapper before it is
            // destroyed.
            if (mMediaPlayerProxy != null) {
                if (mOldMediaPlayerProxy != null) {
                    mOldMediaPlayerProxy.onDestroy();
                }
                mOldMediaPlayerProxy = mMediaPlayerProxy;
                mMediaPlayerProxy.onRelease();
            }
            mHandler = new WeakHandler(this);
            mMediaPlayerProxy = new SSMediaPlayerWrapper(mHandler, false);
            mTotalPlayTime = 0;
            mErrorWhenNotComplete = false;

            // When keeping position is enabled and this is the last video watched, the start seeks
            // to the saved position.
            if (BaseAppDataProxy.getInstance().isVideoKeepPosEnabled() && TextUtils.equals(videoRef.mVideoId, VideoPref.getLastVideoId())) {
                mPendingSeekToPosition = VideoPref.getLastVideoPos();
            }

            if (mQualityStater != null) {
                mQualityStater.onADExist(hasPatchVideo());
                mQualityStater.onType(isAd() ? 65537 : 65536);
            }
            // The quality type marks whether an ad is attached; the url is decoded by
            // getVideoSource before playing.
            playVideo(LiveVideoHelper.getVideoSource(info.mMainUrl));
        }
    }

    /**
     * startVideo true looks for a pre-roll (patch_position 1), false for a post-roll (2). The
     * first matching entry with video info plays; it returns false when none qualifies.
     */
    private boolean playPatchVideo(boolean startVideo) {
        if (hasPatchVideo()) {
            int patch_position = startVideo ? 1 : 2;
            for (int i = 0; i < mVideoDataContainer.videoAdRefList.size(); i++) {
                VideoAdRef videoAdRef = mVideoDataContainer.videoAdRefList.get(i);
                if (videoAdRef == null || videoAdRef.patch_position != patch_position || videoAdRef.mVideo1 == null) {
                    continue;
                }

                mMediaLayout.setVideoSize(videoAdRef.mVideo1.mVWidth, videoAdRef.mVideo1.mVHeight);
                mLastVideoWidth = videoAdRef.mVideo1.mVWidth;
                mLastVideoHeight = videoAdRef.mVideo1.mVHeight;
                mVideoType = patch_position;
                // Ad mode: the toolbar is hidden, and the ad's id, log extra, landing url and skip
                // time become current.
                mHideToolBar = true;
                mAdId = videoAdRef.id;
                mLogExtra = videoAdRef.log_extra;
                mAdVideoLandingUrl = videoAdRef.external_url;
                mPatchSkipTime = videoAdRef.skip_time;
                if (mMediaPlayerProxy != null) {
                    if (mOldMediaPlayerProxy != null) {
                        mOldMediaPlayerProxy.onDestroy();
                    }
                    mOldMediaPlayerProxy = mMediaPlayerProxy;
                    mMediaPlayerProxy.onRelease();
                }
                mHandler = new WeakHandler(this);
                mMediaPlayerProxy = new SSMediaPlayerWrapper(mHandler, false);
                mTotalPlayTime = 0;
                mErrorWhenNotComplete = false;
                // mLogExtraJson is rebuilt for each ad and stays empty when the ad has no log
                // extra.
                mLogExtraJson = new JSONObject();
                try {
                    if (!StringUtils.isEmpty(mLogExtra)) {
                        mLogExtraJson.put("log_extra", mLogExtra);
                    }
                } catch (JSONException e) {
                }
                // Every ad start sends a show event and a feed or detail play event.
                MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", "show", mAdId, 0, mLogExtraJson, 0);
                String event = mIsListPlay ? "feed_play" : "detail_play";
                MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "embeded_ad", event, mAdId, 0, mLogExtraJson, 0);
                mIsTheVideoPreCache = false;
                if (mQualityStater != null) {
                    mQualityStater.onType(startVideo ? 196608 : 196609);
                }
                playVideo(LiveVideoHelper.getVideoSource(videoAdRef.mVideo1.mMainUrl));
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Patches play only on wifi, when ads exist, and not on replays or feed auto-play.
     */
    private boolean hasPatchVideo() {
        return mVideoDataContainer != null && mVideoDataContainer.videoAdRefList != null &&
                mVideoDataContainer.videoAdRefList.size() > 0 && !mIsReplay &&
                NetworkUtils.isWifi(LiveChatApplication.getContext()) && !isDirectPlay();
    }

    /**
     * True when any entry is a post-roll with video info; unlike hasPatchVideo it does not look at
     * the network.
     */
    private boolean hasEndVideo() {
        if (mVideoDataContainer != null && mVideoDataContainer.videoAdRefList != null &&
                mVideoDataContainer.videoAdRefList.size() > 0) {
            for (int i = 0; i < mVideoDataContainer.videoAdRefList.size(); i++) {
                VideoAdRef videoAdRef = mVideoDataContainer.videoAdRefList.get(i);
                if (videoAdRef != null && videoAdRef.patch_position == 2 &&
                        videoAdRef.mVideo1 != null) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * A failing pre-roll is skipped to the main video; any other failure ends the chain through
     * handlePlayComplete.
     */
    private void handlePatchVideoError() {
        if (mVideoType == 1) {
            releasePatchVideo(false);
            playMainVideo();
        } else {
            handlePlayComplete(-1);
        }
    }

    /**
     * Plays a live stream from the container's live ref, preferring mLiveVideo1. It needs a live,
     * non-destroyed IComponent context. Statuses 2, 0 and 1 show an error message and return
     * false; any other status plays.
     */
    private boolean playLiveVideo() {
        Context context = mContextRef.get();
        if (!(context instanceof IComponent)) {
            return false;
        }
        if (!mIsLiveVideo) {
            return false;
        }

        IComponent component = (IComponent) context;
        if (component.isDestroyed()) {
            return false;
        }

        if (mVideoDataContainer == null || mVideoDataContainer.liveVideoRef == null
                || (mVideoDataContainer.liveVideoRef.mLiveVideo1 == null && mVideoDataContainer.liveVideoRef.mLiveVideo2 == null)) {
            mMediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !mIsListPlay);
            return false;
        }

        if (mVideoDataContainer.liveVideoRef.mLiveStatus == 2) {
            mMediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_wait), !mIsListPlay);
            MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "live", "waiting", 0, 0);
        } else if (mVideoDataContainer.liveVideoRef.mLiveStatus == 0) {
            mMediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !mIsListPlay);
            MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "live", "loadingfail", 0, 0);
        } else if (mVideoDataContainer.liveVideoRef.mLiveStatus == 1) {
            mMediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_end), !mIsListPlay);
            MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "live", "over", 0, 0);
        } else {
            mLiveType = 1;
            eventV3(mEnterFrom, "video_play", 0, 0, mIsListPlay ? "list" : "detail");
            // The live info's main url is played as is, without getVideoSource.
            LiveVideoInfo info = mVideoDataContainer.liveVideoRef.mLiveVideo1 != null
                    ? mVideoDataContainer.liveVideoRef.mLiveVideo1 : mVideoDataContainer.liveVideoRef.mLiveVideo2;
            mMediaLayout.setVideoSize(mLastVideoWidth, mLastVideoHeight);
            mMediaLayout.setIsLiveVideo(true);
            mVideoType = 3;
            if (mMediaPlayerProxy != null) {
                if (mOldMediaPlayerProxy != null) {
                    mOldMediaPlayerProxy.onDestroy();
                }
                mOldMediaPlayerProxy = mMediaPlayerProxy;
                mMediaPlayerProxy.onRelease();
            }
            mHandler = new WeakHandler(this);
            mMediaPlayerProxy = new SSMediaPlayerWrapper(mHandler);
            mTotalPlayTime = 0;
            mErrorWhenNotComplete = false;

            if (mQualityStater != null) {
                mQualityStater.onType(131072);
            }
            mIsTheVideoPreCache = false;
            playVideo(info.mMainUrl);
            return true;
        }
        return false;
    }

    /**
     * A pre-roll is always followed by the main video, and the main video by a post-roll when one
     * exists.
     */
    private boolean hasNextVideo() {
        return mVideoType == 1 ||
                (mVideoType == 3 && hasEndVideo());
    }

    /**
     * Ends one video. Depending on mVideoType and errors, it retries once from a backup url, shows
     * the finish cover, moves from the pre-roll to the main video, or moves from the main video to
     * the post-roll. reason is the message code (CALLBACK_ON_COMPLETE) when called from
     * handleMsg, and -1 when a patch video fails.
     */
    private void handlePlayComplete(int reason) {
        // Clears the saved resume point first, even when the method then returns early, so a
        // finished video starts at 0 next time.
        if (TextUtils.equals(mVideoId, VideoPref.getLastVideoId())) {
            VideoPref.setLastVideoId(null);
            VideoPref.setLastVideoPos(-1);
        }
        if (!isContextValid()) {
            return;
        }
        Context context = mContextRef.get();
        if (!(context instanceof IComponent)) {
            return;
        }
        if (mMediaLayout == null) {
            return;
        }

        IComponent component = (IComponent) context;
        if (component.isDestroyed()) {
            return;
        }

        // Fullscreen is kept when another video of the chain follows.
        if (mFullScreen && !hasNextVideo()) {
            mFullScreen = false;
            mMediaLayout.exitFullScreen(mRootView);
            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            IVideoFullscreen fullscreen = mVideoFullscreenRef != null ? mVideoFullscreenRef.get() : null;
            if (fullscreen != null) {
                fullscreen.onFullscreen(mFullScreen);
            }
        }
        mMediaLayout.disableAutoRotate();

        removeUpdateTimeTask();

        mMediaLayout.setPlayIcon(true, mIsLiveVideo);
        // Feed auto-play drops its view; other modes show the finished controls.
        if (mIsListPlay && isDirectPlay()) {
            mMediaLayout.showNoSoundTip(false);
            mMediaLayout.releaseMediaPlayer();
        } else {
            mMediaLayout.setSeekProgress(100);
            mMediaLayout.setTimeDesc(mMainVideoDuration, mMainVideoDuration);
            mMediaLayout.removeDismissToolBarMsg();
            if (mHideToolBar) {
                mMediaLayout.showToolBar(true, false, true);
            } else {
                mMediaLayout.showToolBar(true);
            }
            mMediaLayout.dismissLoading();
            mMediaLayout.trySetTitleVisiable(mIsListPlay);
        }
        if(mIsLiveVideo) {
            mMediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_end), !mIsListPlay);
        }


        // The finish cover shows only when no error occurred and this was the last video: a
        // post-roll, or a main video without one.
        if (!mErrorWhenNotComplete) {
            if (mVideoType == 2 ||
                    (mVideoType == 3 && !hasEndVideo())) {
                mMediaLayout.showFinishCover();
            }
        }
        mIsComplete = true;
        long firstVT = 0;
        JSONObject addJson = null;
        if (mQualityStater != null) {
            // Ending more than 2000 ms before the duration is reported as a completion error.
            if (mDuration - mCurrent > 2000) {
                mQualityStater.onCompleteError();
            }
            addJson = mQualityStater.onComplete(mErrorWhenNotComplete);
            if (addJson != null && addJson.has("vt")) {
                try {
                    firstVT = addJson.getLong("vt");
                } catch (Exception e) {
                }
            }
        }
        // A failed play is retried once with a backup url and returns before any over events are
        // sent; the retry resumes from the current position when prepared and allowed.
        if (mErrorWhenNotComplete) {
            String url = getErrorRetryPlayUrl();
            if (!StringUtils.isEmpty(url)) {
                if (mPrepared && VideoFixOnlineQuestionFlage.isAllowRetryWhenBR()) {
                    mPendingSeekToPosition = getCurrentPlayPosition();
                }

                mErrorRetryCount++;
                mMediaPlayerProxy.reset();
                mErrorWhenNotComplete = false;
                mIsTheVideoPreCache = false;
                playVideo(LiveVideoHelper.getVideoSource(url));
                return;
            } else {
                // Play error
                String tip = null;
                // Toast suffix: -977 when no network is available, -976 when reason is -10000, and
                // -975 otherwise.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    tip = context.getString(R.string.video_mobile_codec_error) + "-977";
                } else if (reason == -10000) {
                    tip = context.getString(R.string.video_mobile_codec_error) + "-976";
                } else {
                    tip = context.getString(R.string.video_mobile_codec_error) + "-975";
                }
                if (mVideoDataContainer != null && !StringUtils.isEmpty(mVideoId) && mIsTheVideoPreCache) {
                    mIsTheVideoPreCache = false;
                }
                UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, tip);
                if (BaseAppDataProxy.getInstance().isVideoDiagnosisEnabled()) {
                    VideoDiagnosis diag = new VideoDiagnosis(mVideoId, mVideoSource, tip, callBackOnErrorStr, addJson);
                    diag.start();
                }

            }
            // After this release the type is -1, so of the chain below only the counter reset
            // runs.
            releaseMedia(false, true);
        }
        {
            JSONObject ext_json = new JSONObject();
            try {
                if (mResumePlayTime > 0) {
                    mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                    mResumePlayTime = 0;
                }
                if (mMiniVideoStartTime > 0) {
                    mMiniVideoPlayTime = System.currentTimeMillis() - mMiniVideoStartTime;
                    mMiniVideoTotalPlayTime += mMiniVideoPlayTime;
                    mMiniVideoStartTime = 0;
                }

                // percent is 100 for a completed play; after an error release it comes from the
                // reset counters.
                ext_json.put("duration", mTotalPlayTime - mMiniVideoTotalPlayTime);
                if (mIsComplete) {
                    ext_json.put("percent", 100);
                } else {
                    ext_json.put("percent", LiveVideoHelper.timeToPercent(mCurrent, mDuration));
                }
                ext_json.put("small_play_time", mMiniVideoTotalPlayTime);
                ext_json.put("log_extra", mLogExtra);
            } catch (Exception e) {

            }
            try {
                ext_json.put("position", mIsListPlay ? "list" : "detail");
            } catch (JSONException e) {
            }
            eventV3(mEnterFrom, "video_over", mTotalPlayTime, LiveVideoHelper.timeToPercent(mCurrent, mDuration), mIsListPlay ? "list" : "detail");
            if (mVideoEventListener != null) {
                mVideoEventListener.videoOver(mVideoId, mTotalPlayTime, mDuration);
            }

            // Feed auto-play always stops after one video.
            if (isDirectPlay() && mIsListPlay) {
                releaseMedia();
                mTotalPlayTime = 0;
                mMiniVideoTotalPlayTime = 0;
            }
            // Pre-roll done: the ad's first-frame time goes into the fresh stats and the main
            // video starts.
            if (mVideoType == 1) {
                releasePatchVideo(false);
                mTotalPlayTime = 0;
                mMiniVideoTotalPlayTime = 0;
                if (mQualityStater != null) {
                    mQualityStater.initDataCarrier(mVideoId);
                    mQualityStater.onADInfo(firstVT);
                }
                playMainVideo();
            } else if (mVideoType == 3) {
                if (hasEndVideo()) {
                    releasePatchVideo(false);
                    mTotalPlayTime = 0;
                    mMiniVideoTotalPlayTime = 0;
                    if (mQualityStater != null) {
                        mQualityStater.initDataCarrier(mVideoId);
                    }
                    playPatchVideo(false);
                } else {
                    removeUpdateTimeTask();
                    mIsPauseFromList = false;
                }
            } else if (mVideoType == 2) {
                if (mMediaPlayerProxy != null) {
                    mMediaPlayerProxy.release();
                }
                removeUpdateTimeTask();

                mTotalPlayTime = 0;
                mResumePlayTime = 0;
                mCurrent = 0;
                mDuration = 0;
                mIsComplete = false;
                mPrepared = false;
                mErrorWhenNotComplete = false;
                mSeekTo_m = 0;

                mRecordVT = false;
                mPendingSeekToPosition = -1;
                mLastVideoHeight = 0;
                mLastVideoWidth = 0;
                mVideoType = -1;
                mHideToolBar = false;
                mAdCurrent = 0;
                mPatchDuration = 0;
                mPatchSkipTime = 0;
                mAdId = 0;
                mIsPauseFromList = false;
                unregisterNetReceiver();
                clearPendingActions();
            } else {
                mTotalPlayTime = 0;
                mMiniVideoTotalPlayTime = 0;
            }
        }
    }

    /**
     * Allows one error retry per play: with a count of 0 it asks getBackUrl, and after the retry
     * raises it to 1 the result is null.
     */
    private String getErrorRetryPlayUrl() {
        return !(mErrorRetryCount < 1) ? null : getBackUrl();
    }

    /**
     * Backups are used only on wifi, before the first retry, and after preparing only when
     * isAllowRetryWhenBR allows; mBackupUrl1 is preferred over mBackupUrl2.
     */
    private String getBackUrl() {
        boolean allowRetry = VideoFixOnlineQuestionFlage.isAllowRetryWhenBR() || !mPrepared;
        if (!allowRetry) {
            return null;
        }

        if (NetworkUtils.isWifi(LiveChatApplication.getContext()) && mErrorRetryCount < 1 &&
                mVideoDataContainer != null &&
                mVideoDataContainer.videoRef != null &&
                mVideoDataContainer.videoRef.mVideo1 != null &&
                (!StringUtils.isEmpty(mVideoDataContainer.videoRef.mVideo1.mBackupUrl1)
                        || !StringUtils.isEmpty(mVideoDataContainer.videoRef.mVideo1.mBackupUrl2))) {
            if (!StringUtils.isEmpty(mVideoDataContainer.videoRef.mVideo1.mBackupUrl1)) {
                return mVideoDataContainer.videoRef.mVideo1.mBackupUrl1;
            } else {
                return mVideoDataContainer.videoRef.mVideo1.mBackupUrl2;
            }
        }
        return null;
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isContextValid()) {
            return;
        }
        Context context = mContextRef.get();
        // Messages for a destroyed component are dropped.
        if (mMediaLayout == null || msg == null || ComponentUtil.isDestroyed(context)) {
            return;
        }
        switch (msg.what) {
            // State errors and player exceptions only feed the quality statistics; playback is
            // unchanged.
            case SSMediaPlayerWrapper.CALLBACK_ON_STATE_ERROR:
                if (msg.obj instanceof Integer && mQualityStater != null) {
                    mQualityStater.onStateError((Integer) msg.obj);
                }
                break;
            case SSMediaPlayerWrapper.CALLBACK_ON_MP_EXCEPTION:
                if (msg.obj instanceof Integer && mQualityStater != null) {
                    mQualityStater.onMediaPlayerException((Integer) msg.obj);
                    VideoDiagnosis.pushLog("exception " + (Integer) msg.obj);
                }
                break;
            // The answers to requestDuration and requestCurPosition from mUpdateTimeTask.
            case SSMediaPlayerWrapper.OP_REQUEST_DURATION:
                // Stores the duration and redraws with the last known position.
                if (msg.obj instanceof Long) {
                    long curDuration = (Long) msg.obj;
                    mDuration = curDuration;
                    updateProgressAndTime(mCurrent, curDuration);
                }
                break;
            case SSMediaPlayerWrapper.OP_REQUEST_CUR_POSITION:
                if (msg.obj instanceof Long) {
                    long curProgress = (Long) msg.obj;
                    mCurrent = curProgress;
                    updateProgressAndTime(curProgress, mDuration);
                }
                break;
            // Message 10 carries the fetched VideoDataContainer in obj and the video id in its
            // bundle. It is ignored when isPinViewValid reports the list cell gone.
            case 10:
                if (isPinViewValid()) {
                    Bundle bundle = msg.getData();
                    String videoId = bundle.getString("video_id");
                    if (!StringUtils.isEmpty(videoId)) {
                        if (mQualityStater != null) {
                            mQualityStater.onReceiveVideoApiSuccess();
                        }
                        if (msg.obj instanceof VideoDataContainer) {
                            // Live goes to playLiveVideo and chat video to onGetChatLiveVideoInfo;
                            // otherwise a pre-roll is tried before the main video.
                            mVideoDataContainer = (VideoDataContainer) msg.obj;
                            if (mIsLiveVideo) {
                                playLiveVideo();
                            } else if (mIsChatVideoLive || mIsChatVideoReview) {
                                onGetChatLiveVideoInfo();
                            } else {
                                if (!playPatchVideo(true)) {
                                    if (mVideoDataContainer.videoRef != null) {
                                        playMainVideo();
                                    }
                                }
                            }
                        }
                    }

                    // The same bundle can also carry partial errors, which are recorded even when
                    // playback started.
                    String error1 = bundle.getString("error1");
                    String dataError1 = bundle.getString("data_error1");
                    String url1 = bundle.getString("url");
                    if (mQualityStater != null && (!TextUtils.isEmpty(error1) || !TextUtils.isEmpty(dataError1))) {
                        mQualityStater.onReceiveVideoApiFail(url1, error1, "", dataError1, "");
                    }
                }

                break;
            // Fetch failure: the toast suffix is -981 for "time out", -980 for "api fail" and -979
            // for "empty response", checked in that order across both errors; anything else gives
            // -978. The retry button is then shown.
            case 11: {
                Bundle bundle = msg.getData();
                String error1 = bundle.getString("error1");
                String error2 = bundle.getString("error2");
                String dataError1 = bundle.getString("data_error1");
                String dataError2 = bundle.getString("data_error2");
                if ("time out".equals(error1) || "time out".equals(error2)) {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + "-981");
                } else if ("api fail".equals(error1) || "api fail".equals(error2)) {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + "-980");
                } else if ("empty response".equals(error1) || "empty response".equals(error2)) {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + "-979");
                } else {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + "-978");
                }

                String url = bundle.getString("url");
                mMediaLayout.dismissLoading();
                mMediaLayout.showRetry();
                if (mQualityStater != null) {
                    mQualityStater.putLT();
                    mQualityStater.onReceiveVideoApiFail(url, error1, error2, dataError1, dataError2);
                    mQualityStater.sendVideoStatistics();
                }
                VideoDiagnosis.sendDiagnosisApiError(mVideoId);
                break;
            }
            // A player error only marks mErrorWhenNotComplete and sends statistics; the
            // retry or the error toast happens later in handlePlayComplete, which the following
            // completion triggers.
            case SSMediaPlayerWrapper.CALLBACK_ON_ERROR: {
                // Formats the error as "Error: (what,extra)" and keeps it for diagnostics.
                int errorWhat = msg.arg1;
                int errorExtra = msg.arg2;
                String errorStr = "Error: (" + errorWhat + "," + errorExtra + ")";
                callBackOnErrorStr = errorStr;
                VideoDiagnosis.pushLog(errorStr);
                Logger.e(TAG, errorStr);
                mErrorWhenNotComplete = true;
                if (mQualityStater != null) {
                    mQualityStater.onError("video_error_what", errorWhat);
                    mQualityStater.onError("video_error_extra", errorExtra);
                    mQualityStater.onMediaPlayerError(errorWhat);
                }
                mMediaLayout.dismissLoading();
                if (mIsLiveVideo) {
                    mMediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow), !mIsListPlay);
                }
                JSONObject ext_json_error = new JSONObject();
                try {
                    if (mResumePlayTime > 0) {
                        mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                        mResumePlayTime = 0;
                    }

                    if (mMiniVideoStartTime > 0) {
                        mMiniVideoPlayTime = System.currentTimeMillis() - mMiniVideoStartTime;
                        mMiniVideoTotalPlayTime += mMiniVideoPlayTime;
                        mMiniVideoStartTime = 0;
                    }

                    ext_json_error.put("duration", mTotalPlayTime - mMiniVideoTotalPlayTime);
                    ext_json_error.put("percent", LiveVideoHelper.timeToPercent(mCurrent, mDuration));
                    ext_json_error.put("small_play_time", mMiniVideoTotalPlayTime);
                    ext_json_error.put("log_extra", mLogExtra);
                } catch (JSONException e) {
                }
                // Ad break events are sent as in releaseMedia, skipping feed auto-play.
                if (mAdId > 0) {
                    if (!mIsListPlay || (mIsListPlay && !isDirectPlay())) {
                        String categoryName = mIsListPlay ? "feed_break" : "detail_break";
                        MobAdClickCombiner.onAdEvent(context, "embeded_ad", categoryName, mAdId, 0, ext_json_error, 0);
                    }
                }
                try {
                    ext_json_error.put("position", mIsListPlay ? "list" : "detail");
                } catch (JSONException e) {
                }
                eventV3(mEnterFrom, "video_over", mTotalPlayTime, LiveVideoHelper.timeToPercent(mCurrent, mDuration), mIsListPlay ? "list" : "detail");
                if (mVideoEventListener != null) {
                    mVideoEventListener.videoOver(mVideoId, mTotalPlayTime, mDuration);
                }

                // Counters are zeroed so the completion that follows does not report the same time
                // twice.
                mTotalPlayTime = 0;
                mMiniVideoTotalPlayTime = 0;
                break;
            }
            case SSMediaPlayerWrapper.CALLBACK_ON_INFO: {
                int what = msg.arg1;
                int extra = msg.arg2;
                // 701: buffering start, 702: buffering end, 3: first frame rendered
                if (what == 701) {
                    if (mResumePlayTime > 0) {
                        mTotalPlayTime += (System.currentTimeMillis() - mResumePlayTime);
                        mResumePlayTime = 0;
                    }
                    if (mIsLiveVideo) {
                        MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "live", "loading", 0, 0);
                    }
                    mMediaLayout.showLoading();
                } else if (what == 702) {
                    // Buffering end restarts the play clock only when it is not already running.
                    if (mResumePlayTime <= 0) {
                        mResumePlayTime = System.currentTimeMillis();
                    }

                    mMediaLayout.dismissLoading();
                    startUpdateTimeTask();
                    mMediaLayout.sendDismissToolBarMsg();
                } else if (mSupportRenderInfo && what == 3) {
                    if (mResumePlayTime <= 0) {
                        if (mIsSplashAdVideo) {
                            MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "splash_ad", "play", mAdId, 0, mLogExtraJson, 3);
                        }
                        mResumePlayTime = System.currentTimeMillis();
                    }
                    mMediaLayout.dismissLoading();
                    mMediaLayout.dismissLoadingCover();
                    startUpdateTimeTask();
                    mMediaLayout.sendDismissToolBarMsg();
                }
                if (mQualityStater != null) {
                    mRecordVT = mQualityStater.onInfo(what, extra);
                }

                // Load time is measured from the retry click to the first buffering end or frame,
                // and logged once.
                if (playClickTime > 0 && (what == 702 || what == 3)) {
                    JSONObject extra_json = new JSONObject();
                    try {
                        extra_json.put("load_time", SystemClock.elapsedRealtime() - playClickTime);
                        extra_json.put("item_id", "");
                        extra_json.put("position", mIsListPlay ? "list" : "detail");
                    } catch (JSONException e) {
                    }
                    playClickTime = 0;
                    MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "go_start_play", getCategoryLabel("click"), getGroupId(), 0, extra_json);

                }
                break;
            }
            // Prepared: the backup-url retry is cancelled and the index reset.
            case SSMediaPlayerWrapper.CALLBACK_ON_PREPARE:
                mPrepared = true;
                if (mHandler == null) {
                    return;
                }
                mHandler.removeCallbacks(mRetryTask);
                mVideoBackupUrlIndex = 0;

                // Below API 17 there is no first-frame info, so prepare starts the clock and hides
                // loading after 1000 ms.
                if (!mSupportRenderInfo) {
                    if (mResumePlayTime <= 0) {
                        if (mIsSplashAdVideo) {
                            MobAdClickCombiner.onAdEvent(LiveChatApplication.getContext(), "splash_ad", "play", mAdId, 0, mLogExtraJson, 3);
                        }
                        mResumePlayTime = System.currentTimeMillis();
                    }

                    startUpdateTimeTask();
                    mMediaLayout.sendDismissToolBarMsg();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaLayout != null) {
                                mMediaLayout.dismissLoadingCover();
                                mMediaLayout.dismissLoading();
                            }

                        }
                    }, 1000);
                }
                break;
            case SSMediaPlayerWrapper.CALLBACK_ON_SEEK_COMPLETE:
                if (mMediaLayout != null) {
                    mMediaLayout.dismissLoading();
                }
                break;
            case SSMediaPlayerWrapper.CALLBACK_ON_BUFFERING_UPDATE:
                if (!mRecordVT && mQualityStater != null) {
                    mRecordVT = mQualityStater.onBufferingUpdate();
                    // Below API 17 the first buffering update takes the place of the first frame
                    // for load time.
                    if (playClickTime > 0 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        JSONObject extra_json = new JSONObject();
                        try {
                            extra_json.put("load_time", SystemClock.elapsedRealtime() - playClickTime);
                            extra_json.put("item_id", "");
                            extra_json.put("position", mIsListPlay ? "list" : "detail");
                        } catch (JSONException e) {
                        }
                        playClickTime = 0;
                        MobClickProxy.getInstance().onEvent(LiveChatApplication.getContext(), "go_start_play", getCategoryLabel("click"), getGroupId(), 0, extra_json);
                    }
                }

                // obj is the buffered percent; from 90 up the stats count the buffer as finished.
                if (msg.obj instanceof Integer) {
                    int secondProgress = (Integer) msg.obj;
                    if (mQualityStater != null) {
                        if (secondProgress >= 90) {
                            mQualityStater.onBufferFinish();
                        }
                    }
                    mMediaLayout.setSeekSecondaryProgress(secondProgress);
                }
                break;
            // msg.what is passed as the reason, so it never equals -1, the value used for patch
            // errors.
            case SSMediaPlayerWrapper.CALLBACK_ON_COMPLETE:
                handlePlayComplete(msg.what);
                break;
            // The release notice lets the wrapper run its own queued calls on this thread.
            case SSMediaPlayerWrapper.CALLBACK_ON_RELEASED:
                if (mMediaPlayerProxy != null) {
                    mMediaPlayerProxy.execPendingActions();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isActivityOnDestroy() {
        return mIsActivityDestroy;
    }

    @Override
    public void setActivityOnDestroy(boolean isActivityOnDestroy) {
        mIsActivityDestroy = isActivityOnDestroy;
    }

    /**
     * Returns null once the context was collected.
     */
    @Override
    public Context getContext() {
        if (!isContextValid()) {
            return null;
        }
        return mContextRef.get();
    }

    private void enqueueAction(Runnable action) {
        if (mPendingActions == null) {
            mPendingActions = new ArrayList<Runnable>();
        }
        mPendingActions.add(action);
    }

    /**
     * Runs a snapshot of the queue; the mExecutingActions guard keeps an action from starting a
     * nested run.
     */
    private void execPendingActions() {
        if (!mExecutingActions && mPendingActions != null && !mPendingActions.isEmpty()) {
            mExecutingActions = true;
            ArrayList<Runnable> temp = new ArrayList<Runnable>(mPendingActions);
            for (Runnable action : temp) {
                action.run();
            }
            mPendingActions.clear();
            mExecutingActions = false;
        }
    }

    private void clearPendingActions() {
        if (mPendingActions != null && !mPendingActions.isEmpty()) {
            mPendingActions.clear();
        }
    }

    /**
     * Runs the action now when both the layout and the controller consider the surface valid;
     * otherwise it waits in the queue for the surface callback.
     */
    public void execAction(final Runnable action) {
        if (action == null) {
            return;
        }

        if (mMediaLayout.isSurfaceViewValid() && mIsSurfaceValid) {
            action.run();
        } else {
            enqueueAction(action);
        }
    }

    /**
     * Current position as a percent of duration, through LiveVideoHelper.timeToPercent.
     */
    @Override
    public int getPct() {
        return LiveVideoHelper.timeToPercent(mCurrent, mDuration);
    }

    /**
     * @return true if the current video is an ad
     */
    @Override
    public boolean isAd() {
        if (mAdId > 0) {
            return true;
        }
        return false;
    }

    /**
     * False only when the isOpenMVLNotRecovered flag is on, the pin view is gone, and a list play
     * is not paused at the list.
     */
    private boolean isPinViewValid() {
        View view = mPinViewRef != null ? mPinViewRef.get() : null;
        if (VideoFixOnlineQuestionFlage.isOpenMVLNotRecovered() && view == null && mIsListPlay && !isPauseFromList()) {
            return false;
        }
        return true;
    }


    /**
     * Creates the event data on first use, with mGroupId, item 0, the current category, the
     * related label and empty gd label and tab, and tags each event with mLiveType.
     */
    private void eventV3(String enterFrom, String eventName, long playDur, int percent, String position) {
        if (null == eventVideo) {
            setEventData(mGroupId, 0, mCategoryName, mRelatedLabel, "", "");
        }
        if (eventVideo != null) {
            eventVideo.videoEvent(enterFrom, eventName, playDur, percent, position, mLiveType);
        }
    }

    /**
     * Reuses one EventVideo until cleanEventData or releaseMedia drops it.
     */
    @Override
    public void setEventData(long groupId, long itemId, String categoryName, String relatedLabel, String gdLabel, String tabName) {
        if (eventVideo == null) {
            eventVideo = new EventVideo();
        }
        eventVideo.setEventData(groupId, itemId, categoryName, relatedLabel, gdLabel, tabName);
    }

    @Override
    public void cleanEventData() {
        if (eventVideo != null) {
            eventVideo.cleanEventData();
            eventVideo = null;
        }
    }


    /**
     * Chat-live state: the listener gets follow, share, exit, continue and status callbacks;
     * tryGetChatLiveInfo and playChatVideo set the live and review flags, and releases clear them.
     */
    private IChatVideoLiveListener mChatVideoLiveListener;
    private boolean mIsChatVideoLive = false;
    private boolean mIsChatVideoReview = false;

    @Override
    public void setChatVideoListener(IChatVideoLiveListener listener) {
        mChatVideoLiveListener = listener;
    }

    @Override
    public void onLiveStart() {

    }

    @Override
    public void handleChatLiveFollow() {
        if (mChatVideoLiveListener != null) {
            mChatVideoLiveListener.onFollow();
        }
    }

    @Override
    public void onChatFollow(boolean isFollow) {
        if (mMediaLayout != null) {
            mMediaLayout.updateChatFollow(isFollow);
        }
    }

    @Override
    public void updateChatTitle(String title) {
        if (mMediaLayout != null && !TextUtils.isEmpty(title)) {
            mMediaLayout.updateChatLiveTitle(title);
        }
    }

    /**
     * Reads width, height, video_id, live_id, group_id and is_chat_video_live from the JSON, then
     * starts a url fetch whose result comes back to handleMsg as message 10. JSON errors are only
     * printed.
     */
    @Override
    public void tryGetChatLiveInfo(String jsonStr) {
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONObject chatVideoObj = new JSONObject(jsonStr);
                int videoWidth = chatVideoObj.optInt("width");
                int videoHeight = chatVideoObj.optInt("height");
                String videoId = chatVideoObj.optString("video_id");

                // Switching to a different video while one is visible releases the old one first.
                if (!StringUtils.isEmpty(mVideoId) && !mVideoId.equals(videoId)) {
                    if (isVideoVisible()) {
                        releaseMedia(true, true);
                    }
                }
                mVideoId = videoId;
                mChatLiveID = chatVideoObj.optLong("live_id");
                mGroupId = chatVideoObj.optLong("group_id");
                mIsChatVideoLive = chatVideoObj.optBoolean("is_chat_video_live");
                // A chat video is either live or a review, never both.
                mIsChatVideoReview = !mIsChatVideoLive;

                mMediaLayout.setVideoSize(videoWidth, videoHeight);

                mGetPlayUrlThread = new GetPlayUrlThread(mHandler, 0, videoId, 0, "",
                        mIsChatVideoLive ? 2 : 3,
                        0,
                        true);
                mGetPlayUrlThread.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Status 2, 0 or 1 is only reported to the listener. Status 3 is reported and played. Empty
     * live refs report 0. The result is true for any status other than 0, 1 and 2, even when
     * nothing was played.
     */
    private boolean onGetChatLiveVideoInfo() {
        boolean isStartPlay = false;
        if (mVideoDataContainer != null && mVideoDataContainer.liveVideoRef != null
                && (mVideoDataContainer.liveVideoRef.mLiveVideo1 != null || mVideoDataContainer.liveVideoRef.mLiveVideo2 != null)) {
            if (mVideoDataContainer.liveVideoRef.mLiveStatus == 2) {
                if (mChatVideoLiveListener != null) {
                    mChatVideoLiveListener.onGetChatLiveStatus(2);
                }
            } else if (mVideoDataContainer.liveVideoRef.mLiveStatus == 0) {
                if (mChatVideoLiveListener != null) {
                    mChatVideoLiveListener.onGetChatLiveStatus(0);
                }
            } else if (mVideoDataContainer.liveVideoRef.mLiveStatus == 1) {
                if (mChatVideoLiveListener != null) {
                    mChatVideoLiveListener.onGetChatLiveStatus(1);
                }
            } else {
                if (mVideoDataContainer.liveVideoRef.mLiveStatus == 3) {
                    if (mChatVideoLiveListener != null) {
                        mChatVideoLiveListener.onGetChatLiveStatus(3);
                    }
                    playChatLive();
                }
                isStartPlay = true;
            }

        } else {
            if (mChatVideoLiveListener != null) {
                mChatVideoLiveListener.onGetChatLiveStatus(0);
            }
        }
        return isStartPlay;
    }

    /**
     * Plays mLiveVideo1, or mLiveVideo2 when the first is missing, at the last known size.
     */
    private void playChatLive() {
        LiveVideoInfo chatLiveInfo = mVideoDataContainer.liveVideoRef.mLiveVideo1 != null ? mVideoDataContainer.liveVideoRef.mLiveVideo1 : mVideoDataContainer.liveVideoRef.mLiveVideo2;
        playChatVideo(chatLiveInfo.mMainUrl, mLastVideoWidth, mLastVideoHeight, false, mIsChatVideoLive);
    }

    /**
     * Starts a chat live or review stream: it switches the layout to chat mode, builds a wrapper
     * with the isIjk choice, and registers the network receiver. It returns false only for a dead
     * context or an empty path.
     */
    public boolean playChatVideo(String videoPath, int width, int height, boolean isIjk, boolean isChatVideoLive) {

        Logger.d(TAG, "livechat videoUrl is " + videoPath);
        if (!isContextValid() || StringUtils.isEmpty(videoPath)) {
            return false;
        }
        mLiveType = 2;
        eventV3(mEnterFrom, "video_play", 0, 0, mIsListPlay ? "list" : "detail");
        mIsChatVideoLive = isChatVideoLive;
        mIsChatVideoReview = !isChatVideoLive;
        mMediaLayout.disableAutoRotate();
        mMediaLayout.initViewForChatLive();
        if (mIsChatVideoLive) {
            mMediaLayout.setIsChatVideoLive(true);
            mMediaLayout.updateChatLiveStatus("\u76f4\u64ad\u4e2d");
        } else if (mIsChatVideoReview) {
            mMediaLayout.setIsChatVideoReview(true);
        }
        mVideoType = 3;
        // A duration of -1 keeps mUpdateTimeTask asking the wrapper for it.
        mDuration = -1;
        if (mMediaPlayerProxy != null) {
            if (mOldMediaPlayerProxy != null) {
                mOldMediaPlayerProxy.onDestroy();
            }
            mOldMediaPlayerProxy = mMediaPlayerProxy;
            mMediaPlayerProxy.onRelease();
        }
        // the replaced play's queued actions go with it
        clearPendingActions();
        mHandler = new WeakHandler(this);
        mMediaPlayerProxy = new SSMediaPlayerWrapper(mHandler, isIjk);
        mTotalPlayTime = 0;
        mMediaLayout.showMediaPlayer(mRootView);
        mMediaLayout.showChatLiveView(isChatVideoLive);
        mMediaLayout.showLoading();
        // Exceptions from playVideo are printed, and the method still returns true.
        try {
            mIsTheVideoPreCache = false;
            playVideo(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerNetReceiver();
        mDestroyActivityOnClose = false;
        return true;
    }

    @Override
    public void onChatFansCountRefresh(String count) {
        if (mMediaLayout != null) {
            mMediaLayout.updateChatFansCount(count);
        }
    }

    @Override
    public void handleChatPressBackKey() {
        if (this.isFullScreen()) {
            handleFullScreenBackClick(mMediaLayout, null);
        }
    }

    @Override
    public void setBottomLayoutVisibility(boolean isVisible) {
        if (mMediaLayout != null) {
            mMediaLayout.showHideBottomLayout(isVisible);
        }
    }

    @Override
    public void handleChatLiveShare() {
        if (mChatVideoLiveListener != null) {
            mChatVideoLiveListener.onShare();
        }
    }

    /**
     * Closing the chat title releases the player only while it is prepared, started or
     * initialized.
     */
    @Override
    public void onChatTitleClose() {
        if (mMediaPlayerProxy.getCurrentState() == SSMediaPlayerWrapper.STAT_PREPARED
                || mMediaPlayerProxy.getCurrentState() == SSMediaPlayerWrapper.STAT_STARTED
                || mMediaPlayerProxy.getCurrentState() == SSMediaPlayerWrapper.STAT_INITIALIZED) {
            releaseMedia();
        }
    }

    @Override
    public void handleExitChatLive() {
        if (mChatVideoLiveListener != null) {
            mChatVideoLiveListener.onExit();
        }
    }

    /**
     * Shows the toolbar with auto-hide, or hides it.
     */
    @Override
    public void setToolBarVisible(boolean toolBarVisible) {
        if (mMediaLayout != null) {
            if (toolBarVisible) {
                mMediaLayout.showToolBar(true);
            } else {
                mMediaLayout.dismissToolBar();
            }
        }
    }

    @Override
    public void onAccountRefresh(boolean isViewer) {
        if (mMediaLayout != null) {
            mMediaLayout.onAccountRefresh(isViewer);
        }
    }

    /**
     * The cl-prefixed methods delegate one-to-one to their plain counterparts; clContinuePlay
     * resumes without feed direct play.
     */
    @Override
    public boolean clIsVideoVisible() {
        return isVideoVisible();
    }

    @Override
    public boolean clIsVideoPlaying() {
        return isVideoPlaying();
    }

    @Override
    public boolean clIsVideoPaused() {
        return isVideoPaused();
    }

    @Override
    public void clPauseVideo() {
        pauseVideo();
    }

    @Override
    public void clContinuePlay() {
        continuePlay(false);
    }

    @Override
    public void clReleaseMedia() {
        releaseMedia();
    }

    @Override
    public void clSetFullScreenListener(final IVideoFullscreen callback) {
        setFullScreenListener(callback);
    }

    @Override
    public boolean clIsFullScreen() {
        return isFullScreen();
    }
}
