/*
 * Analytics event names for the live chat. They are split into TAG_ constants, which name an event
 * category such as "livetab", "livecell" or "live", and LABEL_ constants, which name an action,
 * grouped under their tag by the comments. The string values, not the identifiers, are the event
 * names, and in several places they differ from the identifiers. Some values repeat: "click" is
 * held by three constants, so only a tag and a label together single out one event.
 */
package com.ss.android.livechat.constant;

public class EventsConstants {
    // live tab
    public static final String TAG_LIVE_TAB = "livetab";
    public static final String TAG_STAY_LIVE_TAB = "stay_livetab";
    public static final String LABEL_STAY_LIVE_TAB = "";

    // live cell
    public static final String TAG_LIVE_CELL = "livecell";
    /**
     * The livecell labels name the kind of cell or gesture. The picture labels share the "pic"
     * stem with a "_click", "_slipe" or "_back" suffix.
     */
    public static final String LABEL_LIVECELL_LONG_CLICK = "long_click";
    public static final String LABEL_LIVECELL_LINK = "link";
    public static final String LABEL_LIVECELL_TEXT = "text";
    public static final String LABEL_LIVECELL_AUDIO = "audio";
    public static final String LABEL_LIVECELL_VIDEO = "video";
    public static final String LABEL_LIVECELL_PICURE = "pic";
    public static final String LABEL_LIVECELL_PICURE_CLICK = "pic_click";
    public static final String LABEL_LIVECELL_PICURE_SLIPE = "pic_slipe";
    public static final String LABEL_LIVECELL_PICURE_BACK = "pic_back";
    /**
     * The three LABE_ constants keep that spelling in their identifiers; their values start with
     * "album".
     */
    public static final String LABE_LIVELOCAL_ALBUM_PHOTO_VIDEO = "album_video_photo";
    public static final String LABE_LIVELOCAL_PHOTO_SENT = "album_photo";
    public static final String LABE_LIVELOCAL_VIDEO_SENT = "album_video";

    // live local
    public static final String TAG_LIVE_LOCAL = "livelocal";
    public static final String LABEL_LIVELOCAL_OPEN_ALBUM = "open_album";
    public static final String LABEL_LIVELOCAL_ALBUM_PREVIEW = "album_preview";
    /**
     * This label sits under the live local comment but carries the LIVECELL prefix, so the
     * grouping comments are only a guide to which tag it belongs with.
     */
    public static final String LABEL_LIVECELL_LINK_CLICK = "link_click";
    // live text
    public static final String TAG_LIVE_TEXT = "livetext";
    /**
     * Each label except the base "write" is "write_" plus an outcome or control, and the same
     * base-plus-suffix scheme runs through the send labels further down.
     */
    public static final String LABEL_LIVETEXT_WRITE = "write";
    public static final String LABEL_LIVETEXT_WRITE_SUCCESS = "write_success";
    public static final String LABEL_LIVETEXT_WRITE_FAIL = "write_fail";
    public static final String LABEL_LIVETEXT_WRITE_AGAIN = "write_again";
    public static final String LABEL_LIVETEXT_WRITE_BUTTON = "write_button";
    public static final String LABEL_LIVETEXT_WRITE_CANCEL = "write_cancel";

    // chat
    public static final String TAG_LIVE = "live";
    /**
     * The values spell the word as "disapper", and the swipe label's value uses "slipe" rather
     * than "swipe".
     */
    public static final String LABEL_POP_AUTO_DISAPPEAR = "pop_auto_disapper";
    public static final String LABEL_POP_RESERVE_DISAPPEAR = "pop_reserve_disapper";
    public static final String LABEL_POP_SWIPE_DISAPPEAR = "pop_slipe_disapper";
    public static final String LABEL_POP_SHOW = "pop_show";
    public static final String LABEL_POP_KNOW_CLICK = "pop_know_click";
    // long press
    public static final String LABEL_LIVECELL_LONG_CLICK_REPLY = "long_click_reply";
    public static final String LABEL_LIVECELL_LONG_CLICK_SHARE = "long_click_share";
    // reply
    public static final String LABEL_LIVECELL_REPLY_CANCEL = "reply_cancel";
    public static final String LABEL_LIVECELL_REPLY_SUCCCESS = "reply_success";
    // digg
    public static final String LABEL_DIGG = "digg";
    /**
     * Success, failure and retry are separate labels; the failure and retry values sit under the
     * retry comment but keep the "digg_" stem.
     */
    public static final String LABEL_DIGG_SUCCESS = "digg_success";
    // retry
    public static final String LABEL_DIGG_FAIL = "digg_fail";
    public static final String LABEL_DIGG_AGAIN = "digg_again";
    // reserve
    public static final String LABEL_LIVE_RESERSE_CLICK = "reserse_click";
    public static final String LABEL_LIVE_RESERSE_SUCCESS = "reserse_success";
    public static final String LABEL_LIVE_RESERSE_FAIL = "reserse_fail";
    public static final String LABEL_LIVE_RESERSE_CANCEL = "reserse_cancel";
    public static final String LABEL_LIVE_RESERSE_CANCEL_FAIL = "reserse_cancel_fail";
    public static final String LABEL_LIVE_RESERSE_LOW_CLICK = "reserse_low_click";
    public static final String LABEL_LIVE_RESERSE_LOW_SUCCESS = "reserse_low_success";
    public static final String LABEL_LIVE_RESERSE_LOW_FAIL = "reserse_low_fail";
    public static final String LABEL_LIVE_RESERSE_LOW_CANCEL = "reserse_low_cancel";
    public static final String LABEL_LIVE_RESERSE_LOW_CANCEL_FAIL = "reserse_low_cancel_fail";

    // live photo
    public static final String TAG_LIVE_SHOT = "liveshot";
    /**
     * PRE_MORE_3S holds "video_more_3s", and LONG holds "video_more_60s". The 3 s and 60 s bounds
     * match MIN_RECORD_TIME (3000 ms) and MAX_RECORD_TIME (60000 ms) in MediaConstants.
     */
    public static final String LABEL_LIVESHOT_VIDEO_PRE_MORE_3S = "video_more_3s";
    public static final String LABEL_LIVESHOT_VIDEO_LESS_3S = "video_less_3s";
    public static final String LABEL_LIVESHOT_VIDEO_START = "video_start";
    public static final String LABEL_LIVESHOT_VIDEO_RECLICK = "video_reclick";
    public static final String LABEL_LIVESHOT_VIDEO_LONG = "video_more_60s";
    public static final String LABEL_LIVESHOT_VIDEO_USE = "video_use";
    public static final String LABEL_LIVESHOT_VIDEO_BACK = "video_back";
    public static final String LABEL_LIVESHOT_CLICK = "click";
    // live video
    public static final String LABEL_VIDEO_SENT_FAIL = "video_sent_fail";
    public static final String LABEL_VIDEO_SENT_AGAIN = "video_sent_again";
    public static final String LABEL_VIDEO_SEND_CANCEL = "video_sent_cancel";
    public static final String LABEL_VIDEO_SENT_SUCCESS = "video_sent_success";
    // video player
    public static final String LABEL_LIVECELL_VIDEO_BACK = "video_fullscreen_exit";
    public static final String LABEL_LIVECELL_VIDEO_FULLSCREEN_PLAY = "video_fullscreen_play";
    public static final String LABEL_LIVECELL_VIDEO_DRAG_BAR = "video_drag_bar";
    public static final String LABEL_LIVECELL_VIDEO_PLAY = "video_play";
    public static final String LABEL_LIVECELL_VIDEO_PAUSE = "video_pause";
    public static final String LABEL_LIVECELL_VIDEO_FINISH = "video_over";
    // photo
    public static final String LABEL_PHOTO_SENT_SUCCESS = "photo_sent_success";
    /**
     * The fail, cancel and again labels drop the "SENT" part from their identifiers, but their
     * values keep "photo_sent_".
     */
    public static final String LABEL_PHOTO_FAIL = "photo_sent_fail";

    public static final String LABEL_PHOTO_CANCEL = "photo_sent_cancel";

    public static final String LABEL_PHOTO_AGAIN = "photo_sent_again";

    public static final String LABEL_PHOTO_CLICK = "photo_click";

    public static final String LABEL_PHOTO_USE = "photo_use";
    public static final String LABEL_PHOTO_BACK = "photo_back";
    public static final String LABEL_PHOTO_RECLICK = "photo_reclick";
    // compress
    public static final String LABEL_VIDEO_HEADER_LAUNCH = "video_header_launch";
    public static final String LABEL_VIDEO_CANCEL = "video_cancel";
    public static final String LABEL_VIDEO_CANCEL_CONFIRM = "video_cancel_confirm";
    public static final String LABEL_VIDEO_RETRACT = "video_retract";
    public static final String LABEL_VIDEO_LAUNCH = "video_launch";

    // 保留直播状态中
    public static final String TAG_STAY_LIVE = "stay_live";
    /**
     * This shares the value "click" with LABEL_GO_LIVE_CLICK and LABEL_LIVESHOT_CLICK.
     */
    public static final String LABEL_STAY_LIVE_CLICK = "click";

    // 离开播状态中
    public static final String TAG_GO_LIVE = "go_live";
    public static final String LABEL_GO_LIVE_CLICK = "click";

    // live audio
    public static final String TAG_LIVE_AUDIO = "liveaudio";
    /**
     * "audio_more_60s" matches the 60000 ms MAX_VOICE_TIME in MediaConstants.
     */
    public static final String LABEL_LIVEAUDIO_LONG = "audio_more_60s";
    public static final String LABEL_LIVEAUDIO_SHORT = "audio_too_short";
    public static final String LABEL_LIVEAUDIO_SUCCESS = "audio_sent_success";
    public static final String LABEL_LIVEAUDIO_FAIL = "audio_sent_fail";
    public static final String LABEL_LIVEAUDIO_SENT_CANCEL = "audio_sent_cancel";
    public static final String LABEL_LIVEAUDIO_SENT_AGAIN = "audio_sent_again";
    public static final String LABEL_LIVEAUDIO_CLICK = "audio_click";
    public static final String LABEL_LIVEAUDIO_LONG_CLICK = "audio_long_click";
    public static final String LABEL_LIVEAUDIO_SENT = "audio_sent";
    // 图片、视频切换
    public static final String LABEL_SWITCH_TO_PHOTO = "switch_to_photo";
    public static final String LABEL_SWITCH_TO_VIDEO = "switch_to_video";


    /**
     * The head labels differ only in their middle word: plain, match or guest.
     */
    public static final String LABEL_LIVE_CELL_HEAD = "cell_head";
    public static final String LABEL_LIVE_CELL_MATCH_HEAD = "cell_match_head";
    public static final String LABEL_LIVE_CELL_GUEST_HEAD = "cell_guest_head";
    public static final String LABEL_LIVE_DOT_CLICK = "dot_click";

    /**
     * LABEL_SHARE_LIVE_DD holds "share_dingding", and the WEIXIN label holds "share_wexin", while
     * the moments label uses "weixin".
     */
    public static final String TAG_SHARE_LIVE = "share_live";
    public static final String LABEL_SHARE_LIVE_QQ = "share_qq";
    public static final String LABEL_SHARE_LIVE_QZONE = "share_qzone";
    public static final String LABEL_SHARE_LIVE_WEIXIN = "share_wexin";
    public static final String LABEL_SHARE_LIVE_WEIXIN_MOMENTS = "share_weixin_moments";
    public static final String LABEL_SHARE_LIVE_WEIBO = "share_weibo";
    public static final String LABEL_SHARE_LIVE_DD = "share_dingding";


    // live tab enter and refresh
    public static final String LABEL_LIVETAB_ENTER_FLIP = "enter_flip";
    public static final String LABEL_LIVETAB_ENTER_CLICK = "enter_click";
    public static final String LABEL_LIVETAB_ENTER_OTHER_CLICK = "enter_other_click";
    public static final String LABEL_LIVETAB_REFRESH_PULL = "refresh_pull";
    public static final String LABEL_LIVETAB_REFRESH_AUTO = "refresh_auto";
    public static final String LABEL_LIVETAB_REFRESH_CLICK = "refresh_click";
    public static final String LABEL_LIVETAB_REFRESH_CLICK_TIP = "refresh_click_tip";

    // live cell audio playback
    public static final String LABEL_LIVECELL_AUDIO_PLAY_SPE = "audio_play_spe";  // 语音item播放语音
    public static final String LABEL_LIVECELL_AUDIO_STOP_SPE = "audio_stop_spe"; // 语音item停止语音
    public static final String LABEL_LIVECELL_AUDIO_CUT_SPE = "audio_cut_spe";  // 语音item切换语音
    public static final String LABEL_LIVECELL_AUDIO_FINISH_SPE = "audio_fin_spe";  // 自然结束语音
    /**
     * The play and download failure labels have no _SPE or _EAR form, so they name the same event
     * in either mode.
     */
    public static final String LABEL_LIVECELL_AUDIO_PLAY_FAIL = "audio_play_fail";
    public static final String LABEL_LIVECELL_AUDIO_PLAY_EAR = "audio_play_ear";  // 耳机模式播放语音
    public static final String LABEL_LIVECELL_AUDIO_STOP_EAR = "audio_stop_ear";  // 耳机模式暂停语音
    public static final String LABEL_LIVECELL_AUDIO_CUT_EAR = "audio_cut_ear";    // 耳机模式切换语音
    public static final String LABEL_LIVECELL_AUDIO_FINISH_EAR = "audio_fin_ear"; // 耳机模式自然结束
    public static final String LABEL_LIVECELL_AUDIO_DOWNLOAD_FAIL = "audio_download_fail"; // 音频下载失败

    /**
     * This is the video counterpart of LABEL_LIVECELL_AUDIO_PLAY_FAIL.
     */
    public static final String LABEL_LIVECELL_VIDEO_PLAY_FAIL = "video_play_fail";

    // sport
    public static final String LABEL_SPORT_LIVE_SOURCE_CLICK = "sport_live_source_click";
    public static final String LABEL_SPORT_LIVE_CLICK = "sport_live_click";
    public static final String LABEL_SPORT_HT_SOURCE_CLICK = "sport_ht_source_click";
    public static final String LABEL_SPORT_HT_CLICK = "sport_ht_click";
    public static final String LABEL_SPORT_BACK_SOURCE_CLICK = "sport_back_source_click";
    public static final String LABEL_SPORT_BACK_CLICK = "sport_back_click";
}
