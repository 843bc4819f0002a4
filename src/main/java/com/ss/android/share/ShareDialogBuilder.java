/*
 * Fluent builder that gathers what a share dialog needs: the host Activity, an OnShareListener,
 * which ShareType rows to show, a ShareDialogType and an Extra holding options, flags and
 * analytics EventPoints. Each with* method stores its value and returns this, so calls chain. The
 * field setters create the Extra lazily, but withExtra swaps in a whole object, so calling it
 * after them discards what they set. share() is the final call: it looks up
 * ShareProxy.getInstance(), and when that is non-null it logs and creates a
 * HostShareContentAdapter; otherwise it logs a warning.
 */
package com.ss.android.share;

import android.app.Activity;

import com.bytedance.common.utility.Logger;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostdata.HostShareContentAdapter;
import com.ss.android.proxy.ShareProxy;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享弹框创建类
 */
public class ShareDialogBuilder {
    private static final String TAG = "ShareModule";
    private Activity mActivity = null;
    private OnShareListener mShareListener = null;
    /**
     * Starts as an empty ShareTypeSupports from the constructor, with all three rows null;
     * withSupportShares may replace it with null.
     */
    private ShareTypeSupports mShareSupports = null;
    private ShareDialogType mShareDialogType = ShareDialogType.DEFAULT;
    /**
     * Null until a with* call needs it; after withExtra it is the caller's own object, so later
     * with* calls write into that object.
     */
    private Extra mExtra = null;

    /**
     * Same type as the extra parameter of OnShareListener.onItemClick.
     */
    public static class Extra {
        public int mSource = 0;//1信息流 ， 2Feed ， 3详情页
        public String mEventName = "";
        public String mCancelText = "";
        public JSONObject mExtJson = null;
        public EnumSet<CtrlFlag> mCtrlFlags = null;
        public PgcUser mPgcUer = null;
        public OnShareDialogCloseListener mShareDialogCloseListener;
        public SpreadIcon mSpreadIcon = null;
        public EventPoint mShareDialogOpenEvent = null;
        public EventPoint mShareDialogCloseEvent = null;
        public EventPoint mShareTypeClickEvent = null;
        public EventPoint mShareResultEvent = null;
    }

    /**
     * Analytics point; each constructor delegates to a shorter one and sets one more field, so
     * omitted fields keep "", 0 or null. For example, new EventPoint("open", 3, 4) yields label
     * "", value 3, extValue 4, extJson null.
     */
    public static class EventPoint {
        public String mEventName = "";
        public String mLabelName = "";
        public long mValue = 0;
        public long mExtValue = 0;
        public JSONObject mExtJson = null;
        public EventPoint(String event) {
            this.mEventName = event;
        }

        public EventPoint(String event, String labelName) {
            this(event);
            this.mLabelName = labelName;

        }

        public EventPoint(String event, String labelName, long value) {
            this(event, labelName);
            this.mValue = value;
        }

        public EventPoint(String event, String labelName, long value, long extValue) {
            this(event, labelName, value);
            this.mExtValue = extValue;
        }

        public EventPoint(String event, String labelName, long value, long extValue, JSONObject extJson) {
            this(event, labelName, value, extValue);
            this.mExtJson = extJson;
        }
        public EventPoint(String event, long value, long extValue) {
            this(event, "", value, extValue);
        }
        public EventPoint(String event, long value, long extValue, JSONObject extJson) {
            this(event, "", value, extValue, extJson);
        }
    }

    public static class PgcUser {
        public boolean mExtra;
        public String mIconUrl;
        public String mTextStr;
    }

    public static class SpreadIcon {
        public String mIconUrl;
        public boolean mStatus;
        public String mTextStr;
    }

    public static enum CtrlFlag {
        hasFavor,
        hasWeixin,
        hasHtmlShare,//是否支持复制链接
        hasReport,
        hasDisplaySetting,//有字体设置
        disableAlipay,
        hasShowFavor,//是否选择默认的'收藏'icon
        //wenda
        hasAskBanComment,//禁止回答按钮
        hasAskAllowComment,//开启回答按钮
        hasAskDeleteAnswer,//删除
        hasEdit,//编辑
        disableWeiBo,
        disableTencent,
        hasDingDing,
        disablePgc,// 走广告和非PGC分享片支持 多图、多图(Live)、长图 pgcId>0 就是PGC，pgcId=0时走旧协议
        hasAlishq,//支持支付宝圈子
        ableSpreadIcon  //有没有传播分享
    }

    /**
     * Up to three rows of share targets; a null row covers both never-set and
     * set-with-an-empty-list.
     */
    public static class ShareTypeSupports {


        public ShareType[] line1 = null;
        public ShareType[] line2 = null;
        public ShareType[] line3 = null;

        public void setLine1(List<ShareType> shareTypes) {
            line1 = list2Array(shareTypes);
        }

        public void setLine2(List<ShareType> shareTypes) {
            line2 = list2Array(shareTypes);
        }

        public void setLine3(List<ShareType> shareTypes) {
            line3 = list2Array(shareTypes);
        }

        /**
         * Returns null for a null or empty list, otherwise an array of the list's size filled in
         * list order, e.g. [WX, QQ] gives a two-element array.
         */
        private ShareType[] list2Array(List<ShareType> shareTypes) {
            ShareType[] types = null;
            if (shareTypes == null || shareTypes.size() == 0) {
                types =  null;
            }
            else {
                types = new ShareType[shareTypes.size()];
                shareTypes.toArray(types);
            }
            return types;
        }
    }

    public ShareDialogBuilder(Activity activity) {
        this.mActivity = activity;
        this.mShareSupports = new ShareTypeSupports();
    }
    /**
     * mShareListener stays null when the one-argument constructor is used.
     */
    public ShareDialogBuilder(Activity activity, OnShareListener shareListener) {
        this(activity);
        // Logs whether the listener also implements OnDetailActionShareListener; instanceof is
        // false for null.
        Logger.d(TAG, "[ShareDialogBuilder]   instance shareListener ? " + (shareListener instanceof OnDetailActionShareListener));
        this.mShareListener = shareListener;
    }

    public ShareDialogBuilder withSupportShares(ShareTypeSupports shareSupports) {
        mShareSupports = shareSupports;

        return this;
    }
    public ShareDialogBuilder withShareDialogType(ShareDialogType type) {
        mShareDialogType = type;

        return this;
    }

    /**
     * Replaces the whole Extra, so order matters: withSource(3).withExtra(e) leaves e.mSource
     * unchanged and the 3 is lost, while withExtra(e).withSource(3) writes 3 into e.
     */
    public ShareDialogBuilder withExtra(Extra extra) {
        mExtra = extra;
        return this;
    }

    /**
     * This and the other field setters create an Extra on first use, so a chain of them fills one
     * shared object; passing null stores null.
     */
    public ShareDialogBuilder withSource(int source) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mSource = source;
        return this;
    }

    public ShareDialogBuilder withEventName(String eventName) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mEventName = eventName;
        return this;
    }

    public ShareDialogBuilder withExtJson(JSONObject json) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mExtJson = json;
        return this;
    }

    public ShareDialogBuilder withCancelText(String cancelText) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mCancelText = cancelText;
        return this;
    }

    public ShareDialogBuilder withDialogCloseListener(OnShareDialogCloseListener shareDialogCloseListener) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mShareDialogCloseListener = shareDialogCloseListener;
        return this;

    }
    public ShareDialogBuilder withCtrlFlags(EnumSet<CtrlFlag> ctrlFlags) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mCtrlFlags = ctrlFlags;
        return this;
    }
    /**
     * Unlike the other setters, a null argument is ignored, so an earlier PgcUser cannot be
     * cleared this way; withSpreadIcon behaves the same.
     */
    public ShareDialogBuilder withPgcUser(PgcUser pgcUser) {
        if (pgcUser != null) {
            if (mExtra == null) {
                mExtra = new Extra();
            }
            mExtra.mPgcUer = pgcUser;
        }
        return this;
    }
    public ShareDialogBuilder withSpreadIcon(SpreadIcon spreadIcon) {
        if (spreadIcon != null) {
            if (mExtra == null) {
                mExtra = new Extra();
            }
            mExtra.mSpreadIcon = spreadIcon;
        }
        return this;
    }

    public ShareDialogBuilder withEventShareDialogOpen(EventPoint eventPoint) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mShareDialogOpenEvent = eventPoint;
        return this;
    }

    public ShareDialogBuilder withEventShareDialogClose(EventPoint eventPoint) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mShareDialogCloseEvent = eventPoint;
        return this;
    }

    public ShareDialogBuilder withEventShareItemClick(EventPoint eventPoint) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mShareTypeClickEvent = eventPoint;
        return this;
    }

    public ShareDialogBuilder withEventShareResult(EventPoint eventPoint) {
        if (mExtra == null) {
            mExtra = new Extra();
        }
        mExtra.mShareResultEvent = eventPoint;
        return this;
    }

    /**
     * If ShareProxy.getInstance() returns null, only a warning is logged and nothing else happens.
     */
    public void share() {
        ShareProxy shareService = ShareProxy.getInstance();
        if (shareService != null) {
            Logger.d(TAG, "[share]   instance shareListener ? " + (mShareListener instanceof OnDetailActionShareListener));
            new HostShareContentAdapter();
        }
        else {
            Logger.w(TAG, "ShareDialogBuilder#share ShareService has not started!!!");
        }
    }
}
