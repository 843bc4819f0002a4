/*
 * Reads one integer config flag from BaseAppDataProxy on every call and answers whether a given
 * playback workaround is switched on. Each check is true when the whole value equals 1 or when its
 * own bit is set, so the value 1 turns on all four.
 */
package com.ss.android.livechat.video;

import com.ss.android.proxy.BaseAppDataProxy;

public class VideoFixOnlineQuestionFlage {
    /**
     * Example: a flag of 0x0014 (20) turns on duplicate play (0x0004) and voice-no-view (0x0010)
     * and leaves the other two off. The value 1 sets none of these bits but still turns all of
     * them on.
     */
    private static final int FLAG_VIDEO_DUPLICATE_PLAY = 0x0004;
    private static final int FLAG_VIDEO_MVL_NOT_RECOVERED = 0x0008;
    private static final int FLAG_VIDEO_VOICE_NO_VIEW = 0x0010;
    private static final int FLAG_VIDEO_PLAYING_RETRY = 0x0020;

    public static boolean isOpenDuplicatePlay() {
        int configFlag = BaseAppDataProxy.getInstance().getVideoFixONLineQuestionFlage();
        return configFlag == 1 || (configFlag & FLAG_VIDEO_DUPLICATE_PLAY) > 0;
    }

    public static boolean isOpenMVLNotRecovered() {
        int configFlag = BaseAppDataProxy.getInstance().getVideoFixONLineQuestionFlage();
        return configFlag == 1 || (configFlag & FLAG_VIDEO_MVL_NOT_RECOVERED) > 0;
    }

    public static boolean isFixVoiceNoView() {
        int configFlag = BaseAppDataProxy.getInstance().getVideoFixONLineQuestionFlage();
        return configFlag == 1 || (configFlag & FLAG_VIDEO_VOICE_NO_VIEW) > 0;
    }

    public static boolean isAllowRetryWhenBR() {
        int configFlag = BaseAppDataProxy.getInstance().getVideoFixONLineQuestionFlage();
        return configFlag == 1 || (configFlag & FLAG_VIDEO_PLAYING_RETRY) > 0;
    }
}
