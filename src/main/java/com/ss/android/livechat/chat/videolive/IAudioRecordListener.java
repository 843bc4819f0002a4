/*
 * Callback pair signalling when an audio recording starts and ends.
 */
package com.ss.android.livechat.chat.videolive;

public interface IAudioRecordListener {
    void onRecordStart();
    void onRecordEnd();
}
