/*
 * In-memory, process-wide record of the last video id and play position. Nothing is persisted. A
 * null id and a position of -1 mean nothing is recorded.
 */
package com.ss.android.livechat.video;

public class VideoPref {
    private static long lastVideoPos = -1;

    private static String lastVideoId;

    private VideoPref() {

    }

    public static String getLastVideoId() {
        return lastVideoId;
    }

    public static long getLastVideoPos() {
        return lastVideoPos;
    }

    public static void setLastVideoId(String id) {
        lastVideoId = id;
    }

    public static void setLastVideoPos(long pos) {
        lastVideoPos = pos;
    }

    /**
     * Puts both fields back to their starting values, so readers see the same "nothing recorded"
     * state as at startup.
     */
    public static void removeLastVideoIdAndPos() {
        lastVideoId = null;
        lastVideoPos = -1;
    }


}
