/*
 * One action, such as delete or dislike, on a feed cell, carrying its cell type and an extra JSON
 * string. The constructor stores the fields and then parses extra once. It fills filterWords for
 * dislikes, cellExtra for group and card cells, and the ad fields whenever their keys are present.
 * action, id_info and timestamp are final, while the parsed fields stay public and mutable.
 */
package com.ss.android.model;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemActionV3 {
    private static final String TAG = "ItemActionV3";

    public static final int TYPE_GROUP = 1;  //cell类型：group
    public static final int TYPE_CARD = 2;   //cell类型：卡片
    public static final int TYPE_AD = 3;     //cell类型：广告
    public static final int TYPE_PANEL = 7;  //cell类型：面板
    public static final int TYPE_POST = 8;      //cell类型：帖子

    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_DISLIKE = "dislike";

    public static final String KEY_ACTIONS = "actions";
    public static final String KEY_ID = "id";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_AGGR_TYPE = "aggr_type";
    public static final String KEY_ACTION = "action";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_FILTER_WORDS = "filter_words";

    public static final String KEY_TIMESYNC = "time_sync";
    public static final String KEY_LOCAL_TIME = "local_time";
    public static final String KEY_SERVER_TIME = "server_time";

    //广告相关
    public static final String KEY_AD_ID = "ad_id";
    public static final String KEY_AD_EXTRA = "ad_extra";
    public static final String KEY_AD_CLICKED = "clicked";
    public static final String KEY_AD_LOG_EXTRA = "log_extra";


    public final String action;
    public final ItemIdInfo id_info;
    public int type; //cell类型
    public String extra;
    public long ad_id;       //广告ID
    public String cellExtra; //单独存储的extra
    public final long timestamp;
    public JSONArray filterWords;  //dislike 关联数据
    public boolean clicked; //用于标识广告是否被点击过
    public String log_extra;


    public ItemActionV3(String action, long group_id, int type, long timestamp, String extra) {
        this(action, new ItemIdInfo(group_id), type, timestamp, extra);
    }

    public ItemActionV3(String action, ItemIdInfo id_info, int type, long timestamp, String extra) {
        this.action = action;
        this.timestamp = timestamp;
        this.id_info = id_info;
        this.type = type;
        this.extra = extra;

        // Runs last because it reads action and type to decide which parts of extra to pull out.
        extractExtra();
    }

    private void extractExtra(){
        // With null or empty extra the parsed fields keep their defaults: null, 0 and false.
        if (StringUtils.isEmpty(extra)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(extra);

            if(isActionDislike()) {
                String filterWordStr = jsonObject.optString(KEY_FILTER_WORDS);
                // When filter_words is missing, optString gives an empty string, which JSONArray
                // rejects; the catch below then leaves filterWords null and skips every later
                // field.
                filterWords = new JSONArray(filterWordStr);
            }

            if (isTargetCell()) {
                // optString yields an empty string when the nested extra key is missing.
                cellExtra = jsonObject.optString(KEY_EXTRA);
            }

            //广告相关extra字段
            if(jsonObject.has(KEY_AD_ID)) {
                ad_id = jsonObject.optLong(KEY_AD_ID);
            }

            if(jsonObject.has(KEY_AD_CLICKED)) {
                clicked = jsonObject.optBoolean(KEY_AD_CLICKED);
            }
            // The has checks keep defaults for absent keys, so log_extra stays null rather than
            // becoming an empty string.
            if(jsonObject.has(KEY_AD_LOG_EXTRA)){
                log_extra = jsonObject.optString(KEY_AD_LOG_EXTRA);
            }
        } catch (Exception e) {
            // Fields filled before the failing step keep their values; the rest stay at their
            // defaults.
            Logger.e(TAG, "exception in extractExtra : " + e.toString());
        }
    }


    public boolean isValid() {
        // Needs a non-empty action, a positive group id and a positive timestamp, so group 0
        // fails; id_info must not be null.
        return !StringUtils.isEmpty(action) && (id_info.mGroupId > 0) && (timestamp > 0);
    }

    public boolean isActionDislike() {
        return ACTION_DISLIKE.equals(action);
    }

    public boolean isTargetCell() {
        // Only types 1 and 2 qualify, so ad, panel and post cells get no cellExtra.
        return type == TYPE_GROUP || type == TYPE_CARD;
    }
}
