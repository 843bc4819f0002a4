/*
 * Collects the timings, network details and errors of one video playback into a JSONObject, then
 * hands that object to a background thread that adds network details and records it as a log. The
 * constructor and initDataCarrier create the record and register a connectivity receiver; player
 * callbacks then stamp wall-clock times and error codes into it. sendVideoStatistics passes the
 * record to ParseRemoteDataThread and sets the field to null, so later puts are silently dropped
 * until initDataCarrier runs again, as onTrackOutofBuffer and onRetry do. Whether VT_KEY is
 * present decides whether a closing stamp goes to LT_KEY or ET_KEY. mPublicIP and mPublicDNS are
 * static and shared across instances, and both background threads write them.
 */
package com.ss.android.livechat.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.article.common.utils.VideoLogManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds at most one open record in mStatisticsObj; the static helpers onExtra and
 * onExtraWithoutCategory work on any JSONObject, including one already handed to the background
 * thread.
 */
public class VideoStatistics {

    /**
     * Tag used for Logger output here and in both nested thread classes.
     */
    private static final String TAG = "VideoStatistics";

    // error types.
    private static final int ERROR_DNS = 1;
    /**
     * Besides ERROR_MP, ERROR_DNS and ERROR_HTTP are the only values the timeout diagnosis in
     * ParseRemoteDataThread writes under ERROR_TYPE_KEY.
     */
    private static final int ERROR_HTTP = 2;
    /**
     * ERROR_MP serves two purposes: it is the errt for an onError code that onMediaPlayerError
     * does not list, and the value the timeout diagnosis keeps when both the host lookup and the
     * HEAD request succeed.
     */
    private static final int ERROR_MP = 1000;

    // added to the error type when the error happens after the video started rendering.
    public static final int MEDIA_ERROR_PLAYING_DELTA = 5000;
    // statistics key.
    public static final String SV_KEY = "sv";
    /**
     * PT, ST, AT, VT, LT, ET and BFT are written through putValue(key) and so hold
     * System.currentTimeMillis(); the other keys are written with explicit values.
     */
    public static final String V_KEY = "v";
    public static final String PT_KEY = "pt";
    public static final String LT_KEY = "lt";
    /**
     * EX_KEY holds a nested object that is built lazily by onExtra (category then key) and
     * onExtraWithoutCategory (key only).
     */
    public static final String EX_KEY = "ex";
    public static final String ERROR1_KEY = "error1";
    public static final String ERROR2_KEY = "error2";

    /**
     * API_ERROR_KEY names a category under EX_KEY; URL, ERROR1_KEY, ERROR2_KEY and both DATA_ERROR
     * keys are entries inside that category, filled by onReceiveVideoApiFail.
     */
    public static final String API_ERROR_KEY = "api_error";
    public static final String URL = "url";
    public static final String DATA_ERROR_1_KEY = "data_error1";
    public static final String DATA_ERROR_2_KEY = "data_error2";

    public static final String WID_KEY = "wid";
    public static final String VT_KEY = "vt";
    public static final String VU_KEY = "vu";
    public static final String ST_KEY = "st";
    public static final String AT_KEY = "at";
    public static final String N_KEY = "n";
    public static final String M_KEY = "m";
    public static final String IP_KEY = "ip";
    public static final String DNS_KEY = "dns";
    public static final String SI_KEY = "si";
    /**
     * BR_KEY is only ever set to 1, and only while VT_KEY is present, by onCompleteError or
     * onMediaPlayerError.
     */
    public static final String BR_KEY = "br";
    public static final String BFT_KEY = "bft";
    /**
     * BC_KEY is written only when the record holds both VT_KEY and ET_KEY and the buffering count
     * is above zero.
     */
    public static final String BC_KEY = "bc";
    public static final String ET_KEY = "et";
    /**
     * Written by onMediaPlayerException, onMediaPlayerError and the timeout diagnosis; each put
     * replaces the previous value, so the last writer wins.
     */
    private static final String ERROR_TYPE_KEY = "errt";

    public static final String TYPE_KEY = "type";
    /**
     * addStatisticsBeforeSend guarantees this key in every record that is sent, as an empty object
     * when nothing else set it.
     */
    public static final String AD_INFO_KEY = "ad_info";
    public static final String AD_EXIST_KEY = "ad_exist";
    // log type.
    public static final String LOG_TYPE = "video_playq";

    // video statistics flags.
    public static final int VIDEO_STATISTICS_DNS = 1;
    /**
     * These are bits of BaseAppDataProxy.getVideoStatisticsFlag(): bit 1 gates the receiver
     * registration and the DNS fetch, bit 2 gates the server IP lookup, and bit 4 picks the HEAD
     * path inside fetchServerIP.
     */
    public static final int VIDEO_STATISTICS_SERVER_IP_NORMAL_WAY = 2;
    public static final int VIDEO_STATISTICS_SERVER_IP_HEADER_REQ_WAY = 4;

    // video types.
    public static final int VIDEO_TYPE_MAIN = 65536;
    /**
     * The values are 0x10000, 0x20000 and 0x30000 groups, each with a low offset of 0 or 1.
     */
    public static final int VIDEO_TYPE_MAIN_AD = 65537;
    public static final int VIDEO_TYPE_LIVE = 131072;
    public static final int VIDEO_TYPE_PATCH_BEGIN = 196608;
    public static final int VIDEO_TYPE_PATCH_END = 196609;

    // MP exception error.
    public static final int TYPE_ERROR_MP_EP_SDS = 1000 + 1;
    /**
     * Codes 1001 to 1011 are passed to onMediaPlayerException, which adds
     * MEDIA_ERROR_PLAYING_DELTA once VT_KEY exists, so TYPE_ERROR_MP_EP_PRE (1003) becomes 6003.
     */
    public static final int TYPE_ERROR_MP_EP_SD = 1000 + 2;
    public static final int TYPE_ERROR_MP_EP_PRE = 1000 + 3;
    public static final int TYPE_ERROR_MP_EP_ST = 1000 + 4;
    public static final int TYPE_ERROR_MP_EP_PA = 1000 + 5;
    public static final int TYPE_ERROR_MP_EP_RE = 1000 + 6;
    public static final int TYPE_ERROR_MP_EP_STO = 1000 + 7;
    public static final int TYPE_ERROR_MP_EP_SP = 1000 + 8;
    public static final int TYPE_ERROR_MP_EP_REL = 1000 + 9;
    public static final int TYPE_ERROR_MP_EP_GD = 1000 + 10;
    public static final int TYPE_ERROR_MP_EP_GCD = 1000 + 11;
    // MP onError error.
    public static final int TYPE_ERROR_MP_OE_1 = 2000 + 10;                            // what = -1
    /**
     * The onError codes run from 2001 to 2012 but do not follow the order of the what values;
     * onMediaPlayerError holds the mapping.
     */
    public static final int TYPE_ERROR_MP_OE_19 = 2000 + 2;                                 // what = -19
    public static final int TYPE_ERROR_MP_OE_38 = 2000 + 1;                                 // what = -38
    public static final int TYPE_ERROR_MP_OE_1004 = 2000 + 3;                               // what = -1004
    public static final int TYPE_ERROR_MP_OE_1007 = 2000 + 12;                              // what = -1007
    public static final int TYPE_ERROR_MP_OE_1008 = 2000 + 9;                               // what = -1008
    public static final int TYPE_ERROR_MP_OE_1011 = 2000 + 4;                               // what = -1011
    public static final int TYPE_ERROR_MP_OE_101 = 2000 + 5;                                // what = -101
    public static final int TYPE_ERROR_MP_OE_110 = 2000 + 6;                                // what = -110
    public static final int TYPE_ERROR_MP_OE_3648 = 2000 + 7;                               // what = -3648
    public static final int TYPE_ERROR_MP_OE_1106 = 2000 + 8;                               // what = -1106
    public static final int TYPE_ERROR_MP_OE_48 = 2000 + 11;                               // what = 48

    /**
     * Static cache shared by every instance and both thread classes; once mPublicDNS is non-empty,
     * ParseRemoteDataThread stops fetching and reuses these values.
     */
    private static String mPublicIP;
    private static String mPublicDNS;

    /**
     * The JSON endpoint FETCH_NDS_IP_NEW is tried first; the HTML page at FETCH_NDS_IP is followed
     * through two iframe levels only when the JSON endpoint leaves either slot empty.
     */
    private static final String FETCH_NDS_IP = "http://tools.fastweb.com.cn/Index/Diag";
    private static final String FETCH_NDS_IP_NEW = "http://trace-ldns.ksyun.com/getlocaldns";
    /**
     * Stored as ex.network_error by onTimeOut.
     */
    private static final String VALUE_TIME_OUT = "timeout";

    /**
     * Application context, used for receiver registration, the network utilities and the log
     * thread.
     */
    private Context mContext;
    /**
     * Non-null only between registerConnectivityReceiver and unregisterConnectivityReceiver.
     */
    private ConnectivityChangeReceiver mConnectivityReceivier;
    /**
     * Last URL accepted by setPlayUrl; it is passed to the thread for the server IP lookup and the
     * diagnosis, and cleared after each send.
     */
    private String mOriginVideoSource;

    // statistics data carrier.
    private JSONObject mStatisticsObj;
    /**
     * Incremented on each MEDIA_INFO_BUFFERING_START; sendVideoStatistics resets it to 0, and
     * onTrackOutofBuffer and onRetry then set it to -1.
     */
    private int mBufferCount = 0;
    /**
     * Chooses which callback stamps VT_KEY: onInfo when true, onBufferingUpdate when false.
     */
    private boolean mSupportRenderInfo = false;
    /**
     * Survives record restarts, because initDataCarrier copies it into WID_KEY, so a retried or
     * following record keeps the same watch id.
     */
    private String mWatchId = "";
    /**
     * Set by onTimeOut and cleared by setPlayUrl and after each send; when it is true at send time
     * and diagnosis is enabled, the thread runs the host and HEAD checks.
     */
    private boolean mIsTimeOut = false;
    /**
     * After registration, the first onReceive only sets this flag, so a DNS refresh starts only
     * from the second connectivity broadcast on.
     */
    private boolean mStartRecordDNS = false;

    /**
     * initial the statistic data carrier.
     *
     * @param videoId
     */
    public void initDataCarrier(String videoId) {
        // Replaces any earlier record; a record that was not passed to sendVideoStatistics first
        // is lost.
        mStatisticsObj = new JSONObject();

        // MediaPlayer version.
        putValue(SV_KEY, SSMediaPlayerWrapper.mediaPlayerType == 0 ? "1.0" : "2.0");
        // video id.
        putValue(V_KEY, videoId);

        // network type.
        putValue(N_KEY, NetworkUtils.getNetworkAccessType(mContext));
        // network operator mcc+mnc code.
        putValue(M_KEY, NetworkUtils.getNetworkOperatorCode(mContext));
        // watch id.
        putValue(WID_KEY, mWatchId);

        // Pairs with the unregister call in sendVideoStatistics, and registers only when the DNS
        // bit of the statistics flag is set.
        registerConnectivityReceiver();
    }

    /**
     * video statistics manager.
     *
     * @param context
     * @param videoId
     */
    public VideoStatistics(Context context, String videoId) {
        // The application context keeps the instance from depending on the caller's context for
        // the long-lived receiver and the log thread.
        mContext = context.getApplicationContext();

        initDataCarrier(videoId);

        // API 17 (JELLY_BEAN_MR1) is the level at which MediaPlayer reports
        // MEDIA_INFO_VIDEO_RENDERING_START.
        mSupportRenderInfo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * Called when a video is clicked, or a retry to play a video, or a item is
     * selected in the video list.
     *
     * @param watchId
     */
    public void onPlayClick(String watchId) {
        // Each call restamps PT_KEY, so a later click or retry replaces the earlier time.
        putValue(PT_KEY);

        // A null or empty watchId leaves both the record and mWatchId as they were.
        if (!TextUtils.isEmpty(watchId)) {
            putValue(WID_KEY, watchId);
            mWatchId = watchId;
        }
    }

    /**
     * Sends the previous video statistics and starts a new record for the given video.
     *
     * @param videoId
     * @param videoSource
     */
    public void onTrackOutofBuffer(String videoId, String videoSource) {
        // Once rendering has started, the end time goes to ET_KEY; otherwise the load time goes to
        // LT_KEY.
        putValue(has(VT_KEY) ? ET_KEY : LT_KEY);
        if (has(VT_KEY) && has(ET_KEY)) {
            if (mBufferCount > 0) {
                putValue(BC_KEY, mBufferCount);
            }
        }

        // Sending sets mStatisticsObj to null, so the steps below must build a new record before
        // any further put takes effect.
        sendVideoStatistics();

        // With -1, the first BUFFERING_START of the new record brings the count to 0; three starts
        // therefore end as BC 2.
        mBufferCount = -1;
        mStatisticsObj = null;
        // Resetting this makes the next connectivity broadcast count again as the first one, which
        // starts no DNS refresh.
        mStartRecordDNS = false;

        initDataCarrier(videoId);

        // If this video could play without loading, the start time will be same as the play time.
        // It will affect some statistics, so adjust it to a reasonable timestamp.
        putValue(ST_KEY);
        // A source that TTUtils.isHttpUrl rejects leaves VU_KEY unset and mOriginVideoSource null.
        setPlayUrl(videoSource);
    }

    /**
     * Called when the video player is released, send the video statistics to service.
     *
     * @param setPlayResult
     */
    public void onReleaseMedia(boolean setPlayResult) {
        // When setPlayResult is true, no closing stamp is added and the record is sent as it
        // stands.
        if (!setPlayResult) {
            if (has(VT_KEY)) {
                putValue(ET_KEY);
            } else {
                // An LT_KEY that is already set is kept, so the earlier load time is not
                // overwritten.
                if (!has(LT_KEY)) {
                    putValue(LT_KEY);
                }
            }
        }

        sendVideoStatistics();
    }

    /**
     * Called when video player prepares a retry to play the video.
     *
     */
    public void onRetry(String videoId, String url) {
        // Read before the send, which nulls the record; this is 0 when there is no record.
        long pt = mStatisticsObj == null ? 0 : mStatisticsObj.optLong(PT_KEY);

        putLT();
        sendVideoStatistics();

        mBufferCount = -1;
        mStatisticsObj = null;
        mStartRecordDNS = false;

        initDataCarrier(videoId);
        setPlayUrl(url);
        // Restamps PT_KEY for the new record and reapplies the same watch id.
        onPlayClick(mWatchId);

        // The first attempt's click time travels with the new record as ex.retry_pt.
        if (mStatisticsObj != null && pt > 0) {
            onExtraWithoutCategory(mStatisticsObj, "retry_pt", pt);
        }
    }

    // lt or et
    public void putLT() {
        // Within this class, putVT removes LT_KEY, so after a call the record holds either LT_KEY
        // or both VT_KEY and ET_KEY.
        if (!has(VT_KEY)) {
            putValue(LT_KEY);
        } else {
            putValue(ET_KEY);
        }
    }

    /**
     * Called at the time when successfully request a play url from the video api.
     */
    public void onReceiveVideoApiSuccess() {
        putValue(VideoStatistics.AT_KEY);
    }

    public void onReceiveVideoApiFail(String url, String error1, String error2, String dataError1, String dataError2) {
        // Each non-empty argument becomes ex.api_error.<key>; for example, error1 "x" gives
        // {"ex":{"api_error":{"error1":"x"}}}, and null or empty arguments are skipped.
        if (!StringUtils.isEmpty(url)) {
            onExtra(mStatisticsObj, API_ERROR_KEY, URL, url);
        }

        if (!StringUtils.isEmpty(error1)) {
            onExtra(mStatisticsObj, API_ERROR_KEY, ERROR1_KEY, error1);
        }

        if (!StringUtils.isEmpty(error2)) {
            onExtra(mStatisticsObj, API_ERROR_KEY, ERROR2_KEY, error2);
        }

        if (!StringUtils.isEmpty(dataError1)) {
            onExtra(mStatisticsObj, API_ERROR_KEY, DATA_ERROR_1_KEY, dataError1);
        }

        if (!StringUtils.isEmpty(dataError2)) {
            onExtra(mStatisticsObj, API_ERROR_KEY, DATA_ERROR_2_KEY, dataError2);
        }
    }

    /**
     * Called when the request times out.
     */
    public void onTimeOut() {
        // The flag is read only when the record is sent, where it can trigger the network
        // diagnosis.
        mIsTimeOut = true;
        VideoStatistics.onExtraWithoutCategory(mStatisticsObj, "network_error", VALUE_TIME_OUT);
    }

    /**
     * Marks the current time as ET if the video has started rendering (VT exists),
     * otherwise as LT. If there was buffering after VT and ET, puts the buffering
     * count to key BC, then sends the statistics.
     */
    public JSONObject onComplete(boolean errorCodeNotComplete) {
        // calculate duration loading video.
        if (has(VT_KEY)) {
            // The record returned below is the same object the background thread then fills in, so
            // the thread may still add keys to it after this method returns.
            putValue(ET_KEY);
        } else {
            // VT_KEY is absent on this branch, so putLT always stamps LT_KEY here.
            putLT();
        }

        if (has(VT_KEY) && has(ET_KEY)) {
            if (mBufferCount > 0) {
                putValue(BC_KEY, mBufferCount);
            }
        }

        // The reference is kept because sendVideoStatistics sets the field to null.
        JSONObject obj =  mStatisticsObj;

        sendVideoStatistics();

        return obj;
    }

    /**
     * Various errors happen.
     *
     * @param key
     * @param value
     */
    public void onError(String key, Object value) {
        try {
            // Stored as ex.error.<key>; any exception is swallowed, so a failed put leaves the
            // record unchanged.
            onExtra(mStatisticsObj, "error", key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Put the video state error to the ex category, which is a exception error
     * during the playing.
     *
     * @param currentState
     */
    public void onStateError(int currentState) {
        onError("video_error_what", "video state error: " + currentState);
    }

    /**
     * Put the exception's error code to data error status category if some exception happens and contains key--errt.
     *
     * @param errorCode
     */
    public void onMediaPlayerException(int errorCode) {
        // Errors after rendering are offset: for example, 1004 becomes 6004 when VT_KEY is
        // present.
        if (mStatisticsObj != null) {
            try {
                if (has(VT_KEY)) {
                    errorCode += VideoStatistics.MEDIA_ERROR_PLAYING_DELTA;
                }
                // Overwrites any earlier errt in the same record.
                mStatisticsObj.put(VideoStatistics.ERROR_TYPE_KEY, errorCode);
            } catch (Exception e) {
            }
        }
    }

    public void onCompleteError() {
        // Complete error, contains key--br, errt.
        if (mStatisticsObj != null) {
            try {
                // Only BR_KEY is set here, and only after rendering; no errt is written.
                if (has(VT_KEY)) {
                    mStatisticsObj.put(BR_KEY, 1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Put the MP error code to data error status category.
     *
     * @param errorCode
     */
    public void onMediaPlayerError(int errorCode) {
        int errorType = 0;
        // For example, what -38 maps to 2001 and what 48 maps to 2011.
        switch (errorCode) {
            case -1:
                errorType = TYPE_ERROR_MP_OE_1;
                break;
            case -38:
                errorType = TYPE_ERROR_MP_OE_38;
                break;
            case -19:
                errorType = TYPE_ERROR_MP_OE_19;
                break;
            case -1004:
                errorType = TYPE_ERROR_MP_OE_1004;
                break;
            case -1007:
                errorType = TYPE_ERROR_MP_OE_1007;
                break;
            case -1008:
                errorType = TYPE_ERROR_MP_OE_1008;
                break;
            case -1011:
                errorType = TYPE_ERROR_MP_OE_1011;
                break;
            case -101:
                errorType = TYPE_ERROR_MP_OE_101;
                break;
            case -110:
                errorType = TYPE_ERROR_MP_OE_110;
                break;
            case -3648:
                errorType = TYPE_ERROR_MP_OE_3648;
                break;
            case -1106:
                errorType = TYPE_ERROR_MP_OE_1106;
                break;
            case 48:
                errorType = TYPE_ERROR_MP_OE_48;
                break;
            default:
                // Any code that is not listed, including 0, becomes 1000.
                errorType = ERROR_MP;
                break;
        }

        // puts errt, and br when the error happens after rendering started.
        if (mStatisticsObj != null) {
            try {
                if (has(VT_KEY)) {
                    // For example, -1004 maps to 2003; after rendering it becomes 7003 and BR_KEY
                    // is set to 1.
                    errorType += VideoStatistics.MEDIA_ERROR_PLAYING_DELTA;
                    mStatisticsObj.put(VideoStatistics.BR_KEY, 1);
                }

                mStatisticsObj.put(VideoStatistics.ERROR_TYPE_KEY, errorType);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Put the extra information, category[key--value].
     *
     * @param orignalJsonObj the JSONObject in which stores the EX category.
     * @param extra the category name of the relative extra information.
     * @param key the key of the relative extra information.
     * @param value the value of the relative extra information.
     */
    public static void onExtra(JSONObject orignalJsonObj, String extra, String key, Object value) {
        // Does nothing for a null object or an empty category or key; it creates ex and the
        // category object on first use and overwrites an existing key. A non-object value already
        // stored at ex or at the category makes getJSONObject throw, and that is caught and
        // printed.
        if (orignalJsonObj != null && !StringUtils.isEmpty(extra) && !StringUtils.isEmpty(key)) {
            try {
                JSONObject exObj = orignalJsonObj.has(VideoStatistics.EX_KEY) ? orignalJsonObj.getJSONObject(VideoStatistics.EX_KEY) : null;
                if (exObj == null) {
                    exObj = new JSONObject();

                    orignalJsonObj.put(VideoStatistics.EX_KEY, exObj);
                }

                JSONObject extraObj = exObj.has(extra) ? exObj.getJSONObject(extra) : null;

                if (extraObj == null) {
                    extraObj = new JSONObject();

                    exObj.put(extra, extraObj);
                }

                // For example, onExtra(obj, "error", "DNS_ERR", "ERR:3") on an empty obj gives
                // {"ex":{"error":{"DNS_ERR":"ERR:3"}}}.
                extraObj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Put the extra information, key--value.
     *
     * @param orignalJsonObj the JSONObject in which stores the EX category.
     * @param key the key of the relative extra information.
     * @param value the value of the relative extra information.
     */
    public static void onExtraWithoutCategory(JSONObject orignalJsonObj, String key, Object value) {
        // Shares the ex object with onExtra, so a key equal to a category name replaces that whole
        // category.
        if (orignalJsonObj != null && !StringUtils.isEmpty(key)) {
            try {
                JSONObject exObj = orignalJsonObj.has(VideoStatistics.EX_KEY) ? orignalJsonObj.getJSONObject(VideoStatistics.EX_KEY) : null;
                if (exObj == null) {
                    exObj = new JSONObject();

                    orignalJsonObj.put(VideoStatistics.EX_KEY, exObj);
                }

                exObj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true whenever the call reaches putVT, even when VT_KEY was already set and nothing
     * changed.
     */
    public boolean onInfo(int what, int extra) {
        boolean ret = false;

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            ++mBufferCount;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Before API 17, BUFFERING_END does nothing here; VT_KEY comes from onBufferingUpdate
            // instead.
            if (mSupportRenderInfo) {
                putVT();
                ret = true;
            }
        } else if (mSupportRenderInfo && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            putVT();
            ret = true;
        }

        return ret;
    }

    public void onUseProxyServer() {
        // key to value.
        putValue(SV_KEY, SSMediaPlayerWrapper.mediaPlayerType == 0 ? "1.1" : "2.1");
    }

    public void onADExist(boolean adExist) {
        // Passed as long so that it goes through the non-negative timestamp overload and is stored
        // as a number.
        putValue(AD_EXIST_KEY, adExist ? 1L : 0L);
    }

    public void onADInfo(long adLeave) {
        try {
            // Each call replaces the whole ad_info object; ad_leave is included only when
            // positive, so onADInfo(0) stores {}.
            JSONObject adObj = new JSONObject();
            if (adLeave > 0) {
                adObj.put("ad_leave", adLeave);
            }

            if (mStatisticsObj != null) {
                mStatisticsObj.put(AD_INFO_KEY, adObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onType(int decodeOption) {
        // The int widens to long, so a negative decodeOption is dropped by the time >= 0 check.
        putValue(TYPE_KEY, decodeOption);
    }

    public boolean onBufferingUpdate() {
        boolean ret = false;

        // Serves only devices below API 17, where rendering start cannot be reported through
        // onInfo.
        if (!mSupportRenderInfo) {
            putVT();
            ret = true;
        }

        return ret;
    }

    public void onBufferFinish() {
        putValue(BFT_KEY);
    }

    /**
     * Put the current time as VT, and remove the LT key-time pair.
     */
    public void putVT() {
        // Removing LT_KEY and keeping the first VT_KEY means later calls never move the render
        // time.
        if (has(LT_KEY)) {
            remove(LT_KEY);
        }

        if (!has(VT_KEY)) {
            putValue(VT_KEY);
        }
    }

    /**
     * Shows the api and first-frame durations as a toast once the video has rendered.
     *
     * @param cxt
     * @return whether the toast was shown.
     */
    public boolean showToast(Context cxt) {
        boolean show = false;

        // Requires a record that has rendered; optLong reads a missing AT_KEY or PT_KEY as 0.
        if (mStatisticsObj != null && cxt != null) {
            if (mStatisticsObj.has(VT_KEY)) {
                String sv = mStatisticsObj.optString(SV_KEY);
                long pt = mStatisticsObj.optLong(PT_KEY);
                long at = mStatisticsObj.optLong(AT_KEY);
                long vt = mStatisticsObj.optLong(VT_KEY);

                // For example, pt 1000, at 1300 and vt 2500 produce "<sv> api:300 vv:1500".
                StringBuilder msg = new StringBuilder(sv).append(" api:").append(at - pt).append(" vv:").append(vt - pt);
                UIUtils.displayToast(cxt, msg.toString());
                show = true;
            }
        }

        return show;
    }

    private void remove(String key) {
        // Empty keys and a missing record are ignored.
        if (!StringUtils.isEmpty(key) && mStatisticsObj != null) {
            try {
                mStatisticsObj.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void putValue(String key) {
        // Every timestamp key is filled through this overload, with milliseconds since the epoch.
        putValue(key, System.currentTimeMillis());
    }

    public void putValue(String key, String value) {
        // A null value is dropped rather than stored.
        if (!StringUtils.isEmpty(key) && value != null && mStatisticsObj != null) {
            try {
                mStatisticsObj.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putValue(String key, long time) {
        // Negative values are dropped; for example, putValue(BC_KEY, -1) leaves the record
        // unchanged.
        if (!StringUtils.isEmpty(key) && time >= 0 && mStatisticsObj != null) {
            try {
                mStatisticsObj.put(key, time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean has(String key) {
        // Returns false whenever the record has already been sent, which makes the LT and ET
        // choices above fall to their else branches.
        return mStatisticsObj != null && !StringUtils.isEmpty(key) && mStatisticsObj.has(key);
    }

    public void setPlayUrl(String playUrl) {
        // Any URL that TTUtils.isHttpUrl rejects leaves the state untouched; an accepted URL
        // clears the timeout flag so that a timeout on the previous URL does not trigger the
        // diagnosis.
        if (TTUtils.isHttpUrl(playUrl) && mStatisticsObj != null) {
            mIsTimeOut = false;
            mOriginVideoSource = playUrl;
            putValue(VU_KEY, playUrl);
        }
    }

    /**
     * Writes one "key:value" line per top-level key; any failure while reading drops the whole
     * dump.
     */
    private static void logPrint(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator iterator = jsonObject.keys();
            StringBuffer buffer = new StringBuffer();

            try {
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (key != null) {
                        buffer.append(key).append(':').append(String.valueOf(jsonObject.get(key))).append('\n');
                    }
                }
            } catch (Exception e) {
                buffer = null;
            }

            if (buffer != null) {
                Logger.d(TAG, "video statistics: \n" + buffer.toString());
            }
        }
    }

    public void sendVideoStatistics() {
        // Unregisters even when there is no record, so a repeated send still releases the
        // receiver.
        unregisterConnectivityReceiver();

        // A second send in a row finds null and sends nothing.
        if (mStatisticsObj != null) {
            // Ensures ad_info is present before the record leaves this instance.
            addStatisticsBeforeSend();

            // the network diagnosis and the log sending run on a background thread.
            new ParseRemoteDataThread(mContext, mStatisticsObj, mOriginVideoSource, mBufferCount, mIsTimeOut).start();

            mIsTimeOut = false;
            mStatisticsObj = null;
            mBufferCount = 0;
            mOriginVideoSource = null;
        }
    }

    private void addStatisticsBeforeSend() {
        if (!has(AD_INFO_KEY)) {
            onADInfo(0);
        }
    }

    /**
     * Refreshes the static mPublicIP and mPublicDNS after a connectivity change; the error in slot
     * 2 is ignored here.
     */
    public static class ParserDNSIPThread extends AbsApiThread {

        @Override
        public void run() {
            Logger.d(TAG, "parse new DNSIP");
            
            // Size 3 is required, because fetchDNSIP does nothing for an array shorter than 3.
            String[] fetchDNSIPValue = new String[3];
            fetchDNSIP(fetchDNSIPValue);
            mPublicIP = fetchDNSIPValue[0];
            mPublicDNS = fetchDNSIPValue[1];
        }
    }

    /**
     * Works on a snapshot taken at send time: it enriches the record, optionally diagnoses a
     * timeout, then records it and may push it to the video log.
     */
    public static class ParseRemoteDataThread extends AbsApiThread {

        private Context mContext;

        private boolean mIsNetTimeOut = false;
        private JSONObject mJsonObj;

        private String mOriginVideoSource;
        private int mBufferingCount;

        public ParseRemoteDataThread(Context cxt, JSONObject jsonObj, String originVideoSource, int bufferingCount, boolean isNetTimeOut) {
            mContext = cxt;
            mJsonObj = jsonObj;
            mOriginVideoSource = originVideoSource;
            mBufferingCount = bufferingCount;
            mIsNetTimeOut = isNetTimeOut;
        }

        @Override
        public void run() {
            String[] fetchDNSIPValue;

            // DNS bit of the statistics flag.
            boolean ipFlag = (BaseAppDataProxy.getInstance().getVideoStatisticsFlag() & VIDEO_STATISTICS_DNS) > 0 ? true : false;
            // Runs only for records that saw buffering or still hold LT_KEY; within this class,
            // LT_KEY is written only while VT_KEY is absent.
            if (ipFlag && (mBufferingCount > 0 || has(LT_KEY))) {
                // Skipped when a DNS value is already cached, so one fetch serves later records
                // until a connectivity refresh.
                if (TextUtils.isEmpty(mPublicDNS)) {
                    Logger.d(TAG, "fetchDNSIP");

                    // get dns values, index 0 indicates public ip, index 1 indicates local dns.
                    fetchDNSIPValue = new String[3];
                    fetchDNSIP(fetchDNSIPValue);
                    // refresh the public ip and dns ip.
                    mPublicIP = fetchDNSIPValue[0];
                    mPublicDNS = fetchDNSIPValue[1];
                    try {
                        if (mJsonObj != null && !StringUtils.isEmpty(fetchDNSIPValue[2])) {
                            // A non-empty error slot becomes ex.error.DNS_ERR.
                            onExtra(mJsonObj, "error", "DNS_ERR", fetchDNSIPValue[2]);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "error when fetch DNSIP : " + e.toString());
                    }
                }
            }

            try {
                // Cached values are copied into every record whenever they are non-empty, even
                // when the DNS bit is off.
                if (mJsonObj != null && !StringUtils.isEmpty(mPublicIP)) {
                    mJsonObj.put(IP_KEY, mPublicIP);
                }
                if (mJsonObj != null && !StringUtils.isEmpty(mPublicDNS)) {
                    mJsonObj.put(DNS_KEY, mPublicDNS);
                }
            } catch (Exception e) {
                // nothing.
            }

            // get the server ip and virtual address.
            try {
                // Server IP bit, gated by the same buffering or LT_KEY condition.
                boolean siFlag = (BaseAppDataProxy.getInstance().getVideoStatisticsFlag() & VIDEO_STATISTICS_SERVER_IP_NORMAL_WAY) > 0 ? true : false;
                if (siFlag && (mBufferingCount > 0 || has(LT_KEY))) {
                    // refresh the server address and virtual address.
                    Logger.d(TAG, "fetch ServerIP");

                    fetchDNSIPValue = new String[3];
                    fetchServerIP(mOriginVideoSource, fetchDNSIPValue);

                    if (mJsonObj != null && !StringUtils.isEmpty(fetchDNSIPValue[0])) {
                        mJsonObj.put(SI_KEY, fetchDNSIPValue[0]);
                    }
                    if (mJsonObj != null && !StringUtils.isEmpty(fetchDNSIPValue[1])) {
                        // VU_KEY is replaced by the redirect location from the GET path, or by the
                        // original URL from the HEAD path, when that value is non-empty.
                        mJsonObj.put(VU_KEY, fetchDNSIPValue[1]);
                    }
                    if (mJsonObj != null && !StringUtils.isEmpty(fetchDNSIPValue[2])) {
                        onExtra(mJsonObj, "error", "SIP_ERR", fetchDNSIPValue[2]);
                    }
                }
            } catch (Exception e) {
                // nothing.
            }

            // check whether the video host resolves and the video source is reachable.
            if (mIsNetTimeOut && BaseAppDataProxy.getInstance().isVideoDiagnosisEnable()) {
                URL url;
                // ERROR_MP stays in place only when neither check below fails.
                int errorNetType = ERROR_MP;
                try {
                    // get video domain.
                    Uri uri = Uri.parse(mOriginVideoSource);
                    String videoDNS = null;
                    if (uri != null) {
                        videoDNS = uri.getHost();
                    }

                    // resolve the video host.
                    if (!StringUtils.isEmpty(videoDNS)) {
                        // The result is discarded; the lookup only has to throw for an
                        // unresolvable host, which marks ERROR_DNS.
                        InetAddress.getByName(videoDNS);
                    }
                } catch (Exception e) {
                    errorNetType = ERROR_DNS;
                }

                // The HTTP check runs only after the host has resolved, so each record gets
                // exactly one diagnosis code.
                if (errorNetType != ERROR_DNS) {
                    // connectivity to domain video source.
                    HttpURLConnection connection = null;
                    try {
                        url = new URL(mOriginVideoSource);
                        connection = (HttpURLConnection) url.openConnection();
                        // HEAD avoids downloading the video; any status other than 200, or any
                        // exception, counts as ERROR_HTTP.
                        connection.setRequestMethod("HEAD");
                        connection.connect();
                        if (connection.getResponseCode() != 200) {
                            errorNetType = ERROR_HTTP;
                        }
                    } catch (Exception e) {
                        errorNetType = ERROR_HTTP;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                try {
                    mJsonObj.put(VideoStatistics.ERROR_TYPE_KEY, errorNetType);
                } catch (JSONException e) {
                }
            }

            logPrint(mJsonObj);

            if (mJsonObj != null) {
                // Recorded through BaseAppDataProxy under LOG_TYPE, after all the enrichment
                // above.
                BaseAppDataProxy.getInstance().recordMiscLog(mContext, LOG_TYPE, mJsonObj);

                // start to collect the video log.
                if (BaseAppDataProxy.getInstance().isEnableFeedBackWithVideoLog()) {
                    // Wraps the record together with the player log list from SSMediaPlayerWrapper
                    // when feedback logging is enabled.
                    JSONObject videoPlayerObj = new JSONObject();
                    try {
                        videoPlayerObj.put("statistics", mJsonObj);
                        JSONArray ijkLogList = SSMediaPlayerWrapper.getLogList();
                        if (ijkLogList != null) {
                            videoPlayerObj.put("ijklog", ijkLogList);
                        }

                        VideoLogManager.inst().pushLog(videoPlayerObj);
                    } catch (JSONException e) {
                        // ignored.
                    }
                }
            }
        }

        /**
         * Reads the snapshot, not the outer instance's record.
         */
        private boolean has(String key) {
            return mJsonObj != null && !StringUtils.isEmpty(key) && mJsonObj.has(key);
        }
    }

    /**
     * An inner class so that it can read and set the outer mStartRecordDNS.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action only sets the flag.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (mStartRecordDNS) {
                    (new ParserDNSIPThread()).start();
                }
            }

            mStartRecordDNS = true;
        }
    }

    /**
     * The receiver is created once and reused; nothing is registered when the DNS bit is off.
     */
    private void registerConnectivityReceiver() {
        Logger.d(TAG, "registerConnectivityReceiver");

        // get the video statistics value.
        boolean ipFlag = (BaseAppDataProxy.getInstance().getVideoStatisticsFlag() & VIDEO_STATISTICS_DNS) > 0 ? true : false;

        if (ipFlag) {
            if (mConnectivityReceivier == null) {
                mConnectivityReceivier = new ConnectivityChangeReceiver();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mConnectivityReceivier, intentFilter);
        }
    }

    private void unregisterConnectivityReceiver() {
        Logger.d(TAG, "unregisterConnectivityReceiver");

        if (mConnectivityReceivier != null) {
            // Nulling the field means a second call skips unregisterReceiver, which would
            // otherwise throw IllegalArgumentException for a receiver that is not registered.
            mContext.unregisterReceiver(mConnectivityReceivier);
            mConnectivityReceivier = null;
        }
    }

    private static void fetchNewDNSIP(String[] fetchDNSIPValue) {
        // Slots 0 and 1 get the ClientIP and LocalDnsIP fields; optString yields "" for a missing
        // field, and any failure leaves the slots unchanged and reports no error.
        if (fetchDNSIPValue != null && fetchDNSIPValue.length  >= 2) {
            try {
                String returnValue = NetworkUtilsProxy.getInstance().executeGet(200 * 1024, FETCH_NDS_IP_NEW, false, false);
                JSONObject jsonObj;
                if (!TextUtils.isEmpty(returnValue)) {
                    jsonObj = new JSONObject(returnValue);
                    fetchDNSIPValue[0] = jsonObj.optString("ClientIP");
                    fetchDNSIPValue[1] = jsonObj.optString("LocalDnsIP");
                }
            } catch (Exception e) {
                // do nothing.
            }
        }
    }
    /**
     * Get the public ip and the local dns ip, first from FETCH_NDS_IP_NEW, then,
     * if either is missing, by following the iframe pages of FETCH_NDS_IP.
     * Index 0 gets the public ip, index 1 the dns ip, index 2 an error state if any.
     */
    public static void fetchDNSIP(String[] fetchDNSIPValue) {
        // Does nothing for a null array or one shorter than 3.
        if (fetchDNSIPValue != null && fetchDNSIPValue.length >= 3) {
            fetchNewDNSIP(fetchDNSIPValue);
            // The HTML fallback runs only when the JSON endpoint left either slot empty.
            if (TextUtils.isEmpty(fetchDNSIPValue[0]) || TextUtils.isEmpty(fetchDNSIPValue[1])) {
                try {
                    // 1. get the page which contains the first iframe url.
                    String returnValue = NetworkUtilsProxy.getInstance().executeGet(200 * 1024, FETCH_NDS_IP, false, false);

                    int firstLevelJump, secondLevelJump;
                    String firstLevelUrlStr;
                    if (!StringUtils.isEmpty(returnValue)) {
                        firstLevelJump = returnValue.indexOf("<iframe");
                        secondLevelJump = returnValue.indexOf("\"", firstLevelJump) + 1;
                        firstLevelUrlStr = returnValue.substring(secondLevelJump, (returnValue.indexOf("\"", secondLevelJump)));
                        if (TTUtils.isHttpUrl(firstLevelUrlStr)) {
                            // 2. follow the first iframe url to get the second iframe url.
                            returnValue = NetworkUtilsProxy.getInstance().executeGet(200 * 1024, firstLevelUrlStr, false, false);
                            if (!StringUtils.isEmpty(returnValue)) {
                                firstLevelJump = returnValue.indexOf("<iframe");
                                secondLevelJump = returnValue.indexOf("\"", firstLevelJump) + 1;
                                String previousLevelUrlStr = returnValue.substring(secondLevelJump, (returnValue.indexOf("\"", secondLevelJump)));
                                if (TTUtils.isHttpUrl(previousLevelUrlStr)) {
                                    // 3. the page of the second iframe url contains the ips.
                                    returnValue = NetworkUtilsProxy.getInstance().executeGet(200 * 1024, previousLevelUrlStr, false, false);

                                    if (!StringUtils.isEmpty(returnValue)) {
                                        // The first two IPv4 addresses on the page, in order,
                                        // become the public IP and then the DNS IP.
                                        Matcher matcher = getIPFromString(returnValue);
                                        if (matcher != null) {
                                            if (matcher.find()) {
                                                fetchDNSIPValue[0] = matcher.group();
                                            }
                                            if (matcher.find()) {
                                                fetchDNSIPValue[1] = matcher.group();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "error fetch DNSIP : " + e.toString());

                    // Only failures on this fallback path reach slot 2, as "ERR:" plus the
                    // positive state.
                    int errorState = BaseAppDataProxy.getInstance().checkHttpRequestException(e);
                    if (errorState > 0) {
                        fetchDNSIPValue[2] = "ERR:" + errorState;
                    }
                }
            }
        }
    }

    private static void fetchServerIP(String originVideoSource, String[] fetchDNSIPValue) {
        if (TTUtils.isHttpUrl(originVideoSource)) {
            String playUrl = originVideoSource;
            String ip = "";
            int errorState = -1;
            try {
                URL url = new URL(playUrl);
                HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so the location header of the first response can be
                // read.
                mConnection.setInstanceFollowRedirects(false);

                // set up time out.
                mConnection.setConnectTimeout(5 * 1000);

                boolean siFlag = (BaseAppDataProxy.getInstance().getVideoStatisticsFlag() & VIDEO_STATISTICS_SERVER_IP_HEADER_REQ_WAY) > 0 ? true : false;
                // send request, if the host is v2.pstatp.com.
                if (siFlag && playUrl.contains("v2.pstatp.com")) {
                    Logger.d(TAG, "Get SI by HEAD");
                    mConnection.setRequestMethod("HEAD");
                    mConnection.connect();

                    String returnValue = mConnection.getHeaderField("Fw-Via");
                    if (!StringUtils.isEmpty(returnValue)) {
                        Matcher matcher = getIPFromString(returnValue);
                        if (matcher != null) {
                            if (matcher.find()) {
                                ip = matcher.group();
                            }
                        }
                    }
                } else {
                    Logger.d(TAG, "Get SI by GET");
                    mConnection.setRequestMethod("GET");
                    mConnection.connect();

                    // playUrl becomes the redirect location, which is null when the response has
                    // no location header.
                    playUrl = mConnection.getHeaderField("location");

                    // try to fetch the ip address from the redirect location.
                    Matcher matcher = getIPFromString(playUrl);
                    if (matcher != null) {
                        if (matcher.find()) {
                            ip = matcher.group();
                        }
                    }
                }
                // Disconnect the connection.
                mConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();

                errorState = BaseAppDataProxy.getInstance().checkHttpRequestException(e);
            } catch (ProtocolException e) {
                e.printStackTrace();

                errorState = BaseAppDataProxy.getInstance().checkHttpRequestException(e);
            } catch (Exception e) {
                e.printStackTrace();

                errorState = BaseAppDataProxy.getInstance().checkHttpRequestException(e);
            }

            // Written even after an exception: ip stays "" and playUrl keeps the original URL,
            // while slot 2 is set only for a positive error state.
            fetchDNSIPValue[0] = ip;
            fetchDNSIPValue[1] = playUrl;
            if (errorState > 0) {
                fetchDNSIPValue[2] = "ERR:" + errorState;
            }
        }
    }

    private static Matcher getIPFromString(String ipString) {
        Matcher matcher = null;

        if (!StringUtils.isEmpty(ipString)) {
            final String IPADDRESS_PATTERN =
                    "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
            Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
            if (pattern != null) {
                matcher = pattern.matcher(ipString);
            }
        }

        return matcher;
    }
}
