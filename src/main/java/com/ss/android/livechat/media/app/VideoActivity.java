/*
 * Plays one video full screen through a MediaPlayer that onCreate prepares asynchronously. Three
 * flags tie playback to the lifecycle: mPrepared guards every player call that needs a prepared
 * player, mResumed records whether the screen is in front, and mStartOnResume holds back the first
 * start when preparation ends while paused. The SurfaceHolder callbacks attach and detach the
 * display separately from preparation, and onDestroy releases the player and gives up audio focus.
 */
package com.ss.android.livechat.media.app;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.R;
import com.ss.android.livechat.media.camera.app.BasePreviewActivity;
import com.ss.android.livechat.media.camera.widget.MediaToolbar;
import com.ss.android.livechat.media.model.VideoAttachment;
import com.ss.android.livechat.utils.UiUtils;

import java.io.IOException;

/**
 * Plays a chat video (extra video_preview_attachment: a VideoAttachment holding a local path or a
 * url) full screen; the middle button pauses and resumes it.
 */
public class VideoActivity extends BasePreviewActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = VideoActivity.class.getSimpleName();
    public static final String EXTRA_VIDEO_ATTACHMENT = "video_preview_attachment";

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mResumed;
    private boolean mStartOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initData();
        restoreInstanceState(savedInstanceState);
        mToolbar = (MediaToolbar) findViewById(R.id.video_toolbar);
        setToolbar(TYPE_VIDEO);
        ((SurfaceView) findViewById(R.id.video_preview_surface)).getHolder().addCallback(this);

        // A missing extra leaves attachment null, so getVideoPath throws below and lands in the
        // catch, which shows a toast and finishes.
        VideoAttachment attachment = getIntent().getParcelableExtra(EXTRA_VIDEO_ATTACHMENT);
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(attachment.getVideoPath());
            // Preparation completes later in onPrepared, and start is never called before then.
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "cannot play " + (attachment != null ? attachment.getVideoPath() : null), e);
            UiUtils.showToast(this, R.string.video_play_failed);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Only a start held back by onPrepared happens here; a video paused by onPause stays
        // paused until the middle button is pressed.
        if (mStartOnResume) {
            mStartOnResume = false;
            startPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        pausePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.release();
        // Cleared so that isPlaying and startPlayer never touch the released player.
        mPrepared = false;
        abandonAudioFocus();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // Starting in the background would play unseen, so the start waits for onResume.
        if (mResumed) {
            startPlayer();
        } else {
            mStartOnResume = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayView(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "play error " + what + "/" + extra);
        mPrepared = false;
        setPlayView(false);
        UiUtils.showToast(this, R.string.video_play_failed);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    protected boolean isPlaying() {
        // mPrepared is checked first, so the player is only queried after a successful prepare and
        // before an error or release.
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    protected void startPlayer() {
        if (mPrepared && !mPlayer.isPlaying()) {
            // Audio focus is requested on every start; onDestroy abandons it.
            requestAudioFocus();
            mPlayer.start();
            setPlayView(true);
        }
    }

    @Override
    protected void pausePlayer() {
        if (isPlaying()) {
            mPlayer.pause();
            setPlayView(false);
        }
    }

    @Override
    protected void onMiddleButtonClicked() {
        if (isPlaying()) {
            pausePlayer();
        } else {
            startPlayer();
        }
    }

    /**
     * This screen shows no right button.
     */
    @Override
    protected void onRightButtonClicked() {
    }

    @Override
    public void loss() {
        // Pauses playback whenever the base class calls loss.
        pausePlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching keeps the player from drawing to a surface that is gone; surfaceCreated
        // attaches the next one.
        mPlayer.setDisplay(null);
    }
}
