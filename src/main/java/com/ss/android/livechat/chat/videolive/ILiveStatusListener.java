/*
 * Callbacks for a live video's waiting, playing, completed and resumed states.
 */
package com.ss.android.livechat.chat.videolive;

public interface ILiveStatusListener {
    void onLiveWait();
    void onVideoLivePlay();
    void onVideoLiveComplete();
    void onVideoLiveContinue();
}
