package tv.danmaku.ijk.media.player;

import android.content.Context;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (the fork the app uses), whose FFmpeg player lives in
 * native libraries. Those libraries are not on this machine: loadLibrariesOnce tries them once,
 * isLibLoaded() stays false and the app plays through AndroidMediaPlayer. A player made anyway
 * plays through android.media.MediaPlayer; the audio stream properties mute and unmute it.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {
    private static final int PROP_CLOSE_AUDIO_STREAM = 20201;
    private static final int PROP_OPEN_AUDIO_STREAM = 20202;

    private static boolean sLoadTried;
    private static boolean sLibLoaded;
    private static boolean sIPV6First;
    private static int sLogLevel;
    private static long sTcpReadTimeOut;
    private static int sIsUploadLog;

    /**
     * Ignores the context and sets nothing up, where ijkplayer's constructor loads the native
     * libraries and a native player.
     */
    public IjkMediaPlayer(Context context) {
    }

    public static synchronized void loadLibrariesOnce(Context context) {
        if (sLoadTried) {
            return;
        }
        sLoadTried = true;
        try {
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijkplayer");
            sLibLoaded = true;
        } catch (Throwable e) {
            sLibLoaded = false;
        }
    }

    public static synchronized boolean isLibLoaded() {
        return sLibLoaded;
    }

    public static void setIPV6First(boolean ipv6First) {
        sIPV6First = ipv6First;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setTcpReadTimeOut(long timeOut) {
        sTcpReadTimeOut = timeOut;
    }

    public static void setIsUploadLog(int isUploadLog) {
        sIsUploadLog = isUploadLog;
    }

    public void setPropertyLong(int property, long value) {
        if (property == PROP_CLOSE_AUDIO_STREAM) {
            getInternalMediaPlayer().setVolume(0f, 0f);
        } else if (property == PROP_OPEN_AUDIO_STREAM) {
            getInternalMediaPlayer().setVolume(1f, 1f);
        }
    }

    /**
     * MediaPlayer does not count the bytes it reads.
     */
    public long getTcpReadBytes() {
        return 0;
    }
}
