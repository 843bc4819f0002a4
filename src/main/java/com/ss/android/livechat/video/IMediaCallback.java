/*
 * Receives what a media layout reports about playback. It covers surface and texture lifecycle,
 * seek bar drags, button and cover clicks, touch gestures for volume and progress, clarity changes
 * and chat-live actions. A few methods go the other way and let the layout query state such as
 * whether playback is prepared or an ad.
 */
package com.ss.android.livechat.video;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

/**
 * 播放器回调接口
 * app需要在这里对播放器的各种事件进行回调
 */
public interface IMediaCallback {

    /**
     * Surface and texture hooks pass the layout that owns the surface together with its holder or
     * Surface.
     */
    public void surfaceCreated(IMediaLayout mediaView, SurfaceHolder holder);

    public void textureViewCreated(IMediaLayout mediaView, Surface surface);

    public void surfaceChanged(IMediaLayout mediaView, SurfaceHolder holder, int format, int width, int height);

    public void surfaceDestroyed(IMediaLayout mediaView, SurfaceHolder holder);

    void onProgressChanged(IMediaLayout mediaView, SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(IMediaLayout mediaView, SeekBar seekBar);

    void onStopTrackingTouch(IMediaLayout mediaView, SeekBar seekBar);

    void handleFullScreenClick(IMediaLayout mediaView, View v);

    /**
     * Fullscreen and back clicks each come in a plain form and a flagged form, and an implementer
     * has to handle both.
     */
    void handleFullScreenClick(IMediaLayout mediaView, View v, boolean isCover, boolean isFullscreen);

    void handleFullScreenBackClick(IMediaLayout mediaView, View v);

    void handleFullScreenBackClick(IMediaLayout mediaView, View v, boolean fromCover);

    void handleBackClick(IMediaLayout mediaView, View v);

    void handleRetryClick(IMediaLayout mediaView, View v);

    public void handlePlayClick(IMediaLayout mediaView, View v);

    void handleShareClick();

    void handleRootViewClick(IMediaLayout mediaView, View v, boolean isCover, boolean isNeedShowTool);

    void handleReplayClick();

    void handleNoWifiCoverPositiveClick();

    void handleNoWifiPositiveClick();

    void handleNoWifiCancelClick();

    void handleVideoCoverReplay(IMediaLayout mediaView, View v);

    void handleVolume(float offset, boolean isChat, int currentVolume);

    void handleTouchProgress(float offset, boolean isChat);

    void handleTouchUp();

    void handleClarityChange();

    /**
     * These four query methods return state to the layout instead of reporting an event.
     */
    long getGroupId();

    boolean isPrepared();

    String getCategoryLabel(String label);

    boolean isAd();

    void requestOrienation(int type);

    void handleChatLiveFollow();

    void handleChatLiveShare();

    void handleExitChatLive();
}
