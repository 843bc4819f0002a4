package com.bytedance.article.common.monitor;

import android.content.SharedPreferences;

import com.bytedance.frameworks.runtime.decouplingframework.ObserverManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.IGlobalSettingObserver;
import com.ss.android.IGlobalSettingService;

import org.json.JSONObject;

/**
 * 监控模块的全局配置监听:
 * <p/>
 * 首次拿到应用配置时，若监控开关开启则触发监控配置更新
 */
public class MonitorGlobalSetting implements IGlobalSettingObserver {

    final static String KEY_MONITOR_SWITCH = "monitor_switch";
    public boolean mHasInit;

    private static MonitorGlobalSetting ins;
    private IUpdateMonitorConfig sIUpdateMonitorConfig;

    public interface IUpdateMonitorConfig {
        void updateMonitorConfig();
    }

    /**
     * The lazy singleton is built under the class lock. Building it registers the observer and
     * applies the current app settings.
     */
    public static synchronized MonitorGlobalSetting getIns() {
        if (ins == null) {
            ins = new MonitorGlobalSetting();
        }
        return ins;
    }

    private MonitorGlobalSetting() {
        ObserverManager.register(IGlobalSettingObserver.class, this);
        // Settings are read right away; if the hook is not set yet they are applied once it is.
        onLogConfigUpdate();
    }

    @Override
    public void onGetUserData(JSONObject userData) {
    }

    @Override
    public boolean onGetAppData(JSONObject appSettings) {
        if (appSettings != null) {
            // Runs at most once: only the first non-null settings object seen with the hook set is
            // acted on, and later settings are ignored.
            if (!mHasInit && sIUpdateMonitorConfig != null) {
                mHasInit = true;
                // A missing key counts as on, so the update runs unless the switch is explicitly
                // false.
                boolean tUpdateMonitorConfig = appSettings.optBoolean(KEY_MONITOR_SWITCH, true);
                if (tUpdateMonitorConfig && sIUpdateMonitorConfig != null) {
                    sIUpdateMonitorConfig.updateMonitorConfig();
                }
            }
        }
        // Always returns false whether or not the update ran.
        return false;
    }

    @Override
    public void onSaveData(SharedPreferences.Editor settingEditor) {

    }

    @Override
    public void onLoadData(SharedPreferences settings) {
    }

    @Override
    public void onLogConfigUpdate() {
        IGlobalSettingService gs = ServiceManager
                .getService(IGlobalSettingService.class);
        if (gs != null) {
            JSONObject appSettings = gs.getAppSetting();
            onGetAppData(appSettings);
        }
    }

    @Override
    public void onSettingisOk() {

    }

    @Override
    public void checkSettingChanges(boolean update) {

    }

    @Override
    public void onAccountRefresh() {

    }


    /**
     * Only the first hook is kept; later calls are ignored. Setting it applies the current
     * settings.
     */
    public void setUpdateMonitorConfigHook(IUpdateMonitorConfig iUpdateMonitorConfig) {
        if (sIUpdateMonitorConfig == null) {
            sIUpdateMonitorConfig = iUpdateMonitorConfig;
            onLogConfigUpdate();
        }
    }
}
