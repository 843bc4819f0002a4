/*
 * Event with public closed flag and bottom margin, defaulting until assigned.
 */
package com.ss.android.livechat.chat.event;

/**
 * 标题图状态改变
 */
public class TitleStatusChangedEvent {

    public boolean isClosed;
    public int bottomMargin;

}
