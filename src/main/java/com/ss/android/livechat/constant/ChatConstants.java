/*
 * Collects the live chat's network constants: endpoint URLs, the key and status strings used to
 * read server responses, and integer codes for the results of the chat info and stream requests.
 * The URLs are computed once during class initialization from the AbsConstants helpers, so they
 * stay fixed for the life of the process.
 */
package com.ss.android.livechat.constant;

import com.ss.android.newmedia.AbsConstants;

/**
 * Server endpoints and response keys for the live chat. Most URLs are built through i(),
 * but the share URL goes through api().
 */
public class ChatConstants extends AbsConstants {

    public static final String CHAT_INFO_URL = i("/live_talk/info/");
    public static final String CHAT_STREAM_URL = i("/live_talk/stream/");
    public static final String CHAT_TALK_URL = i("/live_talk/talk/");
    public static final String CHAT_FOLLOW_URL = i("/live_talk/follow/");
    public static final String CHAT_LIKE_URL = i("/live_talk/infinite_like/");
    public static final String CHAT_SHARE_URL = api("/2/data/share_message/");
    public static final String CHAT_UPLOAD_VIDEO_URL = i("/live_talk/upload_video_url/");
    public static final String CHAT_UPLOAD_AUDIO_URL = i("/live_talk/upload_audio_url/");

    /**
     * These four strings are the result states; the NET_RESPONSE_ keys below name fields in a
     * response.
     */
    public static final String RESPONSE_MSG_ERROR = "error";
    public static final String RESPONSE_MSG_SUCCESS = "success";
    public static final String RESPONSE_MSG_UNKNOWN = "unknown";
    public static final String RESPONSE_MSG_EXCEPTION = "exception";
    public static final String NET_RESPONSE_DATA = "data";
    public static final String NET_RESPONSE_DESC = "desc";
    public static final String NET_RESPONSE_MESSAGE = "message";
    public static final String NET_RESPONSE_TIPS = "tips";
    public static final String NET_RESPONSE_EXPIRED_PLATFORM = "expired_platform";

    /**
     * The codes come in success/error pairs, 1001/1002 for chat info and 1003/1004 for the stream.
     * Each value must stay distinct, because a single int is all that tells one result from
     * another.
     */
    public static final int MSG_CHAT_INFO_SUCCESS = 1001;

    public static final int MSG_CHAT_INFO_ERROR = 1002;

    public static final int MSG_CHAT_STREAM_SUCCESS = 1003;

    public static final int MSG_CHAT_STREAM_ERROR = 1004;
}
