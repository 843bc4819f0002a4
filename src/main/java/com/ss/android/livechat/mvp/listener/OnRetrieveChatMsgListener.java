/*
 * Reports messages retrieved for a channel; ChatChannelPresenter calls it with the messages it
 * just showed or kept, after dropping those already in its list.
 */
package com.ss.android.livechat.mvp.listener;

import com.ss.android.livechat.chat.message.model.ChatMessage;

import java.util.List;

/**
 * Told when a channel got messages: isNew for newer ones from the pull, false for older ones
 * from history.
 */
public interface OnRetrieveChatMsgListener {

    void onRetrieveChatMsg(int channelId, List<ChatMessage> messages, boolean isNew);
}
