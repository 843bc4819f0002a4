/*
 * Receives each Stream that ChatDataProvider's pull brings back, one call per stream.
 */
package com.ss.android.livechat.mvp.listener;

import com.ss.android.livechat.chat.model.Stream;

/**
 * Told each stream the pull loop gets, on the main thread.
 */
public interface OnLiveStateChangeListener {

    void onStateChange(Stream stream);
}
