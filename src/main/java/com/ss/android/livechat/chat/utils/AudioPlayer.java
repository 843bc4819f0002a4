/*
 * Wraps two MediaPlayers, one for voice clips and one for the bundled end tone, in a lazily
 * created singleton. play resets the clip player, requests audio focus and reports onStart, then
 * after 100 ms on the main looper loads the file synchronously and starts it if the message is
 * still marked playing and the app is in the foreground. Clip completion, load errors, stopAll and
 * stopIfEqual report through onCallBackStop, which abandons focus and passes the stop to the last
 * PlayerCallBack with the last message; end-tone completion goes to the EndPlayerCallBack instead.
 */
package com.ss.android.livechat.chat.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.media.AudioFocusInterface;
import com.ss.android.livechat.utils.Utils;

import java.lang.ref.WeakReference;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private WeakReference<Context> mContextRef;

    private MediaPlayer mMediaPlayer;

    private MediaPlayer mEndPlayer;

    private PlayerCallBack mPlayerCallBack;

    private EndPlayerCallBack mEndPlayerCallBack;

    /**
     * Path of the clip last given to play; completion and stops clear it, and replay and
     * stopIfEqual read it.
     */
    private String mPath;

    private static AudioPlayer mInstance;

    /**
     * Message of the last play call, passed with each stop callback.
     */
    private ChatMessage mChatMessage;

    AudioFocusInterface mAudioFocusHelper = null;

    /**
     * Main-looper handler for delayed starts; play removes all pending posts before adding its
     * own, so only the latest request can start.
     */
    private Handler mHandler;

    public interface PlayerCallBack {

        public void onStart();

        public void onPlay();

        public void onStop(boolean forceStop, ChatMessage message, boolean isExit);

    }

    public interface EndPlayerCallBack {
        public void onStop(boolean forceStop);
    }

    private AudioPlayer(Context context) {
        initMediaPlayer();
        mHandler = new Handler(Looper.getMainLooper());
        mAudioFocusHelper = new AudioFocusHelper(context);
        mContextRef = new WeakReference<>(context);
    }

    /**
     * Synchronized lazy singleton; releaseAll clears it so the next call builds a new player.
     */
    public static synchronized AudioPlayer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AudioPlayer(context);
        }
        return mInstance;
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * Replaces a player that failed, then reports a forced stop so the caller drops its playing
     * state and auto-play.
     */
    private void rebuildMediaPlayer() {
        mMediaPlayer.release();
        mMediaPlayer = null;
        initMediaPlayer();
        onCallBackStop(true, false);
    }

    /**
     * A null message is ignored. A running clip is stopped first and reported as a forced stop
     * through the previous callback, before the new callback is stored.
     */
    public void play(ChatMessage message, final String path,
                     final PlayerCallBack callBack) {
        if (message != null) {
            if (mMediaPlayer == null) {
                initMediaPlayer();
            }

            if (mMediaPlayer.isLooping() || mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                onCallBackStop(true, false);
            }
            mPlayerCallBack = callBack;
            // reset() returns the player to the idle state so setDataSource can be called again.
            mMediaPlayer.reset();
            mPath = path;
            mChatMessage = message;

            onCallBackStart();

            if (!mMediaPlayer.isPlaying()) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Context context = mContextRef.get();
                            // Checks again after the delay, so a stop or a switch to background
                            // within those 100 ms cancels the start; prepare blocks the main
                            // thread until the file is loaded.
                            if (context != null && mChatMessage.isPlaying() && !Utils.isAppBackground(context)) {
                                mMediaPlayer.setDataSource(mPath);
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                                if (mPlayerCallBack != null) {
                                    mPlayerCallBack.onPlay();
                                }
                            }

                        } catch (Exception e) {
                            rebuildMediaPlayer();
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Frees both players and drops the singleton, so later getInstance calls create a new
     * instance.
     */
    public void releaseAll() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        if (mEndPlayer != null) {
            mEndPlayer.release();
        }

        mInstance = null;
        mMediaPlayer = null;
        mEndPlayer = null;
    }

    /**
     * Shared by both players: clip completion is reported as a normal stop, end-tone completion
     * goes to mEndPlayerCallBack with forceStop false.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPath = null;
        mp.stop();
        if (mp == mMediaPlayer) {
            onCallBackStop(false, false);
        }

        if (mp == mEndPlayer && mEndPlayerCallBack != null) {
            mEndPlayerCallBack.onStop(false);
        }
    }

    /**
     * Reports forced stops to both callbacks even when nothing was playing; the end callback only
     * if the end player exists, and neither when the clip player is null.
     */
    public void stopAll(boolean isExit) {
        mPath = null;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isLooping() || mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            onCallBackStop(true, isExit);

            if (null != mEndPlayer) {
                if (mEndPlayer.isLooping() || mEndPlayer.isPlaying()) {
                    mEndPlayer.stop();
                }
                if (mEndPlayerCallBack != null) {
                    mEndPlayerCallBack.onStop(true);
                }
            }
        }
    }

    /**
     * Frees only the clip player and keeps the singleton; play recreates the player on its next
     * call.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Restarts the current path from the beginning, only while a clip is playing; no callbacks run
     * on success.
     */
    public void replay() {
        if (mMediaPlayer != null &&
                (mMediaPlayer.isLooping() ||
                        mMediaPlayer.isPlaying())) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        mMediaPlayer.setDataSource(mPath);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        rebuildMediaPlayer();
                    }
                }
            }, 100);
        }
    }

    /**
     * Acts only when path matches the current clip, clearing mPath even if nothing is playing.
     */
    public void stopIfEqual(String path) {
        if (path != null && path.equals(mPath)) {
            mPath = null;
            if (mMediaPlayer.isLooping() || mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                onCallBackStop(true, false);
            }
        }
    }

    /**
     * Focus is given up before the callback runs.
     */
    private void onCallBackStop(boolean forceStop, boolean isExit) {
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandonFocus();
        }
        if (mPlayerCallBack != null && mChatMessage != null) {
            mPlayerCallBack.onStop(forceStop, mChatMessage, isExit);
        }
    }

    private void onCallBackStart() {
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.requestFocus(2);
        }
        if (mPlayerCallBack != null) {
            mPlayerCallBack.onStart();
        }
    }

    /**
     * Registered only on the clip player; an error releases and recreates it and reports a forced
     * stop.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        rebuildMediaPlayer();
        return false;
    }

    /**
     * Plays the end tone with no completion callback; the tone player is created once and reset
     * before each load.
     */
    public void playAudioEndSound(Context context) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.audio_end);
            if (mEndPlayer == null) {
                mEndPlayer = new MediaPlayer();
            }

            mEndPlayer.reset();

            mEndPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
            mEndPlayer.prepare();
            mEndPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mEndPlayer.seekTo(0);
                    mEndPlayer.start();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same as the one-argument form, but stores callBack and registers this object for completion
     * so onCompletion forwards to it; if loading throws, the exception is printed and callBack is
     * not stored.
     */
    public void playAudioEndSound(Context context, EndPlayerCallBack callBack) {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.audio_end);
            if (mEndPlayer == null) {
                mEndPlayer = new MediaPlayer();
            }

            mEndPlayer.reset();

            mEndPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
            mEndPlayer.prepare();
            mEndPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mEndPlayer.seekTo(0);
                    mEndPlayer.start();
                }
            });

            mEndPlayerCallBack = callBack;
            mEndPlayer.setOnCompletionListener(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isPlaying() {
        boolean isMyPlaying = false;
        if (mMediaPlayer != null &&
                (mMediaPlayer.isLooping() ||
                        mMediaPlayer.isPlaying())) {
            isMyPlaying = true;
        }
        boolean isEndPlaying = false;
        if (mEndPlayer != null &&
                (mEndPlayer.isLooping() ||
                        mEndPlayer.isPlaying())) {
            isEndPlaying = true;
        }
        return isMyPlaying || isEndPlaying;
    }
}
