/*
 * Holds the views of the media player layout: cover and advert images, top and bottom control
 * bars, seek and progress bars, clarity selector, traffic and retry prompts, live-chat title and
 * status widgets, and the render view that shows frames. It has no logic of its own. Other classes
 * in this package fill its fields and then read them back instead of looking each view up again.
 */
package com.ss.android.livechat.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.image.AsyncImageView;
import com.ss.android.video.renderview.IRenderView;

/**
 * Fields are package-private and there is no constructor logic, so every field stays null until
 * same-package code assigns it, and callers must check before using a view that may not be
 * present.
 */
public class MediaViewHolder {
    //ImageView 广告素材
    AsyncImageView mediaThirdParty;
    //底部控制部分
    SeekBar seekBar;
    //播放按钮
    ImageView playBtn;
    TextView currentTimeTv;
    TextView timeDesPlay;
    TextView timeDesLeftTime;

    DrawableButton videoDurationBtn;
    //清晰度按钮
    ViewGroup mAreaClarity;
    TextView areaClarityControl;

    //全屏按钮
    ImageView fullScreenBtn;
    ImageView chatFullScreen;
    ImageView fullScreenBackBtn;
    View bottomLayout;
    //ImageView 黑色背景
    AsyncImageView finishCoverImg;
    View finishInfoLayout;
    DrawableButton shareBtn;
    DrawableButton replayBtn;
    //水印
    ImageView watermarkView;
    TextView backBtn;
    TextView titleTv;
    TextView topTitleTv;
    TextView coverTitleTv;
    View topLayout;
    View liveBottomLayout;
    ImageView liveFullScreenBtn;
    DrawableButton liveTip;
    //底部显示 流量使用情况
    View trafficTipLayout;
    //具体显示内容： ”#wifi提示#"正在使用流量播放，当前网络为移动数据网络。跳转
    TextView trafficTipTv;
    //继续播放
    View trafficContinuePlayBtn;
    //底部显示 ”今日流量套餐包剩余***M "
    TextView trafficTipPackageTv;
    //活动/直播结束
    TextView retryDes;
    //重试按钮
    ImageView retryBtn;
    //重试按钮布局
    View retryLayout;
    View progressLayout;
    SimpleDraweeView noSoundTipView;
    //进度条
    ProgressBar progressBar;
    //进度条的消失布局
    View progressRetryLayout;
    /**
     * The rv-prefixed views form a cover layer with its own image, replay and back controls, kept
     * apart from videoCoverLayout below.
     */
    RelativeLayout rvCoverLayout;
    ImageView rvCoverImg;
    ImageView rvCoverReplay;
    View rvCoverBackBtn;
    TextView rvDetailBtn;
    ImageView batteryLevelImg;
    TextView chatFullScreenTitle;
    TextView chatVideoReviewIcon;
    DrawableButton chatLiveStatus;
    TextView chatFollowBtn;
    DrawableButton chatParticipate;
    ImageView chatShareBtn;
    ImageView chatTitleBackBtn;
    View chatVideoLiveTitleView;
    TextView chatVideoLiveTitle;
    View chatVideoLiveStatusView;
    View chatVideoLiveTitleContainer;
    AsyncImageView videoCoverImg;
    RelativeLayout videoCoverLayout;
    /**
     * The live error views form a separate layer with its own back button and tip text.
     */
    View liveErrorLayout;
    View liveErrorBackBtn;
    TextView liveErrorTip;

    //播放器
    IRenderView renderView;


    /**
     * Wrapper group around mAreaClarity, kept as its own field so the wrapper and the inner
     * clarity area can be handled separately.
     */
    ViewGroup mAreaClarityWrapper;
}
