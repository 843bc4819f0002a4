/*
 * Impression data saved for one list in one session. isValid needs a non-empty key name and an
 * impression array with at least one entry; extraJson and list_type are not checked.
 */
package com.ss.android.model;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONArray;

public class ImpressionSaveData {

    /**
     * 会话ID
     */
    public long session_id;
    /**
     * 列表的标记
     */
    public String key_name;
    /**
     * 存储的impression数据
     */
    public JSONArray impression_array;

    public String extraJson;

    /**
     * 列表类型
     */
    public int list_type;

    /**
     * 检查数据是否有效
     *
     * @return 是否有效
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(key_name) && impression_array != null && impression_array.length() > 0;
    }


}
