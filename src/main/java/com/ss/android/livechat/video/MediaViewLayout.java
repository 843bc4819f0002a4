/*
 * Drives the on-screen layer of a video player: it looks up and caches the player's child views,
 * shows and hides toolbars, covers, loading, retry and traffic layers, and turns taps, drags,
 * seek-bar moves and button clicks into calls on an IMediaCallback set through setCallback. Layout
 * math sizes the container and the render surface from the video's width and height, and
 * enterFullScreen and exitFullScreen save and restore margins, sizes, padding and text styles
 * around a full-screen switch. In full screen, drags adjust volume or position and show small
 * pass-through dialogs, and a popup lists clarity choices built from VideoInfo items. A
 * WeakHandler runs two delayed jobs, toolbar auto-hide and sensor-driven rotation, and the
 * orientation listener is attached only while the layer is visible.
 */
package com.ss.android.livechat.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.event.EventBase;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.ImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.livechat.LiveChatApplication;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.model.VideoInfo;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.MobClickProxy;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.video.renderview.IRenderCallback;
import com.ss.android.video.renderview.IRenderView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player's layout contracts plus render-surface callbacks, handler messages and
 * orientation updates; one instance owns the single container view passed to its constructor.
 */
public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout,
        IMediaViewLayout, IRenderCallback,
        ScreenOrientationHelper.OnScreenOrientationChangedListener {

    private static final String TAG = "MediaViewLayout";

    private final int RV_MAX = 3;

    /**
     * Seek-gesture dialog and its parts, built lazily in showTouchProgress and dropped by
     * clearView so that the next show rebuilds it.
     */
    private Dialog mDurationToast;
    private ProgressBar mDurationProgress;
    private TextView mTvCurrent;
    private TextView mTvDuration;
    private ImageView mImageDurationTip;

    /**
     * Volume dialog and its parts, built lazily in showVolume, rebuilt whenever
     * mIsVolumeDlgChanged is set, and dropped by clearView.
     */
    private Dialog mVolumeToast;
    private ProgressBar mVolumeProgress;
    private TextView mTvVolume;
    private ImageView mImageVolumeTip;
    /**
     * Animated tip toggled by showNoSoundTip; its drawee controller is attached once, when
     * findViews first scans the container.
     */
    private SimpleDraweeView mNoSoundTipView;
    /**
     * Mobile-data prompt created by showNoWifiNoticeDialog; kept so dismissNoWifiNoticeDialog and
     * isNoWifiDialogShowing can reach it.
     */
    private Dialog mNetworkDlg = null;

    /**
     * Number of clarity items added by restoreClaritySelectByCache, reported as num in the clarity
     * analytics events.
     */
    private int mClarityCount = 0;

    /**
     * End-of-playback panel shown by showFinishCover; while it is visible, handleActionDown
     * returns before toggling anything.
     */
    private View mFinishInfoLayout;
    private TextView mCoverTitleTv;
    private DrawableButton mVideoDurationBtn;
    private DrawableButton mReplayBtn;
    private DrawableButton mShareBtn;
    private AsyncImageView mFinishCoverImg;

    private Context mContext;

    /**
     * Surface or texture view the video draws into; it reports surface lifecycle back to this
     * class through IRenderCallback.
     */
    private IRenderView mRenderView;
    private View mTopLayout;
    private TextView mBackBtn;
    private ImageView mWatermarkView;
    private ImageView mFullScreenBackBtn;
    private TextView mTitleTv;
    private TextView mTopTitleTv;
    private TextView mCurrentTimeTv;
    private ImageView mBatteryLevelImg;

    private View mBottomLayout;
    private ImageView mPlayBtn;
    private SeekBar mSeekBar;
    private ProgressBar mProgressBar;
    private TextView mTimeDesLeftTime;
    private TextView mTimeDesPlay;
    private AsyncImageView mMediaThirdParty;
    /**
     * Last non-empty third-party logo URL; showToolBar shows the logo only when this is set.
     */
    private String mThirdImageUrl;

    /**
     * Shared parent of the loading spinner and the retry panel; its visibility also decides
     * whether showToolBar may show the play button.
     */
    private View mProgressRetryLayout;
    private ImageView mFullScreenBtn;

    private View mProgressLayout;
    private View mRetryLayout;
    private ImageView mRetryBtn;
    private TextView mRetryDes;

    /**
     * Cover overlay with detail and replay actions, shown by showCover and showRelatedVideo and
     * hidden when playback shows or restarts.
     */
    private RelativeLayout mRVCoverLayout;
    private ImageView mRVCoverImg;
    private TextView mRVDetailBtn;
    private ImageView mRVCoverReplay;

    /**
     * Cover image shown over the surface while loading, set by showLoadingCover and removed by
     * dismissLoadingCover.
     */
    private RelativeLayout mvideoCoverLayout;
    private AsyncImageView mvideoCoverImg;

    /**
     * In-player mobile-data notice; while it is visible the root touch handler does nothing beyond
     * consuming the event.
     */
    private View mTrafficTipLayout;
    private TextView mTrafficTipTv;
    private TextView mTrafficTipPackageTv;
    private View mTrafficContinuePlayBtn;

    /**
     * Controls used only for live video; showToolBar shows this bar exactly when mIsLiveVideo is
     * set.
     */
    private View mLiveVideoBottomLayout;
    private DrawableButton mLiveTip;
    private ImageView mLiveFullScreenBtn;
    private View mLiveErrorLayout;
    private TextView mLiveErrorTip;
    private View mRvCoverBackBtn;
    private View mLiveErrorBackBtn;

    /**
     * Chat live and review bars; the title back and full-screen buttons are null-checked before
     * listeners are attached in initViews.
     */
    private View mChatVideoLiveStatusBar;
    private View mChatVideoLiveTitleBar;
    private ImageView mChatTitleBackBtn;
    private View mChatTitleContainer;
    private TextView mChatVideoLiveTitle;
    private DrawableButton mChatLiveStatus;
    private DrawableButton mChatParticipate;
    private ImageView mChatFullScreenBtn;
    private TextView mChatFullScreenTitle;
    private TextView mChatReviewIcon;

    /**
     * True between surface or texture creation and destruction; callers read it through
     * isSurfaceViewValid.
     */
    private boolean mSurfaceViewValid;

    /**
     * Root container passed to the constructor; it is moved between parents, resized for full
     * screen, and its tag holds the MediaViewHolder.
     */
    private View mMediaView;

    /**
     * Container size last set by setContainerSize; the surface uses it outside full screen.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Video frame size from setVideoSize; zero until known, and the sizing methods do nothing
     * while either side is zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private ImageLoader mImageLoader;
    /**
     * Behavior switches such as fixedSize, alwayShowBackBtn and alwayShowMediaView; never null
     * after construction.
     */
    private EnumSet<CtrlFlag> mCtrlFlags;

    /**
     * Start true so the first showVolume and showTouchProgress calls build their dialogs; each is
     * cleared once its dialog is built.
     */
    private boolean mIsVolumeDlgChanged = false;
    private boolean mIsProgressDlgChanged = false;

    /**
     * Last container size seen by the multi-window layout listener.
     */
    private int mMediaViewWidth = 0;
    private int mMediaViewHeight = 0;

    /**
     * True only while visible after showMediaPlayer has run; sensor readings and queued rotation
     * messages are ignored while it is false.
     */
    private boolean isMediaViewShowing;

    public MediaViewLayout(Context context, View container,
                           boolean isListPlay, EnumSet<CtrlFlag> ctrlFlags) {
        // Orientation state and the helper are set up before setVisibility runs below, because
        // that call starts or stops orientation tracking through screenOrientationHelper.
        autoRotate = true;
        lastOrientation = getCurrentOrientation();
        screenOrientationHelper = new ScreenOrientationHelper(context);
        // Only an Activity context yields a WindowManager; with any other context
        // getCurrentOrientation answers -1.
        windowManager = context instanceof Activity ? ((Activity) context).getWindowManager() : null;
        // Resource lookups, toasts and the battery receiver use the application context, so
        // unregisterBatteryReceiver unregisters from the same context it registered on.
        mContext = LiveChatApplication.getContext();
        mMediaView = container;
        mIsListPlay = isListPlay;
        // Screen size is taken once in the current orientation; setPlayerSurfaceViewSize swaps the
        // two sides for full screen, and the multi-window listener may overwrite them with the
        // container size.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mImageLoader = new ImageLoader(context, new TaskInfo(), 16, 20, 2, new ImageManager(context), mScreenWidth, mScreenHeight);

        // A null flag set becomes an empty set, so later contains checks need no null test.
        if (ctrlFlags == null) {
            ctrlFlags = EnumSet.noneOf(CtrlFlag.class);
        }
        mCtrlFlags = ctrlFlags;

        mIsVolumeDlgChanged = true;
        mIsProgressDlgChanged = true;

        // Gray SRC_IN filter used by showNoSoundTip in night mode; SRC_IN keeps the tip's shape
        // and replaces its colors.
        mNightModeColorFilter = new PorterDuffColorFilter(
                Color.parseColor("#CACACA"), PorterDuff.Mode.SRC_IN);

        // Hidden until showMediaPlayer; this runs before findViews, so it touches only mMediaView,
        // the flags and the orientation helper.
        setVisibility(View.GONE);
        // Views must be resolved before initViews attaches listeners to them.
        findViews(mMediaView);
        initViews();
    }

    /**
     * Parent margins and BELOW anchor saved by enterFullScreen and put back by exitFullScreen.
     */
    private Rect mRootViewMarginRect = new Rect();
    private int mRootViewBelowId = 0;

    /* for restoring in full screen */
    private int mNormalTopMargin = 0;
    /**
     * Container margins, size and vertical padding taken on entering full screen; zero until the
     * first enterFullScreen.
     */
    private int mNormalLeftMargin = 0;
    private int mNormalWidth = 0;
    private int mNormalHeight = 0;
    private int mNormalPTop = 0;
    private int mNormalPBottom = 0;

    /**
     * Looks up every child once per container and stores them in a MediaViewHolder tag; later
     * calls, such as from releaseMediaPlayer, reuse the tag and only copy its fields back.
     */
    private void findViews(View view) {
        MediaViewHolder holder = null;
        // A container without a tag has not been scanned yet.
        if (view.getTag() == null) {
            holder = new MediaViewHolder();
            holder.renderView = (IRenderView) view.findViewById(R.id.video_surface);
            holder.backBtn = (TextView) view.findViewById(R.id.video_back);
            holder.watermarkView = (ImageView) view.findViewById(R.id.video_watermark);
            holder.topLayout = view.findViewById(R.id.video_top_layout);
            holder.fullScreenBackBtn = (ImageView) view.findViewById(R.id.video_fullscreen_back);
            holder.titleTv = (TextView) view.findViewById(R.id.video_title);
            holder.topTitleTv = (TextView) view.findViewById(R.id.video_top_title);
            holder.currentTimeTv = (TextView) view.findViewById(R.id.video_current_time);
            holder.batteryLevelImg = (ImageView) view.findViewById(R.id.battery_level);

            holder.bottomLayout = view.findViewById(R.id.video_bottom_layout);
            holder.playBtn = (ImageView) view.findViewById(R.id.video_play);
            holder.seekBar = (SeekBar) view.findViewById(R.id.video_seekbar);
            holder.mediaThirdParty = (AsyncImageView) view.findViewById(R.id.media_third_party);

            holder.progressBar = (ProgressBar) view.findViewById(R.id.video_progress);
            holder.timeDesLeftTime = (TextView) view.findViewById(R.id.video_time_left_time);
            holder.timeDesPlay = (TextView) view.findViewById(R.id.video_time_play);

            holder.progressRetryLayout = view.findViewById(R.id.video_loading_retry_layout);
            holder.fullScreenBtn = (ImageView) view.findViewById(R.id.video_full_screen);

            holder.progressLayout = view.findViewById(R.id.video_loading_progress);
            holder.retryLayout = view.findViewById(R.id.video_loading_retry);
            holder.retryBtn = (ImageView) view.findViewById(R.id.video_retry);
            holder.retryDes = (TextView) view.findViewById(R.id.video_retry_des);

            holder.rvCoverLayout = (RelativeLayout) view.findViewById(R.id.video_cover_container);
            holder.rvCoverImg = (ImageView) view.findViewById(R.id.video_cover_image);
            holder.rvDetailBtn = (TextView) view.findViewById(R.id.video_cover_godetail);
            holder.rvCoverReplay = (ImageView) view.findViewById(R.id.video_cover_replay);

            // The tip plays an animated image loaded through Fresco from an android.resource URI
            // built from the package name and a fixed resource number, with autoplay on.
            holder.noSoundTipView = (SimpleDraweeView) view.findViewById(R.id.no_sound_tip);
            Context context = view.getContext();
            String uriStr = "android.resource://" + context.getPackageName() + "/2130837921";
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriStr)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setAutoPlayAnimations(true).build();
            holder.noSoundTipView.setController(controller);

            holder.videoCoverLayout = (RelativeLayout) view.findViewById(R.id.video_loading_cover);
            holder.videoCoverImg = (AsyncImageView) view.findViewById(R.id.video_loading_cover_image);

            holder.finishInfoLayout = view.findViewById(R.id.finish_info_layout);
            holder.replayBtn = (DrawableButton) view.findViewById(R.id.video_follow_complete_replay);
            holder.shareBtn = (DrawableButton) view.findViewById(R.id.video_follow_complete_share);

            holder.finishCoverImg = (AsyncImageView) view.findViewById(R.id.video_finish_cover_image);
            holder.coverTitleTv = (TextView) view.findViewById(R.id.cover_title);
            holder.videoDurationBtn = (DrawableButton) view.findViewById(R.id.video_time);

            holder.liveBottomLayout = view.findViewById(R.id.video_live_bottom_layout);
            holder.liveTip = (DrawableButton) view.findViewById(R.id.video_live_tip);
            holder.liveFullScreenBtn = (ImageView) view.findViewById(R.id.video_live_full_screen);
            holder.liveErrorLayout = view.findViewById(R.id.video_live_cover_container);
            holder.liveErrorTip = (TextView) view.findViewById(R.id.live_video_status);

            holder.rvCoverBackBtn = view.findViewById(R.id.video_cover_back);
            holder.liveErrorBackBtn = view.findViewById(R.id.video_live_cover_back);

            holder.chatVideoLiveStatusView = view.findViewById(R.id.live_status_bar);
            holder.chatVideoLiveTitleView = view.findViewById(R.id.title_bar_root);
            holder.chatTitleBackBtn = (ImageView) view.findViewById(R.id.title_bar_back);
            holder.chatVideoLiveTitleContainer = view.findViewById(R.id.title_bar_title_container);
            holder.chatVideoLiveTitle = (TextView) view.findViewById(R.id.title_bar_title);
            holder.chatLiveStatus = (DrawableButton) view.findViewById(R.id.live_status_bar_status);
            holder.chatParticipate = (DrawableButton) view.findViewById(R.id.live_status_bar_participated);
            holder.chatFullScreen = (ImageView) view.findViewById(R.id.chat_video_full_screen);
            holder.chatFullScreenTitle = (TextView) view.findViewById(R.id.title_bar_full_screen_title);
            holder.chatVideoReviewIcon = (TextView) view.findViewById(R.id.chat_live_review_symbol);

            holder.areaClarityControl = (TextView) view.findViewById(R.id.video_clarity_control_area);
            holder.mAreaClarityWrapper = (ViewGroup) view.findViewById(R.id.video_clarity_wrapper_area);
            holder.mAreaClarity = (ViewGroup) view.findViewById(R.id.video_clarity_area);

            holder.trafficTipLayout = view.findViewById(R.id.video_traffic_tip_layout);
            holder.trafficTipTv = (TextView) view.findViewById(R.id.video_traffic_tip_tv);
            holder.trafficTipPackageTv = (TextView) view.findViewById(R.id.video_traffic_package_tv);
            holder.trafficContinuePlayBtn = view.findViewById(R.id.video_traffic_continue_play_btn);

            // Tagging the container lets later calls, or another instance on the same container,
            // skip these lookups.
            view.setTag(holder);
        } else {
            holder = (MediaViewHolder) view.getTag();
        }

        // Runs on both paths, so the fields always match the holder of the current container.
        this.mRenderView = holder.renderView;
        this.mBackBtn = holder.backBtn;
        this.mWatermarkView = holder.watermarkView;
        this.mTopLayout = holder.topLayout;
        this.mFullScreenBackBtn = holder.fullScreenBackBtn;
        this.mTitleTv = holder.titleTv;
        this.mTopTitleTv = holder.topTitleTv;
        this.mCurrentTimeTv = holder.currentTimeTv;
        this.mBatteryLevelImg = holder.batteryLevelImg;
        this.mBottomLayout = holder.bottomLayout;
        this.mPlayBtn = holder.playBtn;
        this.mSeekBar = holder.seekBar;
        this.mProgressBar = holder.progressBar;
        this.mTimeDesLeftTime = holder.timeDesLeftTime;
        this.mTimeDesPlay = holder.timeDesPlay;
        this.mMediaThirdParty = holder.mediaThirdParty;
        this.mProgressRetryLayout = holder.progressRetryLayout;
        this.mFullScreenBtn = holder.fullScreenBtn;
        this.mProgressLayout = holder.progressLayout;
        this.mRetryLayout = holder.retryLayout;
        this.mRetryBtn = holder.retryBtn;
        this.mRetryDes = holder.retryDes;
        this.mRVCoverLayout = holder.rvCoverLayout;
        this.mRVCoverImg = holder.rvCoverImg;
        this.mRVDetailBtn = holder.rvDetailBtn;
        this.mRVCoverReplay = holder.rvCoverReplay;
        this.mNoSoundTipView = holder.noSoundTipView;
        this.mvideoCoverLayout = holder.videoCoverLayout;
        this.mvideoCoverImg = holder.videoCoverImg;
        this.mFinishInfoLayout = holder.finishInfoLayout;
        this.mReplayBtn = holder.replayBtn;
        this.mShareBtn = holder.shareBtn;
        this.mFinishCoverImg = holder.finishCoverImg;
        this.mCoverTitleTv = holder.coverTitleTv;
        this.mVideoDurationBtn = holder.videoDurationBtn;
        this.mLiveVideoBottomLayout = holder.liveBottomLayout;
        this.mLiveTip = holder.liveTip;
        // Applied on every call, whether the holder was just built or taken from the tag.
        this.mLiveTip.setGravity(Gravity.CENTER, false);
        this.mLiveFullScreenBtn = holder.liveFullScreenBtn;
        this.mLiveErrorLayout = holder.liveErrorLayout;
        this.mLiveErrorTip = holder.liveErrorTip;
        this.mRvCoverBackBtn = holder.rvCoverBackBtn;
        this.mLiveErrorBackBtn = holder.liveErrorBackBtn;

        this.mChatVideoLiveTitleBar = holder.chatVideoLiveTitleView;
        this.mChatVideoLiveStatusBar = holder.chatVideoLiveStatusView;
        this.mChatTitleBackBtn = holder.chatTitleBackBtn;
        this.mChatTitleContainer = holder.chatVideoLiveTitleContainer;
        this.mChatVideoLiveTitle = holder.chatVideoLiveTitle;
        this.mChatLiveStatus = holder.chatLiveStatus;
        this.mChatParticipate = holder.chatParticipate;
        this.mChatFullScreenBtn = holder.chatFullScreen;
        this.mChatFullScreenTitle = holder.chatFullScreenTitle;
        this.mChatReviewIcon = holder.chatVideoReviewIcon;

        this.mAreaClarityControl = holder.areaClarityControl;
        this.mAreaClarityWrapper = holder.mAreaClarityWrapper;
        this.mAreaClarity = holder.mAreaClarity;

        this.mTrafficTipLayout = holder.trafficTipLayout;
        this.mTrafficTipTv = holder.trafficTipTv;
        this.mTrafficTipPackageTv = holder.trafficTipPackageTv;
        this.mTrafficContinuePlayBtn = holder.trafficContinuePlayBtn;
    }

    @Override
    public void setTheme(boolean night) {
        // Resets text colors and icons to their normal resources and puts the play button into its
        // play state.
        mTitleTv.setTextColor(mContext.getResources().getColor(R.color.video_player_text));
        mTimeDesPlay.setTextColor(mContext.getResources().getColor(R.color.video_player_text));
        mTimeDesLeftTime.setTextColor(mContext.getResources().getColor(R.color.video_player_text));
        setPlayIcon(true,false);
        mFullScreenBtn.setImageResource(R.drawable.enlarge_video);
        mRetryBtn.setImageResource(R.drawable.refreshing_video_textpage);
        mRetryDes.setTextColor(mContext.getResources().getColor(R.color.video_time_color));
        mBackBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shadow_btn_back, 0, 0, 0);
        mFullScreenBackBtn.setImageResource(R.drawable.leftbackbutton_titlebar_photo_preview);
    }

    /**
     * Receiver of user actions and surface events; may be null, in which case calls guarded by
     * isCallBackValid are logged and skipped.
     */
    private IMediaCallback mCallback;

    @Override
    public void setCallback(IMediaCallback callBack) {
        this.mCallback = callBack;
    }

    /**
     * Null check that logs an error, so missing wiring shows up in the log instead of as a crash.
     */
    private boolean isCallBackValid() {
        if (this.mCallback == null) {
            Logger.e(TAG, "callback is null");
            return false;
        }
        return true;
    }

    /**
     * Current full-screen state, flipped by enterFullScreen and exitFullScreen and read by the
     * touch, icon and layout code.
     */
    private boolean mIsFullScreen = false;
    /**
     * Whether the player sits inside a list cell; isCellType returns it, and it decides whether
     * the root touch handler consumes events.
     */
    private boolean mIsListPlay = true;

    /**
     * Handler holding this object weakly; handleMsg receives its two message kinds.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    private static final int MSG_DISMISS_TOOLBAR = 1;
    private static final int MSG_SENSOR_ROTATE = 2;
    /**
     * Fade length in milliseconds for the clarity popup.
     */
    private static final int TOOLBAR_ANIM_TIME = 200;

    /**
     * Battery receiver, registered on the first tap and cleared by unregisterBatteryReceiver.
     */
    private BroadcastReceiver batteryReciever = null;

    private ColorFilter mNightModeColorFilter;

    private boolean mIsViewer;

    /**
     * Wires click, touch and seek listeners to the callback; called from the constructor and again
     * from releaseMediaPlayer, where each set-style listener replaces the earlier one.
     */
    public void initViews() {
        mRenderView.initViews(this);
        showNoSoundTip(false);
        // In multi-window mode the container's own size stands in for the screen size, tracked by
        // the layout-change listener.
        if (BaseAppDataProxy.getInstance().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            mMediaView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        mMediaView.setOnTouchListener(mOnTouchListener);
        mBottomLayout.setClickable(true);

        // List players hide the inline back button unless alwayShowBackBtn is set.
        mBackBtn.setVisibility(mIsListPlay && !mCtrlFlags.contains(CtrlFlag.alwayShowBackBtn) ? View.GONE : View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallBackValid()) {
                    mCallback.handleBackClick(MediaViewLayout.this, v);
                }
            }
        });

        mFullScreenBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallBackValid()) {
                    mCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                }
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallBackValid()) {
                    mCallback.handlePlayClick(MediaViewLayout.this, v);
                }
            }
        });

        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips to its pause state and the spinner replaces the retry panel
                // before the callback retries, so the UI already shows loading when the retry
                // starts.
                setPlayIcon(false,mIsLiveVideo);
                dismissRetry();
                showLoading();
                if (isCallBackValid()) {
                    mCallback.handleRetryClick(MediaViewLayout.this, v);
                }
            }
        });

        mFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallBackValid()) {
                    // With sensor rotation on and a last sensor reading of reverse landscape, the
                    // callback is asked for full screen with the reverse flag; the third argument
                    // carries that flag, and the fourth is false here while handleMsg passes true
                    // for sensor-driven requests.
                    boolean isSystemRotateEnable = BaseAppDataProxy.getInstance().videoAccelerometerRotationEnabled();
                    if (isSystemRotateEnable) {
                        if (screenOrientationHelper.peekLastOrientation() ==
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
                        } else {
                            mCallback.handleFullScreenClick(MediaViewLayout.this, v);
                        }
                    } else {
                        mCallback.handleFullScreenClick(MediaViewLayout.this, v);
                    }
                }
            }
        });

        // Same rotation-aware full-screen request as the main full-screen button, for the
        // live-video bar.
        mLiveFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCallBackValid()) {
                    boolean isSystemRotateEnable = BaseAppDataProxy.getInstance().videoAccelerometerRotationEnabled();
                    if (isSystemRotateEnable) {
                        if (screenOrientationHelper.peekLastOrientation() ==
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
                        } else {
                            mCallback.handleFullScreenClick(MediaViewLayout.this, v);
                        }
                    } else {
                        mCallback.handleFullScreenClick(MediaViewLayout.this, v);
                    }
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isCallBackValid()) {
                    // The analytics hook fires before the callback, tagged slide_progress with the
                    // current video id.
                    if (mVideoEventListener != null){
                        mVideoEventListener.uiOnChangeSeekBar(mVideoId, "slide_progress");
                    }
                    mCallback.onStopTrackingTouch(MediaViewLayout.this, seekBar);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isCallBackValid()) {
                    mCallback.onStartTrackingTouch(MediaViewLayout.this, seekBar);
                }
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isCallBackValid()) {
                    mCallback.onProgressChanged(MediaViewLayout.this, seekBar, progress, fromUser);
                }
            }
        });

        mRVCoverReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover is hidden before the callback, so it does not stay over the replayed
                // video.
                mRVCoverLayout.setVisibility(View.GONE);
                if (isCallBackValid()) {
                    mCallback.handleVideoCoverReplay(MediaViewLayout.this, v);
                }
            }
        });

        // Dims the third-party logo while pressed; returning false leaves the click itself to the
        // view.
        mMediaThirdParty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        if (mChatTitleBackBtn != null) {
            mChatTitleBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCallBackValid()) {
                        // In full screen the chat back arrow only leaves full screen; otherwise it
                        // acts as back and also leaves the chat live room through
                        // handleExitChatLive.
                        if (mIsFullScreen) {
                            mCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                        } else {
                            mCallback.handleBackClick(MediaViewLayout.this, v);
                            mCallback.handleExitChatLive();
                        }
                    }
                }
            });
        }

        if (mChatFullScreenBtn != null) {
            mChatFullScreenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCallBackValid()) {
                        mCallback.handleFullScreenClick(MediaViewLayout.this, v);
                    }
                }
            });
        }

        mAreaClarityControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: an open popup fades out, while a closed one opens only when
                // there are at least two clarity items, after logging clarity_click with the item
                // count.
                if (mAreaClarityWrapper.getVisibility() == View.VISIBLE) {
                    hideVideoClarityArea(true);
                } else {
                    if (mAreaClarity.getChildCount() > 1) {
                        try {
                            JSONObject logExtra = new JSONObject();
                            logExtra.put("num", mClarityCount);
                            MobClickProxy.getInstance().onEvent(mContext,
                                    "video","clarity_click", groupId(), 0, logExtra);
                        } catch (JSONException e) {
                        }
                        showVideoClarityArea();
                    }
                }
            }
        });

        mReplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.setViewVisibility(mFinishInfoLayout, View.GONE);
                if (isCallBackValid()){
                    mCallback.handleReplayClick();
                }
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCallBackValid()){
                    mCallback.handleShareClick();
                }
            }
        });

        mTrafficContinuePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission to play over mobile data is saved before the callback runs, so the
                // callback already sees it.
                BaseAppDataProxy.getInstance().setAllowPlay(true);
                if (isCallBackValid()) {
                    mCallback.handleNoWifiCoverPositiveClick();
                }
            }
        });
    }

    /**
     * Answers whether the device is in its multi-window mode. The stored answer is -1 until a
     * check succeeds, then 1 or 0, so after one successful read the shell lookups are not
     * repeated.
     */
    public static boolean isVivoMultiWindow() {
        boolean ans = false;
        if (BaseAppDataProxy.getInstance().isVivoMultiWindow() != -1) {
            return (BaseAppDataProxy.getInstance().isVivoMultiWindow() == 1);
        } else {
            BufferedReader reader = null;
            try {
                // Two getprop processes are read for their first output line; both lines must be
                // exactly true for a yes.
                Process process1 = Runtime.getRuntime().exec(
                        "getprop persist.vivo.multiwindow");
                Process process2 = Runtime.getRuntime().exec(
                        "getprop persist.vivo.multiwindow_active");
                reader = new BufferedReader(new InputStreamReader(
                        process1.getInputStream()), 1024);
                String line1 = reader.readLine();
                reader.close();
                reader = new BufferedReader(new InputStreamReader(
                        process2.getInputStream()), 1024);
                String line2 = reader.readLine();
                reader.close();
                if (line1 != null && line2 != null && StringUtils.equal(line1, "true")
                        && StringUtils.equal(line2, "true")) {
                    BaseAppDataProxy.getInstance().saveVivoMultiWindow(1);
                    ans = true;
                } else {
                    BaseAppDataProxy.getInstance().saveVivoMultiWindow(0);
                    ans = false;
                }
            } catch (Throwable e) {
                ans = false;
            } finally {
                // Closes whichever reader is still open when a read threw part way.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return ans;
    }

    // 显示清晰度列表
    private void showVideoClarityArea() {
        // Needs at least two items, otherwise there is nothing to choose, and the views it
        // positions against must exist.
        if (mAreaClarity == null || mAreaClarity.getChildCount() < 2
                || mAreaClarityWrapper == null || mBottomLayout == null) {
            return;
        }

        // Restarts the 2-second toolbar auto-hide timer; when it fires, dismissToolBar also fades
        // this popup out.
        sendDismissToolBarMsg();

        int areaClarityControlPosX = mAreaClarityControl.getLeft();
        int areaClarityControlPosY = mAreaClarityControl.getTop();
        int bottomLayoutPosX = mBottomLayout.getLeft();
        int bottomLayoutPosY = mBottomLayout.getTop();

        // Control's horizontal center in the bottom layout's parent: its left within the bottom
        // layout, plus the layout's left, plus half its width, shifted by half the padding
        // difference so the center follows the text. Example: left 600, layout left 0, width 80,
        // padding 10 left and 20 right give 600 + 0 + 40 - 5 = 635.
        int areaClarityControlCenterPosX = areaClarityControlPosX + bottomLayoutPosX
                + mAreaClarityControl.getWidth() / 2
                + (mAreaClarityControl.getPaddingLeft() - mAreaClarityControl.getPaddingRight()) / 2;
        int areaClarityControlCenterPosY = areaClarityControlPosY + bottomLayoutPosY;

        // Each item is its font size plus top and bottom padding tall, and the wrapper adds its
        // own padding at both ends. Example: font 14, item padding 10, wrapper padding 8 and three
        // items give 3 * 34 + 16 = 118 pixels.
        int unit = mContext.getResources().getDimensionPixelOffset(R.dimen.video_clarity_item_fontsize)
                + mContext.getResources().getDimensionPixelOffset(R.dimen.video_clarity_item_paddingTopOrBottom) * 2;
        int areaClarityWrapperHeight = mAreaClarity.getChildCount() * unit
                + mContext.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_padding) * 2;
        // The wrapper is centered on the control, and its bottom edge sits at the control's top,
        // so the list opens upward.
        int areaClarityWrapperPosX = areaClarityControlCenterPosX
                - mContext.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_width) / 2;
        int areaClarityWrapperPosY = areaClarityControlCenterPosY
                - areaClarityWrapperHeight;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mContext.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_width),
                areaClarityWrapperHeight);
        params.setMargins(areaClarityWrapperPosX, areaClarityWrapperPosY, 0, 0);
        mAreaClarityWrapper.setLayoutParams(params);
        mAreaClarityWrapper.setVisibility(View.VISIBLE);
        // Fades from 0 to 0.9; setListener(null) clears the end listener a hide animation left on
        // the same animator, which would otherwise set the wrapper GONE when this fade ends.
        mAreaClarityWrapper.setAlpha(0.0f);
        mAreaClarityWrapper.animate().alpha(0.9f).setDuration(TOOLBAR_ANIM_TIME).setListener(null);
    }

    // 隐藏清晰度列表
    private void hideVideoClarityArea(boolean withAnimation) {
        // Returns at once when already GONE, so the many calls from touches and toolbar dismissal
        // cost little.
        if (mAreaClarityWrapper == null || mAreaClarityWrapper.getVisibility() == View.GONE) {
            return;
        }

        // Animated hides set GONE only when the fade ends; the unanimated path, used when leaving
        // full screen, hides at once.
        if (withAnimation) {
            mAreaClarityWrapper.animate().alpha(0.0f).setDuration(TOOLBAR_ANIM_TIME).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAreaClarityWrapper.setVisibility(View.GONE);
                        }
                    });
        } else {
            mAreaClarityWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Root touch handler: a press toggles toolbars, and in full screen a drag turns into volume or
     * seek control.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the retry or traffic layer is up, touches do nothing here except be consumed
            // in full screen or outside list play.
            if (mRetryLayout.getVisibility() == View.VISIBLE
                    || mTrafficTipLayout.getVisibility() == View.VISIBLE)
                return (mIsFullScreen || !mIsListPlay) ? true : false;

            //点击任意处，清晰度列表都应该消失。
            hideVideoClarityArea(true);

            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Last and start points are both set to the press point; the last point drives
                    // drag deltas and the start point the tap threshold.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mStartX = (int) x;
                    mStartY = (int) y;
                    mIsClick = true;
                    // Toolbar toggling happens on press, not on release.
                    handleActionDown(v);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release more than 20 pixels from the press in either axis is not a click,
                    // though outside full screen any release counts as one.
                    if (Math.abs(x - mStartX) > 20 || Math.abs(y - mStartY) > 20) {
                        mIsClick = false;
                    }
                    if (!mIsFullScreen) {
                        mIsClick = true;
                    }
                    // Clearing the axis lock lets the next drag choose volume or seek afresh.
                    hasDetectedTouch = false;
                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    mStartX = 0;
                    // The volume dialog closes on every release, before the callback hears of it.
                    dismissVolume();
                    if (isCallBackValid()) {
                        mCallback.handleTouchUp();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsFullScreen) {
                        float deltaX = x - mLastMotionX;
                        float deltaY = y - mLastMotionY;
                        float absDeltaX = Math.abs(deltaX);
                        float absDeltaY = Math.abs(deltaY);

                        // The first movement over 20 pixels locks the drag to one axis for the
                        // rest of the gesture, vertical for volume and horizontal for seeking.
                        // Until then the last point is not moved, so small steps add up. Example:
                        // a press at (100, 100) moving to (105, 130) gives deltas 5 and 30, so the
                        // drag controls volume.
                        if (!hasDetectedTouch) {
                            if (!(absDeltaX > 20 || absDeltaY > 20)) {
                                return true;
                            }
                            if (absDeltaX > absDeltaY) {
                                mIsAdjustVolume = false;
                            } else {
                                mIsAdjustVolume = true;
                            }
                            hasDetectedTouch = true;
                        }

                        dismissToolBar();
                        trySetTitleVisiable(false);

                        // Dragging down (positive deltaY) lowers the volume and dragging up raises
                        // it; right seeks forward and left backward. Each step passes only the
                        // distance moved since the previous event.
                        if (mIsAdjustVolume) {
                            if (deltaY > 0) {
                                volumeDown(absDeltaY);
                            } else if (deltaY < 0) {
                                volumeUp(absDeltaY);
                            }
                        } else {
                            if (deltaX > 0) {
                                forward(absDeltaX);
                            } else if (deltaX < 0) {
                                backward(absDeltaX);
                            }
                        }
                        mLastMotionX = x;
                        mLastMotionY = y;
                    }
                    break;
            }
            // Returning true marks the event handled so the view's own onTouchEvent is skipped; in
            // a list cell outside full screen false is returned and the view handles the event
            // normally.
            return (mIsFullScreen || !mIsListPlay) ? true : false;
        }
    };

    /**
     * Multi-window only: when the container size differs from the stored screen size, the
     * container size becomes the screen size and the surface is resized with force on.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top,
                                   int right, int bottom,
                                   int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            mMediaViewWidth = v.getWidth();
            mMediaViewHeight = v.getHeight();
            Logger.d(TAG, "width:" + mMediaViewWidth + ",height:" + mMediaViewHeight);
            if (mScreenHeight != mMediaViewHeight || mScreenWidth != mMediaViewWidth) {
                mScreenWidth = mMediaViewWidth;
                mScreenHeight = mMediaViewHeight;
                setPlayerSurfaceViewSize(true);
            }
        }
    };

    private float mLastMotionX;
    private float mLastMotionY;
    private int mStartX;
    private int mStartY;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private boolean mIsClick = true;

    /**
     * Set once the drag axis is chosen and cleared on release.
     */
    private boolean hasDetectedTouch = false;
    /**
     * Axis chosen for the current drag: true for vertical volume control, false for horizontal
     * seeking.
     */
    private boolean mIsAdjustVolume = false;

    /**
     * Handles a tap: refreshes the clock and battery in full screen and toggles the toolbar. Taps
     * on the finish cover are ignored. The battery receiver is registered once and stays
     * registered until the surface is destroyed or the player is released.
     */
    private void handleActionDown(View v) {
        if (mFinishInfoLayout != null && mFinishInfoLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (batteryReciever == null) {
            batteryReciever = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int current = intent.getExtras().getInt("level");// 获得当前电量
                    int total = intent.getExtras().getInt("scale");// 获得总电量
                    // Level is scaled to a percent and bucketed as 100, 80 to 99, 60 to 79, 40 to
                    // 59, 10 to 39 and below 10. Example: level 45 of scale 100 is 45, which shows
                    // the 50 icon.
                    int percent = current * 100 / total;
                    if (percent == 100) {
                        mBatteryLevelImg.setImageResource(R.drawable.battery_level_100);
                    } else if (percent < 100 && percent >= 80) {
                        mBatteryLevelImg.setImageResource(R.drawable.battery_level_90);
                    } else if (percent < 80 && percent >= 60) {
                        mBatteryLevelImg.setImageResource(R.drawable.battery_level_70);
                    } else if (percent < 60 && percent >= 40) {
                        mBatteryLevelImg.setImageResource(R.drawable.battery_level_50);
                    } else if (percent < 40 && percent >= 10) {
                        mBatteryLevelImg.setImageResource(R.drawable.battery_level_30);
                    } else if (percent < 10) {
                        mBatteryLevelImg.setImageResource(R.drawable.battery_level_10);
                    }
                    Logger.d(TAG, "battery:" + percent);
                }
            };
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level right away and the icon fills in on this first tap.
            mContext.registerReceiver(batteryReciever, batteryFilter);
        }
        // The clock and battery appear only in full screen; in the inline player they are cleared
        // and hidden.
        if (isFullScreen()) {
            // Hours and minutes in 24-hour form in the default locale, for example 21:05.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            Date date = new Date();
            String time = mDateFormat.format(date);
            Logger.d(TAG, time);
            mCurrentTimeTv.setText(time);
            mBatteryLevelImg.setVisibility(View.VISIBLE);
        } else {
            mCurrentTimeTv.setText("");
            mBatteryLevelImg.setVisibility(View.GONE);
        }

        boolean isShowToolBar = false;
        // Direct play has no toolbar to toggle. A visible bottom bar, or in chat live a visible
        // status bar, means the controls are up, so they are hidden here; otherwise only the title
        // is shown, and bringing the toolbar back is left to the callback through isShowToolBar.
        if (mIsClick && !mIsDirectPlay) {
            if (mBottomLayout.getVisibility() == View.VISIBLE) {
                dismissToolBar();
                trySetTitleVisiable(false);
            } else if (mIsChatVideoLive && mChatVideoLiveStatusBar != null && mChatVideoLiveStatusBar.getVisibility() == View.VISIBLE) {
                dismissToolBar();
                trySetTitleVisiable(false);
            } else {
                isShowToolBar = true;
                trySetTitleVisiable(mIsListPlay && !mIsFullScreen);
            }
            if (isCallBackValid()) {
                // The last argument tells the callback whether the loading or retry layer is
                // hidden.
                mCallback.handleRootViewClick(MediaViewLayout.this, v,
                        isShowToolBar, (mProgressRetryLayout.getVisibility() != View.VISIBLE));
            }
        }

        // In chat full screen the compact full-screen title replaces the regular title container
        // after every press.
        if (mIsChatVideoLive || mIsChatVideoReview) {
            if (mIsFullScreen) {
                UIUtils.setViewVisibility(mChatFullScreenTitle, View.VISIBLE);
                UIUtils.setViewVisibility(mChatTitleContainer, View.GONE);
            }
        }

        // Each press ends with mIsClick true, so every new press starts out as a click.
        mIsClick = true;
    }

    /**
     * Seek gestures count only in full screen; the callback gets the horizontal pixel distance and
     * false for backward.
     */
    private void backward(float delataX) {
        if (mIsFullScreen && isCallBackValid()) {
            mCallback.handleTouchProgress(delataX, false);
        }
    }

    private void forward(float delataX) {
        if (mIsFullScreen && isCallBackValid()) {
            mCallback.handleTouchProgress(delataX, true);
        }
    }

    /**
     * Passes the vertical pixel distance, the up direction and the dialog's current position so
     * the callback can work out the next level.
     */
    private void volumeUp(float deltaY) {
        if (mIsFullScreen && isCallBackValid()) {
            mCallback.handleVolume(deltaY, true, getVolumeViewPos());
        }
    }

    private void volumeDown(float deltaY) {
        if (mIsFullScreen && isCallBackValid()) {
            mCallback.handleVolume(deltaY, false, getVolumeViewPos());
        }
    }

    /**
     * Current position on the volume dialog's bar, or -1 before the dialog has been built.
     */
    public int getVolumeViewPos() {
        return mVolumeProgress != null ? mVolumeProgress.getProgress() : -1;
    }

    /**
     * Shows the centered volume dialog at the given level and returns true only when this call
     * made it appear; an already showing dialog is updated and false returned, as for a null
     * context.
     */
    @Override
    public boolean showVolume(Context ctx, int transformatVolume) {
        boolean ans = false;

        if (ctx != null) {
            // Built with the caller's context on first use and whenever mIsVolumeDlgChanged is
            // set; clearView nulls it to force a rebuild.
            if (mVolumeToast == null || mIsVolumeDlgChanged) {
                mIsVolumeDlgChanged = false;
                View view = LayoutInflater.from(ctx).inflate(R.layout.video_volume_dialog, null);
                mVolumeProgress = (ProgressBar) view.findViewById(R.id.volume_progressbar);
                mTvVolume = (TextView) view.findViewById(R.id.tv_volume);
                mImageVolumeTip = (ImageView) view.findViewById(R.id.volume_image_tip);
                mVolumeToast = new Dialog(ctx, R.style.volume_dialog);
                mVolumeToast.setContentView(view);
                // The three window flags make the dialog non-focusable and let touches pass
                // through, so the drag that opened it keeps reaching the player.
                mVolumeToast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                mVolumeToast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mVolumeToast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mVolumeToast.getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams param = mVolumeToast.getWindow().getAttributes();
                param.gravity = Gravity.CENTER;
                mVolumeToast.getWindow().setAttributes(param);
            }
            if (mVolumeProgress != null) {
                // The bar gets the raw value; only the label and icon use the value clamped to
                // 0..100. Example: 120 shows 100% with the volume-up icon, and -5 shows 0% with
                // the muted icon.
                mVolumeProgress.setProgress(transformatVolume);
            }
            if (mTvVolume != null) {
                if (transformatVolume > 100) {
                    transformatVolume = 100;
                }
                if (transformatVolume < 0) {
                    transformatVolume = 0;
                }
                mTvVolume.setText(transformatVolume + "%");
            }
            if (mImageVolumeTip != null) {
                if (transformatVolume > 0) {
                    mImageVolumeTip.setBackgroundResource(R.drawable.addvolume_video);
                } else {
                    mImageVolumeTip.setBackgroundResource(R.drawable.closevolume_video);
                }
            }
            // show can throw when the window is gone; the error is swallowed and false returned.
            try {
                if (!mVolumeToast.isShowing()) {
                    mVolumeToast.show();
                    ans = true;
                }
            } catch (Exception e) {
            }
        }

        return ans;
    }

    /**
     * Restarts the toolbar auto-hide: any pending hide is dropped and a new one fires in 2000 ms
     * through handleMsg, so repeated calls keep pushing the hide back.
     */
    @Override
    public void sendDismissToolBarMsg() {
        mHandler.removeMessages(MSG_DISMISS_TOOLBAR);
        Message msg = mHandler.obtainMessage(MSG_DISMISS_TOOLBAR);
        mHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void removeDismissToolBarMsg() {
        mHandler.removeMessages(MSG_DISMISS_TOOLBAR);
    }

    /**
     * Fits the video into the target box keeping its aspect ratio: scale to the full width, and if
     * that is taller than allowed, scale to the height and shrink the width. Full screen uses the
     * screen size with sides swapped. Example on a 1080x1920 screen in full screen: 1280x720 gets
     * 1920x1080; 720x1280 would be 3413 tall, so it becomes 607x1080. Nothing happens until the
     * video size and a positive width are known.
     */
    @Override
    public void setPlayerSurfaceViewSize(boolean force) {
        int width = isFullScreen() ? mScreenHeight : mContainerWidth;
        int height = isFullScreen() ? mScreenWidth : mContainerHeight;
        if (this.mVideoHeight > 0 && this.mVideoWidth > 0 && width > 0) {
            int maxHeight;
            // List cells, full screen and fixedSize are bounded by the box height; other inline
            // players by the max-height dimension.
            if (isCellType() || isFullScreen() || mCtrlFlags.contains(CtrlFlag.fixedSize)) {
                maxHeight = height;
            } else {
                maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
            }
            // 根据视频大小自动拉伸高度
            float scale = 1.0f * width / mVideoWidth;
            int tmpHeight = (int) (mVideoHeight * scale);
            if (tmpHeight > maxHeight) {
                height = maxHeight;
                scale = 1.0f * height / mVideoHeight;
                int tmpWidth = (int) (mVideoWidth * scale);
                width = tmpWidth;
            } else {
                height = tmpHeight;
            }

            int width_p = width;
            int height_p = height;
            // Without force, the inline surface takes the container size as is, not the fitted
            // size.
            if (!force && !isFullScreen()) {
                width_p = mContainerWidth;
                height_p = mContainerHeight;
            }
            // Multi-window: in full screen the surface fits the window by comparing
            // height-to-width ratios; a window relatively taller than the video fills the width,
            // otherwise the height. Example: a 1000x500 window (0.5) and a 1280x720 video (0.5625)
            // give 888x500. Inline, only the width is set to the window width.
            if (BaseAppDataProxy.getInstance().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
                if (isFullScreen()) {
                    double defaultSize = 0;
                    if(mVideoWidth != 0)
                        defaultSize = mVideoHeight * 1.0 / (mVideoWidth * 1.0);
                    double nowSize = 0;
                    if(mScreenWidth != 0) {
                        nowSize = mScreenHeight * 1.0 / mScreenWidth;
                    }
                    if (nowSize >= defaultSize) {
                        width_p = mScreenWidth;
                        height_p = (int)(width_p * defaultSize);
                    } else {
                        if (defaultSize > 0) {
                            width_p = (int)(mScreenHeight / defaultSize);
                        }
                        height_p = mScreenHeight;
                    }
                } else {
                    width_p =  mScreenWidth;
                }
            }
            mRenderView.setPlayerSurfaceViewSize(width_p, height_p);
        }
    }

    /**
     * The container is always made visible; only the render view takes the requested visibility.
     */
    @Override
    public void setSurfaceViewVisible(int visible) {
        mMediaView.setVisibility(View.VISIBLE);
        if (mRenderView != null) {
            mRenderView.setVisibility(visible);
        }
    }

    /**
     * Stores the width and derives the height: inline players without fixedSize get a height from
     * the video's aspect ratio, while list cells, full screen and fixedSize keep the passed
     * height. MATCH_PARENT becomes the display width; any other non-positive width, such as
     * WRAP_CONTENT, is ignored.
     */
    @Override
    public void setContainerSize(int width, int height) {
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            width = dm.widthPixels;
        }

        if (width > 0) {
            mContainerWidth = width;

            if (!(isCellType() || isFullScreen()) &&
                    !mCtrlFlags.contains(CtrlFlag.fixedSize)) {
                mContainerHeight = calculateContainerHeight(mContainerWidth);
            } else {
                mContainerHeight = height;
            }

            setContainerLayoutParams(mContainerWidth, mContainerHeight);
        }
    }

    /**
     * Last state passed to setPlayIcon, replayed after full-screen restyling so the icon matches
     * the new artwork.
     */
    private boolean mIsPlayIcon;
    /**
     * Direct play hides the cover, play button, toolbars and thin progress bar throughout.
     */
    private boolean mIsDirectPlay = false;
    private boolean mIsLiveVideo = false;
    /**
     * Chat live and chat review modes change which title, status and bottom bars show;
     * releaseMediaPlayer clears both.
     */
    private boolean mIsChatVideoLive = false;
    private boolean mIsChatVideoReview = false;

    /**
     * isShow true means the play icon and false the pause or stop icon; live video, full screen
     * and inline each have their own artwork. In direct play the cover and play button are also
     * hidden.
     */
    @Override
    public void setPlayIcon(boolean isShow, boolean isLiveVideo) {
        if (mIsDirectPlay) {
            mRVCoverLayout.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.GONE);
        }
        mIsPlayIcon = isShow;
        if (mPlayBtn != null) {
            if (isShow) {
                if (isLiveVideo) {
                    mPlayBtn.setImageResource(R.drawable.playicon_volcanolivw_selector);
                } else if (mIsFullScreen) {
                    mPlayBtn.setImageResource(R.drawable.new_play_video);
                } else {
                    mPlayBtn.setImageResource(R.drawable.play_movebar_textpage);
                }
            } else {
                if (isLiveVideo) {
                    mPlayBtn.setImageResource(R.drawable.stop_movebar_textpage);
                } else if (mIsFullScreen) {
                    mPlayBtn.setImageResource(R.drawable.new_pause_video);
                } else {
                    mPlayBtn.setImageResource(R.drawable.stop_movebar_textpage);
                }
            }
        }
    }

    @Override
    public void showPlayBtn(boolean toShow) {
        mPlayBtn.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title) {
        if (this.mTitleTv != null) {
            this.mTitleTv.setText(title);
        }
        if (this.mTopTitleTv != null) {
            this.mTopTitleTv.setText(title);
        }
    }

    @Override
    public int getContainerHeight() {
        return mContainerHeight;
    }

    /**
     * Only MATCH_PARENT, WRAP_CONTENT or positive sizes are applied; 0 or any other negative value
     * leaves that side unchanged. Example: (720, 0) changes the width and keeps the height.
     */
    @Override
    public void setContainerLayoutParams(int width, int height) {
        ViewGroup.LayoutParams containerLp = mMediaView.getLayoutParams();
        if (width == ViewGroup.LayoutParams.MATCH_PARENT
                || width == ViewGroup.LayoutParams.WRAP_CONTENT
                || width > 0) {
            containerLp.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT
                || height == ViewGroup.LayoutParams.WRAP_CONTENT
                || height > 0) {
            containerLp.height = height;
        }
        mMediaView.setLayoutParams(containerLp);
    }

    /**
     * Height that shows the video at the given width, clamped to the min and max dimension
     * resources; 0 while the video size is unknown. Example: width 1080 and a 640x360 video give
     * 607 before clamping.
     */
    private int calculateContainerHeight(int containerWidth) {
        int height = 0;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int maxHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.video_container_maxheight);
            int minHeight = mContext.getResources().getDimensionPixelSize(
                    R.dimen.video_container_minheight);
            float scale = 1.0f * containerWidth / mVideoWidth;
            int tmpHeight = (int) (mVideoHeight * scale);
            if (tmpHeight > maxHeight) {
                tmpHeight = maxHeight;
            } else if (tmpHeight < minHeight) {
                tmpHeight = minHeight;
            }
            height = tmpHeight;
        }
        return height;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
    }

    /**
     * Updates the thin bar and the seek bar only while the bottom toolbar is hidden; when it is
     * visible the thin bar is hidden and the seek bar is left to setTimeDesc. Direct play never
     * shows the thin bar.
     */
    @Override
    public void setSeekProgress(int progress) {
        if (mIsDirectPlay) {
            mProgressBar.setVisibility(View.GONE);
        } else if (mBottomLayout != null && mBottomLayout.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mSeekBar.setProgress(progress);
            mProgressBar.setProgress(progress);
        }
    }

    @Override
    public void setDirectPlay(boolean isDirectPlay) {
        this.mIsDirectPlay = isDirectPlay;
    }

    /**
     * Same visibility rule as setSeekProgress, for the buffered amount.
     */
    @Override
    public void setSeekSecondaryProgress(int progress) {
        if (mIsDirectPlay) {
            mProgressBar.setVisibility(View.GONE);
        } else if (mBottomLayout != null && mBottomLayout.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mSeekBar.setSecondaryProgress(progress);
            mProgressBar.setSecondaryProgress(progress);
        }
    }

    /**
     * The first argument is treated as the played position and the second as the total: the left
     * label shows the total, the play label the position, and the seek bar their percentage.
     * Example: 30000 of 120000 ms shows 02:00, 00:30 and 25.
     */
    @Override
    public void setTimeDesc(long expire, long time) {
        this.mTimeDesLeftTime.setText(milliSecondsToTimer(time));
        this.mTimeDesPlay.setText(milliSecondsToTimer(expire));
        int progress = timeToPercent(expire, time);
        mSeekBar.setProgress(progress);
    }

    /**
     * A view can have only one parent, so the container is detached before being added to the new
     * one. hasShowMediaPlayer is set before setVisibility so that call marks the layer as showing
     * and rotation handling starts.
     */
    @Override
    public void showMediaPlayer(ViewGroup container) {
        if (mMediaView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mMediaView.getParent();
            parent.removeView(mMediaView);
        }
        hasShowMediaPlayer = true;
        container.addView(mMediaView);

        this.setVisibility(View.VISIBLE);
        mRVCoverLayout.setVisibility(View.GONE);
        showNoSoundTip(false);

        // Image loading resumes here after releaseMediaPlayer paused it.
        mImageLoader.resume();
    }

    @Override
    public void dismissCover() {
        UIUtils.setViewVisibility(mRVCoverLayout, View.GONE);
    }

    @Override
    public void dismissMediaPlayer() {
        this.setVisibility(View.GONE);
    }

    /**
     * The spinner replaces the retry panel, and the play button and bottom toolbar are hidden so
     * the spinner is the only control.
     */
    @Override
    public void showLoading() {
        mProgressRetryLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
        if (mPlayBtn.getVisibility() == View.VISIBLE) {
            mPlayBtn.setVisibility(View.GONE);
        }
        if (mBottomLayout.getVisibility() == View.VISIBLE) {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar is hidden without the thin progress bar and with the back button forced off,
     * then the finish panel shows with its title, duration and share parts hidden.
     */
    @Override
    public void showFinishCover() {
        UIUtils.setViewVisibility(mRVCoverLayout, View.GONE);
        this.dismissToolBar(false, true);
        UIUtils.setViewVisibility(mCoverTitleTv, View.GONE);
        UIUtils.setViewVisibility(mVideoDurationBtn, View.GONE);
        UIUtils.setViewVisibility(mBackBtn, View.GONE);
        UIUtils.setViewVisibility(mPlayBtn, View.GONE);
        UIUtils.setViewVisibility(mShareBtn,View.GONE);
        UIUtils.setViewVisibility(mFinishInfoLayout,View.VISIBLE);
    }

    /**
     * Shows the cover image over the surface while loading, until dismissLoadingCover removes it.
     */
    @Override
    public void showLoadingCover(ImageInfo coverImageInfo) {
        mvideoCoverLayout.setVisibility(View.VISIBLE);
        mvideoCoverImg.setUrl(coverImageInfo.mUri);
    }

    /**
     * Hides the layer and spinner; the retry panel keeps its own visibility.
     */
    @Override
    public void dismissLoading() {
        mProgressRetryLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoadingCover() {
        UIUtils.setViewVisibility(mvideoCoverLayout, View.GONE);
    }

    @Override
    public void removeMediaView() {
        if (mMediaView != null && mMediaView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mMediaView.getParent();
            parent.removeView(mMediaView);
        }
    }

    /**
     * Retry panel replaces the spinner inside the shared layer.
     */
    @Override
    public void showRetry() {
        mProgressRetryLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismissRetry() {
        mProgressRetryLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
    }

    /**
     * A pending sensor rotation is dropped when a surface appears. Events for a holder other than
     * the render view's are ignored.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHandler.removeMessages(MSG_SENSOR_ROTATE);
        if (holder == mRenderView.getHolder()) {
            mSurfaceViewValid = true;
            if (isCallBackValid()) {
                mCallback.surfaceCreated(MediaViewLayout.this, holder);
            }
        }
    }

    /**
     * A surface change counts as a rotation action for the 500 ms debounce. If a sensor rotation
     * is still queued, it is re-queued for lastOrientation 500 ms out and lastOrientation is set
     * to -1, so this re-queue happens at most once per sensor reading.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        rotateActionTime = SystemClock.uptimeMillis();
        if (mHandler.hasMessages(MSG_SENSOR_ROTATE)){
            mHandler.removeMessages(MSG_SENSOR_ROTATE);
            if (lastOrientation != -1){
                mHandler.sendMessageDelayed(
                        Message.obtain(mHandler, MediaViewLayout.MSG_SENSOR_ROTATE, lastOrientation, 0), 500L);
                lastOrientation = -1;
            }
        }
        if (holder == mRenderView.getHolder()) {
            if (isCallBackValid()) {
                mCallback.surfaceChanged(MediaViewLayout.this, holder, format, width, height);
            }
        }
    }

    /**
     * Pending rotation and the battery receiver are stopped before the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHandler.removeMessages(MSG_SENSOR_ROTATE);
        unregisterBatteryReceiver();

        if (holder == mRenderView.getHolder()) {
            mSurfaceViewValid = false;
            if (isCallBackValid()) {
                mCallback.surfaceDestroyed(MediaViewLayout.this, holder);
            }
        }
    }

    /**
     * Texture path: the SurfaceTexture is wrapped in a new Surface for the callback; size changes
     * are not forwarded.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceViewValid = true;
        if (isCallBackValid()) {
            mCallback.textureViewCreated(MediaViewLayout.this, new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself, leaving its
     * release to the holder.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceViewValid = false;
        unregisterBatteryReceiver();
        return false;
    }

    /**
     * Acts only when a receiver is registered, logs an unregister failure and clears the field
     * either way, so it can be called repeatedly and the next tap registers a fresh one.
     */
    private void unregisterBatteryReceiver() {
        if (batteryReciever != null) {
            try {
                mContext.unregisterReceiver(batteryReciever);
            } catch (Exception e) {
                e.printStackTrace();
            }
            batteryReciever = null;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Returns the layer to its initial state for reuse: progress and labels reset, overlays
     * hidden, images cleared, image loading paused, the battery receiver dropped, views re-bound
     * and listeners re-attached, and every playback mode flag cleared.
     */
    @Override
    public void releaseMediaPlayer() {
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(0);

        this.setVisibility(View.GONE);
        // With alwayShowMediaView the render view stays visible after release.
        if (!mCtrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
            mRenderView.setVisibility(View.GONE);
        }

        mRVCoverLayout.setVisibility(View.GONE);
        mFinishInfoLayout.setVisibility(View.GONE);
        mLiveErrorLayout.setVisibility(View.GONE);
        showNoSoundTip(false);

        mImageLoader.pause();
        unregisterBatteryReceiver();

        mTimeDesLeftTime.setText("00:00");
        mTimeDesPlay.setText("00:00");
        if (mRVCoverImg != null) {
            mRVCoverImg.setImageDrawable(null);
        }
        if (mvideoCoverImg != null) {
            mvideoCoverImg.setImageDrawable(null);
        }

        // Re-running findViews takes the cached holder, then initViews restores the initial
        // visibility and listeners.
        findViews(mMediaView);
        initViews();

        // Hidden again after initViews, which runs its own visibility changes.
        setVisibility(View.GONE);

        mIsDirectPlay = false;
        mIsLiveVideo = false;
        mIsChatVideoLive = false;
        mIsChatVideoReview = false;
        mChatTitleContainer.setVisibility(View.VISIBLE);
        mChatVideoLiveStatusBar.setVisibility(View.GONE);
        mChatVideoLiveTitleBar.setVisibility(View.GONE);
        mTrafficTipLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    @Override
    public boolean isCellType() {
        return mIsListPlay;
    }

    /**
     * Stretches the container to MATCH_PARENT with no margins or vertical padding, frees the
     * parent from its BELOW anchor and margins, resizes the surface, hides system bars and
     * restyles controls, saving prior values for exitFullScreen. If the container's params are not
     * MarginLayoutParams, only the flag changes.
     */
    @Override
    public void enterFullScreen(ViewGroup parent) {
        mIsFullScreen = true;
        if (mMediaView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) mMediaView.getLayoutParams();
            mNormalLeftMargin = containerLp.leftMargin;
            mNormalTopMargin = containerLp.topMargin;
            mNormalWidth = containerLp.width;
            mNormalHeight = containerLp.height;
            mNormalPTop = mMediaView.getPaddingTop();
            mNormalPBottom = mMediaView.getPaddingBottom();
            containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLp.topMargin = 0;
            containerLp.leftMargin = 0;
            mMediaView.setLayoutParams(containerLp);
            mMediaView.setPadding(0, 0, 0, 0);

            /* parent */
            ViewGroup.LayoutParams parentLp = parent.getLayoutParams();
            if (parentLp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relLp = (RelativeLayout.LayoutParams) parentLp;
                int[] rules = relLp.getRules();
                // The parent's BELOW anchor is remembered and removed so the parent can fill the
                // screen; 0 means no anchor.
                mRootViewBelowId = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
                relLp.addRule(RelativeLayout.BELOW, 0);
                parent.setLayoutParams(relLp);
            }
            if (parentLp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marLp = (ViewGroup.MarginLayoutParams) parentLp;
                mRootViewMarginRect.set(marLp.leftMargin, marLp.topMargin,
                        marLp.rightMargin,marLp.bottomMargin);
                // Parent margins are saved in mRootViewMarginRect, then set to zero.
                UIUtils.updateLayoutMargin(parent, 0, 0, 0,0);
            }

            // The surface is resized after the container and parent change, so it uses full-screen
            // dimensions.
            setPlayerSurfaceViewSize(true);

            // Chat modes hide their bars, switch to the shrink icon and show the compact
            // full-screen title.
            if (mIsChatVideoLive || mIsChatVideoReview) {
                this.dismissToolBar();
                mChatFullScreenBtn.setImageResource(R.drawable.chat_video_live_shrink_screen);
                UIUtils.setViewVisibility(mChatFullScreenTitle, View.VISIBLE);
            }
            mFullScreenBtn.setImageResource(R.drawable.shrink_video);
            mLiveFullScreenBtn.setImageResource(R.drawable.shrink_video);
            showOrHideNaviBar(false);
            adjustFullScreenLayout(mIsFullScreen);
            mTopLayout.setVisibility(View.GONE);
            if (!mIsListPlay) {
                mBackBtn.setVisibility(View.GONE);
            }

            // With multi-resolution on, the clarity control appears for non-ad videos after a
            // clarity_show event logs the item count; for ads it is hidden.
            if (BaseAppDataProxy.getInstance().isVideoMultiResolutionEnabled()) {
                if (!mCallback.isAd()) {
                    try {
                        JSONObject logExtra = new JSONObject();
                        logExtra.put("num", mClarityCount);
                        MobClickProxy.getInstance().onEvent(mContext,
                                "video", "clarity_show", groupId(), 0, logExtra);
                    } catch (JSONException e) {
                    }
                    mAreaClarityControl.setVisibility(View.VISIBLE);
                } else {
                    mAreaClarityControl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverses enterFullScreen from the saved values, returning early without changes when the
     * container has no MarginLayoutParams. The clarity popup is hidden at once, without animation,
     * since the layout is about to change.
     */
    @Override
    public void exitFullScreen(ViewGroup parent) {
        if (mMediaView == null || !(mMediaView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        hideVideoClarityArea(false);

        mIsFullScreen = false;
        ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) mMediaView.getLayoutParams();
        containerLp.width = mNormalWidth;
        containerLp.height = mNormalHeight;
        containerLp.leftMargin = mNormalLeftMargin;
        containerLp.topMargin = mNormalTopMargin;

        // Multi-window: when the window area differs from the full display area, the container
        // takes the stored window width instead of the saved width.
        if (BaseAppDataProxy.getInstance().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int trueMScreenWidth = display.getWidth();
            int trueMScreenHeight = display.getHeight();
            int trueMScreenArea = trueMScreenWidth * trueMScreenHeight;
            int mScreenArea = mScreenWidth * mScreenHeight;
            if (trueMScreenArea != mScreenArea) {
                containerLp.width = mScreenWidth;
            }
        }
        mMediaView.setLayoutParams(containerLp);
        // Only vertical padding is restored; horizontal padding stays 0.
        mMediaView.setPadding(0, mNormalPTop, 0, mNormalPBottom);

        /* parent */
        ViewGroup.LayoutParams parentLp = parent.getLayoutParams();
        if (parentLp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relLp = (RelativeLayout.LayoutParams) parentLp;
            // Puts back the BELOW anchor saved on entry, 0 if there was none.
            relLp.addRule(RelativeLayout.BELOW, mRootViewBelowId);
            parent.setLayoutParams(relLp);
        }
        if (parentLp instanceof ViewGroup.MarginLayoutParams) {
            UIUtils.updateLayoutMargin(parent, mRootViewMarginRect.left, mRootViewMarginRect.top,
                    mRootViewMarginRect.right, mRootViewMarginRect.bottom);
        }
        setPlayerSurfaceViewSize(true);

        if (mIsChatVideoLive || mIsChatVideoReview) {
            mChatFullScreenBtn.setImageResource(R.drawable.chat_video_live_full_screen);
            UIUtils.setViewVisibility(mChatVideoLiveTitle, View.VISIBLE);
            UIUtils.setViewVisibility(mChatFullScreenTitle, View.GONE);
            this.dismissToolBar();
        }
        mFullScreenBtn.setImageResource(R.drawable.enlarge_video);
        mLiveFullScreenBtn.setImageResource(R.drawable.enlarge_video);
        showOrHideNaviBar(true);
        adjustFullScreenLayout(mIsFullScreen);

        mTopLayout.setVisibility(View.GONE);

        // Non-list players regain the back button only while the bottom toolbar is visible;
        // alwayShowBackBtn forces it.
        if (!mIsListPlay && mBottomLayout != null && mBottomLayout.getVisibility() == View.VISIBLE) {
            mBackBtn.setVisibility(View.VISIBLE);
        }
        if (mCtrlFlags.contains(CtrlFlag.alwayShowBackBtn)) {
            mBackBtn.setVisibility(View.VISIBLE);
        }

        // The clarity control is used only in full screen.
        mAreaClarityControl.setVisibility(View.GONE);
    }

    /**
     * Text styles, margins and bar heights saved by setFullScreenLayout and restored by
     * resetScreenLayout; zero or null until the first switch into full screen.
     */
    private float topTitleTvAlpha;
    private ColorStateList topTitleTvColor;
    private float timeDesLeftTimeAlpha;
    private ColorStateList timeDesLeftTimeTextColor;
    private float timeDesLeftTimeTextSize;
    private float timeDesPlayAlpha;
    private ColorStateList timeDesPlayTextColor;
    private float timeDesPlayTextSize;
    private Rect topTitleTvMarginRect = new Rect();
    private Rect timeDesLeftTimeMarginRect = new Rect();
    private Rect timeDesPlayMarginRect = new Rect();
    private int bottomLayoutHeight = 0;
    private int topLayoutHeight = 0;

    private void adjustFullScreenLayout(boolean enter) {
        if (enter) {
            setFullScreenLayout();
        } else {
            resetScreenLayout();
        }
    }

    /**
     * Saves each time label's size, colors, alpha and margins, then applies 14sp text, a fixed
     * color, 0.85 alpha and 16dp side margins; the top and bottom bars become 49dp with shadow
     * backgrounds. Ends by refreshing the play icon for full-screen artwork.
     */
    private void setFullScreenLayout() {
        DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        if (mTimeDesPlay != null) {
            // getTextSize returns pixels, which is why resetScreenLayout restores the size in
            // COMPLEX_UNIT_PX.
            timeDesPlayTextSize = mTimeDesPlay.getTextSize();
            mTimeDesPlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeDesPlayTextColor = mTimeDesPlay.getTextColors();
            if (timeDesPlayTextColor != null) {
                mTimeDesPlay.setTextColor(mContext.getResources().getColor(
                        R.color.ssxinzi15));
            }
            timeDesPlayAlpha = mTimeDesPlay.getAlpha();
            mTimeDesPlay.setAlpha(0.85f);

            ViewGroup.LayoutParams timeDesPlayParams = mTimeDesPlay
                    .getLayoutParams();
            if (timeDesPlayParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams timeDesPlayMLPs = (ViewGroup.MarginLayoutParams) timeDesPlayParams;
                timeDesPlayMarginRect.set(timeDesPlayMLPs.leftMargin,
                        timeDesPlayMLPs.topMargin, timeDesPlayMLPs.rightMargin,
                        timeDesPlayMLPs.bottomMargin);
                UIUtils.updateLayoutMargin(mTimeDesPlay, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                mDisplayMetrics), timeDesPlayMarginRect.top,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 16,
                                mDisplayMetrics), timeDesPlayMarginRect.bottom);
            }
        }

        if (mTimeDesLeftTime != null) {
            timeDesLeftTimeTextSize = mTimeDesLeftTime.getTextSize();
            mTimeDesLeftTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeDesLeftTimeTextColor = mTimeDesLeftTime.getTextColors();
            if (timeDesLeftTimeTextColor != null) {
                mTimeDesLeftTime.setTextColor(mContext.getResources().getColor(
                        R.color.ssxinzi15));
            }
            timeDesLeftTimeAlpha = mTimeDesLeftTime.getAlpha();
            mTimeDesLeftTime.setAlpha(0.85f);

            ViewGroup.LayoutParams timeDesLeftTimeParams = mTimeDesLeftTime
                    .getLayoutParams();
            if (timeDesLeftTimeParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams timeDesLeftTimeMLPs = (ViewGroup.MarginLayoutParams) timeDesLeftTimeParams;
                timeDesLeftTimeMarginRect.set(timeDesLeftTimeMLPs.leftMargin,
                        timeDesLeftTimeMLPs.topMargin,
                        timeDesLeftTimeMLPs.rightMargin,
                        timeDesLeftTimeMLPs.bottomMargin);
                // Only the left margin of this label is widened; its other margins are kept.
                UIUtils.updateLayoutMargin(mTimeDesLeftTime, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                mDisplayMetrics), timeDesLeftTimeMarginRect.top,
                        timeDesLeftTimeMarginRect.right,
                        timeDesLeftTimeMarginRect.bottom);
            }
        }

        if (mFullScreenBtn != null) {
            mFullScreenBtn.setImageResource(R.drawable.shrink_fullscreen);
        }
        if (mLiveFullScreenBtn != null) {
            mLiveFullScreenBtn.setImageResource(R.drawable.shrink_fullscreen);
        }

        // The watermark gets a 35dp top and 20dp right margin in full screen; resetScreenLayout
        // sets 20dp and 15dp.
        if (mWatermarkView != null) {
            UIUtils.updateLayoutMargin(mWatermarkView, -3,
                    (int) UIUtils.dip2Px(mContext, 35), (int) UIUtils.dip2Px(mContext, 20), -3);
        }
        if (mBottomLayout != null) {
            ViewGroup.LayoutParams bottomLayoutParams = mBottomLayout.getLayoutParams();
            // The bar's original height is kept so resetScreenLayout can put it back.
            bottomLayoutHeight = bottomLayoutParams.height;
            bottomLayoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 49, mDisplayMetrics);
            mBottomLayout.setLayoutParams(bottomLayoutParams);
            mBottomLayout.setBackgroundResource(R.drawable.shadow_fullscreen);
        }

        if (mTopTitleTv != null) {
            topTitleTvColor = mTopTitleTv.getTextColors();
            if (topTitleTvColor != null) {
                mTopTitleTv.setTextColor(mContext.getResources().getColor(
                        R.color.ssxinzi15));
            }
            topTitleTvAlpha = mTopTitleTv.getAlpha();
            mTopTitleTv.setAlpha(0.85f);
            ViewGroup.LayoutParams topTitleTvParams = mTopTitleTv
                    .getLayoutParams();
            if (topTitleTvParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams topTitleTvMLPs = (ViewGroup.MarginLayoutParams) topTitleTvParams;
                topTitleTvMarginRect.set(topTitleTvMLPs.leftMargin,
                        topTitleTvMLPs.topMargin, topTitleTvMLPs.rightMargin,
                        topTitleTvMLPs.bottomMargin);
                UIUtils.updateLayoutMargin(mTopTitleTv, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                mDisplayMetrics), timeDesLeftTimeMarginRect.top,
                        timeDesLeftTimeMarginRect.right,
                        timeDesLeftTimeMarginRect.bottom);
            }
        }

        if (mTopLayout != null) {
            ViewGroup.LayoutParams topLayoutParams = mTopLayout.getLayoutParams();
            topLayoutHeight = topLayoutParams.height;
            topLayoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 49, mDisplayMetrics);
            mTopLayout.setLayoutParams(topLayoutParams);
            mTopLayout.setBackgroundResource(R.drawable.shadow_fullscreen_top);
        }
        setPlayIcon(mIsPlayIcon, mIsLiveVideo);
    }

    /**
     * Puts back the values saved by setFullScreenLayout and relies on that method having run
     * first, since the fields start at zero and null. Backgrounds return to the inline bottom
     * color and top gradient.
     */
    private void resetScreenLayout() {
        if (mTimeDesPlay != null) {
            mTimeDesPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    timeDesPlayTextSize);
            if (timeDesPlayTextColor != null) {
                mTimeDesPlay.setTextColor(timeDesPlayTextColor);
            }
            mTimeDesPlay.setAlpha(timeDesPlayAlpha);
            UIUtils.updateLayoutMargin(mTimeDesPlay, timeDesPlayMarginRect.left,
                    timeDesPlayMarginRect.top, timeDesPlayMarginRect.right,
                    timeDesPlayMarginRect.bottom);
        }

        if (mTimeDesLeftTime != null) {
            mTimeDesLeftTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    timeDesLeftTimeTextSize);
            if (timeDesLeftTimeTextColor != null) {
                mTimeDesLeftTime.setTextColor(timeDesLeftTimeTextColor);
            }
            mTimeDesLeftTime.setAlpha(timeDesLeftTimeAlpha);
            UIUtils.updateLayoutMargin(mTimeDesLeftTime,
                    timeDesLeftTimeMarginRect.left,
                    timeDesLeftTimeMarginRect.top,
                    timeDesLeftTimeMarginRect.right,
                    timeDesLeftTimeMarginRect.bottom);
        }

        if (mFullScreenBtn != null) {
            mFullScreenBtn.setImageResource(R.drawable.enlarge_video);
        }
        if (mLiveFullScreenBtn != null) {
            mLiveFullScreenBtn.setImageResource(R.drawable.enlarge_video);
        }

        if (mBottomLayout != null) {
            ViewGroup.LayoutParams bottomLayoutParams = mBottomLayout
                    .getLayoutParams();
            bottomLayoutParams.height = bottomLayoutHeight;
            mBottomLayout.setLayoutParams(bottomLayoutParams);
            mBottomLayout.setBackgroundResource(R.color.video_player_bottom_bg_color);
        }

        if (mTopTitleTv != null) {
            if (topTitleTvColor != null) {
                mTopTitleTv.setTextColor(topTitleTvColor);
            }
            mTopTitleTv.setAlpha(topTitleTvAlpha);
            UIUtils.updateLayoutMargin(mTopTitleTv, timeDesLeftTimeMarginRect.left,
                    timeDesLeftTimeMarginRect.top, timeDesLeftTimeMarginRect.right,
                    timeDesLeftTimeMarginRect.bottom);
        }
        if (mWatermarkView != null) {
            UIUtils.updateLayoutMargin(mWatermarkView, -3,
                    (int) UIUtils.dip2Px(mContext, 20), (int) UIUtils.dip2Px(mContext, 15), -3);
        }

        if (mTopLayout != null) {
            ViewGroup.LayoutParams topLayoutParams = mTopLayout.getLayoutParams();
            topLayoutParams.height = topLayoutHeight;
            mTopLayout.setLayoutParams(topLayoutParams);
            mTopLayout.setBackgroundResource(R.drawable.black_desc_gradient);
        }
        setPlayIcon(mIsPlayIcon, mIsLiveVideo);
    }

    /**
     * Whole percent of time over total, truncated; 0 when the total is not positive. Example:
     * 59999 of 120000 gives 49.
     */
    private int timeToPercent(long time, long totalTime) {
        int percent = 0;
        if (totalTime > 0) {
            percent = (int) (time * 1.0 / totalTime * 100);
        }
        return percent;
    }

    /**
     * Formats as MM:SS with two-digit padding. Minutes are not capped at 60, so hours fold into
     * minutes: 3725000 ms prints 62:05. Negative input prints 00:00, because both parts fall into
     * the zero branch.
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        StringBuilder finalTimerString = new StringBuilder();

        long minutes = (milliSeconds / (1000 * 60));
        long seconds = (milliSeconds % (1000 * 60 * 60) % (1000 * 60) / 1000);

        if (minutes >= 10) {
            finalTimerString.append(minutes);
        } else if (minutes > 0) {
            finalTimerString.append(0);
            finalTimerString.append(minutes);
        } else {
            finalTimerString.append(0);
            finalTimerString.append(0);
        }
        finalTimerString.append(":");

        if (seconds >= 10) {
            finalTimerString.append(seconds);
        } else if (seconds > 0) {
            finalTimerString.append(0);
            finalTimerString.append(seconds);
        } else {
            finalTimerString.append(0);
            finalTimerString.append(0);
        }

        return finalTimerString.toString();
    }

    /**
     * Runs the two delayed jobs on the handler's thread: toolbar auto-hide, and sensor rotation
     * with the target orientation in arg1.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_DISMISS_TOOLBAR:
                dismissToolBar();
                break;
            case MSG_SENSOR_ROTATE:{

                int targetOrientation = msg.arg1;
                // Rotation is ignored while the layer is not showing.
                if (!isMediaViewShowing){
                    return;
                }
                // A portrait target leaves full screen through the back callback; any other target
                // re-orients an existing full screen or enters it, passing whether the target is
                // reverse landscape. Each action stamps rotateActionTime for the debounce.
                if (targetOrientation != getCurrentOrientation() && targetOrientation != -1) {
                    if (targetOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        if (isFullScreen() && isCallBackValid()) {
                            mCallback.handleFullScreenBackClick(MediaViewLayout.this, null, true);
                        }
                        rotateActionTime = SystemClock.uptimeMillis();
                        return;
                    }
                    if(isCallBackValid()) {
                        if (isFullScreen()){
                            mCallback.requestOrienation(targetOrientation);
                        } else {
                            mCallback.handleFullScreenClick(MediaViewLayout.this, null,
                                    targetOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                                    true);
                        }
                    }
                    rotateActionTime = SystemClock.uptimeMillis();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Empty URLs are ignored, so the previous logo stays.
     */
    @Override
    public void setThirdImageUrl(String imageUrl) {
        if (!StringUtils.isEmpty(imageUrl)) {
            mThirdImageUrl = imageUrl;
            if (mMediaThirdParty != null) {
                mMediaThirdParty.setUrl(mThirdImageUrl);
            }
        }
    }

    /**
     * The bottom bar stays hidden in direct play, play-button-only mode, live, chat live, or while
     * loading before the player is prepared. alwayShowThirdParty swaps the seek bar, times and
     * full-screen button for the third-party logo, which appears only when a URL is set.
     */
    @Override
    public void showToolBar(boolean isShowPlayBtn, boolean alwayShowThirdParty, boolean onlyShowPlayBtn) {
        boolean showLoading = false;
        if (mCallback != null) {
            showLoading = !mCallback.isPrepared() && mProgressLayout.getVisibility() == View.VISIBLE;
        }
        if (mIsDirectPlay || onlyShowPlayBtn || mIsLiveVideo || mIsChatVideoLive || showLoading) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        mLiveVideoBottomLayout.setVisibility(mIsLiveVideo ? View.VISIBLE : View.GONE);

        mSeekBar.setVisibility(alwayShowThirdParty ? View.GONE : View.VISIBLE);
        mTimeDesLeftTime.setVisibility(alwayShowThirdParty ? View.GONE : View.VISIBLE);
        mTimeDesPlay.setVisibility(alwayShowThirdParty ? View.GONE : View.VISIBLE);
        mFullScreenBtn.setVisibility(alwayShowThirdParty ? View.GONE : View.VISIBLE);
        if (alwayShowThirdParty && !StringUtils.isEmpty(mThirdImageUrl)) {
            mMediaThirdParty.setVisibility(View.VISIBLE);
        } else {
            mMediaThirdParty.setVisibility(View.GONE);
        }

        // The thin progress bar hides whenever the toolbar shows, since the seek bar takes its
        // place.
        mProgressBar.setVisibility(View.GONE);

        // The top bar shows in full screen and hides in play-button-only mode; otherwise it keeps
        // its current state.
        if (mIsFullScreen) {
            mTopLayout.setVisibility(View.VISIBLE);
        } else if (onlyShowPlayBtn) {
            mTopLayout.setVisibility(View.GONE);
        }

        // The play button shows only when requested and while the loading or retry layer is
        // hidden.
        if(BaseAppDataProxy.getInstance().isPosterAdClickEnabled()) {
            mPlayBtn.setVisibility((isShowPlayBtn && mProgressRetryLayout.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
        } else {
            mPlayBtn.setVisibility((isShowPlayBtn && mProgressRetryLayout.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
        }

        // Non-list inline players show their back button with the toolbar, except in
        // play-button-only mode.
        if (!mIsListPlay && !mIsFullScreen) {
            mBackBtn.setVisibility(onlyShowPlayBtn ? View.GONE : View.VISIBLE);
        }

        // Chat live uses its own title and status bars instead of the generic back button and top
        // bar; full screen swaps in the compact title.
        if (mIsChatVideoLive) {
            UIUtils.setViewVisibility(mBackBtn, View.GONE);
            UIUtils.setViewVisibility(mChatVideoLiveTitleBar, View.VISIBLE);
            UIUtils.setViewVisibility(mChatTitleContainer, mIsFullScreen ? View.GONE : View.VISIBLE);
            UIUtils.setViewVisibility(mChatFullScreenTitle, mIsFullScreen ? View.VISIBLE : View.GONE);
            mChatVideoLiveTitleBar.setBackgroundColor(mContext.getResources().getColor(
                    R.color.ssxinmian9));
            UIUtils.setViewVisibility(mChatVideoLiveStatusBar, View.VISIBLE);
            UIUtils.setViewVisibility(mTopLayout, View.GONE);
        }

        // Chat review uses the same title bar without the status bar, and always shows the bottom
        // bar for seeking.
        if (mIsChatVideoReview) {
            UIUtils.setViewVisibility(mBackBtn, View.GONE);
            UIUtils.setViewVisibility(mChatVideoLiveTitleBar, View.VISIBLE);
            UIUtils.setViewVisibility(mChatTitleContainer, mIsFullScreen ? View.GONE : View.VISIBLE);
            UIUtils.setViewVisibility(mChatFullScreenTitle, mIsFullScreen ? View.VISIBLE : View.GONE);
            mChatVideoLiveTitleBar.setBackgroundColor(mContext.getResources().getColor(
                    R.color.ssxinmian9));
            UIUtils.setViewVisibility(mChatVideoLiveStatusBar, View.GONE);
            UIUtils.setViewVisibility(mTopLayout, View.GONE);
            UIUtils.setViewVisibility(mBottomLayout, View.VISIBLE);
        }
    }

    @Override
    public void showToolBar(boolean isShowPlayBtn) {
        this.showToolBar(isShowPlayBtn, false, false);
    }

    /**
     * Hides every control; showProgress leaves the thin progress bar up, and alwayBackBtnHide
     * forces the back button off. Direct play only hides the bottom bar and progress.
     */
    @Override
    public void dismissToolBar(boolean showProgress, boolean alwayBackBtnHide) {
        if (mIsDirectPlay) {
            mBottomLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {

            hideVideoClarityArea(true);

            mLiveVideoBottomLayout.setVisibility(View.GONE);
            mTopLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            mPlayBtn.setVisibility(View.GONE);
            // Non-list inline players lose the back button unless alwayShowBackBtn is set.
            if (!mIsListPlay && !mIsFullScreen) {
                if (!mCtrlFlags.contains(CtrlFlag.alwayShowBackBtn)) {
                    mBackBtn.setVisibility(View.GONE);
                }
            }
            if (alwayBackBtnHide) {
                UIUtils.setViewVisibility(mBackBtn, View.GONE);
            }
            trySetTitleVisiable(false);
            mMediaThirdParty.setVisibility(View.GONE);

            // Chat modes keep only the title back arrow, on a transparent bar.
            if (mIsChatVideoLive || mIsChatVideoReview) {
                UIUtils.setViewVisibility(mBackBtn, View.GONE);
                UIUtils.setViewVisibility(mChatTitleBackBtn, View.VISIBLE);
                UIUtils.setViewVisibility(mChatTitleContainer, View.GONE);
                UIUtils.setViewVisibility(mChatFullScreenTitle, View.GONE);
                UIUtils.setViewVisibility(mChatVideoLiveStatusBar, View.GONE);
                UIUtils.setViewBackgroundWithPadding(mChatVideoLiveTitleBar, R.color.transparent);
                UIUtils.setViewVisibility(mBottomLayout, View.GONE);
            }
        }
    }

    /**
     * The plain form keeps the thin progress bar visible, as the auto-hide timer does.
     */
    @Override
    public void dismissToolBar() {
        this.dismissToolBar(true, false);
    }

    /**
     * True when a seek target lies past the buffered secondary progress. Example: buffered 40 and
     * target 55 give true.
     */
    @Override
    public boolean outOfBuffer(int progress) {
        if (mSeekBar != null && progress > mSeekBar.getSecondaryProgress()) {
            return true;
        }
        return false;
    }

    @Override
    public void trySetTitleVisiable(boolean visiable) {
        if (this.mTitleTv != null) {
            this.mTitleTv.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the cover overlay; the detail button is hidden in direct play and the cover back
     * button is hidden always.
     */
    @Override
    public void showRelatedVideo(Object object, View rvView) {
        mRVCoverLayout.setVisibility(View.VISIBLE);
        mRVDetailBtn.setVisibility(mIsDirectPlay ? View.GONE : View.VISIBLE);
        UIUtils.setViewVisibility(mRvCoverBackBtn, View.GONE);
    }

    @Override
    public boolean isSurfaceViewValid() {
        return mSurfaceViewValid;
    }

    /**
     * Last visibility passed to setVisibility, returned by getVisibility even when
     * alwayShowMediaView keeps the container up.
     */
    private int mVisibility;

    /**
     * Records the requested visibility and applies it to the container unless alwayShowMediaView
     * is set. The layer counts as showing only when visible after a showMediaPlayer call. With
     * sensor rotation on, orientation tracking follows this visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        this.mVisibility = visibility;
        if (!mCtrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
            UIUtils.setViewVisibility(mMediaView, visibility);
        }
        if (visibility != View.VISIBLE){
            isMediaViewShowing = false;
        }else if (hasShowMediaPlayer){
            isMediaViewShowing = true;
        }
        if (BaseAppDataProxy.getInstance().videoAccelerometerRotationEnabled()) {
            trackScreenOrientation();
        }
    }

    /**
     * Visible layers register for orientation updates and start the sensor; hidden ones stop it
     * and unregister.
     */
    private void trackScreenOrientation() {
        if (mVisibility == View.VISIBLE) {
            screenOrientationHelper.addOnScreenOrientationChangedListener(this);
            screenOrientationHelper.startTrack();
        } else {
            screenOrientationHelper.stopTrack();
            screenOrientationHelper.removeOnScreenOrientationChangedListener(this);
        }
    }

    @Override
    public int getVisibility() {
        return mVisibility;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        mMediaView.setLayoutParams(params);
    }

    /**
     * Seek dialog built like the volume one: position and total as MM:SS, the bar at the whole
     * percent, and a forward or back icon; returns true only when this call made it appear. A
     * total of 0 or less shows nothing. Example: 45000 of 180000 ms shows 00:45 / 03:00 at 25.
     */
    @Override
    public boolean showTouchProgress(Context ctx, boolean goForward, long currentTime, long totalTime) {
        boolean ans = false;

        if (ctx != null && totalTime > 0) {
            if (mDurationToast == null || mIsProgressDlgChanged) {
                mIsProgressDlgChanged = false;
                View view = LayoutInflater.from(ctx).inflate(R.layout.video_progress_dialog, null);
                mDurationProgress = (ProgressBar) view.findViewById(R.id.duration_progressbar);
                mTvCurrent = (TextView) view.findViewById(R.id.tv_current);
                mTvDuration = (TextView) view.findViewById(R.id.tv_duration);
                mImageDurationTip = (ImageView) view.findViewById(R.id.duration_image_tip);
                mDurationToast = new Dialog(ctx, R.style.volume_dialog);
                mDurationToast.setContentView(view);
                mDurationToast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                mDurationToast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                mDurationToast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mDurationToast.getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams param = mDurationToast.getWindow().getAttributes();
                param.gravity = Gravity.CENTER;
                mDurationToast.getWindow().setAttributes(param);
            }
            if (mDurationProgress != null) {
                mDurationProgress.setProgress((int) (100 * currentTime / totalTime));
            }
            if (mTvCurrent != null) {
                mTvCurrent.setText(milliSecondsToTimer(currentTime));
            }
            if (mTvDuration != null) {
                mTvDuration.setText(" / " + milliSecondsToTimer(totalTime));
            }
            if (mImageDurationTip != null) {
                if (goForward) {
                    mImageDurationTip.setBackgroundResource(R.drawable.forward_video);
                } else {
                    mImageDurationTip.setBackgroundResource(R.drawable.back_video);
                }
            }
            try {
                if (!mDurationToast.isShowing()) {
                    mDurationToast.show();
                    ans = true;
                }
            } catch (Exception e) {
            }
        }

        return ans;
    }

    /**
     * Applies a clarity chosen by code: caches it, marks the matching item, notifies
     * handleClarityChange when a callback is set, updates the label and fades the popup out. A
     * null argument does nothing.
     */
    @Override
    public void autoSelectClarityItem(VideoInfo videoInfo) {
        if (videoInfo != null) {
            BaseAppDataProxy.getInstance().setVideoCacheClarity(videoInfo.mDefinitionStr);
            for (int i = 0; i < mAreaClarity.getChildCount(); i++) {
                View child = mAreaClarity.getChildAt(i);
                if (child.getTag() instanceof VideoInfo) {
                    VideoInfo childTagInfo = (VideoInfo)child.getTag();
                    boolean mIsSelect = TextUtils.equals(childTagInfo.mDefinitionStr, videoInfo.mDefinitionStr);
                    child.setSelected(mIsSelect);
                }
            }

            if (mCallback != null) {
                mCallback.handleClarityChange();
            }
            changeAreaRightControlTextAndColor(videoInfo.mDefinitionStr);

            hideVideoClarityArea(true);
        }
    }

    @Override
    public void dismissTrafficTipCover() {
        UIUtils.setViewVisibility(mTrafficTipLayout, View.GONE);
    }

    @Override
    public View getMediaView() {
        return mMediaView;
    }

    /**
     * Analytics hook and video id used when the seek bar is released.
     */
    private IVideoController.VideoEventListener mVideoEventListener;
    private String mVideoId;

    @Override
    public void setUIEventListener(IVideoController.VideoEventListener listener) {
        mVideoEventListener = listener;
    }

    @Override
    public void setVideoId(String vid) {
        mVideoId = vid;
    }

    /**
     * Non-cancelable mobile-data prompt: continue saves the permission and then notifies, stop
     * only notifies. Returns true when the dialog was shown; a failed show is swallowed and
     * returns false.
     */
    @Override
    public boolean showNoWifiNoticeDialog(Context ctx) {
        boolean ans = false;

        if (ctx != null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(ctx);
            mBuilder.setMessage(R.string.video_mobile_play_dlg_content);
            mBuilder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseAppDataProxy.getInstance().setAllowPlay(true);
                    if (isCallBackValid()) {
                        mCallback.handleNoWifiPositiveClick();
                    }
                }
            });
            mBuilder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isCallBackValid()) {
                        mCallback.handleNoWifiCancelClick();
                    }
                }
            });

            mBuilder.setCancelable(false);

            try {
                mNetworkDlg = mBuilder.create();
                if (mNetworkDlg != null && !mNetworkDlg.isShowing()) {
                    mNetworkDlg.show();
                    ans = true;
                }
            } catch (Exception e) {
            }
        }

        return ans;
    }

    /**
     * Night mode tints the tip gray; the filter is set only while showing, so a theme switch takes
     * effect at the next show.
     */
    @Override
    public void showNoSoundTip(boolean is_show){
        if(mNoSoundTipView != null){
            mNoSoundTipView.setVisibility(is_show ? View.VISIBLE : View.GONE);
            if(is_show){

                if(ThemeConfig.isNightModeToggled()){
                    mNoSoundTipView.setColorFilter(mNightModeColorFilter);
                } else {
                    mNoSoundTipView.setColorFilter(null);
                }
            }
        }
    }

    /**
     * Returns true only when it closed a showing dialog; errors are swallowed and return false.
     */
    @Override
    public boolean dismissVolume() {
        try {
            if (mVolumeToast != null && mVolumeToast.isShowing()) {
                mVolumeToast.dismiss();
                return true;
            }
        } catch (Exception ex) {}
        return false;
    }

    @Override
    public boolean dismissTouchProgress() {
        try {
            if (mDurationToast != null && mDurationToast.isShowing()) {
                mDurationToast.dismiss();
                return true;
            }
        } catch (Exception ex) {}

        return false;
    }

    @Override
    public boolean dismissNoWifiNoticeDialog() {
        try {
            if (mNetworkDlg != null && mNetworkDlg.isShowing()) {
                mNetworkDlg.dismiss();
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * True when either the in-player traffic notice or the mobile-data dialog is up.
     */
    @Override
    public boolean isNoWifiDialogShowing() {
        return (this.mTrafficTipLayout != null && this.mTrafficTipLayout.getVisibility() == View.VISIBLE) ||
                (mNetworkDlg != null && mNetworkDlg.isShowing());
    }

    /**
     * Drops references to the dialogs and their parts so the next show builds new ones with the
     * caller's current context; it does not dismiss them.
     */
    @Override
    public void clearView() {
        mVolumeToast = null;
        mVolumeProgress = null;
        mDurationToast = null;
        mDurationProgress = null;
        mImageDurationTip = null;
        mTvCurrent = null;
        mTvDuration = null;
        mNetworkDlg = null;
    }

    /**
     * Also sets the live tip's icon and text on every call, whatever the value.
     */
    @Override
    public void setIsLiveVideo(boolean isLiveVideo) {
        mIsLiveVideo = isLiveVideo;
        mLiveTip.setmDrawableLeft(mContext.getResources().getDrawable(R.drawable.live_video_tip), true);
        mLiveTip.setText(mContext.getString(R.string.live_video_tip), true);
    }

    @Override
    public void setIsChatVideoLive(boolean isChatVideoLive) {
        mIsChatVideoLive = isChatVideoLive;
    }

    @Override
    public void setIsChatVideoReview(boolean isChatVideoReview) {
        mIsChatVideoReview = isChatVideoReview;
    }

    @Override
    public void updateChatFollow(boolean toFollow) {
    }

    @Override
    public void updateChatFansCount(String fansCount) {
        if (mChatParticipate != null && !TextUtils.isEmpty(fansCount)) {
            mChatParticipate.setText(fansCount, true);
        }
    }

    /**
     * Switches to the chat title bar: chat live shows the status bar and hides the seek controls,
     * while chat review hides the status bar and keeps the bottom bar with a replay tag.
     */
    @Override
    public void showChatLiveView(boolean isLiveStreaming) {
        UIUtils.setViewVisibility(mTitleTv, View.GONE);
        UIUtils.setViewVisibility(mBackBtn, View.GONE);
        UIUtils.setViewVisibility(mChatVideoLiveTitleBar, View.VISIBLE);
        if (mIsChatVideoLive) {
            UIUtils.setViewVisibility(mChatVideoLiveStatusBar, View.VISIBLE);
            UIUtils.setViewVisibility(mBottomLayout, View.GONE);
            UIUtils.setViewVisibility(mProgressBar, View.GONE);
        } else if (mIsChatVideoReview) {
            UIUtils.setViewVisibility(mChatVideoLiveStatusBar, View.GONE);
            adjustBottomLayoutForChat();
            UIUtils.setViewVisibility(mBottomLayout, View.VISIBLE);
        }
    }

    /**
     * Shows the replay tag and sets an 8dp left margin on the play label's existing params.
     */
    private void adjustBottomLayoutForChat() {
        UIUtils.setViewVisibility(mChatReviewIcon, View.VISIBLE);
        mChatReviewIcon.setText("回放");
        mChatReviewIcon.setTextColor(mContext.getResources().getColor(R.color.ssxinzi8));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTimeDesPlay.getLayoutParams();
        lp.leftMargin = (int) UIUtils.dip2Px(mContext, 8);
    }

    @Override
    public void updateChatLiveTitle(String title) {
        if (mChatVideoLiveTitle != null && !TextUtils.isEmpty(title)) {
            mChatVideoLiveTitle.setText(title);
        }
        if (mChatFullScreenTitle != null && !TextUtils.isEmpty(title)) {
            mChatFullScreenTitle.setText(title);
        }
    }

    @Override
    public void updateChatLiveStatus(String status) {
        mChatLiveStatus.setText(status, true);
    }

    /**
     * Styles the chat title, status and participant views once for chat live, with the live and
     * fans icons on their badges.
     */
    @Override
    public void initViewForChatLive() {
        mChatVideoLiveTitle.setTextColor(mContext.getResources().getColor(
                R.color.ssxinzi12));
        mChatFullScreenTitle.setTextColor(mContext.getResources().getColor(
                R.color.ssxinzi12));
        mChatVideoLiveStatusBar.setBackgroundColor(
                mContext.getResources().getColor(R.color.ssxinmian9));
        mChatVideoLiveTitleBar.setBackgroundColor(mContext.getResources().getColor(
                R.color.ssxinmian9));

        mChatLiveStatus.setTextColor(getStatusColorstateList(), true);
        mChatLiveStatus.setTextSize((int)UIUtils.sp2px(mContext, 12), true);
        mChatLiveStatus.setmDrawableLeft(mContext.getResources().getDrawable(
                        R.drawable.chatroom_icon_live), true);
        UIUtils.setViewBackgroundWithPadding(mChatLiveStatus,
                R.drawable.live_status_living_bg);

        mChatParticipate.setText(mChatParticipate.getText(), true);
        mChatParticipate.setTextColor(getStatusColorstateList(), true);
        mChatParticipate.setTextSize((int)UIUtils.sp2px(mContext, 12), true);
        mChatParticipate.setmDrawableLeft(mContext.getResources().getDrawable(
                        R.drawable.chatroom_icon_fans), true);
        UIUtils.setViewBackgroundWithPadding(mChatParticipate,
                R.drawable.live_status_not_start);

        mChatFullScreenBtn.setImageResource(R.drawable.enlarge_fullscreen);
    }

    @Override
    public void onAccountRefresh(boolean isViewer) {
        mIsViewer = isViewer;
    }

    /**
     * Chat live toggles the status bar and chat review the bottom bar; other modes are left as
     * they are.
     */
    @Override
    public void showHideBottomLayout(boolean toShow) {
        if (mIsChatVideoLive) {
            UIUtils.setViewVisibility(mChatVideoLiveStatusBar,
                    toShow ? View.VISIBLE : View.GONE);
        } else if (mIsChatVideoReview) {
            UIUtils.setViewVisibility(mBottomLayout, toShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One color under an empty state set, which matches every state, so the text keeps that color
     * when pressed or selected.
     */
    private ColorStateList getStatusColorstateList() {
        int[] colors = new int[] {
                mContext.getResources().getColor(R.color.ssxinzi8),
        };
        int[][] states = new int[][] {new int[] {}, };
        return new ColorStateList(states, colors);
    }

    /**
     * Shows the live error cover with its message; the back button appears only when requested.
     */
    @Override
    public void showLiveError(String errorTip, boolean showBackBtn) {
        mLiveErrorLayout.setVisibility(View.VISIBLE);
        mLiveErrorTip.setText(errorTip);
        UIUtils.setViewVisibility(mLiveErrorBackBtn,
                showBackBtn ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the cover image; the detail button shows only when requested and outside full screen,
     * and the cover back button shows exactly when no detail is requested.
     */
    @Override
    public void showCover(ImageInfo coverImageInfo, boolean showDetail) {
        mRVCoverLayout.setVisibility(View.VISIBLE);
        mImageLoader.bindImage(mRVCoverImg, coverImageInfo, false);
        mRVDetailBtn.setVisibility((showDetail && !mIsFullScreen) ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(mRvCoverBackBtn, showDetail ? View.GONE : View.VISIBLE);
    }

    /**
     * Null when the container's params are not MarginLayoutParams.
     */
    @Override
    public ViewGroup.MarginLayoutParams getLayoutParams() {
        if (mMediaView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) mMediaView.getLayoutParams();
        }
        return null;
    }

    @Override
    public void setTitleTextSize(int textSize) {
        if (mTitleTv != null) {
            // Size is taken in scaled pixels.
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Rebuilds the clarity list from the given items, skipping nulls, and selects the one matching
     * defaultResolution. An empty defaultResolution changes nothing and keeps the old list.
     */
    @Override
    public void restoreClaritySelectByCache(String defaultResolution, VideoInfo... videoInfos) {

        if (!TextUtils.isEmpty(defaultResolution)) {

            if (mAreaClarity.getChildCount() > 0) {
                mAreaClarity.removeAllViews();
            }
            mClarityCount = 0;

            for (VideoInfo video : videoInfos) {
                if (video == null) {
                    continue;
                }
                View view = createClarityTypeItem(video, mAreaClarity);
                view.setSelected(TextUtils.equals(defaultResolution, video.mDefinitionStr));
                mClarityCount++;
            }

            changeAreaRightControlTextAndColor(defaultResolution);
        }
    }

    /**
     * Clarity control on the bottom bar, the popup wrapper it opens, and the list inside the
     * wrapper that holds one tagged item per VideoInfo.
     */
    private TextView mAreaClarityControl;
    private ViewGroup mAreaClarityWrapper;
    private ViewGroup mAreaClarity;

    /**
     * The label shows the display name of the definition; its color marks whether there is a
     * choice, one color for two or more items and another otherwise.
     */
    private void changeAreaRightControlTextAndColor(String defitionStr) {
        this.mAreaClarityControl.setText(getShownDefinitionText(defitionStr));
        int colorId = (mAreaClarity.getChildCount() > 1) ? R.color.ssxinzi12 : R.color.ssxinzi11;
        this.mAreaClarityControl.setTextColor(mContext.getResources().getColor(colorId));
    }

    /**
     * Empties the list, resets the count and labels the control with the low clarity.
     */
    @Override
    public void resetClaritySelectors() {
        mAreaClarity.removeAllViews();
        mClarityCount = 0;
        this.changeAreaRightControlTextAndColor(mContext.getResources().getString(R.string.video_clarity_low_develop));
    }

    /**
     * Maps the three internal definition strings to their display strings; anything else is
     * returned as given.
     */
    private String getShownDefinitionText(String defitionStr) {
        if (TextUtils.equals(defitionStr, mContext.getResources().getString(R.string.video_clarity_high_develop))) {
            defitionStr = mContext.getResources().getString(R.string.video_clarity_high);
        } else if (TextUtils.equals(defitionStr, mContext.getResources().getString(R.string.video_clarity_medium_develop))) {
            defitionStr = mContext.getResources().getString(R.string.video_clarity_medium);
        } else if (TextUtils.equals(defitionStr, mContext.getResources().getString(R.string.video_clarity_low_develop))) {
            defitionStr = mContext.getResources().getString(R.string.video_clarity_low);
        }
        return defitionStr;
    }

    /**
     * Rotation state: autoRotate gates sensor readings, lastOrientation holds the last queued
     * target until surfaceChanged re-queues it, and rotateActionTime is the uptime of the last
     * rotation action for the 500 ms debounce.
     */
    private boolean autoRotate;
    private int lastOrientation;
    private long rotateActionTime;
    private WindowManager windowManager;
    final private ScreenOrientationHelper screenOrientationHelper;

    /**
     * Drops any queued rotation and resets the helper; sensor readings are ignored until
     * enableAutoRotate.
     */
    @Override
    public void disableAutoRotate() {
        autoRotate = false;
        mHandler.removeMessages(MSG_SENSOR_ROTATE);
        screenOrientationHelper.reset();
    }

    @Override
    public void enableAutoRotate() {
        autoRotate = true;
        screenOrientationHelper.reset();
    }

    /**
     * The watermark shows only when the global setting allows it and show is true.
     */
    @Override
    public void showOrHideWatermark(boolean show) {
        if(BaseAppDataProxy.getInstance().isShowWaterMark()){
            if(show){
                UIUtils.setViewVisibility(mWatermarkView, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(mWatermarkView, View.GONE);
            }
        } else {
            UIUtils.setViewVisibility(mWatermarkView, View.GONE);
        }
    }

    //清晰度控制列表相关
    @Override
    public void setSelectClarityItem(VideoInfo videoInfo, View view) {
        // A non-null view means a user tap: analytics are logged, and handleClarityChange runs
        // only if the choice differs from the selection before this call, which is why
        // getSelectClarity is read before the items are re-marked. A null view only marks the item
        // and label.
        if (videoInfo != null) {
            if (view != null) {
                try {
                    JSONObject logExtra = new JSONObject();
                    logExtra.put("num", mClarityCount);
                    logExtra.put("definition", videoInfo.mDefinition);
                    MobClickProxy.getInstance().onEvent(mContext, "video",
                            "clarity_select", groupId(), 0, logExtra);
                    JSONObject params = new JSONObject();
                    params.put("group_id", groupId());
                    params.put("definition", videoInfo.mDefinition);
                    EventBase.onEventV3("clarity_select", params);
                } catch (JSONException e) {
                }
            }

            VideoInfo vi = getSelectClarity();
            for (int i = 0; i < mAreaClarity.getChildCount(); i++) {
                View child = mAreaClarity.getChildAt(i);
                if (child.getTag() instanceof VideoInfo) {
                    VideoInfo childTagInfo = (VideoInfo) child.getTag();
                    boolean mIsSelect = TextUtils.equals(childTagInfo.mDefinitionStr, videoInfo.mDefinitionStr);
                    child.setSelected(mIsSelect);
                }
            }

            if (view != null && (vi == null || !TextUtils.equals(vi.mDefinitionStr, videoInfo.mDefinitionStr))) {
                mCallback.handleClarityChange();
            }

            this.changeAreaRightControlTextAndColor(videoInfo.mDefinitionStr);

            if (view != null) {
                hideVideoClarityArea(true);
            }
        }
    }

    /**
     * Inflates one item, tags it with its VideoInfo and adds it to the group, the first item with
     * zero margins. A tap saves the choice as both cached and user-selected, then goes through
     * setSelectClarityItem with the tapped view.
     */
    private View createClarityTypeItem(VideoInfo videoInfo, ViewGroup group) {
        TextView out = (TextView) LayoutInflater.from(mContext).inflate(R.layout.video_clarity_item, group, false);

        if (group.getChildCount() <= 0) {
            UIUtils.updateLayoutMargin(out, 0, 0, 0, 0);
        }

        out.setSelected(false);
        out.setText(getShownDefinitionText(videoInfo.mDefinitionStr));
        out.setTag(videoInfo);
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof VideoInfo) {
                    VideoInfo info = (VideoInfo) v.getTag();
                    if (info != null) {

                        BaseAppDataProxy.getInstance().setVideoCacheClarity(info.mDefinitionStr);
                        BaseAppDataProxy.getInstance().saveVideoClaritySelectedByUser(info.mDefinitionStr);

                        setSelectClarityItem(info, v);
                    }
                }
            }
        });
        group.addView(out);
        return out;
    }

    /**
     * Bytes become megabytes rounded up. Example: 5,500,000 bytes is about 5.25 MB, shown as 6.
     */
    @Override
    public void showTrafficTipToast(long videoSize) {

        double currentMBytes = videoSize * 1.0 / (1024.0 * 1024.0);

        int showMBytes = (int) Math.ceil(currentMBytes);

        ToastUtils.showToast(mContext, mContext.getString(R.string.video_nowifi_toast)
                + mContext.getString(R.string.video_bytesize_approximately)
                + showMBytes + mContext.getString(R.string.video_bytesize_M));
    }

    /**
     * First selected item carrying a VideoInfo tag, or null when nothing is selected.
     */
    @Override
    public VideoInfo getSelectClarity() {
        VideoInfo out = null;
        for (int i = 0; i < mAreaClarity.getChildCount(); i++) {
            View child = mAreaClarity.getChildAt(i);
            if (child.isSelected()
                    && child.getTag() instanceof VideoInfo) {
                out = (VideoInfo) child.getTag();
                break;
            }
        }
        return out;
    }

    /**
     * Group id for analytics, 0 when no callback is set.
     */
    private long groupId() {
        return mCallback != null ? mCallback.getGroupId() : 0;
    }

    /**
     * Showing clears all system UI flags. Hiding uses immersive full screen on API 19 and up, full
     * screen with low profile on 16 to 18, and low profile alone below that.
     */
    private void showOrHideNaviBar(Boolean show) {
        if (show){
            mMediaView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (sdkVersion >= 19) {
            mMediaView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else if (sdkVersion >= 16) {
            mMediaView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            mMediaView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Turns sensor readings into delayed rotation messages. Unknown and upside-down readings, or a
     * reading equal to the current orientation, cancel any queued rotation. A rotation is queued
     * only if system auto-rotate is on or it flips between the two landscapes.
     */
    @Override
    public void onScreenOrientationChanged(int orientation) {
        boolean enableSysAutoRotate = BaseAppDataProxy.getInstance().videoAccelerometerRotationEnabled();
        if(!enableSysAutoRotate){
            return;
        }
        if (!autoRotate || !isMediaViewShowing) {
            return;
        }

        //排除未知朝向和反向竖屏朝向
        if (orientation == -1 || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            mHandler.removeMessages(MSG_SENSOR_ROTATE);
            return;
        }

        //朝向未改变时取消待执行的旋转
        int currOrientation = getCurrentOrientation();
        if(orientation == currOrientation){
            mHandler.removeMessages(MSG_SENSOR_ROTATE);
            return;
        }
        boolean isSystemAutoRotateEnabled = screenOrientationHelper.isSystemAutoRotateEnabled();
        boolean isTheSameDirection = (currOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || currOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                && (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        if(isSystemAutoRotateEnabled || isTheSameDirection){

            // Each new reading replaces the queued one; if the last action was 500 ms or more ago
            // it fires now, otherwise after 500 ms. Example: a reading 200 ms after the previous
            // action waits 500 ms, and one 700 ms after fires at once.
            mHandler.removeMessages(MSG_SENSOR_ROTATE);
            // 保证最后一个方向转换的消息能发出去。
            long delay = SystemClock.uptimeMillis() - rotateActionTime >= 500 ? 0 : 500;
            rotateActionTime = SystemClock.uptimeMillis();
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SENSOR_ROTATE, orientation, 0), delay);
            lastOrientation = orientation;
        }
    }

    /**
     * Maps the display rotation to a screen orientation constant: 0 portrait, 90 landscape, 180
     * reverse portrait, 270 reverse landscape; -1 without a WindowManager.
     */
    private int getCurrentOrientation() {
        int orientation = -1;
        if (windowManager != null)  {
            int currDisplayRotation = windowManager.getDefaultDisplay().getRotation();
            switch (currDisplayRotation){
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; break;
            }
        }
        return orientation;
    }

    /**
     * SDK level read once for showOrHideNaviBar.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Not reset by releaseMediaPlayer, so once showMediaPlayer has run, any later
     * setVisibility(VISIBLE) marks the layer as showing.
     */
    private boolean hasShowMediaPlayer;//之前视频控制块是否呈现过
}
