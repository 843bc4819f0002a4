/*
 * Shared constants for the app: distribution channel names and the channel arrays used for
 * per-channel feature gating, response status and JSON keys, intent bundle keys, URL schemes, HTTP
 * header names, server error codes and endpoint URLs. It extends CommonConstants, so subclasses
 * and callers see both sets through one type. The endpoint URLs are computed once, when the class
 * is initialized, through the i and api helpers.
 */
package com.ss.android.newmedia;

import com.ss.android.common.util.CommonConstants;

public class AbsConstants extends CommonConstants {
    public final static String CHANNEL_360 = "360";
    public final static String CHANNEL_91AD = "91ad";
    public final static String CHANNEL_BAIDU = "baidu";
    public final static String CHANNEL_ALIOS3 = "alios3";
    public final static String CHANNEL_COOLPAD5313S = "Coolpad5313S";
    public final static String CHANNEL_COOLPAD8297N_W00 = "Coolpad8297N-W00";
    public final static String CHANNEL_COOLPAD8713 = "Coolpad8713";
    public final static String CHANNEL_GFAN = "gfan";
    public final static String CHANNEL_GOOGLE = "google";
    public final static String CHANNEL_GOAPK = "goapk";
    public final static String CHANNEL_HIAPK = "hiapk";
    public final static String CHANNEL_HUAWEI_M100_TL00 = "yidong-HUAWEI-M100-TL00";
    public final static String CHANNEL_HUAWEI_SUR_TL100 = "yidong-HUAWEI-SUR-TL00";
    public final static String CHANNEL_ITELL = "itell";
    public final static String CHANNEL_OPPO = "oppo";
    public final static String CHANNEL_SAMSUNG = "SAMSUNG";
    /** TCL手机，"TCL-EOS2-i718M"**/
    public final static String CHANNEL_TCL_EOS2_i718M = "TCL-EOS2-i718M";
    public final static String CHANNEL_TENGXUN = "tengxun";
    public final static String CHANNEL_WO = "wo";
    public final static String CHANNEL_XIAOMI = "com/xiaomi";
    public final static String CHANNEL_YUSUN1 = "yusun1";
    public final static String CHANNEL_ZSYYH = "zsyyh";

    public final static String CHANNEL_LOCAL_TEST = "local_test";
    public final static String CHANNEL_LOCAL_DEV = "local_dev";
    public final static String CHANNEL_91DINGZHI = "91dingzhi";

    /**
     * Compared against a status string in server responses; only these two values are defined
     * here.
     */
    public final static String STATUS_SUCCESS = "success";
    public final static String STATUS_ERROR = "error";

    /**
     * Android package name checked when detecting whether that messaging app is installed.
     */
    public static final String WEIXIN_PKG_NAME = "com.tencent.mm";

    public final static String KEY_MESSAGE = "message";
    public final static String KEY_DATA = "data";
    public static final String BUNDLE_REFERER = "referer";
    public static final String BUNDLE_TIP = "tip";

    public static final String BUNDLE_SHOW_TOOLBAR = "show_toolbar";
    public static final String BUNDLE_USE_CACHED_LIST = "use_cached_list";
    public static final String BUNDEL_USE_SWIPE = "use_swipe";
    public static final String BUNDLE_SWIPE_MODE = "swipe_mode";
    /**
     * Distinct values for the BUNDLE_SWIPE_MODE extra, with 0 meaning no swipe.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_LEFT = 1;
    public static final int SWIPE_MODE_RIGHT = 2;


    /** 是否从左侧滑出 **/
    public static final String BUNDLE_SLIDE_OUT_LEFT = "slide_out_left";

    public static final String BUNDLE_USER_ID = "bundle_user_id";
    public static final String BUNDLE_STAY_TT = "stay_tt";
    /** 快速启动**/
    public static final String BUNDLE_QUICK_LAUNCH = "quick_launch";


    /**
     * A path fragment, not a full URL, unlike the endpoint constants below.
     */
    public static final String HIJACK_INTERCEPT_URL = "/get_blacklist/";
    public static final String SOHU_SCHEMA_PREFIX = "sohunews://pr/news";

    /**
     * Bare scheme names, without a colon or slashes, for comparing against a parsed URI's scheme.
     */
    public static final String SCHEME_SNSSDK = "snssdk";
    public static final String SCHEME_SSLOCAL = "sslocal";
    public static final String SCHEME_LOCALSDK = "localsdk";

    public static final String HTTP_H_USER_AGENT = "User-Agent";
    public static final String HTTP_H_REFERER = "Referer";
    /**
     * Numeric error codes 105 to 113 returned by the server; a caller matches them by plain int
     * comparison.
     */
    public static final int OP_ERROR_SESSION_EXPIRE = 105;

    public static final int OP_ERROR_NAME_EXISTED = 106;
    public static final int OP_ERROR_INVALID_NAME = 107;
    public static final int OP_ERROR_PLATFORM_EXPIRE = 108;

    public static final int OP_ERROR_ITEM_ACTION_FAIL = 109;
    public static final int OP_ERROR_ANTISPAM = 110;
    public static final int OP_ERROR_CONNECT_SWITCH = 111;
    /** 写文章/发微头条过于频繁,已被限制 */
    public static final int OP_ERROR_UGC_POST_TOO_FAST = 112;
    /** 活动结束 */
    public static final int OP_ERROR_UGC_POST_ACTIVITY_END = 113;

     /** 未登录，某些接口没登录不让调用 */
    public static final int OP_ERROR_NOT_LOGIN = 113;

    public final static String SCREEN_NAME = "screen_name";
    public final static String SCREEN_CONTEXT = "screen_context";

    public final static String SESSION_EXPIRED = "session_expired";
    public final static String SEARCH_KEYWORDS = "key_words";


    /**
     * Standard MIME type for Android package files, used when handing a downloaded package to the
     * installer.
     */
    public static final String MIME_APK="application/vnd.android.package-archive";

    /**
     * The final modifier fixes only the array reference, so callers must not write into these
     * shared arrays.
     */
    public static final String[] NO_WEIBO_SSO_CHANNELS = {CHANNEL_HUAWEI_M100_TL00, CHANNEL_HUAWEI_SUR_TL100};


    /**
     * A channel may sit in several lists; "wo" and "SAMSUNG" each appear in three. Every list is
     * checked on its own.
     */
    public static final String[] NO_ONLINE_UPDATE_CHANNELS = {CHANNEL_WO, CHANNEL_SAMSUNG, CHANNEL_GOOGLE, CHANNEL_91DINGZHI};
    /* 以下渠道不使用umeng ufp */
    public static final String[] NO_UMENG_UFP_CHANNELS = {CHANNEL_GFAN, CHANNEL_GOAPK, CHANNEL_WO, CHANNEL_OPPO, CHANNEL_SAMSUNG};
    public final static String[] NO_OWN_APPLIST_CHANNELS = new String[] {CHANNEL_GOAPK, CHANNEL_WO, CHANNEL_OPPO, CHANNEL_SAMSUNG};
    public static final String[] NO_SHORTCUT_CHANNELS = new String[] {CHANNEL_XIAOMI, CHANNEL_ITELL, CHANNEL_YUSUN1, CHANNEL_COOLPAD8297N_W00, CHANNEL_COOLPAD8713, CHANNEL_COOLPAD5313S};
    public static final String[] NEED_ALIYUNHANDLER_CHANNELS = new String[] {CHANNEL_ALIOS3};

    /** 渠道要展示去应用市场下载app的引导页 **/
    public static final String[] DEFAULT_OPEN_GUIDE_APP_CHANNELS = {CHANNEL_91AD, CHANNEL_GOAPK, CHANNEL_ZSYYH, CHANNEL_GFAN,  CHANNEL_HIAPK, CHANNEL_LOCAL_DEV};

    /**
     * Evaluated in declaration order during class initialization, so anything the helpers read
     * must be ready before AbsConstants is first touched.
     */
    public static final String BROWSER_INFO_URL = i("/service/1/z_browser_info/");
    // FAQ
    public static final String FAQ_URL = i("/faq/v2/");
    /**
     * Built with the api helper rather than i, so these three endpoints are assembled differently
     * from their neighbours.
     */
    public static final String UGC_UPLOAD_IMAGE = api("/2/data/upload_image/");
    public static final String AD_EVENT_URL = api("/2/data/ad_event/");
    public static final String APPSTORE_URL = api("/2/wap/app/");

    public static final String REPORT_ESSAY_URL = i("/feedback/1/report_json/");
    public static final String REPORT_VIDEO_URL = i("/video_api/report/");
    public static final String REPORT_USER_URL = i("/feedback/1/report_user/");
    public static final String REPORT_COMMENT_URL = i("/feedback/1/report_comment/");
    public static final String CMD_FEEDBACK_URL = i("/command/feedback/");

    public static final String UNINSTALL_QUESTION_URL = i("/questionnaire/uninstall/");
    public static final String JS_SDK_CONFIG_URL = i("/client_auth/js_sdk/config/v1/");
    /**
     * 1000 * 60 * 2 = 120,000 ms, two minutes.
     */
    public static final long BLOCK_WV_NETWORK_DELAY_MILLIS = 1000 * 60 * 2;
}
