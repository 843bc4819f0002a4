/*
 * Carries a log-sender switch value in a public, mutable int field.
 */
package com.bytedance.article.common.monitor;

import android.support.annotation.NonNull;

/**
 * 携带日志发送开关的监控配置事件
 */
public class MonitorConfigEvent {
    public int mLogSenderSwitch; // 日志发送开关

    public MonitorConfigEvent (@NonNull int logSenderSwitch) {
        mLogSenderSwitch = logSenderSwitch;
    }
}
