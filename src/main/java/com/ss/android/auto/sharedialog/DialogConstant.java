/*
 * A fixed table of the six share targets. Each has an int type and a DialogModel that pairs the
 * type with its report name, an icon drawable and a label string from the livechat resources.
 */
package com.ss.android.auto.sharedialog;

import com.ss.android.livechat.R;

/**
 * The share targets the share dialog offers.
 */
public class DialogConstant {
    /**
     * ShareDialog.isAvailable switches on these numbers, and onShareClickReport receives them, so
     * each must stay distinct.
     */
    public static final int TYPE_WX = 1;
    public static final int TYPE_WX_TIMELINE = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_QZONE = 4;
    public static final int TYPE_SINA_WEIBO = 5;
    public static final int TYPE_COPY_LINK = 6;

    public static final DialogModel SHARE_WX = new DialogModel(TYPE_WX, "weixin",
            R.drawable.share_dialog_wx, R.string.share_dialog_wx);
    public static final DialogModel SHARE_WX_TIMELINE = new DialogModel(TYPE_WX_TIMELINE, "weixin_moments",
            R.drawable.share_dialog_wx_timeline, R.string.share_dialog_wx_timeline);
    public static final DialogModel SHARE_QQ = new DialogModel(TYPE_QQ, "qq",
            R.drawable.share_dialog_qq, R.string.share_dialog_qq);
    public static final DialogModel SHARE_QZONE = new DialogModel(TYPE_QZONE, "qzone",
            R.drawable.share_dialog_qzone, R.string.share_dialog_qzone);
    public static final DialogModel SHARE_SINA_WEIBO = new DialogModel(TYPE_SINA_WEIBO, "weibo",
            R.drawable.share_dialog_weibo, R.string.share_dialog_weibo);
    /**
     * Copy link has no availability check, so ShareDialog always shows it.
     */
    public static final DialogModel SHARE_COPY_LINK = new DialogModel(TYPE_COPY_LINK, "copy_link",
            R.drawable.share_dialog_copy_link, R.string.share_dialog_copy_link);
}
