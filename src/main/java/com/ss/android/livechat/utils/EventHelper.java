/*
 * Sends analytics events for the live chat screen through MobClickProxy, adding the current chat's
 * status, referrer and live id from the ChatInfoDataManager singleton. The two shorter onEvent
 * overloads only supply defaults and end in the six-argument form, which builds the JSON extra,
 * sends it and then logs what it sent.
 */
package com.ss.android.livechat.utils;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.livechat.chat.utils.ChatInfoDataManager;
import com.ss.android.proxy.MobClickProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHelper {
    public static final int CURRENT_TAB = 0;
    public static final int LAST_TAB = 1;
    public static final int NO_EXTRA_LABEL_INFO = 0;
    public static final int EXTRA_TAB_NAME = 1;

    public static int ENTER_MODE_NONE = 0;
    public static int ENTER_MODE_CLICK = 1;
    public static int ENTER_MODE_FLIP = 2;

    private static final String TAG = EventHelper.class.getSimpleName();

    /**
     * Fetched lazily on the first event and kept for the life of the process.
     */
    private static ChatInfoDataManager mChatInfoDataManager = null;

    public static void onEvent(Context context, String tag,
                               String label, long ext_value) {
        onEvent(context, tag, label, ext_value, NO_EXTRA_LABEL_INFO);
    }

    public static void onEvent(Context context, String tag,
                               String label, long ext_value,
                               int extra_type) {
        onEvent(context,tag,label,ext_value,extra_type,CURRENT_TAB);
    }

    public static void onEvent(Context context, String tag,
                               String label, long ext_value,
                               int extra_type, int tab_type) {
        // A null context drops the event silently, before the data manager is touched.
        if(context==null) {
            return;
        }
        if(mChatInfoDataManager==null) {
            mChatInfoDataManager = ChatInfoDataManager.getInstance();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stat", mChatInfoDataManager.getStatus());
            jsonObject.put("refer", mChatInfoDataManager.getRefer());
            long live_id = mChatInfoDataManager.getLiveId();
            // Only EXTRA_TAB_NAME adds a "tab" entry; a tab_type other than CURRENT_TAB or
            // LAST_TAB records an empty name.
            switch (extra_type) {
                case EXTRA_TAB_NAME:
                    String tabName = "";
                    if(tab_type==CURRENT_TAB) {
                        tabName = mChatInfoDataManager.getCurrTabName();
                    } else if(tab_type==LAST_TAB) {
                        tabName = mChatInfoDataManager.getLastTabName();
                    }
                    jsonObject.put("tab", tabName);
                    break;
            }
            // The live id goes to the proxy as its own argument rather than inside the JSON, and
            // the debug log is written only after the send.
            MobClickProxy.getInstance().onEvent(context,tag,label,live_id,ext_value,jsonObject);
            Logger.d(TAG,"tag=" + tag + " label=" + label + " ext_value=" + ext_value + " extra=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
