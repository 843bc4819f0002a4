package com.ss.android.article.base.constant;

/**
 * Server addresses of the article base module.
 */
public class Constants {
    /**
     * Play-url service; GetPlayUrlThread appends the signed path version/user/ts/sign/vtype/video.
     */
    public static final String BYTEDANCE_GET_PLAY_URL_V2 = "http://vod.host.example/video/play/v2/";
}
