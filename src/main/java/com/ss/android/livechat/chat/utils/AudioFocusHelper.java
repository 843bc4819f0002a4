package com.ss.android.livechat.chat.utils;

import android.content.Context;
import android.media.AudioManager;

import com.ss.android.livechat.media.AudioFocusInterface;

import java.lang.ref.WeakReference;

/**
 * Requests and releases music-stream audio focus, registering itself as the focus listener, and
 * ignores focus changes. abandonFocus drops the AudioManager, and the next request fetches it
 * again from the weakly held Context if that still exists.
 */
public class AudioFocusHelper implements AudioFocusInterface, AudioManager.OnAudioFocusChangeListener {

  AudioManager mAM;
  private WeakReference<Context> ctxRef;

  /**
   * ctx must be non-null here, since getSystemService is called on it directly.
   */
  public AudioFocusHelper(Context ctx) {
    ctxRef = new WeakReference<Context>(ctx);
    mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      default:
        break;
    }
  }

  public boolean requestFocus() {
    Context context = null;
    if (ctxRef != null) {
      context = ctxRef.get();
    }

    if (mAM == null && context != null) {
      mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    if (mAM != null) {
      // 1 is AUDIOFOCUS_REQUEST_GRANTED; any other result, or having no AudioManager, gives false.
      return (1 == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN));
    }

    return false;
  }

  @Override
  public boolean requestFocus(int focusType) {
    Context context = null;
    if (ctxRef != null) {
      context = ctxRef.get();
    }

    if (mAM == null && context != null) {
      mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    if (mAM != null) {
      return (1 == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType));
    }

    return false;
  }

  @Override
  public boolean abandonFocus() {
    boolean ret = false;
    if (mAM != null) {
      ret = (1 == mAM.abandonAudioFocus(this));
      mAM = null;
    }
    return ret;
  }

}
