/*
 * Tracks the load lifecycle of one WebView page and turns it into analytics events. The host
 * WebViewClient feeds onPageStarted, shouldOverrideUrlLoading, onPageFinished and onReceivedError,
 * which record start and end times, redirect and error flags, and the list of override URLs. The
 * trySend methods later read that shared state to emit dom-ready, load, stay, jump-count and
 * jump-link events. Each started URL also arms a delayed watchdog on the handler; if
 * onPageFinished has not removed the URL in time, a background task reports a failed load for
 * recognised page kinds.
 */
package com.ss.android.livechat.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.MobClickProxy;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WapStatHelper {

    static final String TAG = "WapStatHelper";

    /**
     * Error categories for load_fail events; trySendStat maps only five WebView error codes onto
     * these and sends SC_UNKNOWN (1) for anything else.
     */
    public static final int SC_UNKNOWN = 1;
    public static final int SC_CONNECT_TIMEOUT = 2;
    public static final int SC_SOCKET_TIMEOUT = 3;
    public static final int SC_IO_EXCEPTION = 4;  // IOException
    public static final int SC_SOCKET_EXCEPTION = 5; // SocketException
    public static final int SC_RESET_BY_PEER = 6;  // Software caused connection abort/reset by peer
    public static final int SC_BIND_EXCEPTION = 7;  // BindException
    public static final int SC_CONNECT_EXCEPTION = 8;  // ConnectException
    public static final int SC_NO_REOUTE_TO_HOST = 9;  // NoRouteToHostException
    public static final int SC_PORT_UNREACHABLE = 10;  // PortUnreachableException
    public static final int SC_UNKNOWN_HOST = 11;  // UnknownHostException
    public static final int SC_ECONNRESET = 12;  // ECONNRESET
    public static final int SC_ECONNREFUSED = 13;  // ECONNREFUSED
    public static final int SC_EHOSTUNREACH = 14;  // EHOSTUNREACH
    public static final int SC_ENETUNREACH = 15;  // ENETUNREACH
    public static final int SC_EADDRNOTAVAIL = 16;  // EADDRNOTAVAIL
    public static final int SC_EADDRINUSE = 17;  // EADDRINUSE
    public static final int SC_NO_HTTP_RESPONSE = 18;  // NoHttpResponseException
    public static final int SC_CLIENT_PROTOCOL_EXCEPTION = 19;  // ClientProtocolException
    public static final int SC_FILE_TOO_LARGE = 20;  // FileTooLarge
    public static final int SC_TOO_MANY_REDIRECT = 21; // TooManyRedirectsException

    boolean has_added_fileurl = false;

    /**
     * Loads counted by accumulateAdClickCount; trySendAdClickStat reports it minus one and then
     * resets it to zero.
     */
    int ad_click_count = 0;

    /**
     * Compiled lazily by getPathName on the report task's background thread; volatile so a pattern
     * compiled by one task is visible to later tasks.
     */
    private volatile Pattern mSearchPattern;
    private volatile Pattern mFollowPattern;
    private volatile Pattern mMediaProfilePattern;
    private volatile Pattern mSubjectPattern;

    static final String CATEGORY = "wap_stat";

    private static final String PAGE_LOAD_REPORT_URL = "http://report.example/__utm.gif";

    /**
     * Falls back to 10 seconds when the configured delay is zero or negative, e.g. -3 becomes 10
     * while 25 stays 25.
     */
    private int sanitizeWapMonitorSeconds(int wapMonitorSeconds) {
        if (wapMonitorSeconds <= 0) {
            wapMonitorSeconds = 10;
        }
        return wapMonitorSeconds;
    }

    /**
     * Zero means the start was never recorded, which makes both trySendDomReadyStat and
     * trySendStat return without sending.
     */
    private long mPageStartTime = 0;
    /**
     * Set together with mFinished, so a positive value always means a finish was recorded without
     * a prior redirect click.
     */
    private long mEndTime = 0;


    /**
     * True when the latest override targets a URL other than the WebView's original URL before the
     * page finished; it blocks recording the finish and the dom-ready flag.
     */
    private boolean mClickToRedirectedBeforeFinish = false;

    private boolean mFinished = false;
    private boolean mReceivedError = false;
    private boolean mDomReady = false;
    private int mErrorCode;
    private String mWebviewTrackKey = null;

    /**
     * The first URL started since the last trySendTrackUrls; reloaded by the retry in
     * shouldOverrideUrlLoading.
     */
    private String mUrl;
    private List<String> mWebRedirectUrls = new ArrayList<String>();
    //重定向时重新加载原始url的次数
    private int mCount;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper and the
     * watchdog runnables run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * URLs whose watchdog is still pending; a URL started twice has one entry, so a single finish
     * cancels both of its watchdogs.
     */
    private Set<String> mUrlSet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Read once when the helper is built; later config changes don't affect this instance.
     */
    private final int mWapMonitorSeconds = sanitizeWapMonitorSeconds(BaseAppDataProxy.getInstance().getWapMonitorSeconds());

    //用来在页面退出时，附带上跳转的url链接
    public void trySendTrackUrls(Context context, long adId, String log_extra) {
        // Nothing is sent or cleared here, so mUrl also stays set when no override was captured.
        if (mWebRedirectUrls == null || mWebRedirectUrls.isEmpty()) {
            return;
        }
        try {
            // Without a track key no event is sent, but the list and mUrl are still cleared below.
            if (!StringUtils.isEmpty(mWebviewTrackKey)) {
                JSONObject extJson = new JSONObject();
                boolean hasUrl = false;
                JSONArray array = new JSONArray();
                for (String redirectUrl : mWebRedirectUrls) {
                    if (!StringUtils.isEmpty(redirectUrl)) {
                        hasUrl = true;
                        array.put(redirectUrl);
                    }
                }
                // If every captured URL is empty, nothing is sent and the key is kept for a later
                // call.
                if (hasUrl){
                    extJson.put("track_key", mWebviewTrackKey);
                    // The links go in as the array's JSON text, not as a nested array.
                    extJson.put("links", array.toString());
                    if (!StringUtils.isEmpty(log_extra)) {
                        extJson.put("log_extra", log_extra);
                    }
                    extJson.put("is_ad_event", 1);
                    MobAdClickCombiner.onAdEvent(context, "wap_stat", "jump_links", null, adId, 0, extJson, 1);
                    // Clearing the key keeps the same key from being reported by a second call.
                    mWebviewTrackKey = null;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        // This reset also runs after a swallowed exception, so the next page's first start sets
        // mUrl afresh.
        mUrl = null;
        mWebRedirectUrls.clear();
    }

    public void onPageStarted(WebView view, String url, boolean checkSame, String baseUrl) {
        if (view != null && !TextUtils.isEmpty(url)) {
            // Only the first start is remembered; starts caused by redirects keep the original
            // URL.
            if (mUrl == null) {
                mUrl = url;
            }
            // Every non-empty start arms a watchdog, redirected starts included.
            addWatchdog(view.getContext().getApplicationContext(), url);
        }

        // The start time is taken once, on the first start whose URL matches baseUrl; later
        // matching starts never move it.
        if (view != null && !TextUtils.isEmpty(url) && checkSame) {
            boolean same = AppUtil.isSameUrl(baseUrl, url);
            if (same && mPageStartTime == 0) {
                mPageStartTime = System.currentTimeMillis();
                Logger.d(TAG, "pageStarted");
            }
        }
    }

    private void addWatchdog(final Context context, final String url) {
        mUrlSet.add(url);
        // With the default 10 seconds the delay is 10000 ms; multiplying by a long keeps large
        // configured values from overflowing int.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove returns false when onPageFinished already took the URL out, so only
                // unfinished pages produce a failure report.
                if (mUrlSet.remove(url)) {
                    AsyncTaskUtils.executeAsyncTask(new PagaLoadReportTask(url, context));
                }
            }
        }, mWapMonitorSeconds * 1000L);
    }

    public void onPageFinished(WebView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            // A finish that follows a redirect click is not recorded as the page's finish, yet the
            // watchdog below is still cancelled.
            if (!mClickToRedirectedBeforeFinish) {
                mEndTime = System.currentTimeMillis();
                mFinished = true;
                Logger.d(TAG, "pageFinished");
            }
            // Removing the URL is what cancels its pending failure report.
            mUrlSet.remove(url);
        }
    }

    public void setWebViewTrackKey(String webViewTrackKey) {
        mWebviewTrackKey = webViewTrackKey;
    }

    public void shouldOverrideUrlLoading(WebView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            // Every override URL is appended, duplicates included, for trySendTrackUrls to send as
            // links.
            mWebRedirectUrls.add(url);
            mClickToRedirectedBeforeFinish = !TextUtils.isEmpty(view.getOriginalUrl()) &&
                    !view.getOriginalUrl().equals(url) && !mFinished;

            // For this fixed set of URL prefixes, and when the remembered first URL passes
            // TTUtils.isHttpUrl, the page may be reloaded from mUrl. mCount is never reset, so at
            // most one retry happens per helper; status 2 marks a retry and status 1 is logged on
            // every match.
            if ((url.startsWith("http://ts.817px.com") || url.startsWith("http://m.miaony.com")
                    || url.startsWith("http://m.zicaloy.com") || url.startsWith("http://ldgif.cc")
                    || url.startsWith("http://dd.qqk789.com") || url.startsWith("http://ckno.cftsh.com")
                    || url.startsWith("http://bdqq.fytxb.com") || url.startsWith("http://d.huobaotv.cc"))
                && TTUtils.isHttpUrl(mUrl)) {
                if (mCount == 0 && BaseAppDataProxy.getInstance().isRetryTheUrl()) {
                    mCount++;
                    MonitorToutiao.monitorStatusRate("html_url_retry", 2, null);
                    view.loadUrl(mUrl);
                }

                MonitorToutiao.monitorStatusRate("html_url_retry", 1, null);
            }

            Logger.d(TAG, "click to redirect: " + mClickToRedirectedBeforeFinish);
        }

    }

    /**
     * Returns null for an empty URL or when the webview_track_key query parameter is absent.
     */
    public static String extraTrackKey(String url) {
        String trackKey = null;
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            trackKey = uri.getQueryParameter("webview_track_key");
        }
        return trackKey;
    }

    /**
     * Only the last error code is kept, and the flag is never cleared, so one error makes every
     * later trySendStat a load_fail.
     */
    public void onReceivedError(WebView view, int errorCode, String failingUrl) {
        mReceivedError = true;
        mErrorCode = errorCode;
    }

    public void trySendDomReadyStat(WebView view, ItemIdInfo id_info, long adId, String label, JSONObject extJson) {
        // Sends at most once per helper, except that after a redirect click mDomReady stays false
        // and repeated calls keep sending.
        if (view == null || mPageStartTime == 0 || id_info == null || mDomReady) {
            return;
        }

        if (!mClickToRedirectedBeforeFinish) {
            mDomReady = true;
        }

        Context ctx = view.getContext().getApplicationContext();
        try {
            JSONObject o = extJson;
            if (o == null) {
                o = new JSONObject();
            }
            o.put("ac", NetworkUtils.getNetworkAccessType(ctx));
            o.put("item_id", id_info.mItemId);
            o.put("aggr_type", id_info.mAggrType);
            // Measured from the recorded start to now, e.g. start at 1000 ms and call at 3500 ms
            // gives 2500.
            long load_time = System.currentTimeMillis() - mPageStartTime;
            o.put("load_time", load_time);

            String tag = "domReady";
            MobClickProxy.getInstance().onEvent(ctx, CATEGORY, tag, label, id_info.mGroupId, adId, o);

            if (Logger.debug()) {
                Logger.d(TAG, "tag: " + tag + " obj : " + o);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    public void trySendStat(WebView view, ItemIdInfo id_info, long adId, String label, JSONObject extJson) {
        if (view == null || mPageStartTime == 0 || id_info == null) {
            return;
        }

        Context ctx = null;
        String tag = "";
        try {
            // load_finish needs a recorded finish, no redirect click and no error; otherwise load,
            // and an error later overrides either with load_fail.
            if (!mClickToRedirectedBeforeFinish && mFinished && !mReceivedError) {
                tag = "load_finish";
            } else {
                tag = "load";
                Logger.d(TAG, "finish: " + mFinished + " receiveError: " + mReceivedError + " clickToRedirect: " + mClickToRedirectedBeforeFinish);
            }

            ctx = view.getContext();
            NetworkUtils.NetworkType nt = NetworkUtils.getNetworkType(ctx);
            // With no network nothing is sent at all.
            if (nt == NetworkUtils.NetworkType.NONE) {
                return;
            }

            BaseAppDataProxy appData = BaseAppDataProxy.getInstance();
            JSONObject o = extJson;
            if (o == null) {
                o = new JSONObject();
            }
            o.put("ac", NetworkUtils.getNetworkAccessType(nt));

            if (mReceivedError) {
                tag = "load_fail";
                final int errorCode;

                // WebView error constants are translated to the SC_ codes above; for instance
                // ERROR_HOST_LOOKUP becomes SC_UNKNOWN_HOST (11).
                switch (mErrorCode) {
                    case WebViewClient.ERROR_TIMEOUT:
                        errorCode = SC_CONNECT_TIMEOUT;
                        break;

                    case WebViewClient.ERROR_IO:
                        errorCode = SC_IO_EXCEPTION;
                        break;

                    case WebViewClient.ERROR_CONNECT:
                        errorCode = SC_CONNECT_EXCEPTION;
                        break;

                    case WebViewClient.ERROR_HOST_LOOKUP:
                        errorCode = SC_UNKNOWN_HOST;
                        break;

                    case WebViewClient.ERROR_REDIRECT_LOOP:
                        errorCode = SC_TOO_MANY_REDIRECT;
                        break;

                    default:
                        errorCode = SC_UNKNOWN;

                }
                o.put("error", errorCode);
            } else {
                if (mEndTime <= 0) {
                    tag = "load";
                }

                long load_time;

                // Uses the recorded finish when there is one, otherwise the time elapsed so far.
                if (mEndTime > 0) {
                    load_time = mEndTime - mPageStartTime;
                } else {
                    load_time = System.currentTimeMillis() - mPageStartTime;
                }

                long value = load_time; //除非发生错误，否则value 也是=load_time
                final boolean ad = adId > 0;
                long wifi_page_timeout = appData.getWapLoadTimeLimitWifi();
                long mobile_page_timeout = appData.getWapLoadTimeLimitMobile();

                // Used only when config returns a negative limit: 1 ms for ads, so nearly every ad
                // load is reported, and 3000 or 5000 ms otherwise.
                final long d_wifi_timeout = ad ? 1 : 3000;
                final long d_mobile_timeout = ad ? 1 : 5000;

                if (wifi_page_timeout < 0) {
                    wifi_page_timeout = d_wifi_timeout;
                }
                if (mobile_page_timeout < 0) {
                    mobile_page_timeout = d_mobile_timeout;
                }

                // Loads faster than the limit are dropped, as is everything when the limit is
                // zero; e.g. a WiFi limit of 3000 skips a 2500 ms load and reports a 4200 ms one.
                // Any non-WiFi type uses the mobile limit.
                if (nt == NetworkUtils.NetworkType.WIFI) {
                    if (wifi_page_timeout == 0 || load_time < wifi_page_timeout) {
                        value = 0;
                    }
                } else {
                    if (mobile_page_timeout == 0 || load_time < mobile_page_timeout) {
                        value = 0;
                    }
                }
                if (value <= 0) {
                    if (Logger.debug()) {
                        Logger.d(TAG, "skip wap_stat " + tag + " " + load_time + " " + wifi_page_timeout + " " + mobile_page_timeout);
                    }
                    return;
                }

                // Reported time is capped, so a 120000 ms load is sent as 90000.
                value = Math.min(value, 90000);
                o.put("load_time", value);
            }

            o.put("item_id", id_info.mItemId);
            o.put("aggr_type", id_info.mAggrType);

            String preloadUrl = view.getUrl();
            // Marks whether the WebView's current URL had its resources preloaded by
            // WebPreloadHelper.
            int preload = WebPreloadHelper.isResourcePreloaded(preloadUrl) ? 1 : 0;
            //是否preload
            o.put("preload", preload);
            o.put("is_ad_event", 1);
            // Here the group id fills the argument slot that trySendStayStat uses for stay_time.
            MobAdClickCombiner.onAdEvent(ctx, CATEGORY, tag, label, adId, id_info.mGroupId, o, 1);
            if (Logger.debug()) {
                Logger.d(TAG, "tag: " + tag + " load_time: " + o.get("load_time"));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void trySendStayStat(Context context, long stay_time, long ad_id, String label, JSONObject extJson) {
        // A caller's object is modified in place by adding is_ad_event.
        if (extJson == null) {
            extJson = new JSONObject();
        }
        try {
            extJson.put("is_ad_event", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MobAdClickCombiner.onAdEvent(context, CATEGORY, "stay_page", label, ad_id, stay_time, extJson, 1);
    }


    public void accumulateAdClickCount(WebView view, String url, boolean isReload) {
        // Counts only a URL equal to the WebView's current URL and not about:blank.
        if (!StringUtils.isEmpty(url) && url.equals(view.getUrl()) && !url.equals("about:blank")) {
            //file:// 页面只统计一次
            if (url.startsWith("file://") && !has_added_fileurl) {
                has_added_fileurl = true;
            } else if (url.startsWith("file://") && has_added_fileurl) {
                return;
            }
            ad_click_count++;
        }
    }

    public void trySendAdClickStat(Context context, long ad_id, String log_extra) {
        // The first counted load is the landing page, so 4 loads report 3 jumps and 0 or 1 loads
        // send nothing; the counter is reset either way.
        if (ad_id > 0 && ad_click_count > 1) {
            JSONObject o = new JSONObject();
            try {
                o.put("log_extra", log_extra);
                o.put("is_ad_event", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MobAdClickCombiner.onAdEvent(context, "wap_stat", "jump_count", null, ad_id, ad_click_count - 1, o, 1);
        }
        ad_click_count = 0;
    }

    public boolean isDomReady() {
        return mDomReady;
    }

    /**
     * Runs off the main thread to send one failure report for a URL whose watchdog fired.
     */
    private class PagaLoadReportTask extends AsyncTask<Void, Void, Boolean> {

        private String mUrl;
        private Context mContext;

        public PagaLoadReportTask(String url, Context context) {
            mUrl = url;
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // URLs that getPathName doesn't classify are dropped without any report.
            String pathName = getPathName(mUrl);
            if (!TextUtils.isEmpty(pathName)) {
                UrlBuilder urlBuilder = new UrlBuilder(PAGE_LOAD_REPORT_URL);
                urlBuilder.addParam("net_type", NetworkUtils.getNetworkAccessType(NetworkUtils.getNetworkType(mContext)));
                urlBuilder.addParam("pathname", pathName);
                urlBuilder.addParam("page_status", "fail");
                urlBuilder.addParam("url", mUrl);
                String postBaseUrl = urlBuilder.build();
                try {
                    // Network failures are swallowed; no retry is made.
                    NetworkUtilsProxy.getInstance().executeGet(-1, postBaseUrl);
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * 获取跳转页pathName
         */
        private String getPathName (String url) {
            String pathName = null;
            if (mSearchPattern == null) {
                mSearchPattern = Pattern.compile("^(http|https):\\/\\/.+\\/search\\/.+");
            }
            if (mSearchPattern.matcher(url).matches()) {
                pathName = "search";
            } else {
                if (mFollowPattern == null) {
                    mFollowPattern = Pattern.compile("^(http|https):\\/\\/.+\\/concern\\/.+");
                }
                if (mFollowPattern.matcher(url).matches()) {
                    pathName = "follow";
                } else {
                    if (mMediaProfilePattern == null) {
                        mMediaProfilePattern = Pattern.compile("^(http|https):\\/\\/.+\\/pgc\\/.+");
                    }
                    if (mMediaProfilePattern.matcher(url).matches()) {
                        pathName = "media_profile";
                    } else {
                        if (mSubjectPattern == null) {
                            mSubjectPattern = Pattern.compile("^(http|https):\\/\\/.+\\/subject.+");
                        }
                        if (mSubjectPattern.matcher(url).matches()) {
                            pathName = "subject";
                        }
                    }
                }
            }
            return pathName;
        }
    }
}
