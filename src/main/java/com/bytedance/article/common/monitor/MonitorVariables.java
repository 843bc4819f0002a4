/*
 * Static store for startup timestamps and flags, plus two buffers for startup timer events
 * recorded before MonitorToutiao is initialized. addEventToApplicationList and uploadAppStartTime
 * either send a timing at once through monitorDirectOnTimer or buffer it as an AppStartTime,
 * depending on whether an instance exists. MonitorToutiao.init later replays both buffers on a
 * background thread and then clears them.
 */
package com.bytedance.article.common.monitor;

import com.bytedance.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 变量读取和存储的地方
 */
public class MonitorVariables {

    /**
     * AppLication初始化时间
     */
    public static long sAppStartTime = 0;
    /**
     * 跳过按钮点击时间
     */
    public static long sClickSkipTime = 0;

    /**
     * 热启动开始时间
     */
    public static long sHotAppStartTime = 0;
    
    /**
     * AppLication 结束时间
     */
    private static long sApplicationEndTime = 0;

    /**
     * 是否点击了跳过来到主界面
     */
    private static boolean sIsClickSkipToMain = false;

    /**
     * 存储监控事件的列表 在监控初始化之前存在
     */
    private static List<AppStartTime> sStartList = new ArrayList<AppStartTime>();

    /**
     * 存储application监控数据事件列表 在监控初始化之前存在
     */
    private static List<AppStartTime> sApplicationList = new ArrayList<AppStartTime>();

    /**
     * Guards adds to and clears of sApplicationList. sStartList relies on the class lock of
     * addMonitorEventToList instead.
     */
    private static Object mLock = new Object();

    /**
     * Synchronized on the class. Null events are skipped.
     */
    public static synchronized void addMonitorEventToList(AppStartTime startTime) {
        if (startTime != null) {
            sStartList.add(startTime);
        }
    }

    public static void addEventToApplicationList(AppStartTime startTime) {
        try{
            // Events without a type or key are dropped before any buffering or sending.
            if (startTime != null && !StringUtils.isEmpty(startTime.type) && !StringUtils.isEmpty(startTime.key)) {
                // No instance yet means the event is buffered. Otherwise it is sent immediately.
                if (MonitorToutiao.getInstance() == null) {
                    synchronized (mLock) {
                        sApplicationList.add(startTime);
                    }
                } else {
                    // The live path requires the applicationStart log type to be whitelisted.
                    // Buffered entries are checked against the same switch at replay.
                    if (MonitorToutiao.getLogTypeSwitch("applicationStart")) {
                        MonitorToutiao.monitorDirectOnTimer(startTime.type,startTime.key,startTime.value);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure while buffering or sending is printed and the event is lost.
            throwable.printStackTrace();
        }
    }

    public static void cleanApplicationList() {
        synchronized (mLock) {
            sApplicationList.clear();
        }
    }

    public static List getAppLicationList() {
        return sApplicationList;
    }

    public static List getStartList() {
        return sStartList;
    }

    public static long getAppStartTime() {
        return sAppStartTime;
    }

    public static long getHotAppStartTime() {
        return sHotAppStartTime;
    }

    public static void setIsClickSkipToMain(boolean isClickSkipToMain) {
        MonitorVariables.sIsClickSkipToMain = isClickSkipToMain;
    }

    public static boolean getIsClickSkipToMain() {
        return sIsClickSkipToMain;
    }

    public static void setHotAppStartTime(long hotAppStartTime) {
        MonitorVariables.sHotAppStartTime = hotAppStartTime;
    }

    public static void setAppStartTime(long appStartTime) {
        MonitorVariables.sAppStartTime = appStartTime;
    }

    public static long getClickSkipTime() {
        return sClickSkipTime;
    }

    public static void setApplicationEndTime(long time) {
        sApplicationEndTime = time;
    }

    public static long getApplicationEndTime() {
        return sApplicationEndTime;
    }

    public static void setClickSkipTime(long clickTime) {
        sClickSkipTime = clickTime;
    }

    public static void cleanEventList() {
        sStartList.clear();
    }

    /**
     * Turns the recorded start time into an elapsed duration, either sent or buffered. Nothing
     * happens unless a start time above 0 was set.
     */
    public static void uploadAppStartTime(int lastVersionCode, int versionCode) {
        if (getAppStartTime() > 0) {
            if (MonitorToutiao.getInstance() == null) {
                // Counts as a first start when lastVersionCode is 0 or differs. For example, last
                // 5 and current 6 gives appFirstStartTime, while last 5 and current 5 gives
                // appStartTime.
                if (lastVersionCode == 0 || lastVersionCode != versionCode) {
                    MonitorVariables.addMonitorEventToList(new AppStartTime(MonitorToutiaoConstants.MONITOR_APPFIRSTSTARTTIME, "duration",
                            System.currentTimeMillis() - getAppStartTime()));
                } else {
                    MonitorVariables.addMonitorEventToList(new AppStartTime(MonitorToutiaoConstants.MONITOR_APPSTARTTIME, "duration",
                            System.currentTimeMillis() - getAppStartTime()));
                }
            } else {
                // The same first-start rule as the buffered branch, but sent at once, so the
                // common switch must be 1.
                if (lastVersionCode == 0 || lastVersionCode != versionCode) {
                    MonitorToutiao.monitorDirectOnTimer(MonitorToutiaoConstants.MONITOR_APPFIRSTSTARTTIME, "duration",
                            System.currentTimeMillis() - getAppStartTime());
                } else {
                    MonitorToutiao.monitorDirectOnTimer(MonitorToutiaoConstants.MONITOR_APPSTARTTIME, "duration",
                            System.currentTimeMillis() - getAppStartTime());
                }
            }
            // Reset to 0 so that the check above makes any further call a no-op until a new start
            // time is set.
            MonitorVariables.setAppStartTime(0);
        }
    }
}
