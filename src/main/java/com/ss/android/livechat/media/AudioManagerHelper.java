/*
 * Takes and releases system audio focus on the music stream. Android's six focus-change codes are
 * folded into the two callbacks of an AudioFoucsChangeListener. The constructor builds one
 * focus-change listener, and requestAudioFocus and abandonAudioFocus both pass that same object,
 * which is how the system matches a release to its request. abandonAudioFocus then drops the
 * AudioManager reference, so the next call fetches it again from the given Context.
 */
package com.ss.android.livechat.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频焦点管理类
 */
public class AudioManagerHelper {
    private AudioManager mAudioManager;
    /**
     * The same instance must be used for both request and abandon, or the release will not match
     * the request.
     */
    public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    public AudioManagerHelper(Context context, final AudioFoucsChangeListener listener) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    //播放中切换，通道改变 (长时间失去焦点，短暂失去焦点，失去焦点但允许小声播放)
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (listener != null) {
                            listener.loss();
                        }
                        break;
                    //获得焦点
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        if (listener != null) {
                            listener.gain();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Asks for transient focus on STREAM_MUSIC. The grant result returned by AudioManager is
     * discarded, so the caller hears only of later changes, through the listener.
     */
    public void requestAudioFocus(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void abandonAudioFocus(Context context) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        // Cleared after release so that a later request fetches the manager afresh from its
        // Context argument.
        mAudioManager = null;
    }
}
