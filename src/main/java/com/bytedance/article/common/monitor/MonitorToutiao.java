/*
 * Static facade that forwards monitoring calls to one lazily created MonitorNetStats instance.
 * init builds that instance from the application context and a header JSON, and stores the context
 * for network-type lookups. Each public method first checks that the instance exists and that the
 * relevant MonitorNetStats switches are on, then hands counts, timers, SLA or error data, or JSON
 * logs to its monitor manager. Before init, monitoring calls do nothing and the switch getters
 * return false, 0 or the constants' defaults. Events recorded before init wait in MonitorVariables
 * and MonitorUtil lists, which init replays and clears on a background thread.
 */
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.dispatcher.ApiThread;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.util.NetworkUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 系统详细监控埋点
 */
public class MonitorToutiao {
    /**
     * Every forwarding path goes through this object. It is set once, in the private constructor.
     */
    private final MonitorNetStats mMonitorNetStats;
    /**
     * Marked volatile so that the double-checked locking in init publishes a fully constructed
     * instance to other threads. It stays null until init runs.
     */
    private static volatile MonitorToutiao sMonitorToutiao = null;
    /**
     * Obtained when the class is first loaded, independently of whether init has run.
     */
    public static MonitorGlobalSetting settingObserver =
            MonitorGlobalSetting.getIns();

    /**
     * Private, so init is the only way an instance comes into existence.
     */
    private MonitorToutiao(Context context, JSONObject headerInfo) {
        mMonitorNetStats = new MonitorNetStats(context, headerInfo);
    }

    /* 提供给其他模块传递monitorToutiao 数据
     */
    public static MonitorToutiao getInstance() {
        // Returns null until init. MonitorUtil and MonitorVariables use that null to decide
        // whether to buffer an event or send it at once.
        return sMonitorToutiao;
    }
    /**
     * 初始化方法，调用其他方法前需要调用此方法
     *
     * @param context 上下文
     * @param header  头部字段信息
     */
    public static void init(Context context, JSONObject header) {
        // Overwritten on every call with the context exactly as passed. Later methods call
        // getApplicationContext on it themselves.
        mContext = context;
        // Double-checked locking means a second init keeps the first instance and ignores the new
        // header. Use setHeaderInfo to change headers afterwards.
        if (sMonitorToutiao == null) {
            synchronized (MonitorToutiao.class) {
                if (sMonitorToutiao == null) {
                    sMonitorToutiao = new MonitorToutiao(context.getApplicationContext(),header);
                }
            }
        }
        // Runs on every init call, even when the instance already existed, so a repeated init also
        // replays whatever was buffered since the last replay.
        addLeftEventToMonitor();
    }

    /**
     *配置更新之后，调用此方法更新数据
     */
    public static void updateConfigure(JSONObject config) {
        // A null or empty config is ignored. Calls made before init are dropped, not queued.
        if (sMonitorToutiao != null && config != null && config.length() > 0) {
            //更新配置
            sMonitorToutiao.mMonitorNetStats.updateConfig(config);
        }
    }

    /**
     * 接口错误监控
     *
     * @param duration  请求耗时
     * @param sendTime  发送时间
     * @param sendUrl   接口的url
     * @param sendIp    接口对应host的ip
     * @param traceCode 追踪码
     * @param status    状态码
     * @param netStatus 网络状态
     * @param extJson   额外字段
     */
    public static void monitorApiError(long duration, long sendTime, String sendUrl, String sendIp, String traceCode,
                                       int status, int netStatus, JSONObject extJson) {
        // getLogSendSwitch already returns false without an instance. Together these checks mean
        // error data is forwarded only after init and while the master log switch is on.
        if (sMonitorToutiao != null && getLogSendSwitch()) {
            sMonitorToutiao.mMonitorNetStats.handleApiError(duration, sendTime, sendUrl, sendIp, traceCode, status,
                    netStatus, extJson);
        }
    }

    /**
     * debug日志上报接口
     * @param value debug消息内容
     * @param traceCode 追踪码
     */
    public static void monitorDebugReal(String value,String traceCode) {
        // Conditions are evaluated left to right, so the manager lookup happens only after the
        // instance, a non-empty message and the log switch have been confirmed.
        if (sMonitorToutiao != null && !TextUtils.isEmpty(value) && getLogSendSwitch() && sMonitorToutiao.mMonitorNetStats.getMonitorManager() != null) {
            // Real-time debug upload needs its own switch in addition to the master log switch.
            if (sMonitorToutiao.mMonitorNetStats.getDebugRealSwitch()) {
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().onDebug(value, traceCode);
            }
        }
    }

    /**
     * debug日志上报接口
     * @param value debug消息内容
     */
    public static void monitorDebugReal(String value) {
        // Same gates as the two-argument variant, sent without a trace code.
        if (sMonitorToutiao != null && !TextUtils.isEmpty(value) && getLogSendSwitch() && sMonitorToutiao.mMonitorNetStats.getMonitorManager() != null) {
            if (sMonitorToutiao.mMonitorNetStats.getDebugRealSwitch()) {
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().onDebug(value);
            }
        }
    }

    /**
     * 关键请求数据KPI指标收集接口
     * @param sendDuration  请求的耗时时间
     * @param sendTime      发送时间
     * @param sendUrl       访问的url地址
     * @param sendIp        访问的url地址的HostIp
     * @param traceCode     追踪码
     * @param status        状态码
     * @param netStatus     网络状态
     * @param extJson       其他的业务数据
     */
    public static void monitorSLA(long sendDuration, long sendTime, String sendUrl, String sendIp, String traceCode,
                                  int status, int netStatus, JSONObject extJson) {
        // SLA data uses the same gating as monitorApiError: an instance must exist and the log
        // switch must be on.
        if (sMonitorToutiao != null && getLogSendSwitch()) {
            sMonitorToutiao.mMonitorNetStats.handleNetSLA(sendDuration, sendTime, sendUrl, sendIp, traceCode, status,
                    netStatus, extJson);
        }
    }

    /**
     * 自定义的指标收集方法，Sdk内部对其做错误率、分布、平均值等统计
     * @param type  类型，用来对数据做聚类
     * @param key   维度/指标事件
     * @param value 具体值
     *
     */
    public static void monitorOnCount(String type, String key, float value) {
        // An empty type or key drops the sample. According to the doc comment, the manager
        // aggregates the value into rates, distributions and averages.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key)&&getLogSendSwitch()){
            if(sMonitorToutiao.mMonitorNetStats.getMonitorManager()!=null)
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().onCount(type, key, value);
        }
    }

    /**
     * 自定义的指标收集方法，Sdk内部对其做错误率、分布、平均值等统计
     * @param type  类型，用来对数据做聚类
     * @param key   维度/指标事件
     *
     */
    public static void monitorOnCount(String type, String key) {
        // Same gating as the valued variant, but only the occurrence of type and key is counted.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key)&&getLogSendSwitch()){
            if(sMonitorToutiao.mMonitorNetStats.getMonitorManager()!=null)
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().onCount(type, key);
        }
    }
    /**
     * 自定义的指标收集方法，直接上报，客户端不统计
     * @param type  类型，用来对数据做聚类
     * @param key   维度/指标事件
     * @param value 具体值
     *
     */
    public static void monitorDirectOnCount(String type, String key, float value) {
        // Unlike monitorOnCount, the direct path also requires the common switch to equal
        // COMMON_MONITOR_SWITCH (1). Any other value silently drops the sample.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key)&&getLogSendSwitch()){
            //用于SDK内部直接添加到monitor上报，不统计
            if(sMonitorToutiao.mMonitorNetStats.getMonitorManager()!=null && sMonitorToutiao.mMonitorNetStats.getCommonSwitch() == MonitorToutiaoConstants.COMMON_MONITOR_SWITCH)
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().directOnCount(type, key, value);
        }
    }

    /**
     * 自定义的指标收集方法，直接上报，客户端不统计
     * @param type  类型，用来对数据做聚类
     * @param key   维度/指标事件
     * @param value 具体值
     *
     */
    public static void monitorDirectOnTimer(String type, String key, float value) {
        // Startup timings replayed by addLeftEventToMonitor and sent by MonitorVariables come
        // through here, so they are lost whenever the common switch is not 1.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key)&&getLogSendSwitch()){
            //用于SDK内部直接添加到monitor上报，不统计
            if(sMonitorToutiao.mMonitorNetStats.getMonitorManager()!=null&&sMonitorToutiao.mMonitorNetStats.getCommonSwitch() == MonitorToutiaoConstants.COMMON_MONITOR_SWITCH)
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().directOnTimer(type, key, value);
        }
    }

    /**
     * 自定义的指标收集方法，SDK部做 总的耗时、平均值统计
     * monitor.onTimer("search","success",time)
     * @param type 类型，用来对数据做聚类
     * @param key 维度/指标事件
     * @param value 具体值
     */
    public static void monitorOnTimer(String type, String key, float value) {
        // The aggregating timer does not check the common switch, unlike monitorDirectOnTimer.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key)&&getLogSendSwitch()){
            if(sMonitorToutiao.mMonitorNetStats.getMonitorManager()!=null)
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().onTimer(type, key, value);
        }
    }

    /**
     * 日志上报
     * @param type 日志类型
     * @param logJson 日志内容
     */
    public static void monitorLogSend(String type, JSONObject logJson) {
        // The log type must be in the whitelist and the master switch must be on. The cheap null
        // and empty checks come before the whitelist lookups.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&logJson!=null&&logJson.length()>0&&sMonitorToutiao.mMonitorNetStats.getMonitorManager()!=null&& getLogTypeSwitch(type) && getLogSendSwitch()){
            try {
                // Mutates the caller's JSONObject: any existing log_type is replaced, and
                // network_type is added. The caller sees these keys after the call returns.
                logJson.put("log_type",type);
                // network_type is added only once init has stored a context.
                if(mContext != null)
                    logJson.put("network_type", NetworkUtils.getNetworkType(mContext.getApplicationContext()).getValue());
                // The stamped object is sent in string form, so later changes by the caller do not
                // affect what was sent.
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().logSend(type, logJson.toString());
            } catch (Exception e) {
                // A failed put or network-type lookup is printed, and that log is not sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * 针对业务，收集其成功率 发送的是service_monitor 类型的日志
     *
     * @param serviceName 类型，对应service
     * @param status      类型，对应status
     * @param logExtr     类型，对应log_extra
     */
    public static void monitorStatusRate(String serviceName, int status, JSONObject logExtr) {
        // Passes a null duration. With org.json, putting null removes the key, so the sent log has
        // no value entry.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(serviceName)&&getServiceSwitch(serviceName)){
            monitorService(serviceName, status, null, logExtr);
        }
    }

    /**
     * 针对业务收集时间分布
     */
    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject logExtr) {
        // Requires a non-empty duration object. Status is always sent as 0.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(serviceName)&&duration!=null&&duration.length()>0&&getServiceSwitch(serviceName)) {
            monitorService(serviceName, 0, duration, logExtr);
        }
    }

    /**
     * 针对业务，收集其成功率和耗时 上报
     */
    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration,
                                                JSONObject logExtr) {
        // Unlike monitorDuration, duration may be null or empty here.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(serviceName)&&getServiceSwitch(serviceName)) {
            monitorService(serviceName, status, duration, logExtr);
        }
    }

    /**
     * monitorStatusRate or monitorDuration 调用
     */
    private static void monitorService(String serviceName, int status, JSONObject duration, JSONObject logExtr) {
        // Repeats the service whitelist check and adds the master log switch, so every caller's
        // event passes both gates.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(serviceName)&&getServiceSwitch(serviceName) && getLogSendSwitch()) {
            // Any throwable in this block is swallowed, and the event is then not sent.
            try {
                // A fresh object is used when the caller passes no extras, so callers may pass
                // null.
                if (logExtr == null) {
                    logExtr = new JSONObject();
                }
                // These keys overwrite any keys of the same name that the caller put into logExtr.
                logExtr.put("log_type", "service_monitor");
                logExtr.put("service", serviceName);
                logExtr.put("status", status);
                // The network type is read from the application context of the context stored by
                // init.
                logExtr.put("network_type", NetworkUtils.getNetworkType(mContext.getApplicationContext()).getValue());
                // When duration is null, this put removes value rather than storing null.
                logExtr.put("value", duration);
                logExtr.put("timestamp", System.currentTimeMillis());
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().logSend("service_monitor", logExtr.toString());
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * 自定义的指标存储方法
     *
     * @param type  类型，用来对数据做聚类
     * @param key   维度/指标事件
     * @param value 具体值
     */
    public static void monitorOnStore(String type, String key, float value) {
        // Stored values also depend on the common switch being exactly 1, like the direct count
        // and timer paths.
        if (sMonitorToutiao != null&&!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(key) && sMonitorToutiao.mMonitorNetStats.getMonitorManager() != null) {
            //用于SDK内部直接添加到monitor上报，不统计
            if (sMonitorToutiao.mMonitorNetStats.getCommonSwitch() == MonitorToutiaoConstants.COMMON_MONITOR_SWITCH && getLogSendSwitch()) {
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().onStore(type, key, value);
            }

        }
    }

    /**
     * 针对业务收集直接上报
     * @param logType 上传的类型
     * @param serviceName 类型，对应service
     * @param logExtr 其他日志
     */
    public static void monitorCommonLog(String logType, String serviceName, JSONObject logExtr) {
        // Every exception, including a missing manager at send time, is swallowed, and the log is
        // not sent.
        try {
            // Passes only when the log type and the service are both whitelisted. logExtr must be
            // non-null here, unlike monitorService.
            if (sMonitorToutiao != null&&!TextUtils.isEmpty(logType)&&!TextUtils.isEmpty(serviceName)&&logExtr!=null&&getLogSendSwitch()&&getLogTypeSwitch(logType)&&getServiceSwitch(serviceName)) {
                // Like monitorService, this stamps its keys into the caller's object and
                // overwrites keys of the same name.
                logExtr.put("log_type",logType);
                logExtr.put("service",serviceName);
                logExtr.put("network_type", NetworkUtils.getNetworkType(mContext.getApplicationContext()).getValue());
                logExtr.put("timestamp", System.currentTimeMillis());
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().logSend(logType, logExtr.toString());
            }
        } catch(Throwable throwable){
        }
    }
    /**
     * 针对业务收集直接上报
     * @param serviceName 类型，对应service
     * @param status 具体值
     * @param extr 其他日志
     */
    public static void monitorPatch(String serviceName, int status, JSONObject extr) {
        try {
            // Gated by the patch switch instead of the service whitelist, yet sent under the
            // service_monitor log type.
            if (sMonitorToutiao != null&&!TextUtils.isEmpty(serviceName)&&extr!=null&&getLogSendSwitch()&&sMonitorToutiao.mMonitorNetStats.getpatchSwitch()) {
                extr.put("log_type","service_monitor");
                extr.put("service",serviceName);
                extr.put("status", status);
                extr.put("network_type", NetworkUtils.getNetworkType(mContext.getApplicationContext()).getValue());
                extr.put("timestamp", System.currentTimeMillis());
                sMonitorToutiao.mMonitorNetStats.getMonitorManager().logSend("service_monitor", extr.toString());
            }
        } catch(Throwable throwable) {
        }
    }


    /**
     * 设置拉取配置的url
     */
    public static void setConfigUrl(String[] urls) {
        // An empty or null URL array is ignored, and calls before init have no effect.
        if (sMonitorToutiao != null&&urls!=null&&urls.length>0) {
            sMonitorToutiao.mMonitorNetStats.setConfigUrl(urls);
        }
    }

    /**
     * 更新配置获取需要的头部字段信息
     */
    public static void setHeaderInfo(JSONObject headerInfo) {
        // An empty header is ignored, so headers cannot be cleared through this method.
        if (sMonitorToutiao != null&&headerInfo!=null&&headerInfo.length()>0) {
            //更新头部字段信息
            sMonitorToutiao.mMonitorNetStats.setJsonHeader(headerInfo);
        }
    }

    /**
     * 在主动刷新时需要调用
     */
    public static void updateConfigureSetting() {
        // Passes true to request a refresh from the network.
        if (sMonitorToutiao != null) {
            //从网络更新配置
            sMonitorToutiao.mMonitorNetStats.updateConfigFromNet(true);
        }
    }

    /**
     *获取监控开关
     * @return true: 监控开启 false:监控未开启
     */
    public static boolean getOldMonitorSwitch() {
        // Reports false before init.
        return sMonitorToutiao == null ? false : sMonitorToutiao.mMonitorNetStats.getMonitorSwitch();
    }

    /**
     * app 的前后台状态
     */
    public static void setAppIsBackground(boolean isBackground) {
        if (sMonitorToutiao != null) {
            // Ignored before init, so a background state set earlier is not remembered.
            sMonitorToutiao.mMonitorNetStats.setAppBackGround(isBackground);
        }
    }

    /**
     * 添加剩余事件给上报
     */
    private static void addLeftEventToMonitor() {
        // Replay runs on a separate ApiThread at normal priority, so init never blocks on sending
        // buffered events.
        ApiThread addLeftEventToMonitor = new ApiThread("LestMonitorEvent", IRequest.Priority.NORMAL) {
            @Override
            public void run() {
                // The parent run executes first, before any replay.
                super.run();
                // A throwable aborts the remaining blocks, and those lists then stay uncleared
                // until a later init replays them.
                try {
                    // Buffered startup timings go through monitorDirectOnTimer, so each one is
                    // still dropped if the log or common switch is off.
                    if (MonitorVariables.getStartList() != null && !MonitorVariables.getStartList().isEmpty()){
                        List<AppStartTime> monitorEventList = MonitorVariables.getStartList();
                        for (AppStartTime eventModel: monitorEventList) {
                            monitorDirectOnTimer(eventModel.type, eventModel.key, eventModel.value);
                        }
                        // Cleared after the loop whether or not each entry was actually sent.
                        MonitorVariables.cleanEventList();
                    }

                    // Buffered library-load results are resent as soload status events and are
                    // subject to the service whitelist.
                    if (MonitorUtil.getSoLoadList() != null && !MonitorUtil.getSoLoadList().isEmpty()){
                        List<MonitorUtil.SoLoadMonitor> monitorEventList = MonitorUtil.getSoLoadList();
                        for (MonitorUtil.SoLoadMonitor eventModel: monitorEventList) {
                            monitorStatusRate(eventModel.soName, eventModel.st,eventModel.logExtr);
                        }
                        MonitorUtil.cleanSoLoadList();
                    }

                    if (MonitorVariables.getAppLicationList() != null && !MonitorVariables.getAppLicationList().isEmpty()){
                        List<AppStartTime> monitorEventList = MonitorVariables.getAppLicationList();
                        for (AppStartTime eventModel: monitorEventList) {
                            // Mirrors the live path in MonitorVariables.addEventToApplicationList,
                            // which also requires the applicationStart log type to be whitelisted.
                            if (getLogTypeSwitch("applicationStart")) {
                                monitorDirectOnTimer(eventModel.type, eventModel.key, eventModel.value);
                            }
                        }
                        MonitorVariables.cleanApplicationList();
                    }
                } catch (Throwable th) {

                }
            }
        };

        // start returns immediately, so replay may still be running when init returns.
        addLeftEventToMonitor.start();
    }

    /**
     *获取帧率开关
     * @return 0: 帧率上报关闭 1:帧率上报开启
     */
    public static int getFpsSwitch() {
        // Reports 0, meaning off, before init.
        if (sMonitorToutiao != null) {
            return sMonitorToutiao.mMonitorNetStats.getFpsSwitch();
        }

        return 0;
    }

    /**
     * True only when the switch is exactly 1. Any other value, or no instance, gives false.
     */
    public static boolean getFpsSwitchStatus() {
        if (sMonitorToutiao != null) {
            if(sMonitorToutiao.mMonitorNetStats.getFpsSwitch()==1){
                return true;
            }
        }
        return false;
    }



    /**
     *获取图片加载错误信息开关
     * @return 0: 关闭 1:开启
     */
    public static int getImageErrorSwitch() {
        // Before init this returns the default IMAGE_ERROR_SWITCH, which is 1 (on).
        return  sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getImageErrorSwitch() : MonitorToutiaoConstants.IMAGE_ERROR_SWITCH;
    }

    /**
     *获取图片成功率开关
     * @return 0: 关闭 1:开启
     */
    public static int getImageOkSwitch() {
        // Before init this falls back to IMAGE_OK_SWITCH, which is 1.
        return sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getImageOkSwitch() : MonitorToutiaoConstants.IMAGE_OK_SWITCH;
    }

    /**
     *获取图片成功率采样率
     */
    public static double getImageSampleRate() {
        // Before init this falls back to IMAGE_SAMPLE_RATE, which is 0.6.
        return sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getImageSampleRate() : MonitorToutiaoConstants.IMAGE_SAMPLE_RATE;
    }
    /**
     *获取logType开关
     * return true 在白名单里面
     */
    public static boolean getLogTypeSwitch(String logType) {
        // False before init, so every whitelist-gated log is dropped until an instance exists.
        return sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getLogTypeSwitch(logType) : false;
    }

    /**
     *获取service开关
     * return true 在白名单里面
     */
    public static boolean getServiceSwitch(String service) {
        // False before init, so monitorStatusRate and the other service paths send nothing then.
        return sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getServiceSwitch(service) : false;
    }

    /**
     *获取堆栈开关
     * return true 开启
     */
    public static boolean getStackSwitch(){
        return sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getStackSwitch() : false;
    }

    /**
     *获取日志发送开关
     * return true 发送日志
     */
    public static boolean getLogSendSwitch(){
        // Master switch checked by almost every sending path. It is false before init, not
        // LOG_SENDER_SWITCH.
        return sMonitorToutiao != null ? sMonitorToutiao.mMonitorNetStats.getLogSenderSwitch() : false;
    }


    /**
     * Set by init to the raw context passed in. It is null before init.
     */
    private static Context mContext;
}
