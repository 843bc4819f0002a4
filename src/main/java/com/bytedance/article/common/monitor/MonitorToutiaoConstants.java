/*
 * Shared defaults and key strings for the monitoring classes: switch defaults, intervals, retry
 * settings, and the type names used for startup and frame-rate timers. MonitorToutiao returns the
 * image constants as fallbacks before init, and compares the common switch against
 * COMMON_MONITOR_SWITCH before direct reports.
 */
package com.bytedance.article.common.monitor;

/**
 *
 * 埋点公共数据的存放地方
 */
public class MonitorToutiaoConstants {

    public static final String MONITOR_CONFIG = "monitor_config";

    public static final String MONITOR_NET_CONFIG = "monitor_net_config";

    //更新配置的 刷新时间
    public static final String MONITOR_CONFIG_REFRESH_TIME = "monitor_configure_refresh_time";

    /*
     * 是否开启网络状态信息采集上报，默认不开启
     */
    public static final int ENABLE_NET_STATA = 0;

    public static final int DISABLE_ERROR_API = 0;

    public static final int ENABLE_FEED_TIME = 0;

    /**
     * 获取配置的间隔，单位秒
     */
    public static final long FETCH_SETTING_INTERVAL = 3600 / 3;

    /**
     * 监控接口记录的最大值，也是接口上传的最大值
     */
    public static final int LOG_REPORT_COUNT = 100;

    /**
     * 监控上传的速度控制信息，单位秒--触发上传间隔
     */
    public static final int LOG_REPORT_INTERVAL = 3600 / 30;

    /**
     *当上报失败后的，重复上报的次数
     */
    public static final int REPORT_FAIL_REPEAT_COUNT = 4;

    /**
     * 上报失败后重新上报的基础时间间隔
     */
    public static final int REPORT_FAIL_REPEAT_BASE_TIME = 60 / 4;

    /**
     * Timer type names for splash, startup and plugin phases. MonitorVariables uses
     * MONITOR_APPSTARTTIME and MONITOR_APPFIRSTSTARTTIME as the type for startup durations.
     */
    public static final String MONITOR_APPLICATION_TOAD_SHOW = "applicationToAdShow";

    public static final String BASE_APPLICATION_TIME = "baseApplicationTime";

    public static final String MONTOR_AD_SHOW_TIME = "splashAdShowTime"; //用于监测广告显示时间

    public static final String ARTICLE_APPLICATION_TIME = "articleApplicationTime";

    public static final String MONITOR_APPSTARTTIME = "appStartTime";

    /**
     * Used for the first launch after an install or a version change, as chosen in
     * MonitorVariables.uploadAppStartTime.
     */
    public static final String MONITOR_APPFIRSTSTARTTIME = "appFirstStartTime";

    /**
     * 86400 seconds is 24 hours.
     */
    public static final long DNS_REPORT_INTERVAL = 86400; //DNS上报的间隔 86400秒

    public static final String MONITOR_PLUGIN_INIT_TIME = "pluginInitTime";

    public static final String BEFORE_PLUGIN_INIT_TIME = "beforePluginInitTime";

    public static final String AFTER_PLUGIN_INIT_TIME = "afterPluginToEnd";

    public static final String MONITOR_HOT_STARTBEFOREAD = "hotStartToAdShowTime";

    public static final String MONITOR_STARTBEFOREAD = "startToAdShowTime";

    public static final String MONITOR_RESUME_SHOWAD = "resumeToAdShow";

    public static final String MONITOR_CREATE_TO_STOP = "splashCreateToStop";

    public static final String MONITOR_CLICKADTOMAIN = "clickAdToMainTime";

    public static final String MONITOR_APPHOTSTARTTIME = "appHotStartTime";

    public static final long APPLICATION_TO_ACTIVITY = 3000;

    public static final long CPU_MONITOE_INTERVAL = 120; //cpu监控调度的时间间隔
    public static final long CPU_SAMPLE_INTERVAL = 20; //cpu监控采样周期
    public static final long MEM_MONITOR_INTERVAL = 30;//内存采样监控

    /**
     * Evaluates to 1800.
     */
    public static final long STOP_MORE_CHANNEL_INTERVAL = 30 * 60;

    public static final int CPU_MONITOR_SWITCH = 0; //cpu监控数据开关

    public static final int MEM_MONITOR_SWITCH = 0; //内存监控数据开关

    public static final int TRAFFIC_MONITOR_SWITCH = 0; //流量监控数据开关

    public static final int TRAFFIC_COLLECT_SWITCH = 1; //流量收集信息上报开启

    /**
     * Off by default, matching the 0 that MonitorToutiao.getFpsSwitch returns before init.
     */
    public static final int FPS_SWITCH = 0; //当前帧率监控开关，默认关闭

    /**
     * Page names that distinguish frame-rate samples from the video detail, article detail,
     * article comment and feed screens.
     */
    public static final String VIDEO_DETAIL_FPS = "detail_video"; //视频详情页帧率监测
    public static final String ARTICLE_DETAIL_FPS = "detail_article";//文章详情页帧率
    public static final String ARTICLE_DETAIL_COMMENT_FPS = "detail_article_comment";//文章详情页评论帧率
    public static final String FEED_FPS = "feed";//feed 页帧率监控

    public static final long APPLICATION_LIMIT_INTERVAL = 3000; //application记录时间的限制间隔

    /**
     * Returned by MonitorToutiao.getImageErrorSwitch before init, so image error collection counts
     * as on until configured otherwise.
     */
    public static final int IMAGE_ERROR_SWITCH = 1; //图片错误信息采集上报开关
    public static final int IMAGE_OK_SWITCH = 1;//图片成功率上报开关
    /**
     * Sample rate returned by getImageSampleRate before init.
     */
    public static final double IMAGE_SAMPLE_RATE = 0.6;

    /**
     * MonitorToutiao's direct count, direct timer and onStore paths forward only when the
     * configured common switch equals this value.
     */
    public static final int COMMON_MONITOR_SWITCH = 1;//为1时可以记录上报SDK内部的monitor
    public static final int DEBUG_REAL_SWITCH = 1; //debug 信息实时上传

    /**
     * Default for the master log switch. MonitorToutiao.getLogSendSwitch does not fall back to it
     * and returns false before init.
     */
    public static final int LOG_SENDER_SWITCH = 1;//日志上报开关



}
