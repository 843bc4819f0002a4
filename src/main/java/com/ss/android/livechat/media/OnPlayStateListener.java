/*
 * Callback contract for reporting playback state changes and playback completion.
 */
package com.ss.android.livechat.media;

public interface OnPlayStateListener {
    void onStateChanged(boolean status);

    void onCompletion();
}
