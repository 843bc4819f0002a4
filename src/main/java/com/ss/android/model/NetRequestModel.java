/*
 * Describes one pending network request: a fixed type, key and creation time, plus a settable URL,
 * method, JSON payloads and retry count. Equality and hashing use only type, key and time. An
 * instance therefore stays findable in hash collections while its URL or retry count changes.
 */
package com.ss.android.model;

import com.bytedance.common.utility.Logger;

/**
 * 网络请求的数据模型
 *
 */

public class NetRequestModel {
    public static final String TAG = "NetRequestModel";
    public static final int MAX_RETRY_COUNT_WITH_NET = 5;

    //实体操作类型
    public static final int TYPE_ENTITY_LIKE = 1;

    //GET
    public static final int METHOD_GET = 0;
    //POST
    public static final int METHOD_POST = 1;

    public final int mType;
    public final String mKey;
    public String mUrl;
    public int mRequestMethod;
    public String mEentityJson;
    public String mExtraJson;
    public final long mTime;
    public int retry_count;

    public NetRequestModel(int type, String key, long time) {
        mType = type;
        mKey = key;
        mTime = time;
        // A null key is only reported and construction goes on, but equals and hashCode then throw
        // on it.
        if(key == null){
            Logger.alertErrorInfo("key is null");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("mType:").append(mType);
        sb.append("; mKey:").append(mKey);
        sb.append("; mUrl:").append(mUrl);
        sb.append("; mRequestMethod:").append(mRequestMethod);
        sb.append("; mEentityJson:").append(mEentityJson);
        sb.append("; mExtraJson:").append(mExtraJson);
        sb.append("; mTime:").append(mTime);
        sb.append("; retry_count:").append(retry_count);
        sb.append(" }");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetRequestModel that = (NetRequestModel) o;
        return mType == that.mType && mTime == that.mTime && mKey.equals(that.mKey);
    }

    @Override
    public int hashCode() {
        int result = mType;
        result = 31 * result + mKey.hashCode();
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (mTime ^ (mTime >>> 32));
        return result;
    }
}
