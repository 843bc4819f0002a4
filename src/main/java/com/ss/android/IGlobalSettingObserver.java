/*
 * A callback interface for the host's global settings cycle. It covers user and app data coming
 * from the server, saving and loading through SharedPreferences, log config updates, the settings
 * being ready, change checks and account refresh, so a module can keep its own settings in step
 * with the host.
 */
package com.ss.android;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Told about the host's global settings: when they arrive from the server, are saved or loaded,
 * and when the account changes. Observers register with ObserverManager.
 */
public interface IGlobalSettingObserver {

    void onGetUserData(JSONObject userData);

    /**
     * Returns whether the observer took something from the app settings that must be saved.
     */
    boolean onGetAppData(JSONObject appSettings);

    void onSaveData(SharedPreferences.Editor editor);

    void onLoadData(SharedPreferences settings);

    void onLogConfigUpdate();

    void onSettingisOk();

    void checkSettingChanges(boolean update);

    void onAccountRefresh();
}
