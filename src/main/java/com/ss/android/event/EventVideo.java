/*
 * Holds the context of the current video (group and item ids, category, tab and two labels) set
 * through setEventData and reset by cleanEventData, then turns it into v3 video events. videoEvent
 * derives enter_from with getCategoryLabel, adds ids, duration, percent and position, and for
 * category or search origins adds tab fields before passing the JSON to onEventV3.
 */
package com.ss.android.event;

import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频相关
 */
public class EventVideo extends EventBase {
    private long mGroup_id;
    private long mItem_id;
    private String mTab;
    private String mCategoryName;
    private String mRelatedLabel;
    private String mgdLabel;

    public void setEventData(long group_id, long item_id, String categoryName, String relatedLabel, String gdLabel, String tab) {
        mGroup_id = group_id;
        mItem_id = item_id;
        mCategoryName = categoryName;
        mTab = tab;
        mRelatedLabel = relatedLabel;
        mgdLabel = gdLabel;
    }

    public void cleanEventData() {
        mGroup_id = 0;
        mItem_id = 0;
        mCategoryName = "";
        mTab = "";
        mRelatedLabel = "";
        mgdLabel = "";
    }


    /**
     * Prefers the related label over the gd label; only the six listed click_* labels pass through
     * unchanged. Otherwise the result is lablename plus a suffix: "click" gives "click_headline"
     * for category "__all__", "click_category" for any other non-empty category, and plain "click"
     * when the category is empty.
     */
    public String getCategoryLabel(String lablename) {
        String label = "";
        if (!TextUtils.isEmpty(mRelatedLabel)) {
            label = mRelatedLabel;
        } else if (!TextUtils.isEmpty(mgdLabel)) {
            label = mgdLabel;
        }
        if (TextUtils.isEmpty(label) ||
                !"click_related".equals(label) &&
                !"click_album".equals(label) &&
                !"click_search".equals(label) &&
                !"click_pgc".equals(label) &&
                !"click_subject".equals(label) &&
                !"click_favorite".equals(label)) {
            //首页头条
            if ("__all__".equals(mCategoryName)) {
                label = lablename + "_headline";
            } else if (!StringUtils.isEmpty(mCategoryName)) {
                label = lablename + "_category";
            } else {
                label = lablename;
            }
        }
        return label;
    }


    public void videoEvent(String lablename, String eventName, long duration, int percent, String position, int liveFlag) {
        JSONObject params = new JSONObject();
        try {
            String enter_from = getCategoryLabel(lablename);

            params.put("enter_from", enter_from);
            params.put("group_id", mGroup_id);
            params.put("item_id", mItem_id);
            params.put("duration", duration);
            params.put("percent", percent);
            params.put("position", position);
            // pre_page_id is always "page_category", whatever enter_from is.
            params.put("pre_page_id", "page_category");

            // live_flag is added only for positive values.
            if(liveFlag > 0) {
                params.put("live_flag", liveFlag);
            }

            // "click_category" is not one of the pass-through labels, so it can only come from
            // lablename "click" with a non-empty category other than "__all__"; "click_search"
            // comes only from a stored label.
            if ("click_category".equals(enter_from)) {
                params.put("category_name", "motor_car");
                params.put("category_tab", mTab);
                params.put("pre_sub_tab", "motor_car");

            } else if ("click_search".equals(enter_from)) {
                params.put("search_tab", mTab);
                params.put("pre_sub_tab", mTab);
            }
        } catch (JSONException e) {
            // The event is still sent, holding whatever fields were added before the exception.
            e.printStackTrace();
        }
        onEventV3(eventName, params);
    }
}
