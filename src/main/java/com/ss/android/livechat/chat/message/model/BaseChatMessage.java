/*
 * Base chat model holding the server id and numeric message type, the two values the row views
 * read to choose a layout.
 */
package com.ss.android.livechat.chat.message.model;

/**
 * What every chat row has: the server's id (0 while the message is not sent yet) and its type
 * (1 text, 2 image, 3 audio, 4 video, 5 profile card, 6 media card, 7 article card).
 */
public class BaseChatMessage {

    protected long id;
    protected int type;

    public long getId() {
        return id;
    }

    public int getMessageType() {
        return type;
    }
}
