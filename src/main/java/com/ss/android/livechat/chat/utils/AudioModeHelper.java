/*
 * Persists and applies the speaker or earpiece choice. The flag is stored in shared preferences
 * under one key and defaults to speaker (true). saveMode also logs one analytics event per choice,
 * and changeAudioMode routes an AudioManager to speaker or earpiece.
 */
package com.ss.android.livechat.chat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.SPHelper;

/**
 * 用于工具函数 封装 1. 保存当前喇叭模式 2. 切换喇叭模式
 *
 */
public class AudioModeHelper {

  /**
   * 是否是喇叭模式
   */
  public static boolean isNormal(Context context) {
    return SPHelper.getSharedPreferences(context).getBoolean("PREF_SP_KEY_AUDIO_MODE", true);
  }

  /**
   * 保存喇叭模式
   */
  public static void saveMode(Context context, boolean isNormal) {
    if (null == context) {
      return;
    }

    // commit writes synchronously before the event is logged.
    SPHelper.getEditor(context).putBoolean("PREF_SP_KEY_AUDIO_MODE", isNormal).commit();

    if (isNormal) {
      // 喇叭
      EventHelper.onEvent(context, "livecell", "audio_cut_spe",
          0, 1);
    } else {
      // 听筒
      EventHelper.onEvent(context, "livecell", "audio_cut_ear",
          0, 1);

    }
  }

  /**
   * 修改喇叭模式
   */
  public static void changeAudioMode(AudioManager audioManager, boolean isNormal) {
    if (null == audioManager) {
      return;
    }

    if (isNormal) {
      // Sound and music over the loudspeaker
      audioManager.setSpeakerphoneOn(true);
      audioManager.setMode(AudioManager.MODE_NORMAL);
    } else {
      // Route audio to the earpiece
      audioManager.setSpeakerphoneOn(false);
      // MODE_IN_COMMUNICATION needs API 11, so older versions fall back to the in-call mode.
      if (Build.VERSION.SDK_INT >= 11) {
        audioManager.setMode(3); // MODE_IN_COMMUNICATION
        // Stream 0 is STREAM_VOICE_CALL; it is raised to its maximum volume with no flags.
        audioManager.setStreamVolume(
            0,
            audioManager.getStreamMaxVolume(0),
            0);

      } else {
        audioManager.setMode(AudioManager.MODE_IN_CALL);
      }
    }
  }
}
