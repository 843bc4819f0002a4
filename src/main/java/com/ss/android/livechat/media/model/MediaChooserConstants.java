/*
 * Shared keys, modes and limits for the media chooser and preview screens. The values are plain
 * compile-time constants with no logic of their own.
 */
package com.ss.android.livechat.media.model;

public interface MediaChooserConstants {
    // 用于控制图片展示模式界面跳转
    public static final int PREVIEW_FROM_SELECT_IMAGE = 0;
    public static final int PREVIEW_FROM_TAKE_PICTURE = 1;
    public static final int PREVIEW_FROM_EDITOR = 2;
    /**
     * -1 lies outside the 0 to 2 range of the known sources.
     */
    public static final int PREVIEW_FROM_UNKNOWN = -1;


    /**
     * The three mode values 1, 2 and 4 are distinct powers of two.
     */
    public static final int CHOOSER_MODE_PHOTO = 1;
    public static final int CHOOSER_MODE_VIDEO = 2;
    public static final int CHOOSER_MODE_ALL = 4;

    public static final int DEFAULT_IMAGE_COUNT = 9;//圖片最大數量
    public static final int DEFAULT_VIDEO_COUNT = 1;

    /**
     * Evaluates to 262,144,000, well inside int range.
     */
    public static final int DEFAULT_VIDEO_MAX_LENGTH = 250 * 1024 * 1024;//视频最大

    /**
     * Durations are in milliseconds, so this is 3000 and the maximum below is 900,000.
     */
    public static final int DEFAULT_VIDEO_MIN_DURATION = 3 * 1000;//视频最小3s

    public static final int DEFAULT_VIDEO_MAX_DURATION = 15 * 60 * 1000;//视频最大15分钟

    /**
     * String keys for extras and saved data that the chooser and preview code read and write.
     */
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_JSON = "gd_ext_json";//custom data info
    public static final String KEY_IMAGES_LIST = "images_list";
    public static final String KEY_SELECTED_IMAGES = "selected_images";
    public static final String KEY_INDEX = "extra_index";
    public static final String KEY_EVENT_NAME = "event_name";
    public static final String KEY_PREVIEW_FROM = "preview_from";
    public static final String KEY_MAX_IMAGE_COUNT = "max_image_count";
    public static final String KEY_MEDIA_CHOOSER_CONFIG = "media_chooser_config";
    public static final String KEY_MEDIA_MULTI_SELECT = "media_multi_select";
    public static final String EXTRA_MEDIA_ATTACHMENT_LIST = "media_attachment_list";
}
