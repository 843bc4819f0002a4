/*
 * Collects app network, memory, CPU and traffic metrics, and supplies the monitoring settings that
 * MonitorManager reads through the MonitorConfigure overrides. On construction it applies settings
 * cached in the "monitor_config" preferences, then may fetch fresh ones on an ApiThread, trying
 * each config URL in turn until one succeeds. updateConfig turns the settings JSON into volatile
 * switches, lists and intervals, which the getters read. MonitorManager's timer calls handleEvent,
 * which samples memory and CPU and rechecks whether settings are due for a refresh. A connectivity
 * receiver and foreground/background changes build up wifi and mobile byte counts in the
 * "traffic_monitor_info" preferences, so those counts survive process restarts. Each metric goes
 * to MonitorManager, or to the trace log when that reporting is off and the trace-log switch is 1.
 */
package com.bytedance.article.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.trace.TraceLogUtils;
import com.bytedance.article.common.trace.TraceManager;
import com.bytedance.frameworks.baselib.network.dispatcher.ApiThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.core.monitor.MonitorConfigure;
import com.bytedance.frameworks.core.monitor.MonitorManager;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误网络检测
 */

public class MonitorNetStats implements MonitorConfigure.IMonitorConfigure, MonitorManager.IHandleOnTimerEvent {

    /**
     * Settings endpoints, tried in array order by updateConfigFromNet. The field is static, so
     * setConfigUrl replaces the array for every instance.
     */
    private static String[] CONFIG_URLS = new String[]{
            "http://monitor-a.example/monitor/appmonitor/v1/settings",
            "http://settings-b.example/monitor/appmonitor/v1/settings",
            "http://monitor-c.example/monitor/appmonitor/v1/settings",
            "http://monitor-d.example/monitor/appmonitor/v1/settings"
    };
    /**
     * Seconds. A forced settings fetch runs at most once per 600 seconds, whatever the regular
     * fetch interval is.
     */
    private static final int SERVER_CRASH_FETCH_INTERVAL = 10 * 60;

    private volatile int mFixPatchSwitch;  //补丁发送开关
    private volatile int mPatchSwitch; //更新补丁打点开关
    /**
     * Report hosts taken from "report_host_new", or null when the settings gave none, in which
     * case reportUrl returns its built-in list. updateConfig builds a new list and swaps it in
     * whole, so readers on other threads see either the old list or the new one.
     */
    private volatile List<String> mReportUrlList;
    /**
     * Substrings from "api_black_list". handleApiError skips any uri that contains one of them.
     */
    private volatile List<String> mBlackReportList;
    /**
     * Substrings from "api_allow_list". handleNetSLA sends any uri that contains one of them to
     * MonitorManager, even when enable_net_stats is 0.
     */
    private volatile List<String> mAllowReportList;
    private JSONObject mJsonHeader;
    /**
     * Seconds between settings fetches. It stays 0 until settings are applied, so handleEvent
     * makes no periodic fetch before then.
     */
    private long mFetchSettingInterval;
    private int mReportInterval;
    private int mReportCount;
    private int mReportFailRepeatCount;
    private int mReportFailBaseTime;
    private int mDisableReportApiError;
    private int mReportSLA;
    private Context mContext;
    /**
     * Milliseconds. Set in memory at each fetch attempt, but stored as
     * "monitor_configure_refresh_time" only after a success. A failed round therefore still waits
     * a full interval in this process.
     */
    private volatile long mLastFetchSettingTime = 0;
    private volatile long lastServerCrashFetchConfigTime = 0;
    private boolean mOldMonitorSwitch;
    private long mMemMonitorInterval;
    /**
     * Time of the last memory sample in milliseconds. It starts at 0, so the first timer event
     * always samples.
     */
    private long mMemLastMonitorTime;
    private int mMemMonitorSwitch;
    private MonitorManager mMonitorManager;
    private long mCpuMonitorInterval;
    private int mCpuMonitorSwitch;
    /**
     * Time of the last CPU sample in milliseconds, used to keep samples at least 20 seconds apart.
     */
    private long mCpuMonitorLastSampleTime;
    /**
     * These defaults of 1 are in force until the first settings are applied.
     */
    private volatile int mCommonSwitch = 1;
    private volatile int mFpsSwitch;
    private volatile int mTrafficCollectSwitch = 1;
    private volatile int mDebugRealSwitch = 1;
    private volatile int mImageErrorSwitch;
    private volatile int mImageOkSwitch;
    private volatile double mImageSampleRate;
    private JSONObject mAllowLogType; // 性能开启的log类型
    private volatile int mLogSenderSwitch; //是否上报
    private JSONObject mAllowServiceName;
    private int mTrafficMonitorSwitch;
    /**
     * Bytes counted on wifi since the last baseline. Together with mMobileTraffic, it is persisted
     * by setTrafficInfo on each change of network type.
     */
    private long mWifiTraffic;
    private long mMobileTraffic;
    /**
     * Snapshot of the total byte counter from CommonMonitorUtil.getTotalBytes, taken when the
     * current network type began. The difference from it is the traffic of the current type.
     */
    private long mTotalTraffic;
    /**
     * Network type active since mTotalTraffic was taken. It is empty until the receiver or
     * initTrafficInfo sees a non-empty type.
     */
    private String mNetWorkType;
    /**
     * Set once background traffic has been reported on return to the foreground, and cleared on
     * each move to the background. This keeps the same background traffic from being reported
     * twice.
     */
    private volatile boolean mIsTrafficSend;
    private volatile int mstoreTraceLog = 1; // tlog开关
    private volatile int mUploadTraceLogs = 0; // 立即上报tlog开关

    private volatile int mStackSwitch; //堆栈采集switch
    private volatile long mStopMoreChannelInterval;
    private volatile boolean mLogRemoveSwitch; //文件清理的开关
    private volatile boolean mIsBackGround;
    /**
     * The CPU window being aggregated. It is null between windows, and handleCpuMonitor opens a
     * new one with its next sample.
     */
    private CpuMonitorItem sCpuMonitorItem = null;

    /**
     * Aggregate of the CPU samples taken in one reporting window. The average is totalCpuRate /
     * totalTimes.
     */
    static class CpuMonitorItem {
        long firstMonitorTime;
        double maxCpuRate;
        double minCpuRate;
        long totalTimes;
        double totalCpuRate;

        /**
         * Counts the first sample itself, so totalTimes starts at 1 and min, max and total all
         * equal that one rate.
         */
        public CpuMonitorItem(long firstMonitorTime, double maxCpuRate, double minCpuRate, double totalCpuRate) {
            super();
            this.firstMonitorTime = firstMonitorTime;
            this.maxCpuRate = maxCpuRate;
            this.minCpuRate = minCpuRate;
            this.totalTimes = 1;
            this.totalCpuRate = totalCpuRate;
        }
    }

    /**
     * On each connectivity change, the bytes used since the last snapshot are credited to the
     * previous network type. Example: previous type WIFI, mTotalTraffic 1000, counter now 1500;
     * mWifiTraffic grows by 500 and the baseline becomes 1500. A broadcast with the same type
     * changes nothing. An empty type is ignored, so bytes keep counting toward the last real type.
     */
    private BroadcastReceiver netBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (mTrafficCollectSwitch == 1) {
                    String netTyppe = NetUtil.getNetWorkType(context);
                    if (!TextUtils.isEmpty(netTyppe)) {
                        // The first non-empty type only sets the baseline and zeroes both
                        // accumulators; nothing is credited yet.
                        if (TextUtils.isEmpty(mNetWorkType)) {
                            mNetWorkType = netTyppe;
                            mMobileTraffic = 0;
                            mWifiTraffic = 0;
                            mTotalTraffic = CommonMonitorUtil.getTotalBytes(context);
                        } else {
                            if (!netTyppe.equals(mNetWorkType)) {
                                // Any type other than "WIFI" is counted as mobile traffic.
                                if (mNetWorkType.equals("WIFI")) {
                                    mWifiTraffic += CommonMonitorUtil.getTotalBytes(context) - mTotalTraffic;
                                } else {
                                    mMobileTraffic += CommonMonitorUtil.getTotalBytes(context) - mTotalTraffic;
                                }

                                mNetWorkType = netTyppe;
                                mTotalTraffic = CommonMonitorUtil.getTotalBytes(context);

                                // Persisting after each switch lets initTrafficInfo pick up these
                                // counts in a later process.
                                setTrafficInfo(context, mNetWorkType, mMobileTraffic, mWifiTraffic, mTotalTraffic);
                            }
                        }
                    }
                }

            }
        }

    };

    /**
     * Order matters here. mMonitorManager must exist before initConfig, because updateConfig calls
     * into it. Settings must be loaded before initTrafficInfo, which reads the traffic and sender
     * switches.
     */
    public MonitorNetStats(Context context, JSONObject headerInfo) {
        this.mContext = context.getApplicationContext();
        mJsonHeader = headerInfo;
        // Registers this object as the shared configuration before MonitorManager is created with
        // it.
        MonitorConfigure.setmCommonConfig(this);
        mMonitorManager = new MonitorManager(context
                .getApplicationContext(), this);
        initConfig();
        // Passing false treats startup as a return to the foreground. Traffic saved by an earlier
        // run is therefore reported as background traffic.
        initTrafficInfo(mContext, false);
        registerNetBroadCast(mContext);
        if (TraceManager.getTraceManager() != null) {
            TraceManager.getTraceManager().setHeaderInfo(headerInfo);
        }
        // Uploads the trace log at once if the cached settings turned upload_trace_log_switch on.
        uploadTraceLogs();
    }


    /**
     * Cached JSON is applied first, so the switches have values before any network answer arrives.
     * A corrupt cache is logged and ignored, and the defaults stay in force.
     */
    private void initConfig() {
        SharedPreferences sp = mContext.getSharedPreferences(
                "monitor_config", Context.MODE_PRIVATE);
        String net_settings = sp.getString("monitor_net_config", null);
        // 保存抓取信息时间
        mLastFetchSettingTime = sp.getLong(
                "monitor_configure_refresh_time", 0);
        if (net_settings != null && !TextUtils.isEmpty(net_settings)) {
            try {
                JSONObject jsonObject = new JSONObject(net_settings);
                updateConfig(jsonObject);
            } catch (Exception e) {
                Log.e("monitor_config", "配置信息读取失败");
            }
        }
        // Not forced: a fetch runs only if the stored refresh time is older than the fetch
        // interval.
        updateConfigFromNet(false);
    }

    /**
     * A fetch starts on either of two triggers: forced and more than 600 seconds since the last
     * forced fetch, or more than mFetchSettingInterval seconds since the last fetch. Example: with
     * an interval of 1200 and the last fetch 1000 seconds ago, only a forced call fetches.
     */
    void updateConfigFromNet(boolean force) {
        if ((force && (System.currentTimeMillis() - lastServerCrashFetchConfigTime) / 1000 > SERVER_CRASH_FETCH_INTERVAL) ||
                (System.currentTimeMillis() - mLastFetchSettingTime) / 1000 > mFetchSettingInterval) {
            // Both timestamps are moved before the request starts. Later calls inside the window
            // skip the fetch, even if this request is still running or fails.
            synchronized (MonitorNetStats.class) {
                // Rechecked, so that a non-forced call never resets the forced-fetch timer.
                if(force && (System.currentTimeMillis() - lastServerCrashFetchConfigTime) / 1000 > SERVER_CRASH_FETCH_INTERVAL){
                    lastServerCrashFetchConfigTime = System.currentTimeMillis();
                }
                mLastFetchSettingTime = System.currentTimeMillis();
            }

            // With no network nothing is sent, but the timestamps have already moved, so the next
            // attempt waits a full interval.
            if (NetUtil.isNetworkAvailable(mContext)) {
                ApiThread apiThread = new ApiThread(
                        "monitorSettings", IRequest.Priority.NORMAL) {
                    public void run() {
                        super.run();
                        // The URLs are tried in order, and the loop stops at the first one that
                        // returns true.
                        for (String configUrl : CONFIG_URLS) {
                            boolean result = loadAndStoreConfigInfo(configUrl);
                            if (result) {
                                break;
                            }
                        }
                    }

                };
                apiThread.start();
            }
        }
    }

    /**
     * Returns true when the "data" settings were applied and stored, or when the server answered
     * with an HTTP error. Returns false for an empty url, an empty body, or any other failure,
     * which lets the caller try the next URL.
     */
    private boolean loadAndStoreConfigInfo(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }

        url = NetworkUtils.addCommonParams(url, true);
        byte[] jsonStr = null;
        boolean result = false;
        Map<String, String> headInfo = new HashMap<String, String>();
        Map<String, String> contentType = new HashMap<String, String>();
        try {
            url += "&encrypt=close";
            jsonStr = NetworkUtilsProxy.getInstance().executeRequestForGetPost(url, null, contentType, headInfo, null);
            if (jsonStr != null && jsonStr.length > 0) {
                // The class lock serializes this with the timestamp updates in
                // updateConfigFromNet.
                synchronized (MonitorNetStats.class) {
                    String jsResponse = new String(jsonStr);
                    JSONObject configObject = new JSONObject(jsResponse);
                    // The settings are applied in memory before they are stored. If "data" is
                    // missing, getJSONObject throws, nothing is stored and the result stays false.
                    updateConfig(configObject.getJSONObject("data"));
                    SharedPreferences sp = mContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sp.edit();
                    long refreshTime = System.currentTimeMillis();
                    // This stored time is what initConfig reads on the next launch to decide
                    // whether a fetch is due.
                    editor.putLong("monitor_configure_refresh_time", refreshTime);
                    editor.putString("monitor_net_config", configObject.getJSONObject("data").toString());
                    editor.commit();
                    result = true;
                }
            }
        } catch (Throwable e) {
            // An HTTP error response counts as success, so the remaining URLs are not tried.
            if (e instanceof HttpResponseException) {
                // http请求错误，不再请求
                result = true;
            } else {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Skipped for an empty uri, when disable_report_error is 1, or when the uri contains a
     * black-list entry. Fields from json are merged over the packed fields before the log is sent.
     */
    void handleApiError(long duration, long time, String uri, String ip,
                        String trace_code, int status, int netStatus, JSONObject json) {
        if (uri != null && uri.length() != 0 && mDisableReportApiError != 1
                && !this.isMatchBlackURI(uri)) {
            JSONObject jsonObject = packLog("api_error", duration, time, uri, ip, trace_code,
                    status, netStatus);
            combineJson(jsonObject, json);
            if (jsonObject != null && jsonObject.length() > 0
                    && mMonitorManager != null) {
                mMonitorManager.logSend("api_error", jsonObject.toString());
            }
        }
    }

    /**
     * The log goes to MonitorManager when the uri matches the allow list or enable_net_stats is
     * non-zero; otherwise it is only kept in the trace log. Example: with mReportSLA 0 and no
     * allow-list match, the log goes to the trace log only.
     */
    void handleNetSLA(long duration, long time, String uri, String ip,
                      String trace_code, int status, int netStatus, JSONObject json) {

        JSONObject jsonObject = packLog("api_all", duration, time, uri, ip,
                trace_code, status, netStatus);
        combineJson(jsonObject, json);
        if (!isMatchAllowURI(uri) && mReportSLA == 0) {
            TraceLogUtils.collectMonitorTraceLog("api_all", jsonObject);
        } else {
            if (jsonObject != null && mMonitorManager != null) {
                mMonitorManager.logSend("api_all", jsonObject.toString());
            }
        }
    }

    /**
     * Copies every key of combine into root, overwriting keys that already exist. It does nothing
     * when either object is null. A JSONException stops the copy part way, leaving the keys
     * already copied.
     */
    private void combineJson(JSONObject root, JSONObject combine) {
        if (root != null && combine != null) {
            if (combine.length() > 0) {
                try {
                    Iterator it = combine.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        Object value = combine.get(key);
                        root.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * A null object clears only the black and allow lists and leaves every other setting as it is.
     * Otherwise each list is rebuilt and published only if it is non-empty (else null), and each
     * missing key falls back to its default. Afterward MonitorManager is told to re-read, trace
     * logs may be uploaded, and a MonitorConfigEvent is posted.
     */
    synchronized void updateConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            mBlackReportList = null;
            mAllowReportList = null;
        } else {
            List<String> tmp_list = new ArrayList<String>();
            // A parse error part way through keeps the entries collected so far.
            try {
                JSONArray jsonArray = jsonObject.optJSONArray("api_black_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String uri = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(uri)) {
                            tmp_list.add(uri);
                        }
                    }
                }
            } catch (Exception e) {}
            if (!tmp_list.isEmpty()) {
                mBlackReportList = tmp_list;
            } else {
                mBlackReportList = null;
            }
            List<String> tmp_allow_list = new ArrayList<String>();
            try {
                JSONArray jsonArray = jsonObject.optJSONArray("api_allow_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String uri = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(uri)) {
                            tmp_allow_list.add(uri);
                        }
                    }
                }
            } catch (Exception e) {}
            if (!tmp_allow_list.isEmpty()) {
                mAllowReportList = tmp_allow_list;
            } else {
                mAllowReportList = null;
            }

            List<String> tmp_urls = new ArrayList<String>();
            try {
                JSONArray jsonArray = jsonObject.optJSONArray("report_host_new");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    String host;
                    for (int i = 0; i < length; i++) {
                        host = jsonArray.getString(i);
                        // A host needs a '.' after its first character. For example, "a.b" is
                        // kept, while ".b" and "localhost" are dropped.
                        if (!TextUtils.isEmpty(host) && host.indexOf('.') > 0) {
                            tmp_urls.add(host);
                        }
                    }
                }
            } catch (Exception e) {}

            if (!tmp_urls.isEmpty()) {
                mReportUrlList = tmp_urls;
            } else {
                mReportUrlList = null;
            }

            // The intervals here and below are in seconds.
            mFetchSettingInterval = jsonObject.optLong("fetch_setting_interval", 1200);
            mReportInterval = jsonObject.optInt("polling_interval", 120);
            mReportCount = jsonObject.optInt("once_max_count", 100);
            mReportFailRepeatCount = jsonObject.optInt("max_retry_count", 4);
            mReportFailBaseTime = jsonObject.optInt("report_fail_base_time", 15);
            mDisableReportApiError = jsonObject.optInt("disable_report_error", 0);
            mReportSLA = jsonObject.optInt("enable_net_stats", 0);
            mOldMonitorSwitch = jsonObject.optBoolean("old_monitor_switch", false);
            mMemMonitorSwitch = jsonObject.optInt("mem_monitor_switch", 0);
            mCpuMonitorSwitch = jsonObject.optInt("cpu_monitor_switch", 0);
            mTrafficMonitorSwitch = jsonObject.optInt("traffic_monitor_switch", 0);
            mMemMonitorInterval = jsonObject.optLong("mem_monitor_interval", 30);
            mCpuMonitorInterval = jsonObject.optLong("cpu_monitor_interval", 120);
            mCommonSwitch = jsonObject.optInt("common_monitor_switch", 1);
            mFpsSwitch = jsonObject.optInt("fps_switch", 0);
            mTrafficCollectSwitch = jsonObject.optInt("traffic_collect_switch", 1);
            mDebugRealSwitch = jsonObject.optInt("debug_real_switch", 1);
            mImageErrorSwitch = jsonObject.optInt("image_error_switch", 1);
            mImageOkSwitch = jsonObject.optInt("image_ok_switch", 1);
            mImageSampleRate = jsonObject.optDouble("image_sample_rate", 0.6d);
            mAllowLogType = jsonObject.optJSONObject("allow_log_type");
            mLogSenderSwitch = jsonObject.optInt("log_sender_switch", 1);
            mAllowServiceName = jsonObject.optJSONObject("allow_service_name");
            mStackSwitch = jsonObject.optInt("stack_switch", 0);
            mStopMoreChannelInterval = jsonObject.optLong("more_channel_stop_interval", 1800);
            mLogRemoveSwitch = jsonObject.optBoolean("log_remvove_switch", false);
            mPatchSwitch = jsonObject.optInt("patch_log_switch", 1);
            mFixPatchSwitch = jsonObject.optInt("fix_patch_switch", 1);
            mstoreTraceLog = jsonObject.optInt("store_trace_log", 1);
            mUploadTraceLogs = jsonObject.optInt("upload_trace_log_switch", 0);
            // Non-null even during construction, because the constructor assigns mMonitorManager
            // before initConfig runs.
            if (mMonitorManager != null) {
                mMonitorManager.updateConfig();
            }
            //配置更新后，也要尝试一次tlog的上报。
            uploadTraceLogs();

            // 通知配置更新
            BusProvider.post(new MonitorConfigEvent(mLogSenderSwitch));
        }
    }

    /** 更新补丁的开关 对应 setting 中的更新补丁的打点 字段 patch_log_switch*/
    boolean getpatchSwitch(){
        // True only when the value is exactly 1.
        return mPatchSwitch == 1 ? true : false;
    }

    int getCommonSwitch() {
        return mCommonSwitch;
    }

    int getFpsSwitch(){ return mFpsSwitch; }

    boolean getDebugRealSwitch() {
        return mDebugRealSwitch == 1 ? true : false;
    }

    int getImageErrorSwitch() {
        return mImageErrorSwitch;
    }

    int getImageOkSwitch() {
        return mImageOkSwitch;
    }

    double getImageSampleRate() {
        return mImageSampleRate;
    }

    /**
     * True when the key is present in allow_log_type with any value, even false or 0, because only
     * presence is tested.
     */
    boolean getLogTypeSwitch(String key) {
        return mAllowLogType != null && !TextUtils.isEmpty(key)
                && mAllowLogType.opt(key) != null;
    }

    boolean getServiceSwitch(String key) {
        return mAllowServiceName != null && !TextUtils.isEmpty(key)
                && mAllowServiceName.opt(key) != null;
    }

    boolean getLogSenderSwitch() {
        return mLogSenderSwitch == 1 ? true : false;
    }

    /**
     * 返回url是否在黑名单,不汇报
     */
    private boolean isMatchBlackURI(String url) {
        // Substring match against each entry. For example, the entry "/feed" matches the uri
        // "/api/feed/v1".
        boolean found = false;
        if (url != null && mBlackReportList != null
                && mBlackReportList.size() != 0) {

            for (String blacks : mBlackReportList) {
                if (url.contains(blacks)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private boolean isMatchAllowURI(String currUrl) {
        boolean isMatch = false;
        // Same substring rule as the black list; an empty or missing list matches nothing.
        if (!TextUtils.isEmpty(currUrl) && mAllowReportList != null && !mAllowReportList.isEmpty()) {
            for (String url : mAllowReportList) {
                if (currUrl.contains(url)) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }

    boolean getStackSwitch() {
        return mStackSwitch == 1 ? true : false;
    }

    /**
     * Returns null for an empty logType or on any JSON error. "trace_code" is always present and
     * is empty when none is given; "timestamp" is added only when positive; netError is stored
     * under "network_type".
     */
    private JSONObject packLog(String logType, long duration,
                               long timestamp, String api, String ip, String traceCode,
                               int status, int netError) {
        if (TextUtils.isEmpty(logType)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("log_type", logType);
            jsonObject.put("duration", duration);
            if (!TextUtils.isEmpty(api)) {
                jsonObject.put("uri", Uri.parse(api));
            }
            if (timestamp > 0) {
                jsonObject.put("timestamp", timestamp);
            }
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(ip)) {
                jsonObject.put("ip", ip);
            }
            if (!TextUtils.isEmpty(traceCode)) {
                jsonObject.put("trace_code", traceCode);
            } else {
                jsonObject.put("trace_code", "");
            }
            jsonObject.put("network_type", netError);
        } catch (Exception e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Replaces the static URL array and forces a fetch, which still obeys the 600-second limit on
     * forced fetches.
     */
    public void setConfigUrl(String[] urls) {
        if (urls != null && urls.length > 0) {
            CONFIG_URLS = urls;
            updateConfigFromNet(true);
        }
    }

    /**
     * A null or empty header is ignored, and the previous header is kept.
     */
    public void setJsonHeader(JSONObject jsonReportHeader) {
        if (jsonReportHeader != null && jsonReportHeader.length() > 0) {
            mJsonHeader = jsonReportHeader;
        }
    }

    public MonitorManager getMonitorManager() {
        return mMonitorManager;
    }
    @Override
    public int reportInterval() {
        // Values of zero or less fall back to 120 here; the same rule with their own defaults
        // applies in the overrides below.
        return mReportInterval <= 0 ? 120 : mReportInterval;
    }

    @Override
    public int reportCount() {
        return mReportCount <= 0 ? 100 : mReportCount;
    }

    @Override
    public List<String> reportUrl() {
        if (mReportUrlList != null && !mReportUrlList.isEmpty()) {
            return mReportUrlList;
        }
        // Fallback hosts, used while the settings supply no valid "report_host_new" entries.
        return Arrays.asList("http://monitor-a.example/monitor/collect/",
                "http://monitor-b.example/monitor/collect/",
                "http://monitor-c.example/monitor/collect/",
                "http://monitor-d.example/monitor/collect/");
    }

    @Override
    public JSONObject reportJsonHeaderInfo() {
        return mJsonHeader;
    }

    @Override
    public int reportFailRepeatCount() {
        return mReportFailRepeatCount <= 0 ? 4 : mReportFailRepeatCount;
    }

    @Override
    public int reportFailRepeatBaseTime() {
        return mReportFailBaseTime <= 0 ? 15 : mReportFailBaseTime;
    }

    @Override
    public long stopMoreChannelInterval() {
        // Converts seconds to milliseconds. For example, 600 gives 600000, and 0 gives the default
        // of 1800000 (30 minutes).
        return mStopMoreChannelInterval == 0 ? 1800000 : mStopMoreChannelInterval * 1000;
    }

    /** 获取文件清理的开关*/
    @Override
    public boolean getRemoveSwitch(){
        return mLogRemoveSwitch;
    }

    /**
     * Runs on MonitorManager's timer. The CPU sampling below blocks the calling thread for about
     * 360 ms. Settings refresh only once a positive fetch interval has been loaded.
     */
    @Override
    public void handleEvent() {
        handleMemMonitor();
        handleCpuMonitor();
        if (mFetchSettingInterval > 0) {
            updateConfigFromNet(false);
        }
    }

    /**
     * The flag decides which memory keys are used. The traffic counted so far is reported under
     * the phase just left, and then a new baseline is taken.
     */
    void setAppBackGround(boolean backGround){
        this.mIsBackGround = backGround;
        initTrafficInfo(mContext, backGround);
    }

    boolean getMonitorSwitch() {
        return mOldMonitorSwitch;
    }

    /**
     * Samples at most once every mMemMonitorInterval seconds (30 by default). Samples go to
     * MonitorManager when sending is on and mem_monitor_switch is non-zero, or else to the trace
     * log when store_trace_log is 1. Example of the rate: a memSize of 204800 gives 200, and with
     * a memLimit of 400 that gives 0.5.
     */
    private void handleMemMonitor() {
        long curTime = System.currentTimeMillis();

        if ((curTime - mMemLastMonitorTime) / 1000 > mMemMonitorInterval) {
            if (mMonitorManager != null && getLogSenderSwitch() && mMemMonitorSwitch != 0) {
                long memSize = CommonMonitorUtil.getPidMemorySize(Process.myPid(), mContext);
                long memLimit = CommonMonitorUtil.getAPPMemLimit(mContext);
                if (memSize > 0) {
                    if (mIsBackGround) {
                        mMonitorManager.directOnTimer("mem_monitor", "dalvik_mem_used_background",
                                memSize / 1024);
                    } else {
                        mMonitorManager.directOnTimer("mem_monitor", "dalvik_mem_used_foreground",
                                memSize / 1024);
                    }
                }

                if (memSize > 0 && memLimit > 0) {
                    if (mIsBackGround) {
                        mMonitorManager.directOnTimer("mem_monitor", "dalvikmem_background_used_rate",
                                (float) ((memSize * 1.0) / (1024) / memLimit));
                    } else {
                        mMonitorManager.directOnTimer("mem_monitor", "dalvikmem_foreground_used_rate",
                                (float) ((memSize * 1.0) / (1024) / memLimit));
                    }
                }
            } else if (mstoreTraceLog == 1) {
                //当场景监控开关关闭的情况下，内存监控也要进行采样上传到tlog;
                long memSize = CommonMonitorUtil.getPidMemorySize(Process.myPid(), mContext);
                long memLimit = CommonMonitorUtil.getAPPMemLimit(mContext);

                if (memSize > 0) {
                    if (mIsBackGround) {
                        storeMetricsData("timer", "mem_monitor", "dalvik_mem_used_background",
                                memSize / 1024);
                    } else {
                        storeMetricsData("timer", "mem_monitor", "dalvik_mem_used_foreground",
                                memSize / 1024);
                    }
                }

                if (memSize > 0 && memLimit > 0) {
                    if (mIsBackGround) {
                        storeMetricsData("timer", "mem_monitor", "dalvikmem_background_used_rate",
                                (float) ((memSize * 1.0) / (1024) / memLimit));
                    } else {
                        storeMetricsData("timer", "mem_monitor", "dalvikmem_foreground_used_rate",
                                (float) ((memSize * 1.0) / (1024) / memLimit));
                    }
                }
            }
            // Advanced even when nothing was recorded, so disabled switches don't cause a resample
            // on every timer event.
            mMemLastMonitorTime = curTime;
        }
    }

    /**
     * 插入现有的Cpu计算
     */
    private void handleCpuMonitor() {
        // Each sample measures the app's share of total CPU time over 360 ms. Samples are folded
        // into a window, which is reported once it is older than mCpuMonitorInterval seconds.
        if (mCpuMonitorSwitch != 0) {
            long curTime = System.currentTimeMillis();

            //cpu采样每次间隔不小于20s
            if ((curTime - mCpuMonitorLastSampleTime) / 1000 >= 20) {
                mCpuMonitorLastSampleTime = curTime;
                long cpuTime1 = CommonMonitorUtil.getTotalCPUTime();
                long appTime1 = CommonMonitorUtil.getAppCPUTime(Process.myPid());
                try {
                    // Example: total CPU time goes from 1000 to 1040 and app time from 200 to 210,
                    // giving a rate of 10 / 40 = 0.25.
                    Thread.sleep(360);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long cpuTime2 = CommonMonitorUtil.getTotalCPUTime();
                long appTime2 = CommonMonitorUtil.getAppCPUTime(Process.myPid());
                double appCpuRate = (appTime2 - appTime1) * 1.0 / (cpuTime2 - cpuTime1);
                //每次计算360ms内的占用率,累计最大, 最小, 平均, 超过上报间隔后上传平均值和最大值
                if (sCpuMonitorItem == null) {

                    // The first sample opens the window, and its start time is this sample's time.
                    sCpuMonitorItem = new CpuMonitorItem(curTime, appCpuRate, appCpuRate, appCpuRate);

                } else {
                    sCpuMonitorItem.totalTimes++;
                    sCpuMonitorItem.totalCpuRate += appCpuRate;

                    if (sCpuMonitorItem.minCpuRate > appCpuRate) {
                        sCpuMonitorItem.minCpuRate = appCpuRate;
                    }

                    if (sCpuMonitorItem.maxCpuRate < appCpuRate) {
                        sCpuMonitorItem.maxCpuRate = appCpuRate;
                    }

                    // The window closes at the first sample taken more than the interval after it
                    // opened. Example: samples of 0.2, 0.4 and 0.3 report an average of 0.3 and a
                    // maximum of 0.4.
                    if ((curTime - sCpuMonitorItem.firstMonitorTime) / 1000 > mCpuMonitorInterval) {
                        if (mMonitorManager != null && getLogSenderSwitch()) {
                            mMonitorManager.directOnTimer("cpu_monitor", "cpu_rate_avg",
                                    (float) (sCpuMonitorItem.totalCpuRate / sCpuMonitorItem.totalTimes));
                            mMonitorManager.directOnTimer("cpu_monitor", "cpu_rate_max",
                                    (float) sCpuMonitorItem.maxCpuRate);
                        }
                        // Cleared even when sending is off, so the next sample always opens a new
                        // window.
                        sCpuMonitorItem = null;
                    }
                }
            }
        }

    }

    /**
     * Registered with the application context stored by the constructor, so broadcasts arrive for
     * as long as that context lives.
     */
    private void registerNetBroadCast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(netBroadcastReceiver, filter);

    }

    /**
     * Reads the saved counters and adds the bytes used since the saved snapshot to the saved
     * network type. It then reports them, and stores a new baseline with zeroed counters. Example:
     * saved type WIFI, wifi_traffic 2048, last_total_traffic 10000 and a counter now at 12048 give
     * 4096 bytes, which is reported as 4.0.
     */
    private void initTrafficInfo(Context context, boolean isBackGround) {
        if (mTrafficCollectSwitch == 1) {
            SharedPreferences sp = context.getSharedPreferences(
                    "traffic_monitor_info", Context.MODE_PRIVATE);
            String saveNetType = sp.getString("net_type", null);
            // The -1 defaults only matter alone, because setTrafficInfo always writes all of these
            // keys together.
            long lastTottalTraffic = sp.getLong("last_total_traffic", -1);
            long mobileTraffic = sp.getLong("mobile_traffic", -1);
            long wifiTraffic = sp.getLong("wifi_traffic", -1);
            if (saveNetType != null) {
                if (saveNetType.equals("WIFI")) {
                    wifiTraffic += (CommonMonitorUtil.getTotalBytes(context) - lastTottalTraffic);
                }
                if (saveNetType.equals("MOBILE")) {
                    mobileTraffic += (CommonMonitorUtil.getTotalBytes(context) - lastTottalTraffic);
                }

                // 进入后台时上报前台期间的流量, 回到前台时上报后台期间的流量
                if (mMonitorManager != null && mTrafficMonitorSwitch == 1 && getLogSenderSwitch()) {
                    // Moving to the background reports what was counted while in the foreground,
                    // and the reverse on return.
                    if (isBackGround) {
                        if (wifiTraffic > 0) {
                            mMonitorManager.directOnTimer("traffic_monitor", "wifi_traffic_foreground",
                                    (float) (wifiTraffic * 1.0 / 1024));
                        }
                        if (mobileTraffic > 0) {
                            mMonitorManager.directOnTimer("traffic_monitor", "mobile_traffic_foreground",
                                    (float) (mobileTraffic * 1.0 / 1024));
                        }
                        mIsTrafficSend = false;
                    } else {
                        // Background traffic is reported only once per return to the foreground;
                        // at startup the flag is false, so it is reported.
                        if (!mIsTrafficSend) {
                            if (wifiTraffic > 0) {
                                mMonitorManager.directOnTimer("traffic_monitor", "wifi_traffic_background",
                                        (float) (wifiTraffic * 1.0 / 1024));
                            }
                            if (mobileTraffic > 0) {
                                mMonitorManager.directOnTimer("traffic_monitor", "mobile_traffic_background",
                                        (float) (mobileTraffic * 1.0 / 1024));
                            }
                            mIsTrafficSend = true;
                        }
                    }
                } else if (mstoreTraceLog == 1) {
                    if (isBackGround) {
                        if (wifiTraffic > 0) {
                            storeMetricsData("timer", "traffic_monitor", "wifi_traffic_foreground",
                                    (float) (wifiTraffic * 1.0 / 1024));
                        }
                        if (mobileTraffic > 0) {
                            storeMetricsData("timer", "traffic_monitor", "mobile_traffic_foreground",
                                    (float) (mobileTraffic * 1.0 / 1024));
                        }
                    } else {
                        if (wifiTraffic > 0) {
                            storeMetricsData("timer", "traffic_monitor", "wifi_traffic_background",
                                    (float) (wifiTraffic * 1.0 / 1024));
                        }
                        if (mobileTraffic > 0) {
                            storeMetricsData("timer", "traffic_monitor", "mobile_traffic_background",
                                    (float) (mobileTraffic * 1.0 / 1024));
                        }
                    }

                }
            }
            // A new baseline is always taken, so traffic already reported or stored is not counted
            // again.
            mNetWorkType = NetUtil.getNetWorkType(context);
            mMobileTraffic = 0;
            mWifiTraffic = 0;
            mTotalTraffic = CommonMonitorUtil.getTotalBytes(context);

            setTrafficInfo(context, mNetWorkType, mMobileTraffic, mWifiTraffic, mTotalTraffic);
        }
    }

    /**
     * commit writes synchronously. The collection time is stored with the counters.
     */
    private void setTrafficInfo(Context context, String netType, long mobileTraffic, long wifiTraffic, long totalTraffic) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "traffic_monitor_info", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            editor.putString("net_type", netType);
            editor.putLong("mobile_traffic", mobileTraffic);
            editor.putLong("wifi_traffic", wifiTraffic);
            editor.putLong("last_total_traffic", totalTraffic);
            editor.putLong("collect_traffic_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Wraps the metric as type, key and value, and records it in the trace log under eventType.
     * Any failure is swallowed, so a metric can be lost silently.
     */
    private void storeMetricsData(String eventType,String type,String key,float value) {
        try {
            JSONObject object = new JSONObject();
            object.put("type",type);
            object.put("key",key);
            object.put("value",value);
            TraceLogUtils.collectMonitorTraceLog(eventType,object);
        } catch (Throwable throwable) {
        }
    }

    /**
     * 是否上报tlog的配置有更改,直接上报tlog.
     */
    private void uploadTraceLogs(){
        // Acts only when upload_trace_log_switch is exactly 1; it is called at construction and
        // after each settings update.
        if(mUploadTraceLogs == 1){
            TraceLogUtils.uploadTraceLog();
        }
    }
}
