/*
 * Interface grouping app-wide operations: settings read as SharedPreferences and JSON, a database
 * helper looked up by item type, item action updates, hint-listener notification and the app id.
 */
package com.ss.android;

import android.content.SharedPreferences;

import com.ss.android.db.SSDBHelper;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.model.ItemType;
import com.ss.android.model.SpipeItem;

import org.json.JSONObject;

public interface IGlobalSettingService {

    void setNeedSave();

    int getAllowNetwork();

    void setNightMode(boolean isNightMode);

    int getLastVersionCode();

    SSDBHelper getDBHelper(ItemType type);

    void addSettingItem(String name, int type);

    void updateItemActionExtra(int action, SpipeItem item);

    SpipeItem fakeSpipeItem4Comment(ItemIdInfo idInfo, ItemType type);

    void notifyAppHintListeners();

    SharedPreferences getAppSettingSp();

    JSONObject getAppSetting();

    JSONObject getUserSettingData();

    String getAppId();
}
