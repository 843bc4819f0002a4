/*
 * Static helpers for an Android media app: they build HTTP header lists and maps from a JSON
 * object of extra headers plus a user agent, find and cache the WebView user agent, map a file
 * path to a MediaStore image URI, compare URLs, read installed package versions, open SMS and mail
 * composers, and post analytics events. A private AsyncTask, AdsStats, fills placeholders in ad
 * tracking URLs, requests each one and reports the outcome through MobClickProxy using the context
 * stored by setApplicationContext. The user agent lookup keeps two static fields across calls: the
 * cached string and a flag that limits temporary WebView creation to one attempt.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.util.JellyBeanMR1V17Compat;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.livechat.BuildConfig;
import com.ss.android.proxy.AppLogProxy;
import com.ss.android.proxy.MobClickProxy;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class MediaAppUtil {
    private static final String TAG = "MediaAppUtil";
    /**
     * AdsStats.doInBackground passes this shared context to MobClickProxy, so its events carry
     * whatever has been set here, or null until setApplicationContext runs.
     */
    protected static Context mContext = null;
    /**
     * These two constants select the branch in AdsStats.replaceCommonParams.
     */
    public static final int TYPE_AD_ULR = 0;
    public static final int TYPE_CNTV = 1;
    /**
     * Last user agent found by getWebViewDefaultUserAgent; it lives for the process and is reused
     * whenever no WebView is given or the given one yields nothing.
     */
    private static String sWebViewUserAgent = null;

    public static void setApplicationContext(Context context) {
        mContext = context;
    }

    /**
     * Returns true only for the codes 13, 14 and 15; every other value, including 0 and negatives,
     * gives false.
     */
    public static boolean isNetworkError(int error) {
        return (error == 13) || (error == 14) || (error == 15);
    }

    /**
     * Any lookup failure, including NameNotFoundException when the package is absent, is caught
     * and logged, so the caller gets false rather than an exception.
     */
    public static boolean isWeixinInstalled(Context context) {
        boolean flag = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            if (packageInfo != null) {
                flag = true;
            }
        } catch (Exception e) {
            Logger.d(TAG, "check weixin install exceptin: " + e);
        }
        return flag;
    }

    /**
     * Set before the temporary WebView is built, so a construction that throws is not retried on
     * later calls.
     */
    private static boolean sUserAgentInited = false;

    /**
     * Entries are appended in the JSONObject's key order, skipping any with an empty key or value,
     * and User-Agent comes last. For example {"X-A":"1","X-B":""} with agent "UA" adds X-A: 1 then
     * User-Agent: UA. Appending keeps duplicates, so a header already in the list is not replaced.
     */
    public static void appendUserAgentandWapHeader(List<Header> headers, String userAgent, JSONObject wapHeaders) {
        if (headers != null) {
            if (wapHeaders != null) {
                Iterator iterator = wapHeaders.keys();
                while ((iterator != null) && (iterator.hasNext())) {
                    // An exception on one key is swallowed and the loop moves on to the next key.
                    try {
                        String key = (String) iterator.next();
                        String value = wapHeaders.optString(key);
                        if ((!StringUtils.isEmpty(key)) && (!StringUtils.isEmpty(value)))
                            headers.add(new BasicHeader(key, value));
                    } catch (Exception e) {
                    }
                }
            }
            if (!StringUtils.isEmpty(userAgent)) {
                headers.add(new BasicHeader("User-Agent", userAgent));
            }
        }
    }

    /**
     * Map form of the method above: put replaces earlier values, so a JSON entry named User-Agent
     * is overwritten by a non-empty userAgent argument, while an empty argument leaves that entry
     * in place.
     */
    public static void appendUserAgentandWapHeader(HashMap<String, String> headers, String userAgent, JSONObject wapHeaders) {
        if (headers != null) {
            if (wapHeaders != null) {
                Iterator iterator = wapHeaders.keys();
                while ((iterator != null) && (iterator.hasNext())) {
                    try {
                        String key = (String) iterator.next();
                        String value = wapHeaders.optString(key);
                        if ((!StringUtils.isEmpty(key)) && (!StringUtils.isEmpty(value)))
                            headers.put(key, value);
                    } catch (Exception e) {
                    }
                }
            }
            if (!StringUtils.isEmpty(userAgent)) {
                headers.put("User-Agent", userAgent);
            }
        }
    }

    /**
     * Sources are tried in order: the given WebView's settings, the cached value,
     * JellyBeanMR1V17Compat, then one temporary WebView. A non-empty value from the given WebView
     * always refreshes the cache. If every source fails the result is null or empty.
     */
    public static String getWebViewDefaultUserAgent(Context context, WebView webView) {
        String userAgent = null;
        if (webView != null) {
            userAgent = webView.getSettings().getUserAgentString();
            if (!StringUtils.isEmpty(userAgent)) {
                sWebViewUserAgent = userAgent;
                return userAgent;
            }
        }

        // A cache hit skips the compat call entirely.
        if (!StringUtils.isEmpty(sWebViewUserAgent)) {
            userAgent = sWebViewUserAgent;
        } else {
            sWebViewUserAgent = JellyBeanMR1V17Compat.getWebViewDefaultUserAgent(context);
            if (!StringUtils.isEmpty(sWebViewUserAgent))
                userAgent = sWebViewUserAgent;
            else {
                // Fall back to a temporary WebView, only once and only with an Activity context
                if ((!sUserAgentInited) && (webView == null) && (context != null) && ((context instanceof Activity))) {
                    sUserAgentInited = true;
                    try {
                        WebView tempWebView = new WebView(context);
                        sWebViewUserAgent = tempWebView.getSettings().getUserAgentString();
                        tempWebView.destroy();
                    } catch (Throwable e) {
                    }
                }
                // If the temporary WebView was skipped or threw, this is whatever the compat call
                // left, which may be null or empty.
                userAgent = sWebViewUserAgent;
            }
        }
        return userAgent;
    }

    /**
     * Looks up an external image whose DATA column equals the path exactly and appends its _ID to
     * the content URI; an _ID of "42" gives EXTERNAL_CONTENT_URI followed by /42. Returns null for
     * an empty path, no matching row, or any exception.
     */
    public static Uri convertPathToUri(Context context, String path) {
        Uri uri = null;
        if (StringUtils.isEmpty(path)) {
        } else {
            Cursor cursor = null;
            try {
                context.getContentResolver();
                String where = MediaStore.Images.Media.DATA + "= ?";
                String[] args = new String[1];
                args[0] = path;
                String[] projection = new String[1];
                projection[0] = MediaStore.Images.Media._ID;
                // The query goes through PluginProviderClient with the plugin context, not through
                // the passed context's resolver; failures here land in the catch and leave uri
                // null.
                cursor = PluginProviderClient.query(RePlugin.getPluginContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, null);
                // When several rows share the path, only the first is used.
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(0);
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both the success and the exception path, so the cursor is closed either
                // way.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri;
    }

    /**
     * doInBackground reads the URLs from mList, filled by the constructor, and ignores its params.
     */
    private static class AdsStats extends AsyncTask<String, Long, Integer> {
        private boolean mReplaceHolder;
        private List<String> mList = null;
        public int mType = TYPE_AD_ULR;

        /**
         * The URLs are copied, so later changes to the caller's list do not reach the task; a null
         * or empty list leaves mList null and the task then requests nothing.
         */
        public AdsStats(List<String> urls, boolean replaceHolder) {
            if ((urls == null) || (urls.isEmpty())) {
                if (Logger.debug())
                    Logger.d("MediaAppUtil", "urls is empty");
            } else {
                this.mList = new ArrayList<String>();
                this.mList.addAll(urls);
                if (Logger.debug())
                    Logger.d("MediaAppUtil", "urls = " + urls.toString());
            }
            this.mReplaceHolder = replaceHolder;
        }

        private String replaceCommonParams(String adClickTrackUrl) {
            String result = adClickTrackUrl;
            boolean empty = StringUtils.isEmpty(result);
            try {
                if (!empty) {
                    // Only TYPE_AD_ULR is rewritten; TYPE_CNTV and any other value return the URL
                    // unchanged. mType is public and defaults to TYPE_AD_ULR.
                    switch (this.mType) {
                        case TYPE_AD_ULR:  //广告click url
                            if (result.contains("{TS}") || result.contains("__TS__")) {
                                // The time is read once so both placeholder spellings get the same
                                // value.
                                long currentTimeMills = System.currentTimeMillis();
                                result = result.replace("{TS}", String.valueOf(currentTimeMills));
                                result = result.replace("__TS__", String.valueOf(currentTimeMills));
                            }
                            String deviceId = AppLogProxy.getInstance().getServerDeviceId();
                            if ((result.contains("{UID}") || result.contains("__UID__")) && !StringUtils.isEmpty(deviceId)) {
                                result = result.replace("{UID}", deviceId);
                                result = result.replace("__UID__", deviceId);
                            }
                            break;
                        case TYPE_CNTV:
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The task always returns 0; results are reported only through analytics events.
            int ret = 0;
            if (this.mList != null && !this.mList.isEmpty()) {
                for (String urlStr : this.mList) {
                    // Entries that are not HTTP URLs are skipped, with no request and no event.
                    if (TTUtils.isHttpUrl(urlStr)) {
                        urlStr = replaceCommonParams(urlStr);
                        // Ad click placeholders are handled after the common parameters, so they
                        // see the timestamp and device id already filled in.
                        if (mReplaceHolder) {
                            urlStr = StringUtils.handleAdClickTrackUrl(urlStr);
                        }
                        // A bound of one means each URL is requested once.
                        for (int i = 0; i < 1; i++) {
                            try {
                                NetworkUtils.executeGet(40960, urlStr, false, false);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", urlStr);
                                // A successful request is recorded with the value 200 and the
                                // final URL in the extra JSON.
                                MobClickProxy.getInstance().onEvent(mContext, "ad_stat", "track_url", 200L, 0L, jsonObject);
                                break;
                            } catch (Exception e) {
                                Logger.d("AdsStats", "error=" + e.toString());
                                // Only HTTP status errors produce an event, carrying the status
                                // code; every other failure is only logged.
                                if ((e instanceof HttpResponseException)) {
                                    try {
                                        int code = ((HttpResponseException) e).getStatusCode();
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("url", urlStr);
                                        MobClickProxy.getInstance().onEvent(mContext, "ad_stat", "track_url", code, 0L, jsonObject);
                                    } catch (Exception e1) {
                                    }
                                }
                                // Timeouts skip this break but still reach the end of the single
                                // pass, so the next URL follows in both cases.
                                if (!(e instanceof ConnectTimeoutException) && !(e instanceof SocketTimeoutException)) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Opens an SMS composer with no recipient and the body prefilled; if no activity can handle
     * it, the exception is swallowed and nothing happens.
     */
    public static void openMessageActivity(Context context, String content) {
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent("android.intent.action.SENDTO", uri);
        intent.putExtra("sms_body", content);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends as message/rfc822 through a chooser with an empty title; the stream extra is attached
     * only when extra is non-null, and a failure to start is swallowed.
     */
    public static void openMailActivity(Context context, String title, String content, Uri extra) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", title);
        intent.putExtra("android.intent.extra.TEXT", content);
        intent.setType("message/rfc822");
        if (extra != null) {
            intent.putExtra("android.intent.extra.STREAM", extra);
        }
        try {
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
        }
    }

    public static boolean isSameUrl(String url1, String url2) {
        boolean flag = false;
        if ((url1 != null) && (url2 != null))
            if (url1.equals(url2)) {
                flag = true;
            } else {
                Uri uri1 = Uri.parse(url1);
                Uri uri2 = Uri.parse(url2);
                if ((TextUtils.isEmpty(uri1.getPath())) && (TextUtils.isEmpty(uri1.getQuery())))
                    url1 = url1 + "/";
                if ((TextUtils.isEmpty(uri2.getPath())) && (TextUtils.isEmpty(uri2.getQuery())))
                    url2 = url2 + "/";
                int index = url1.indexOf('#');
                String base1 = url1;
                if (index > 0)
                    base1 = url1.substring(0, index);
                index = url2.indexOf('#');
                String base2 = url2;
                if (index > 0)
                    base2 = url2.substring(0, index);
                flag = base1.equals(base2);
            }
        return flag;
    }

    /**
     * Returns -1 for a null context, an empty package name, a missing package or any other
     * throwable. The parameter shadows the static mContext.
     */
    public static int getVersionCode(Context mContext, String packageName) {
        int versionCode = -1;
        if ((mContext != null) && (!TextUtils.isEmpty(packageName))) {
            PackageManager pm = null;

            try {
                pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Throwable t) {
            }
        }
        return versionCode;
    }

    /**
     * The version string is read as a decimal integer: with 500 installed, "510" gives true and
     * "500" gives false. A non-numeric version or a package that is not installed gives false.
     */
    public static boolean isAppUpgrade(Context context, String version, String packageName) {
        boolean isUpgrade = false;
        int versionCode = getVersionCode(context, packageName);
        if (versionCode != -1 && !TextUtils.isEmpty(version)) {
            try {
                int code = Integer.valueOf(version);
                if (code > versionCode) {
                    isUpgrade = true;
                }
            } catch (NumberFormatException e) {
            }
        }

        return isUpgrade;
    }

    /**
     * An event is sent only when label is non-empty; ext_json may be missing, and null is then
     * passed through as the extra JSON.
     */
    protected static void onEvent(Context ctx, JSONObject jsonObj) {
        if (ctx != null && jsonObj != null) {
            try {
                String label = jsonObj.optString("label");
                JSONObject jsonExt = jsonObj.optJSONObject("ext_json");
                if (!StringUtils.isEmpty(label)) {
                    MobClickProxy.getInstance().onEvent(ctx, "wap_stat", "app_download", label, 0L, 0L, jsonExt);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same checks as onEvent but under the app_download_banned tag.
     */
    public static void onForbidEvent(Context ctx, JSONObject jsonObj) {
        if (ctx != null && jsonObj != null) {
            try {
                String label = jsonObj.optString("label");
                JSONObject jsonExt = jsonObj.optJSONObject("ext_json");
                if (!StringUtils.isEmpty(label)) {
                    MobClickProxy.getInstance().onEvent(ctx, "wap_stat", "app_download_banned", label, 0L, 0L, jsonExt);
                }
            } catch (Exception e) {
            }
        }
    }

    public static void debugWebHistory(WebView webView, String tag, String title) {
        // Logs only in debug builds: current index, size and back-navigation checks for one and
        // two steps, then each history entry's URL, or null when an entry is missing.
        if (BuildConfig.DEBUG) {
            if (webView != null) {
                WebBackForwardList his = webView.copyBackForwardList();
                if (his != null) {
                    Logger.v(tag, "BackForwardList " + title
                            + " " + his.getCurrentIndex()
                            + " " + his.getSize()
                            + " " + webView.canGoBack()
                            + " " + webView.canGoBackOrForward(-1)
                            + " " + webView.canGoBackOrForward(-2));
                    for (int i = 0; i < his.getSize(); ++i) {
                        WebHistoryItem item = his.getItemAtIndex(i);
                        Logger.v(tag, "history " + i + " " + (item != null ? item.getUrl() : null));
                    }
                }
            }
        }
    }

}
