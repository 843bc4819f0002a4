/*
 * Single callback receiving the keyboard's new state: true when open, false when closed.
 */
package com.ss.android.livechat.chat.listener;

public interface KeyBoardListener {
    public void onKeyBoardStateChanged(boolean isOpen);
}
