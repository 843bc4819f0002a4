/*
 * Static helpers for live video: intent extra key names, percent-of-duration math, and decoding of
 * Base64-encoded source strings.
 */
package com.ss.android.livechat.video;

import android.util.Base64;

import com.bytedance.common.utility.StringUtils;

public class LiveVideoHelper {
    public static final String INTENT_PLAY_JSON = "play_json";
    public static final String INTENT_REFERER_URL = "referer_url";
    public static final String INTENT_PLAY_URL = "play_url";

    public static final String INTENT_USER_AGENT = "user_agent";

    /**
     * The result is truncated toward zero, so 30000 of 120000 gives 25 and 29999 of 120000 gives
     * 24. A duration of zero or less returns 0 rather than dividing by zero.
     */
    public static int timeToPercent(long currentPosition, long duration) {
        return duration > 0 ? (int) ((currentPosition * 1.0 / duration) * 100) : 0;
    }

    public static String getVideoSource(String url) {
        String string = "";
        // Null or empty input, bad Base64, or any decoding failure all return the empty string,
        // never null.
        if (!StringUtils.isEmpty(url)) {
            try {
                byte[] byteString = Base64.decode(url, 0);
                string = new String(byteString, "utf-8");
            } catch (Throwable t) {
            }
        }
        return string;
    }
}
