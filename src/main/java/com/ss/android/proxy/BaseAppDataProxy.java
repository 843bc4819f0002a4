/*
 * Answers the plug-in's web, download, video and app questions from one private preferences file.
 * Each key falls back to a fixed default when it is unset or when no application context exists
 * yet. The few setters write back to the same file, so a value set once is what later getters
 * return. App facts come from the package manager and the device id from AppLogProxy, and the
 * profile page and misc log only produce log lines.
 */
package com.ss.android.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.app.AbsApplication;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Stands in for the host's app data (the settings the host gets from its server, plus app
 * facts). Settings live in SharedPreferences with plain defaults: play and the inside download
 * manager allowed, diagnosis and extra logging off, no lists. The user's profile page and the
 * misc log are the host's: here they go to the log.
 */
public class BaseAppDataProxy {
    private static final String TAG = "BaseAppDataProxy";
    private static final String PREFS_NAME = "app_data_proxy";
    /**
     * Returned by getAid when no "aid" value is stored.
     */
    private static final int DEFAULT_AID = 36;
    private static final BaseAppDataProxy sInstance = new BaseAppDataProxy();

    public static BaseAppDataProxy getInstance() {
        return sInstance;
    }

    // ---- web and downloads

    public boolean getAllowInsideDownloadManager() {
        return getBoolean("allow_inside_download_manager", true);
    }

    /**
     * Whether the url's host is on the download white list (comma-separated hosts).
     */
    public boolean isInDownloadWhiteList(String url) {
        // Matches the host itself or any subdomain of a listed host, as hostInList does.
        return hostInList(url, getString("download_white_list", ""));
    }

    /**
     * Downloads are refused only from pages whose host is on the forbidden list.
     */
    public boolean allowToDownloadFile(String referer) {
        // With an empty list or an empty referer nothing is refused: hostInList returns false, so
        // this returns true.
        return !hostInList(referer, getString("download_forbidden_hosts", ""));
    }

    public boolean getAllowHtmlVideo() {
        return getBoolean("allow_html_video", true);
    }

    public boolean getForceNoHwAcceleration() {
        return getBoolean("force_no_hw_acceleration", false);
    }

    /**
     * Appends the app's package and version to the WebView's user agent, once.
     */
    public void setCustomUserAgent(WebView webView) {
        Context context = AbsApplication.getAppContext();
        if (webView == null || context == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        // For a package p and version 1.2.3 the mark is p/1.2.3; without a version name it ends in
        // a bare slash.
        String mark = context.getPackageName() + "/" + getVersion();
        if (ua == null) {
            settings.setUserAgentString(mark);
        } else if (!ua.endsWith(mark)) {
            settings.setUserAgentString(ua + " " + mark);
        }
    }

    /**
     * Whether a link of a non-web scheme is swallowed; the schemes are a comma-separated list.
     */
    public boolean getInterceptUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        // For tel:123 the scheme is tel; a url without a scheme never matches.
        String scheme = Uri.parse(url).getScheme();
        // Only the scheme is lowercased, so the list entries must be written in lower case to
        // match.
        return scheme != null && inList(scheme.toLowerCase(Locale.US), getString("intercept_url_schemes", ""));
    }

    public String getAdWebJsUrl() {
        return getString("ad_web_js_url", "");
    }

    public String getHijackJsString() {
        return getString("hijack_js_string", "");
    }

    public boolean getForceJsPermission() {
        return getBoolean("force_js_permission", false);
    }

    public int getWapMonitorSeconds() {
        return getInt("wap_monitor_seconds", 10);
    }

    public boolean isRetryTheUrl() {
        return getBoolean("retry_the_url", false);
    }

    /**
     * Page load time limits in ms; a negative value means "use the caller's default".
     */
    public long getWapLoadTimeLimitWifi() {
        return getLong("wap_load_time_limit_wifi", -1L);
    }

    public long getWapLoadTimeLimitMobile() {
        return getLong("wap_load_time_limit_mobile", -1L);
    }

    // ---- app facts

    public String getAppName() {
        Context context = AbsApplication.getAppContext();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }

    public int getAid() {
        return getInt("aid", DEFAULT_AID);
    }

    /**
     * A version name set by the host in place of the package's one; empty when none.
     */
    public String getCustomVersion() {
        return getString("custom_version", "");
    }

    public String getVersion() {
        PackageInfo info = getPackageInfo();
        // Both version getters go through getPackageInfo, so a failed lookup gives an empty name
        // and a code of 0.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public String getServerDeviceId() {
        return AppLogProxy.getInstance().getServerDeviceId();
    }

    /**
     * The user's profile page is the host's; here the request goes to the log.
     */
    public void startProfileActivity(Context context, long userId, String name, String avatarUrl,
                                     String enterFrom, boolean mobShowProfile) {
        // Only the id, name and entry point are logged; the context, the avatar and mobShowProfile
        // are not used.
        Logger.i(TAG, "profile of user " + userId + " (" + name + ") from " + enterFrom);
    }

    public int checkHttpRequestException(Exception e) {
        // Passes the application context along, and TTUtils.checkApiException decides the result
        // code.
        return TTUtils.checkApiException(AbsApplication.getAppContext(), e);
    }

    public void recordMiscLog(Context context, String type, JSONObject log) {
        Logger.i(TAG, "misc log " + type + ": " + log);
    }

    // ---- video

    public boolean getAllowPlay() {
        // Defaults to false, so playback stays off until setAllowPlay(true) has been stored.
        return getBoolean("allow_play", false);
    }

    public void setAllowPlay(boolean allowPlay) {
        putBoolean("allow_play", allowPlay);
    }

    public boolean canPlayHDVideo() {
        return getBoolean("can_play_hd_video", true);
    }

    public String getVideoCacheClarity() {
        return getString("video_cache_clarity", "");
    }

    public void setVideoCacheClarity(String clarity) {
        putString("video_cache_clarity", clarity);
    }

    public void saveVideoClaritySelectedByUser(String clarity) {
        putString("video_clarity_selected_by_user", clarity);
    }

    /**
     * How many backup urls a stalled video may switch to.
     */
    public int getVideoPlayRetryPolicy() {
        return getInt("video_play_retry_policy", 3);
    }

    /**
     * Seconds between two backup url switches.
     */
    public int getVideoPlayRetryInterval() {
        return getInt("video_play_retry_interval", 5);
    }

    public boolean isVideoDiagnosisEnabled() {
        return getBoolean("video_diagnosis_enabled", false);
    }

    /**
     * Reads the same key as isVideoDiagnosisEnabled, so both names always agree.
     */
    public boolean isVideoDiagnosisEnable() {
        return isVideoDiagnosisEnabled();
    }

    public boolean isEnableFeedBackWithVideoLog() {
        return getBoolean("feedback_with_video_log", false);
    }

    public boolean isVideoKeepPosEnabled() {
        return getBoolean("video_keep_pos", true);
    }

    public boolean isVideoMultiResolutionEnabled() {
        return getBoolean("video_multi_resolution", true);
    }

    public boolean isPosterAdClickEnabled() {
        return getBoolean("poster_ad_click", false);
    }

    public boolean isShowWaterMark() {
        return getBoolean("show_water_mark", false);
    }

    public boolean videoAccelerometerRotationEnabled() {
        return getBoolean("video_accelerometer_rotation", false);
    }

    public boolean isPersistVivoMultiWindow() {
        return getBoolean("persist_vivo_multi_window", false);
    }

    /**
     * -1 when not checked yet, else 1 for multi-window and 0 for not.
     */
    public int isVivoMultiWindow() {
        return getInt("vivo_multi_window", -1);
    }

    /**
     * Stores what isVivoMultiWindow returns later, so -1 there means no result has been saved yet.
     */
    public void saveVivoMultiWindow(int multiWindow) {
        putInt("vivo_multi_window", multiWindow);
    }

    public boolean isVideoPlayerAddIpv6Flag() {
        return getBoolean("video_player_ipv6_first", false);
    }

    /**
     * The player's TCP read timeout in microseconds; 0 keeps the player's own.
     */
    public int getTcpReadTimeOut() {
        return getInt("tcp_read_timeout", 0);
    }

    public boolean isVideoUseIpUrl() {
        return getBoolean("video_use_ip_url", false);
    }

    public int getVideoFixONLineQuestionFlage() {
        return getInt("video_fix_online_question_flag", 1);
    }

    public int getVideoStatisticsFlag() {
        return getInt("video_statistics_flag", 0);
    }

    // ---- storage

    private static PackageInfo getPackageInfo() {
        // All app facts come through here, and callers see null when there is no context or the
        // lookup fails.
        Context context = AbsApplication.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hostInList(String url, String list) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(list)) {
            return false;
        }
        // A url with no host, such as a relative path, matches nothing.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String item : list.split(",")) {
            // Blank entries left by stray commas are skipped.
            item = item.trim().toLowerCase(Locale.US);
            // A match is either the same host or a dot-joined suffix: host dl.example.com matches
            // the item example.com, while notexample.com does not.
            if (!item.isEmpty() && (host.equals(item) || host.endsWith("." + item))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inList(String value, String list) {
        // Items are trimmed but compared case-sensitively; an empty list splits into one empty
        // item, which matches only an empty value.
        for (String item : list.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null before the application context exists; every getter then returns its default and every
     * setter drops its value.
     */
    private static SharedPreferences getPrefs() {
        Context context = AbsApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    private static int getInt(String key, int def) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    private static long getLong(String key, long def) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? def : prefs.getLong(key, def);
    }

    private static String getString(String key, String def) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? def : prefs.getString(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // apply writes asynchronously, but the in-memory preferences change at once, so a
            // getter called right after sees the new value.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private static void putInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    private static void putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
