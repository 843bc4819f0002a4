/*
 * Parsed by Gson from one poll answer. The room fields repeat status, status text, participant
 * count and refresh interval from ChatInfo, which has setters for the first three. Each Channel
 * carries the cursors that bound the messages it returned, for use when the next request is built.
 */
package com.ss.android.livechat.chat.model;

import com.ss.android.livechat.chat.message.model.ChatMessage;

import java.util.List;

/**
 * One answer of /live_talk/stream/ (Gson): the room's state and, per channel asked for, the
 * messages found past the cursor with the cursors that bound them.
 */
public class Stream {

    /**
     * Uses the same status codes as ChatInfo: 1 not started, 2 live, 3 ended.
     */
    private int status;
    private String status_display;
    private long participated;
    private int refresh_interval;
    /**
     * The room's like count.
     */
    private long infinite_like;
    /**
     * The likes of others since the last_infinite_like the request sent.
     */
    private long animate_like_num;
    /**
     * Holds only the channels the request asked for. The list is null when the key is missing.
     */
    private List<Channel> channels;

    public int getStatus() {
        return status;
    }

    public String getStatusDisplay() {
        return status_display;
    }

    public long getParticipated() {
        return participated;
    }

    public int getRefreshInterval() {
        return refresh_interval;
    }

    public long getInfiniteLike() {
        return infinite_like;
    }

    public long getAnimateLikeNum() {
        return animate_like_num;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Messages of one channel, oldest first. max_cursor/min_cursor are the newest and oldest
     * cursors they reach (the cursor asked for when there are none); has_more tells whether older
     * messages remain before min_cursor.
     */
    public static class Channel {
        /**
         * The channel's id, the same id as ChatInfo.Channel, so an answer can be matched to its
         * tab.
         */
        private int channel;
        private long max_cursor;
        private long min_cursor;
        private boolean has_more;
        /**
         * Null when the key is missing. The two cursors are set even when no messages came back.
         */
        private List<ChatMessage> messages;

        public int getChannelId() {
            return channel;
        }

        public long getMaxCursor() {
            return max_cursor;
        }

        public long getMinCursor() {
            return min_cursor;
        }

        public boolean hasMore() {
            return has_more;
        }

        public List<ChatMessage> getMessages() {
            return messages;
        }
    }
}
