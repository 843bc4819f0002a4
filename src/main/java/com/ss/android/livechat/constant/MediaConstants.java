/*
 * Limits, encoding settings and storage paths for photo, audio and video capture. Durations are in
 * milliseconds, built from ONE_SECOND, ONE_MIN and ONE_HOUR, and sizes are in bytes, so
 * MIN_SDCARD_SPACE is 10485760 and MAX_CUT_SIZE is 262144000. The external storage root is read
 * once during class initialization, and the directory suffixes are joined to it.
 */
package com.ss.android.livechat.constant;

import android.os.Environment;

public class MediaConstants {

    // 一个小时
    public static final int ONE_HOUR = 60 * 60 * 1000;
    // 一分钟
    public static final int ONE_MIN = 60 * 1000;
    // 一秒
    public static final int ONE_SECOND = 1000;

    // sdcard free space must be at least 10m
    public static final int MIN_SDCARD_SPACE = 1024 * 1024 * 10;
    // max cut file size 250m
    public static final int MAX_CUT_SIZE = 1024 * 1024 * 250;

    /**
     * 60000 ms, the same value as DEFAULT_MAX_DURATION.
     */
    public static final int MAX_RECORD_TIME = ONE_MIN;

    public static final int MAX_VOICE_TIME = ONE_MIN;

    /**
     * Integer.MAX_VALUE ms is about 24.8 days, which in practice means no cut limit. Adding
     * anything to it overflows an int.
     */
    public static final int MAX_CUT_TIME = Integer.MAX_VALUE;

    /**
     * 3000 ms, and the same as the 3 s bound named by the liveshot event labels.
     */
    public static final int MIN_RECORD_TIME = ONE_SECOND * 3;

    public static final int AUDIO_SAMPLERATE = 44100;

    public static final int DEFAULT_AUDIO_BITRATE = 64 * 1000;

    public static final int DEFAULT_VIDEO_BITRATE = 2400;

    /**
     * 640 by 480 reduces to 4:3, which matches VIDEO_RATIO_HEIGHT and VIDEO_RATIO_WIDTH.
     */
    public static final int VIDEO_HEIGHT = 640;

    public static final int VIDEO_WIDTH = 480;

    public static final int VIDEO_BITRATE_NORMAL = 1200;

    /**
     * The presets rise in steps of 600: LOW 600, NORMAL 1200, MEDIUM 1800, HIGH 2400. HIGH equals
     * DEFAULT_VIDEO_BITRATE.
     */
    public static final int VIDEO_BITRATE_LOW = 600;

    public static final int VIDEO_BITRATE_MEDIUM = 1800;

    public static final int VIDEO_BITRATE_HIGH = 2400;

    public static final boolean DEFAULT_CAMERA_LOCATION = true;

    /* 拍摄视频的最大时长(ms) */
    public static final int DEFAULT_MAX_DURATION = 60 * 1000;

    public static final String CAMERA_SAVE_FORLDER_PATH = "/DCIM/Camera/";

    public static final int VIDEO_RATIO_WIDTH = 3;

    public static final int VIDEO_RATIO_HEIGHT = 4;

    /**
     * Every path suffix starts with "/", so it can be appended straight to SDCARD_EXTERNAL_PATH,
     * which Environment returns without a trailing separator.
     */
    public static final String ORI_PIC_DIR_SUFFIX = "/news_article/.pic";

    public static final String ORI_CHAT_DIR_SUFFIX = "/news_article/.audio_cache/";

    public static final String SDCARD_CACHE_DIR = "/news_article/";

    /**
     * This value is fixed when the class first loads; later changes to the storage location are
     * not picked up.
     */
    public static final String SDCARD_EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String VIDEO_FILE_PATH = "/news_article/.video_cache/";

    /**
     * Caps how many pictures can be chosen in one selection.
     */
    public static final int MAX_SELECT_PIC_NUMBER = 9;


}
