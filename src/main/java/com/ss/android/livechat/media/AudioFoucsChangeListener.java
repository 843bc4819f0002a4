/*
 * Callbacks for gaining and losing audio focus, as AudioManagerHelper maps them.
 */
package com.ss.android.livechat.media;

public interface AudioFoucsChangeListener {
    void gain();

    void loss();
}
