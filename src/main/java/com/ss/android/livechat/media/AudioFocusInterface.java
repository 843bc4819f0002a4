/*
 * Contract for taking audio focus for a stream type and releasing it, each reporting success.
 */
package com.ss.android.livechat.media;

public interface AudioFocusInterface {
    boolean requestFocus(int streamType);

    boolean abandonFocus();
}
